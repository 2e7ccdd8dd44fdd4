package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.gui.image.Bicon;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import wellerix.icons.devices.DeviceIcons;

/**
 * Browser panel with the device tree view.
 */
public class BrowserPanel extends JPanel implements XPortUtilities {
    public static final String DEVICE_CHAIN_COMPARABLE = toComparable("3flex Control Chain"); //NOI18N
    private XPortHandler xpHandler;

    /**
     * Both fonts are bold and differ only in size (10 vs 11). The larger one marks the label that
     * matches the active sort button.
     */
    private static final Font LABEL_NORMAL_FONT = new Font("Dialog", Font.BOLD, 10);        //NOI18N
    private static final Font LABEL_BOLD_FONT = new Font("Dialog", Font.BOLD, 11);          //NOI18N

    private JToggleButton sortAfterDevNumbBtn, sortAfterIPBtn, sortAfterNameBtn;


    /**
     * Plain holder for a device-type tree node's label text. The no-argument form uses "unknown".
     */
    private static class DeviceType {
        String info;

        public DeviceType(String info) {
            this.info = info;
        }

        public DeviceType() {
            this.info = "unknown";  //NOI18N
        }

        @Override
        public String toString() {return "DeviceType{" + "info=" + info + '}';}     //NOI18N
    }

    /**
     * Tree node for one control chain. chainNum is 1-based: it is shown as "#chainNum" in the
     * label and turned into a 0-based index when the chain is fetched. The label uses lower-case
     * "3flex", so the case-sensitive "3FLEX " checks in fillTreeCellForDeviceType never match it,
     * and it reaches the ChainDeviceType branch there.
     */
    private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType> {
        final int chainNum;
        final BettyDeviceDescriptor betty;
        public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
            super("3flex Control Chain #" + chainNum);                          //NOI18N
            this.chainNum = chainNum;
            this.betty = betty;
        }

        public int getNumDevices() {
            // Convert the 1-based chain number to the 0-based chain index, e.g. chain #1 reads
            // chain 0.
            DaisyDeviceChain chain = betty.getDaisyChain(chainNum -1);
            int devices = 0;
            for(DaisyDeviceDescriptor dd : chain) {
                // Ghost entries in the chain are not counted as devices.
                if(!dd.isGhost())
                    devices++;
            }
            return devices;
        }

