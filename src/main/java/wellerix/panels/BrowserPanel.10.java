package wellerix.panels;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.MessageHolder;
import com.j3d.gui.image.Cicon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import wellerix.icons.devices.DeviceIcons;
import zennotra.tb2basics.GlobalSettings;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities{

    private final DeviceFilter deviceFilter;
    private XPortHandler xpHandler;
    private JToggleButton sortAfterNameBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterDevNumbBtn;

    /**
     * The leading slash resolves the path from the classpath root; both icons are loaded whenever
     * a panel is constructed.
     */
    private final ImageIcon network = new ImageIcon(this.getClass().getResource("/wellerix/icons/network-wired.png"));
    private final ImageIcon usb     = new ImageIcon(this.getClass().getResource("/wellerix/icons/usb-wire.png"));

    private final ImageIcon disconnIcon = Cicon.NetworkDisconn.getIcon();
    private final ImageIcon warningIcon = Cicon.SeverityWarning.getIcon();
    private final ImageIcon errorIcon = Cicon.SeverityError.getIcon();

    private static Border itemBorderSelected = BorderFactory.createCompoundBorder(
            new MatteBorder(2, 2, 1, 1, Color.white),
            BorderFactory.createCompoundBorder(
            new MatteBorder(0, 0, 1, 1, new Color(80,80,80, 150)),
            new LineBorder(new Color(0,0,0), 1, true)));
            
    private static Border itemBorderUnselected = BorderFactory.createCompoundBorder(
            new LineBorder(Color.white, 2, true),
            new LineBorder(new Color(80,80,80,120), 1, true));
    
    /**
     * Index 0 is the unselected shade and index 1 the slightly darker selected shade.
     */
    private static final Color[] COLOR_WARNING  = new Color[]{new Color(255,255,219), new Color(255,255,183)};
    private static final Color[] COLOR_ERROR  = new Color[]{new Color(255,239,239), new Color(255,219,219)};
    private static final Color[] COLOR_BACKGROUND = new Color[]{new Color(239,248,255), new Color(219,239,255)};
    /**
     * Both entries are equal, so text colour does not change with selection.
     */
    private static final Color[] COLOR_FOREGROUND = new Color[]{new Color(53,53,53), new Color(53,53,53)};
    /**
     * Style 1 is Font.BOLD, so both fonts are bold; they differ only in size, 10 against 11
     * points.
     */
    private static final Font LABEL_NORMAL_FONT = new Font("Dialog", 1, 10);
    private static final Font LABEL_BOLD_FONT = new Font("Dialog", 1, 11);
    private enum NodeHierarchy { Root, DeviceType, Device, Chain };

    private class MySipRenderer implements TreeCellRenderer, ListCellRenderer{
        private JPanel backgroundPanel = new JPanel();
        private JLabel nameLabel;
        private JLabel chassisLabel;
        private JLabel versionLabel;
        private JLabel ipLabel;
        private JLabel xStatus;

        private GridBagConstraints nameConstraints;
        private GridBagConstraints chassisConstraints;
        private JLayeredPane layeredpane;
        

        private void fillListOrTreeCellForDaisy(ComparableDaisyDeviceDescriptor ddd, boolean tree){
            String unknown = ": <UNKNOWN>";
            String nameTxt = "";
            // The parent name is added only in the list view. Example: parent "A" and text "B"
            // give "A | B"; in the tree the same device shows " | B".
            if(!tree && ddd.parentSipName != null){
                nameTxt += ddd.parentSipName;
            }
            if(ddd.displayableTxt != null){
                nameTxt += " | " + ddd.displayableTxt;
            }
            nameLabel.setText(nameTxt);
            int addr = ddd.globalAddress;
            if(addr < 0)
                System.err.println("?");

            setDeviceIcon(DeviceIcons.getDeviceIcon(ddd.devKind, ddd.devModel));
            // the labels show the unit versions that belong to the device kind
            if(ddd.devKind == 2){

                    String unit = "";
                    unit = ddd.unitVersions.get(1);
                    if(unit == null)
                        unit = "PR" + unknown;
                    ipLabel.setText(unit);

                    // For kind 2 the IN version is shown for every model except 3, and the LC
                    // version only for model 1; otherwise the label is emptied.
                    if(ddd.devModel != 3){
                        unit = ddd.unitVersions.get(3);
                        if(unit == null)
                            unit = "IN" + unknown;
                        versionLabel.setText(unit);
                    }
                    else
                        versionLabel.setText("");

                    if(ddd.devModel == 1){
                        unit = ddd.unitVersions.get(2);
                        if(unit == null)
                            unit = "LC" + unknown;
                        chassisLabel.setText(unit);
                    }
                    else
                        chassisLabel.setText("");
            }
            else if(ddd.devKind == 1){
                // Kind 1 gets a version tooltip; its MDR and QC versions come from
                // getMDRorQCversion rather than directly from unitVersions.
                layeredpane.setToolTipText(ddd.createVersionTooltip());
                    String unit = "";
                    unit = ddd.unitVersions.get(1);
                    if(unit == null)
                        unit = "MD" + unknown;
                    ipLabel.setText(unit);

                    unit = ddd.getMDRorQCversion(2);
                    if(unit == null)
                        unit = "MDR" + unknown;
                    versionLabel.setText(unit);


                    unit = ddd.getMDRorQCversion(6);
                    if(unit == null)
                        unit = "QC" + unknown;
                    chassisLabel.setText(unit);

            }
            else if(ddd.devKind == 4){
                String unit = ddd.unitVersions.get(1);
                if(unit == null)
                    unit = "SI" + unknown;
                ipLabel.setText(unit);
            }
            else if(ddd.devKind == 32){
                String unit = "";
                unit = ddd.unitVersions.get(1);
                if(unit == null)
                    unit = "PR" + unknown;
                ipLabel.setText(unit);
            }
            else if(ddd.devKind == 64){
                String unit = "";
                unit = ddd.unitVersions.get(1);
                if(unit == null)
                    unit = "PR" + unknown;
                ipLabel.setText(unit);
            }
            else{
                // Unrecognised device kinds show only this text and keep the icon chosen from kind
                // and model.
                ipLabel.setText("Unknown Device");
            }
            prepareIconLayoutDaisyDevice();
        }

        private void updateLayeredPane(NodeHierarchy hierarchy){
            // Without a hierarchy level the cell keeps the panel's preferred size; otherwise only
            // the width is adjusted per level and the height is kept.
            if(hierarchy == null){
                layeredpane.setPreferredSize(backgroundPanel.getPreferredSize());
                return;
            }
            Dimension d = backgroundPanel.getPreferredSize();
            layeredpane.setPreferredSize(new Dimension(setMaxWidth(hierarchy,d.width), d.height));
        }

        private void applyMessage(Message msg, boolean selected){
            // Only Error and Warning change the cell; any other severity leaves it as filled.
            switch(msg.getSeverity()){
                case Error:
                    ipLabel.setIcon(errorIcon);
                    setBackground(backgroundPanel, COLOR_ERROR, selected);
                    chassisLabel.setText(msg.getMessage());
                    break;

                case Warning:
                    ipLabel.setIcon(warningIcon);
                    setBackground(backgroundPanel, COLOR_WARNING, selected);
                    chassisLabel.setText(msg.getMessage());
                    break;
            }
        }

        private void updateMessage(Object value, boolean selected){
            if(value instanceof MessageHolder){
                Message msg = ((MessageHolder)value).getMessage();
                applyMessage(msg, selected);
                layeredpane.setToolTipText(msg.getDetailedMessage());
            }
        }

        //Tree renderer private methods and implementation
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // One renderer instance draws every cell, so components, colours and the border are
            // reset first. Otherwise values from the previously drawn cell would stay.
            removeAllComponents();
            setForeground(ipLabel, COLOR_FOREGROUND, selected);
            setForeground(nameLabel, COLOR_FOREGROUND, selected);
            setForeground(versionLabel, COLOR_FOREGROUND, selected);
            setForeground(chassisLabel, COLOR_FOREGROUND, selected);
            setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
            setBorder(backgroundPanel, selected);
            
            // A null node or a node of another type gets the reset, otherwise empty cell.
            if(node == null || !(node instanceof DefaultMutableTreeNode))
                return layeredpane;
            Object value = ((DefaultMutableTreeNode)node).getUserObject();
            if(value instanceof DeviceType){
                fillTreeCellForDeviceType((DefaultMutableTreeNode)node, (DeviceType)value);
            }
            else if(value instanceof NetNode){
                NetNode net = ((NetNode)value);
                setDeviceIcon(network);
                ipLabel.setText("Network:");
                versionLabel.setText(net.address);
                prepareIconLayoutDeviceType();
            }
            else if(value instanceof UsbNode){
                UsbNode usbnode = ((UsbNode)value);
                setDeviceIcon(usb);
                ipLabel.setText("USB:");
                // A null version is printed by string concatenation as "DLL vnull".
                versionLabel.setText("DLL v" + usbnode.version);
                prepareIconLayoutDeviceType();
            }
            else if(value instanceof BettyDeviceDescriptor){
                fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, true, selected);
            }
            else if(value instanceof ComparableDaisyDeviceDescriptor){
                fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, true);
            }
            else if(value instanceof XPortComponent){
                XPortComponent xPort = (XPortComponent)value;
                String info;
                // A bold label marks the field that the active sort button orders by.
                if(sortAfterIPBtn.isSelected()){
                    ipLabel.setFont(LABEL_BOLD_FONT);
                }
                else{
                    ipLabel.setFont(LABEL_NORMAL_FONT);
                }
                info = xPort.getIPString();
                ipLabel.setText(info);

                info = xPort.getDeviceName();
                if(info == null)
                    info = " ";

                if(sortAfterNameBtn.isSelected()){
                    nameLabel.setFont(LABEL_BOLD_FONT);
                }
                else{
                    nameLabel.setFont(LABEL_NORMAL_FONT);
                }
                nameLabel.setText(info);

                info = xPort.getMACString();
                if(info == null)
                    info = " ";
                versionLabel.setText("MAC: " + info);


                xStatus.setFont(LABEL_NORMAL_FONT);
                // The assignment status is looked up by the MAC string of the XPort.
                if(xpHandler.isXPortAssigned(xPort.getMACString()))
                    info = "Assigned to: Chassis #" + xpHandler.getChassisIDForXPort(xPort.getMACString());
                else
                    info = "Unassigned";
                xStatus.setFont(sortAfterDevNumbBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
                xStatus.setText(info);
                prepareLayoutXPortNode();
            }
            else if(value instanceof SIMComponent){
                SIMComponent sim = (SIMComponent)value;
                layeredpane.setToolTipText(generateSIMTooltip(sim));
                String info;
                if(sortAfterIPBtn.isSelected()){
                    ipLabel.setFont(LABEL_BOLD_FONT);
                }
                else{
                    ipLabel.setFont(LABEL_NORMAL_FONT);
                }
                info = "ID: " + String.valueOf(sim.getDeviceID());
                ipLabel.setText(info);

                info = sim.getDeviceName();
                if(info == null)
                    info = " ";

                if(sortAfterNameBtn.isSelected()){
                    nameLabel.setFont(LABEL_BOLD_FONT);
                }
                else{
                    nameLabel.setFont(LABEL_NORMAL_FONT);
                }
                // This branch adds the name and chassis labels to the panel itself after the
                // reset, before the SIM layout is prepared.
                backgroundPanel.add(nameLabel, nameConstraints);
                nameLabel.setText(info);

                info = sim.getMCUVer();
                if(info == null)
                    info = " ";
                versionLabel.setFont(LABEL_NORMAL_FONT);
                versionLabel.setText("MCU v" + info);

                info = sim.getFPGAVer();
                if(info == null)
                    info = " ";

                chassisLabel.setFont(LABEL_NORMAL_FONT);
                backgroundPanel.add(chassisLabel, chassisConstraints);
                chassisLabel.setText(" | FPGA v" + info);

                prepareLayoutSimNode();
                setSIMLedStates(sim.getStates());
            }
            else{
                // An unrecognised user object gets the disconnect icon and its toString() text.
                prepareIconLayoutDeviceType();
                setDeviceIcon(disconnIcon);
                ipLabel.setText("???");
                versionLabel.setText(value.toString());
            }
            // Runs after the type-specific fill so that an Error or Warning message overrides the
            // background, the chassis text, the ip icon and the tooltip.
            updateMessage(value, selected);
            updateLayeredPane(getNodeHierarchyForUserObject(value));
            return layeredpane;
        }

        //List renderer private methods and implementation
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellHasFocus) {
            removeAllComponents();
            setForeground(ipLabel, COLOR_FOREGROUND, selected);
            setForeground(nameLabel, COLOR_FOREGROUND, selected);
            setForeground(versionLabel, COLOR_FOREGROUND, selected);
            setForeground(chassisLabel, COLOR_FOREGROUND, selected);
            setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
            setBorder(backgroundPanel, selected);

            if(value instanceof BettyDeviceDescriptor){
                fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, false, selected);
            }
            else if(value instanceof ComparableDaisyDeviceDescriptor){
                fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, false);
            }
            else if(value instanceof XPortComponent){
                XPortComponent xPort = (XPortComponent)value;
                String info;

                setDeviceIcon("SIP2900 Reset");

                ipLabel.setText(xPort.getIPString());
                ipLabel.setFont(sortAfterIPBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);

                info = xPort.getDeviceName();
                nameLabel.setText(info);
                nameLabel.setFont(sortAfterNameBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);

                info = "MAC: " + xPort.getMACString();
                versionLabel.setText(info);

                if(xpHandler.isXPortAssigned(xPort.getMACString()))
                    info = "Assigned to: Chassis #" + xpHandler.getChassisIDForXPort(xPort.getMACString());
                else
                    info = "Unassigned";
                xStatus.setFont(sortAfterDevNumbBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
                xStatus.setText(info);

                prepareLayoutXPortDevice();
            }
            else if(value instanceof SIMComponent){
                SIMComponent sim = (SIMComponent)value;
                layeredpane.setToolTipText(generateSIMTooltip(sim));
                setDeviceIcon(sim.getDeviceType());

                String info = "ID: ";
                if(sortAfterIPBtn.isSelected()){
                    ipLabel.setFont(LABEL_BOLD_FONT);
                }
                else{
                    ipLabel.setFont(LABEL_NORMAL_FONT);
                }
                info += String.valueOf(sim.getDeviceID());
                ipLabel.setText(info);

                info = sim.getDeviceName();
                if(info == null)
                    info = " ";

                if(sortAfterNameBtn.isSelected()){
                    nameLabel.setFont(LABEL_BOLD_FONT);
                }
                else{
                    nameLabel.setFont(LABEL_NORMAL_FONT);
                }
                nameLabel.setText(info);


                info = sim.getMCUVer();
                if(info == null)
                    info = " ";

                versionLabel.setFont(LABEL_NORMAL_FONT);
                versionLabel.setText("MCU v" + info);

                info = sim.getFPGAVer();
                if(info == null)
                    info = " ";

                chassisLabel.setFont(LABEL_NORMAL_FONT);
                // The weight is set back to 0 before prepareLayoutSimDevice runs, so the layout
                // sees weightx 0.
                chassisConstraints.weightx = 1;
                chassisLabel.setText(" | FPGA v" + info);
                chassisConstraints.weightx = 0;
                prepareLayoutSimDevice();
                setSIMLedStates(sim.getStates());
            }
            updateMessage(value, selected);
            updateLayeredPane(getNodeHierarchyForUserObject(value));
            return layeredpane;
        }

    }

    /**
     * Each colour pair holds the unselected colour at index 0 and the selected colour at index 1;
     * a shorter array throws when a selected cell is drawn.
     */
    private void setBackground(Component c, Color c2[], boolean selected){
        c.setBackground(selected ? c2[1] : c2[0]);
    }
    private void setForeground(Component c, Color c2[], boolean selected){
        c.setForeground(selected ? c2[1] : c2[0]);
    }


    private void setBorder(JComponent c, boolean selected){
        c.setBorder(selected ? itemBorderSelected : itemBorderUnselected);
    }

    /**
     * Makes a string comparable with another string by ignoring capitalisation,
     * spaces and hyphens, so that "SIP  2920-GEO" equals "Sip2920-GEO"
     */
    private static String toComparable(String s){
        // Hyphens are stripped too, so both sides of the javadoc example become "SIP2920GEO". The
        // case change uses the default locale, and a null argument throws NullPointerException.
        return s.toUpperCase().replace(" ", "").replace("-", "");
    }

    private static boolean containsGeoSip(List<Object> selection){
        // Returns true at the first TeeBeeTwoDeviceDescriptor whose geo mode is a corrector. Other
        // element types are skipped, and an empty selection gives false.
        for(Object o: selection){
            if(o instanceof TeeBeeTwoDeviceDescriptor){
                TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor)o;
                if(sip.getGeoMode().isCorrector())
                    return true;
            }
        }
        return false;
    }

    /**
     * Represents a different device types category. Needed for the categories
     * in the tree view.
     */
    private static class DeviceType{
        String info;

        public DeviceType(String info) {
            this.info = info;
        }

        public DeviceType() {
            this.info = "unknown";
        }

        @Override
        public String toString() {
            return "DeviceType{" + "info=" + info + '}';
        }
    }

    /**
     * Chain Device type. Chain device types are ordered by their chain number.
     */
    private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>{
        final int chainNum;
        final BettyDeviceDescriptor betty;

        public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
            // chainNum is 1-based for display and 0-based for lookup: chain 2 is labelled "3flex
            // Control Chain #2" and read from getDaisyChain(1).
            super("3flex Control Chain #" + chainNum);
            this.chainNum = chainNum;
            this.betty = betty;
        }

        public int getNumDevices(){
            DaisyDeviceChain chain = betty.getDaisyChain(chainNum - 1);
            int devices = 0;
            // Ghost entries are part of the chain but are left out of the device count.
            for(DaisyDeviceDescriptor dd : chain){
                if(!dd.isGhost())
                    devices += 1;
            }
            return devices;
        }

        @Override
        public int compareTo(ChainDeviceType o) {
            // Sorts chains in ascending chain number, so chain 1 comes before chain 2 whatever
            // order they were added in.
            return Integer.valueOf(chainNum).compareTo(o.chainNum);
        }

    }

    /**
     * A Net node containing the net address & name.
     */
    private static class NetNode{
        String address;
        String name;

        @Override
        public String toString() {
            return "NetNode{" + "address=" + address + '}';
        }

    }

    /**
     * A Usb node containing the dll version.
     */
    private static class UsbNode{
        String version;
    }

    /**
     * List of filters to exclude certain devices. The string should match
     * part of the betty device model string (getDeviceModelString()).
     */
    private class DeviceFilter extends LinkedList<String>{
        public void applyTo(List<BettyDeviceDescriptor> bettyList){

            // Matches are collected first and removed afterwards, because removing from bettyList
            // inside the for-each would throw ConcurrentModificationException.
            LinkedList<BettyDeviceDescriptor> excludeList = new LinkedList<BettyDeviceDescriptor>();
            for(BettyDeviceDescriptor betty: bettyList){
                if(!deviceFilter.isShown(betty.getDeviceModelString())){
                    excludeList.add(betty);
                }
            }
            // removeAll drops every element equal to an excluded one, not just the first.
            bettyList.removeAll(excludeList);
        }
        public boolean isShown(String device){
            // A device without a model string is never shown.
            if(device == null)
                return false;

            for(String exclude: this){
                // Case-insensitive substring match: an entry "geo" hides a model "SIP2920-GEO". An
                // empty filter list shows every device that has a model string.
                if(device.toUpperCase().contains(exclude.toUpperCase())){
                    return false;
                }
            }
            return true;
        }
        public void store(){
            // The section and key must stay identical to the ones in load(), or stored filters are
            // not read back.
            GlobalSettings.storeStringList("[browserpanelsettings]", "excludelist", this);
        }
        public void load(){
            List<String> loadList = GlobalSettings.failSafeLoadStringList("[browserpanelsettings]", "excludelist", "");
            // The list is cleared first so that loading replaces the current filters instead of
            // appending duplicates.
            clear();
            addAll(loadList);
        }

    }

}
