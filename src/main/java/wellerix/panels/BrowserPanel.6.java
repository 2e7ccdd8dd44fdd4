package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.generics.utils.SystemInfo;
import com.j3d.gui.image.Bicon;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import wellerix.TB2_Browser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortUtilities;
import wellerix.controls.GeoCorrectMenu;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities {

    private final ImageIcon sip2x00NetSetIcon = new ImageIcon(this.getClass().getResource("/wellerix/icons/sipNetworkSettingsPrefOverlay_small.png"));
    private final ImageIcon color_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/color_16x16.png"));
    private final ImageIcon state_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
    private final ImageIcon log_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/log_16x16.png"));
    private final ImageIcon rig_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/tsx_16x16.png"));
    private final ImageIcon wizIcon = new ImageIcon(this.getClass().getResource("/wellerix/icons/wizard-16x16.png"));
    private final ImageIcon webconf_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/preferences-system.png"));
    private final ImageIcon thresh_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/thresh16x16.png"));
    private final ImageIcon logViewer_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/logViewer.png"));
    private final ImageIcon tweakerIcon = new ImageIcon(this.getClass().getResource("/wellerix/icons/tweaking16x16.png"));
    private final ImageIcon udpMetadataViewer_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/metaData.png"));
    private final ImageIcon terminal_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/utilities-terminal.png"));
    private final ImageIcon terminal_debug_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png"));
    private final ImageIcon inet_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/applications-internet.png"));
    private final ImageIcon firmwareUpload_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/system-software-update.png"));
    private final ImageIcon imageUpload_Icon = new ImageIcon(this.getClass().getResource("/wellerix/icons/imgUpload2.png"));

    private Lock modelLock;
    private DefaultListModel listModel;

    private Rectangle toolbarRect = null;


    private static class DeviceType {
        String info;

        public DeviceType(String i) {
            info = i;
        }

        public DeviceType() {
            info = "unknown";
        }

        @Override
        public String toString() {
            return "DeviceType{" + "info=" + info + '}';
        }
    }

    private JList DeviceList;
    private JTree DeviceTree;
    private JScrollPane ScrollPane;
    private JToggleButton showAsListBtn;
    private JToggleButton showAsTreeBtn;


    /**
     * The SNU hover toolbar offers the web interface and a command terminal, both addressed by the
     * device IP.
     */
    private Component createSNUToolbar(SnuDeviceDescriptor snu) {

        JToolBar popup = this.createGenericToolbar(snu.getDeviceName());

        String propertyValue = snu.getIPString();
        JButton item;
        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";

        //Add WebInterface
        popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        //Add Command Terminal
        item = FlexCCUtilities.createButton(prefix + "Command Terminal", "cmdterm", propertyValue.concat(":2222"), terminal_Icon, PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        popup.add(item);

        return popup;
    }

    private Component createTWMToolbar(TwmDeviceDescriptor twm) {
        JToolBar popup = this.createGenericToolbar(twm.getDeviceName());

        String propertyValue = twm.getIPString();
        SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";
        //Add WebInterface
        popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        return popup;
    }

    private Component createSPGToolbar(SpgDeviceDescriptor spg) {
        JToolBar popup = this.createGenericToolbar(spg.getDeviceName());

        String propertyValue = spg.getIPString();
        SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";
        //Add WebInterface
        popup.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        return popup;
    }

    private void maybeShowToolbar(MouseEvent evt) {
        try {
            modelLock.lock();
            // The modelLock is held for the whole check so the index from locationToIndex still
            // matches listModel when the entry is read; the finally releases it on every path.
            if (evt.getSource().equals(DeviceTree) && showAsTreeBtn.isSelected()) {
                TreePath eventPath = DeviceTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);
                if (eventPath != null) {
                    Rectangle rect = DeviceTree.getPathBounds(eventPath);
                    // toolbarRect remembers which row's toolbar is showing, so mouse moves within
                    // the same row leave it alone and the toolbar is rebuilt only when the pointer
                    // enters another row.
                    if (!rect.equals(toolbarRect)) {
                        hideToolbar();
                        DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getLastPathComponent();
                        showToolbar(eventNode.getUserObject(), rect);
                        toolbarRect = rect;
                    }
                } else {
                    if (toolbarRect != null) {
                        hideToolbar();
                        toolbarRect = null;
                    }
                }
            } else if (evt.getSource().equals(DeviceList) && showAsListBtn.isSelected()) {
                int index = DeviceList.locationToIndex(evt.getPoint());

                Rectangle rect = null;
                Object userObj = null;
                // locationToIndex returns the nearest cell even when the point is below the last
                // entry, so the bounds test keeps the toolbar off empty space.
                if (index >= 0 && DeviceList.getCellBounds(index, index).contains(evt.getPoint())) {
                    rect = DeviceList.getCellBounds(index, index);
                    userObj = listModel.get(index);
                }
                if (rect != null) {
                    if (!rect.equals(toolbarRect)) {
                        hideToolbar();
                        showToolbar(userObj, rect);
                        toolbarRect = rect;
                    }
                } else {
                    if (toolbarRect != null) {
                        hideToolbar();
                        toolbarRect = null;
                    }
                }
            }
        } finally {
            modelLock.unlock();
        }
    }

    private void maybeShowPopup(MouseEvent evt) {
        // Which mouse event is the popup trigger differs between platforms (press on some, release
        // on others).
        if (evt.isPopupTrigger()) {
            try {
                modelLock.lock();
                if (evt.getSource().equals(DeviceTree) && showAsTreeBtn.isSelected()) {
                    selectTreePopupNode(evt);
                } else if (evt.getSource().equals(DeviceList) && showAsListBtn.isSelected()) {
                    selectListPopupEntry(evt);
                }
            } finally {
                modelLock.unlock();
            }
        }
    }

    private synchronized void selectTreePopupNode(MouseEvent evt) {
        // getClosestPathForLocation picks the nearest row even when the click misses it; it gives
        // null only when the tree has no rows.
        TreePath eventPath = DeviceTree.getClosestPathForLocation(evt.getPoint().x, evt.getPoint().y);
        if (eventPath != null) {
            int nodeType=-1;
            DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getLastPathComponent();
            nodeType = getEntryType(eventNode.getUserObject());
            // Right-clicking an unselected node replaces the selection, or adds to it with Ctrl
            // held, so the menu acts on what was clicked; clicking an already selected node keeps
            // a multi-selection intact.
            if (!DeviceTree.getSelectionModel().isPathSelected(eventPath)) {
                if (!evt.isControlDown()) {
                    DeviceTree.setSelectionPath(eventPath);
                } else {
                    DeviceTree.addSelectionPath(eventPath);
                }
                DeviceTree.repaint();
            }

            collectPopupInfo(DeviceTree, nodeType, getTreeSelection(false), evt.getPoint());
        } else {
            DeviceTree.getSelectionModel().clearSelection();
        }
    }

    /**
     * Maps an entry to the type code used to pick a popup: 0 SIP, 1 SIM, 2 XPort, 3 SNU, 7 daisy,
     * 10 other Betty, 11 3WM, 12 SPG, -1 none. A DeviceType with info "unknown" or unmatched text
     * gives -1.
     */
    private int getEntryType(Object userObj) {
        if (userObj instanceof BettyDeviceDescriptor) {
            if(userObj instanceof SnuDeviceDescriptor){
                return 3;
            }else if(userObj instanceof TeeBeeTwoDeviceDescriptor){
                return 0;
            }
            else if(userObj instanceof TwmDeviceDescriptor){
                return 11;
            }
            else if(userObj instanceof SpgDeviceDescriptor){
                return 12;
            }
            // Any other BettyDeviceDescriptor subtype gets 10; collectPopupInfo has no popup for
            // 10, so such entries show no menu on their own.
            return 10;

        } else {
            if (userObj instanceof ComparableDaisyDeviceDescriptor) {
                return 7;
            } else if (userObj instanceof XPortComponent) {
                return 2;
            } else if (userObj instanceof SIMComponent) {
                return 1;
            } else if (userObj instanceof DeviceType) {
                // Order matters: "SIP2900 Reset" also contains "SIP" and must be tested first,
                // otherwise it would yield 0 instead of -1.
                DeviceType type =(DeviceType)userObj;
                if(type.info.contains("SIP2900 Reset")) return -1;
                else if (type.info.contains("SIM"))return 1;
                else if (type.info.contains("SIP"))return 0;
                else if (type.info.contains("SNU"))return 3;
                else if (type.info.contains("3WM"))return 11;
                else if (type.info.contains("SPG"))return 12;
            }
        }
        return -1;
    }

    private void selectListPopupEntry(MouseEvent evt) {
        int index = DeviceList.locationToIndex(evt.getPoint());
        if (index >= 0 && DeviceList.getCellBounds(index, index).contains(evt.getPoint())) {
            int entryType = getEntryType(listModel.get(index));
            // Right-clicking a selected row keeps the current selection, which may hold several
            // rows.
            if (!DeviceList.isSelectedIndex(index)) {
                DeviceList.setSelectedIndex(index);
                DeviceList.repaint();
            }

            collectPopupInfo(DeviceList, entryType, getListSelection(), evt.getPoint());
        } else {
            // A click beside the entries clears the selection and shows no popup.
            DeviceList.clearSelection();
        }
    }

    /**
     * The popup kind follows the type of the clicked entry, not of every selected object. Entries
     * of other types in a multi-selection are left out of propertyValue, and codes without a case,
     * such as -1 or 10, show no popup.
     */
    private void collectPopupInfo(Component invoker, int entryType, List<Object> selection, Point point) {

        String propertyValue = "";
        String popupTitle = "";

        if (selection != null && !selection.isEmpty()) {
            Object singleSelectedObj = null;
            if(selection.size()==1){
                Object s = selection.get(0);
                // With one object selected the entry type is not checked; an object matching none
                // of these branches leaves title and value empty.
                if(s instanceof BettyDeviceDescriptor){
                    BettyDeviceDescriptor bc = (BettyDeviceDescriptor) s;
                    String name = bc.getBettyExtra("devicename");
                    propertyValue = bc.getIPString();
                    // Falls back to the IP string when the device reports no "devicename" extra.
                    if (name != null) {
                        popupTitle = name;
                    } else {
                        popupTitle = propertyValue;
                    }
                }else if(s instanceof ComparableDaisyDeviceDescriptor){
                    ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) s;
                    String name = daisy.parentSipName;
                    propertyValue = daisy.parentSipIP;
                    popupTitle = name;
                }else if(s instanceof XPortComponent){
                    XPortComponent xport = (XPortComponent) s;
                    String name = "SIP2900 Reset: " + xport.getMACString();
                    propertyValue = xport.getMACString();
                    popupTitle = name;
                }else if(s instanceof  SIMComponent){
                    SIMComponent sim = (SIMComponent) s;
                    propertyValue = String.valueOf(sim.getDeviceID());
                    popupTitle = "ID: " + propertyValue;
                }

                singleSelectedObj = s;
            }else{//if selection bigger then 1
                List<String> allIps = new LinkedList<String>();
                for (Iterator it = selection.iterator(); it.hasNext();) {
                    Object obj = it.next();
                    if (obj instanceof BettyDeviceDescriptor && (entryType == 0 || entryType == 3 || entryType == 11 || entryType == 12 || entryType == 10)) {
                        BettyDeviceDescriptor bc = (BettyDeviceDescriptor) obj;
                        // The first matching device supplies the reference object, taken from the
                        // user object of the type node found for its interface and descriptor.
                        if (singleSelectedObj == null) {
                            singleSelectedObj = this.getTypeNode(this.getNetNode(bc.getInterfaceAdr()), bc).getUserObject();
                        }
                        String ip = bc.getIPString();

                        if (!allIps.contains(ip)) {
                            allIps.add(ip);
                            propertyValue = propertyValue.concat(ip + ";");
                        }
                    } else if(obj instanceof ComparableDaisyDeviceDescriptor && entryType == 7){
                        ComparableDaisyDeviceDescriptor d = (ComparableDaisyDeviceDescriptor) obj;
                        String ip = d.parentSipIP;

                        if (!allIps.contains(ip)) {
                            allIps.add(ip);
                            propertyValue = propertyValue.concat(ip + ";");
                        }
                    }else if(obj instanceof XPortComponent && entryType == 2){
                        return;
                    }
                    else if(obj instanceof SIMComponent && entryType == 1){
                            SIMComponent s = (SIMComponent) obj;
                            propertyValue = propertyValue.concat(String.valueOf(s.getDeviceID())+";");
                    }
                }
                popupTitle = selection.size() + " Devices";
            }

            switch (entryType) {
                case 2:
                   this.createXportPopup(invoker, point, (XPortComponent)singleSelectedObj);
                    break;
                case 7:
                    this.createDaisyPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case 0:
                    this.createSIPPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj, selection);
                    break;
                case 11:
                    this.create3WMPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case 3:
                    this.createSNUPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case 12:
                    this.createSPGPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case 1:
                    this.createSIMPopup(invoker, popupTitle, propertyValue, point);
                    break;
            }
        }
    }

    private void createDaisyPopup(Component invoker, String popupTitle, String propertyValue, Point point, Object type) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem title = new JMenuItem(popupTitle);
        title.setEnabled(false);
        popup.add(title);
        popup.addSeparator();
        String prefix = "Open ";
        boolean showPopup = false;
        // With several daisy entries no reference object is set, so no menu is shown.
        if (!(type instanceof ComparableDaisyDeviceDescriptor)) {
            System.err.println("createDaisyPopup: incompatible object");
            return;
        }


        ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) type;

        // Only device kind 4 gets an entry; for every other kind showPopup stays false and nothing
        // appears.
        switch (daisy.device.getBettyDevice().getDeviceKind()) {
            case 4:
                popup.add(FlexCCUtilities.createMenu(prefix + "Rig Control", "rigcontrol", propertyValue, rig_Icon, PopupMenuActionListener));
                showPopup = true;
                break;

        }
        if (showPopup) {
            // The menu opens 32 pixels above the click point.
            popup.show(invoker, point.x, point.y - 32);
        }
    }

    private void createSIPPopup(Component invoker, String popupTitle, String propertyValue, Point point, Object type, List<Object> selection) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem title = new JMenuItem(popupTitle);
        title.setEnabled(false);
        popup.add(title);
        popup.addSeparator();
        String prefix = "Open ";
        JMenuItem item;
        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();


        // Manufacturing mode adds device-type choices and the license item ahead of the regular
        // entries.
        if (GlobalSettings.isManufacturingMode()) {
            this.createDeviceTypePopup(popup, type);
            popup.add(FlexCCUtilities.createMenu(prefix + "License Hack", "licensehack", propertyValue, state_Icon, PopupMenuActionListener));
        }


        popup.add(FlexCCUtilities.createMenu(prefix + "State Monitor", "state", propertyValue, state_Icon, PopupMenuActionListener));
        //Add Data Log
        popup.add(FlexCCUtilities.createMenu(prefix + "Data Log", "datalog", propertyValue, log_Icon, PopupMenuActionListener));
        //Add Color Control
        popup.add(FlexCCUtilities.createMenu(prefix + "Color Control", "color", propertyValue, color_Icon, PopupMenuActionListener));
        //Add Rig Control
        popup.add(FlexCCUtilities.createMenu(prefix + "Rig Control", "rigcontrol", propertyValue, rig_Icon, PopupMenuActionListener));
        //Add Calibration Wizard
        if (GlobalSettings.isWizardVisible()) {
            popup.add(FlexCCUtilities.createMenu(prefix + "Calibration Wizard", "calibwiz", propertyValue, wizIcon, PopupMenuActionListener));
        }
        //Add Device Configuration
        popup.add(FlexCCUtilities.createMenu(prefix + "Device Configuration", "config", propertyValue, webconf_Icon, PopupMenuActionListener));
        //Add Threshhold Editor
        popup.add(FlexCCUtilities.createMenu(prefix + "Threshold Editor", "threshold", propertyValue, thresh_Icon, PopupMenuActionListener));

        // Only add the IntelleCal menu item if a single device is selected.
        boolean separatoradded = false;
        // The IntelleCal menu is built for one device, so selection.get(0) is its target.
        if(GlobalSettings.isIntelleCalVisible() && selection.size() == 1) {
            // separatoradded makes the IntelleCal and geometry group get a single separator,
            // whichever of them is present.
            if(!separatoradded) {
                popup.addSeparator();
                separatoradded = true;
            }
            popup.add(IntelleCalMenuHandler.instance().getIntelleCalPcMenu((TB2_Browser)this.getFrameForDialog(),(BettyDeviceDescriptor)selection.get(0)));
        }


        if (GlobalSettings.isShowDynamicLut()) {
            JMenuItem dlut = FlexCCUtilities.createMenu(prefix + "Dynamic Lut Viewer", "openDynLut", propertyValue, Bicon.Window_DynamicLut.getIcon(), PopupMenuActionListener);

            // A single TB2 device gets a GeoCorrectMenu, which holds the Dynamic LUT item only
            // when the device is a geometry corrector; several devices get the LUT item at top
            // level only if containsGeoSip finds one among them.
            if(selection.size() == 1) {
                if(selection.get(0) instanceof TeeBeeTwoDeviceDescriptor) {
                    TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor)selection.get(0);
                    // The geometry menu is placed at a third of the scroll pane width, level with
                    // the pane's top.
                    Point pos = new Point(ScrollPane.getWidth()/3, ScrollPane.getY());
                    GeoCorrectMenu geo = new GeoCorrectMenu(this.getFrameForDialog(),sip,pos);
                    if(sip.getGeoMode().isCorrector()) {
                        geo.add(dlut);
                    }
                    if(!separatoradded) {
                        popup.addSeparator();
                        separatoradded = true;
                    }
                    popup.add(geo);
                }
            } else if(containsGeoSip(selection)) {
                if(!separatoradded) {
                    popup.addSeparator();
                    separatoradded = true;
                }
                popup.add(dlut);
            }
        }

        popup.addSeparator();

        //Add WebInterface
        popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        //Add Command Terminal
        item = FlexCCUtilities.createMenu(prefix + "Command Terminal", "cmdterm", propertyValue.concat(":23"), terminal_Icon, PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        popup.add(item);
        //Add Debug Terminal
        item = FlexCCUtilities.createMenu(prefix + "Debug Terminal", "dbgterm", propertyValue.concat(":2223"), terminal_debug_Icon, PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        popup.add(item);

        popup.addSeparator();

        //Add UDP Metadata Viewer
        popup.add(FlexCCUtilities.createMenu(prefix + "UDP Metadata", "udpmeta", propertyValue, udpMetadataViewer_Icon, PopupMenuActionListener));
        //Add SysLog Viewer
        popup.add(FlexCCUtilities.createMenu(prefix + "System Log", "syslog", propertyValue, logViewer_Icon, PopupMenuActionListener));
        //Add Calibration Tweaker
        popup.add(FlexCCUtilities.createMenu(prefix + "Calibration Tweaker", "openCalibTweak", propertyValue, tweakerIcon, PopupMenuActionListener));

        popup.addSeparator();
        //Add image upload
        item = FlexCCUtilities.createMenu(prefix + "Image Upload", "imgupload", propertyValue, imageUpload_Icon, PopupMenuActionListener);
        // Image upload is enabled under the same Windows check as the terminals.
        item.setEnabled(osIsWindows);
        popup.add(item);

        // Chassis level decides between chassis info plus the assign-to menu and the Network
        // Settings item; a null type always takes the Network Settings branch.
        boolean onlyChassisSelected = checkOnlyChassisSelected(propertyValue);

        //Add chassi info
        if (type != null && onlyChassisSelected) {
            createChassisInfoItem(popup, type);
        } else {//or network settings menu if not on chassis-Level
            popup.add(FlexCCUtilities.createMenu(prefix + "Network Settings", "networksettings", propertyValue, sip2x00NetSetIcon, PopupMenuActionListener));
        }


        //Add firmware upload
        popup.add(FlexCCUtilities.createMenu(prefix + "Firmware Upload", "firmwareupload", propertyValue, firmwareUpload_Icon, PopupMenuActionListener));

        if (type != null && onlyChassisSelected) {
            createSIPAssignToMenu(popup, type);
        }

        // The status dump item is offered in developer mode or when system dumps are enabled.
        if(GlobalSettings.isDeveloperMode() || GlobalSettings.isSysDumpEnabled()){
            popup.add(createStatusDumpItem(selection));
        }

        popup.show(invoker, point.x, point.y - 32);
    }

}