        @Override
        public int compareTo(ChainDeviceType o) {
            // Chain nodes sort by ascending chain number only; info is not compared.
            return Integer.valueOf(chainNum).compareTo(o.chainNum);
        }
    }

    /** A class to provide cell views in the tree or list. */
    private class MySipRenderer implements
            TreeCellRenderer, ListCellRenderer {

        /**
         * One set of components renders every cell. Each fill must reset the text, fonts and panel
         * membership left over from the previous cell.
         */
        private JLayeredPane layeredpane;
        private JPanel backgroundPanel = new JPanel();
        private JLabel iconLabel;
        private JLabel ipLabel;
        private JLabel nameLabel;
        private JLabel versionLabel;
        private JLabel chassisLabel;
        private JLabel xStatus;
        private JLabel overlayLabel;
        private BrowserLEDs statusLEDs;
        private JLabel geoCorrectIcon;
        private GeoCorrectPanelExtension geoExtensionPanel;
        private SIMBrowserLEDs simStatusLEDs;

        private GridBagConstraints ledConstraints, ipConstraints, nameConstraints, chassisConstraints,
                versionConstraints, iconConstraints, xStatusConstraints, geoCorrectIconConstraints, geoExtConstraints;

        /** Prepare a designated icon as a resource. */
        private ImageIcon getDeviceIcon(String devicetype) {
            // With no type string, fall back to the generic SIP icon.
            if (devicetype == null)
                return DeviceIcons.sip2x00;
            String type = toComparable(devicetype);
            //avoid conflict of Reset selection
            if (type.contains("SIP2900 Reset"))       //NOI18N
                return DeviceIcons.xPortIcon;
            //only Overlay
            if (type.contains("Overlay"))            //NOI18N
                if (type.contains("SIP2902"))             //NOI18N
                    return DeviceIcons.sip2902Reset;
                else
                    return DeviceIcons.sip2900Reset;
            // Each more specific model is tested before its family prefix: SNU7800 before SNU,
            // 3WM7000 before 3WM, SPG7000 before SPG. Otherwise the specific icon would never be
            // chosen. The "SIP2900 Reset" and "Overlay" checks above also run before these,
            // because an overlay string still contains the model name.
            if (type.contains("SIP2000"))             //NOI18N
                return DeviceIcons.sip2000;
            else if (type.contains("SIP2100"))        //NOI18N
                return DeviceIcons.sip2100;
            else if (type.contains("SIP2101"))        //NOI18N
                return DeviceIcons.sip2101;
            else if (type.contains("SIP2150"))        //NOI18N
                return DeviceIcons.sip2150;
            else if (type.contains("SIP2300"))        //NOI18N
                return DeviceIcons.sip2300;
            else if (type.contains("SIP2900"))        //NOI18N
                return DeviceIcons.sip2900;
            else if (type.contains("SIP2902"))        //NOI18N
                return DeviceIcons.sip2902;
            else if (type.contains("SNU7800"))        //NOI18N
                return DeviceIcons.snu7800;
            else if (type.contains("SNU"))            //NOI18N
                return DeviceIcons.snu7xxx;
            else if (type.contains("3WM7000"))        //NOI18N
                return DeviceIcons.twm7000;
            else if (type.contains("3WM"))            //NOI18N
                return DeviceIcons.twm7xxx;
            else if (type.contains("SPG7000"))        //NOI18N
                return DeviceIcons.spg7000;
            else if (type.contains("SPG"))            //NOI18N
                return DeviceIcons.spg7xxx;
            else if (type.contains("SIM1100"))        //NOI18N
                return DeviceIcons.sim1100;
            else if (type.contains(DEVICE_CHAIN_COMPARABLE))
                return null;
            else
                return DeviceIcons.sip2x00;
        }

        /** Sets LED states. */
        private void setSIMLedStates(LinkedList<String> states) {
            simStatusLEDs.setLedStates(states);
        }

        /** Sets LED states from the status extra string. */
        private void setLedStates(String states) {
            try {
                // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, e.g. "0x1F"
                // gives 31. A null string raises NullPointerException and bad text raises
                // NumberFormatException. Both leave every LED at 0 with the other LED off. The
                // other LED is set to 1 only when parsing succeeded.
                int leds = Integer.decode(states);
                statusLEDs.setLedStates(leds);
                statusLEDs.setOtherLed(1);
            } catch (NumberFormatException nfe) {
                statusLEDs.setLedStates(0);
                statusLEDs.setOtherLed(0);
            } catch (NullPointerException npe) {
                statusLEDs.setLedStates(0);
                statusLEDs.setOtherLed(0);
            }
        }

        /** Layout custom cell style for the Device Type nodes. */
        private void prepareIconLayoutDeviceType() {
            // The device-type layout only adds icon, ip and version labels. Callers add or remove
            // the chassis label themselves.
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            //reset cached fonts
            ipLabel.setFont(LABEL_NORMAL_FONT);
            versionLabel.setFont(LABEL_NORMAL_FONT);
        }

        /** Layouts the obligatory daisy device style. */
        private void prepareIconLayoutDaisyDevice() {
            ipLabel.setFont(LABEL_NORMAL_FONT);
            nameLabel.setFont(LABEL_BOLD_FONT);
            versionLabel.setFont(LABEL_NORMAL_FONT);
            chassisLabel.setFont(LABEL_NORMAL_FONT);
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(xStatus, xStatusConstraints);
        }




        /**
         * Layout for a SIP device node.
         */
        private void prepareLayoutSipDeviceNode() {
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(statusLEDs, ledConstraints);
        }

        /**
         * Layout for a SNU device node.
         */
        private void prepareLayoutSnuDeviceNode() {
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
        }

        /**
         * Layout for a BETTY device descriptor.
         */
        private void prepareLayoutBettyDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
        }

        /**
         * Layout for a TWM device descriptor.
         */
        private void prepareLayoutTwmDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
        }

        /**
         * Layout for a SPG device descriptor.
         */
        private void prepareLayoutSpgDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
        }

        /**
         * Layout for a SNU device descriptor.
         */
        private void prepareLayoutSnuDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
        }

        /**
         * Layout for a SIP device descriptor.
         */
        private void prepareLayoutSipDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(statusLEDs, ledConstraints);
        }

        /**
         * Layout for a SIP device descriptor with its geo correction icon.
         * If the linked device is not defined, then no extra panel will be
         * added.
         * @param mode mode to indicate a geo correction assign.
         * @param link linked device, or null
         */
        private void prepareLayoutSipDevice(GeoCorrectMode mode,
                TeeBeeTwoDeviceDescriptor link) {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(statusLEDs, ledConstraints);
            backgroundPanel.add(geoCorrectIcon, geoCorrectIconConstraints);
            if (link == null)
                return;
            backgroundPanel.add(geoExtensionPanel, geoExtConstraints);
        }

        /**
         * Layout for a common xPort node.
         */
        private void prepareLayoutXPortNode() {
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(xStatus, xStatusConstraints);
        }

        /**
         * Layout for an xPort device.
         */
        private void prepareLayoutXPortDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(xStatus, xStatusConstraints);
        }

        private void prepareLayoutSimNode() {
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(simStatusLEDs, ledConstraints);
        }

        private void prepareLayoutSimDevice() {
            backgroundPanel.add(iconLabel, iconConstraints);
            backgroundPanel.add(ipLabel, ipConstraints);
            backgroundPanel.add(nameLabel, nameConstraints);
            backgroundPanel.add(versionLabel, versionConstraints);
            backgroundPanel.add(chassisLabel, chassisConstraints);
            backgroundPanel.add(simStatusLEDs, ledConstraints);
        }

        /**
         * Detaches and blanks the shared components so nothing from the previously rendered cell
         * leaks into the next one.
         */
        private void removeAllComponents() {
            // The cast selects the ImageIcon overload, since a String overload also exists.
            setDeviceIcon((ImageIcon) null);
            ipLabel.setIcon(null);
            ipLabel.setText("");                                        //NOI18N
            nameLabel.setText("");                                      //NOI18N
            versionLabel.setText("");                                   //NOI18N
            chassisLabel.setText("");                                   //NOI18N
            xStatus.setText("");                                        //NOI18N
            geoCorrectIcon.setIcon(null);
            backgroundPanel.remove(geoCorrectIcon);
            backgroundPanel.remove(geoExtensionPanel);
            backgroundPanel.remove(iconLabel);
            backgroundPanel.remove(ipLabel);
            backgroundPanel.remove(nameLabel);
            backgroundPanel.remove(versionLabel);
            backgroundPanel.remove(chassisLabel);
            backgroundPanel.remove(statusLEDs);
            backgroundPanel.remove(xStatus);
            layeredpane.setToolTipText(null);
            overlayLabel.setVisible(false);
        }

        private void fillListOrTreeCellForSipDevice(TeeBeeTwoDeviceDescriptor bc,
                boolean tree, boolean selected)
        {
            GeoCorrectMode mode = bc.getGeoMode();
            TeeBeeTwoDeviceDescriptor link = null;
            // Analysis modes link to the SDI target. The correction modes link to the SDI source.
            // Default has no link, so the extension panel is not added. Any other mode keeps link
            // null and leaves the geo icon as it was.
            switch (mode)
            {
                case Default:
                    geoCorrectIcon.setIcon(null);
                    link = null;
                    break;
                case AnalysisVirtual:
                case Analysis:
                    geoCorrectIcon.setIcon(Bicon.GeoCorrAna.getIcon());
                    link = bc.getSdiTargetDescriptor();
                    break;
                case AutoCorrect:
                    geoCorrectIcon.setIcon(Bicon.GeoCorrAuto.getIcon());
                    link = bc.getSdiSourceDescriptor();
                    break;
                case ManualCorrect:
                    geoCorrectIcon.setIcon(Bicon.GeoCorrManu.getIcon());
                    link = bc.getSdiSourceDescriptor();
                    break;
                default:
            }
            // The descriptor may be null here. prepareLayoutSipDevice then skips adding the
            // extension panel.
            geoExtensionPanel.setIcon(null);
            geoExtensionPanel.setDescriptor(link);
            prepareLayoutSipDevice(mode, link);
        }

        private void fillListOrTreeCellForBetty(
                BettyDeviceDescriptor bc,
                boolean tree, boolean selected) {
            // Each label is bold only while its matching sort button is selected, so the active
            // sort key stands out.
            if (sortAfterIPBtn.isSelected())
                ipLabel.setFont(LABEL_BOLD_FONT);
            else ipLabel.setFont(LABEL_NORMAL_FONT);
            if (sortAfterNameBtn.isSelected())
                nameLabel.setFont(LABEL_BOLD_FONT);
            else nameLabel.setFont(LABEL_NORMAL_FONT);
            versionLabel.setFont(LABEL_NORMAL_FONT);
            if (sortAfterDevNumbBtn.isSelected())
                chassisLabel.setFont(LABEL_BOLD_FONT);
            else chassisLabel.setFont(LABEL_NORMAL_FONT);

            ipLabel.setText(bc.getIPString());
            String info = bc.getBettyExtra("devicename");           //NOI18N
            // A single space instead of an empty string keeps the label from collapsing to zero
            // height.
            if (info == null) info = " ";                    //NOI18N
            nameLabel.setText(info);
            info = bc.getBettyExtra("version");                      //NOI18N
            if (info == null) info = " ";                    //NOI18N
            versionLabel.setText(info);
            // change chassis info
            String chassis = bc.getChassisID();
            if (chassis == null) info = " ";              //NOI18N
            else info = "Chassis #" + chassis + " " + "Device" + " #" + String.valueOf(bc.getDeviceNumber());    //NOI18N
            chassisLabel.setText(info);
            // The device icon is set only for list cells; tree cells leave it unset here.
            if (!tree) {
                String identIcon = bc.getDeviceModelString();
                // The "Overlay" suffix sends getDeviceIcon into its overlay branch, which picks a
                // reset icon for chassis that are assigned.
                if (bc.getChassisID() != null && xpHandler.isChassisAssigned(bc.getChassisID()))
                    identIcon += "Overlay";                                  //NOI18N
                setDeviceIcon(identIcon);
            }
            // The first matching descriptor type wins. The order matters if one descriptor class
            // extends another.
            if (bc instanceof SnuDeviceDescriptor) {
                prepareLayoutSnuDevice();
            } else if (bc instanceof TeeBeeTwoDeviceDescriptor) {
                GeoCorrectMode geo = ((TeeBeeTwoDeviceDescriptor) bc).getGeoMode();
                // Only TeeBeeTwo descriptors show LEDs, taken from their "status" extra.
                setLedStates(bc.getBettyExtra("status"));               //NOI18N
                fillListOrTreeCellForSipDevice((TeeBeeTwoDeviceDescriptor) bc,
                        tree, selected);
            } else if (bc instanceof TwmDeviceDescriptor) {
                // TWM devices
                prepareLayoutTwmDevice();
            } else if (bc instanceof SpgDeviceDescriptor) {
                prepareLayoutSpgDevice();
            } else {
                prepareLayoutBettyDevice();
            }
        }

        private void fillTreeCellForDeviceType(DefaultMutableTreeNode node, DeviceType type) {
            prepareIconLayoutDeviceType();

            setDeviceIcon(type.info);
            // All the "3FLEX ..." checks are case-sensitive and are tried in order. The first
            // match decides the layout.
            if (type.info.contains("3FLEX ".concat("SIP"))) {
                String sipCount = String.valueOf(countDevicesForType(node));
                if (type.info.contains("Chassis")) {
                    // Takes the text after the first "#" as the chassis ID, e.g. "3FLEX SIP
                    // Chassis #4" gives "4". Without a "#", indexOf returns -1 and the whole
                    // string is used.
                    String chassis = type.info.substring(type.info.indexOf("#") + 1);
                    if (xpHandler.isChassisAssigned(chassis)) {
                        setDeviceIcon(type.info + "Overlay");            //NOI18N
                    }
                    // Splits the text at "Chassis": with the example above, ipLabel gets "3FLEX
                    // SIP " and chassisLabel gets "Chassis #4".
                    ipLabel.setText(type.info.substring(0, type.info.indexOf("Chassis")));
                    chassisLabel.setFont(LABEL_NORMAL_FONT);
                    chassisLabel.setText(type.info.substring(type.info.indexOf("Chassis")));
                    // The device-type layout does not add the chassis label, so it is added here
                    // only for chassis nodes.
                    backgroundPanel.add(chassisLabel, chassisConstraints);
                } else {
                    ipLabel.setText(type.info);
                    backgroundPanel.remove(chassisLabel);
                }
                versionLabel.setText("Devices: " + sipCount); //NOI18N
            } else if (type.info.contains("3FLEX ".concat("SNU"))) {
                String sipCount = String.valueOf(countDevicesForType(node));
                ipLabel.setText(type.info);
                versionLabel.setText("Devices: " + sipCount); //NOI18N
            } else if (type.info.contains("3FLEX ".concat("3WM7000"))) {
                String sipCount = String.valueOf(countDevicesForType(node));
                ipLabel.setText(type.info);
                versionLabel.setText("Devices: " + sipCount); //NOI18N
            } else if (type.info.contains("3FLEX ".concat("SPG7000"))) {
                String sipCount = String.valueOf(countDevicesForType(node));
                ipLabel.setText(type.info);
                versionLabel.setText("Devices: " + sipCount); //NOI18N
            } else if (type.info.contains("SIP2900 Reset")) {
                String xCount = String.valueOf(countDevicesForType(node));
                ipLabel.setText(type.info);
                backgroundPanel.remove(chassisLabel);
                versionLabel.setText("Devices: " + xCount); //NOI18N
            } else if (type.info.contains("3FLEX SIM")) {
                String simCount = String.valueOf(countDevicesForType(node));
                ipLabel.setText(type.toString());
                backgroundPanel.remove(chassisLabel);
                backgroundPanel.add(versionLabel, versionConstraints);
                versionLabel.setText("Devices: " + simCount); //NOI18N
            } else if (type instanceof ChainDeviceType) {
                ChainDeviceType chain = (ChainDeviceType) type;
                // The count appears inline, e.g. "3flex Control Chain #2 (Devices: 3)", so the
                // version label is removed instead of filled.
                ipLabel.setText(type.info + " (Devices: " + (chain.getNumDevices()) + ")"); //NOI18N
                backgroundPanel.remove(chassisLabel);
                backgroundPanel.remove(versionLabel);
            } else {
                // Unrecognised types show their text alone. The version label gets a space so it
                // keeps its height.
                ipLabel.setText(type.info);
                backgroundPanel.remove(chassisLabel);
                versionLabel.setText(" ");                      //NOI18N
            }
        }

    }

}
