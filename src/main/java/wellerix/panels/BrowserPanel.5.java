package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.cola.CoLaInstruction;
import com.j3d.generics.utils.SystemInfo;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;

/**
 * Panel with the device tree and its device toolbars. Its handlers take '#'-separated command
 * strings and report bad or failed commands by dialog or on stderr.
 */
public class BrowserPanel extends JPanel implements XPortUtilities {

    // <editor-fold defaultstate="collapsed" desc="Icons">
    /**
     * Color Icon, 16x16 pixels.
     */
    private final ImageIcon color_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/color_16x16.png")); 
    
    /**
     * State monitor Icon, 16x16 pixels.
     */
    private final ImageIcon state_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/utilities-system-monitor.png")); 
    
    /**
     * LOG Icon, 16x16 pixels.
     */
    private final ImageIcon log_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/log_16x16.png")); 
    
    /**
     * TSX Icon, 16x16 pixels.
     */
    private final ImageIcon rig_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/tsx_16x16.png")); 
    
    /**
     * Wizard Icon, 16x16 pixels.
     */
    private final ImageIcon wizIcon = new ImageIcon(
            getClass().getResource("/wellerix/icons/wizard-16x16.png")); 
    
    /**
     * Web configuration Icon, 16x16 pixels.
     */
    private final ImageIcon webconf_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/preferences-system.png")); 
    
    /**
     * Threshold lock Icon, 16x16 pixels.
     */
    private final ImageIcon thresh_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/thresh16x16.png")); 
    
    /**
     * Terminal Icon, 16x16 pixels.
     */
    private final ImageIcon terminal_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/utilities-terminal.png")); 
    
    /**
     * Terminal debug Icon, 16x16 pixels.
     */
    private final ImageIcon terminal_debug_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png")); 
    
    /**
     * Internet Icon, 16x16 pixels.
     */
    private final ImageIcon inet_Icon = new ImageIcon(
            getClass().getResource("/wellerix/icons/applications-internet.png")); 
    // </editor-fold>
   

    
    /**
     * JTree adapter.
     */
    private BettyBrowser bettyBrowser;

    /**
     * XPort handler.
     */
    private XPortHandler xpHandler;

    /**
     * Model for JTree.
     */
    private DefaultTreeModel treeModel;

    /**
     * Root pane holding the list and tree; its glass pane shows the toolbars.
     */
    private JRootPane jListANDJTreePanel;

    /**
     * Glass pane for the device toolbars.
     */
    private JPanel glassPane;

    // Toolbar buttons
    private JButton colorButton;
    private JButton firmwareUploadBtn;
    private JButton logButton;
    private JButton stateButton;
    private JButton thresholdBtn;
    private JButton tsxButton;
    private JButton webconfButton;
    private JButton wizButton;
    
    
    private static class NetNode{
        /**
         * IP address.
         */
        String address;
        /**
         * Name.
         */
        String name;

        @Override
        public String toString() {
            // Only the address is printed; the name is left out.
            return "NetNode{" + "address=" + address + '}';
        }
    };
    
   /**
    * Resolves the interface address for a tree node or a device descriptor. Any other object,
    * including null, gives the empty string.
    */
   private String getNetAddrForComponent(Object comp) {
        String netAddr = "";

        if (comp instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) comp;
            // Only direct children of the root holding a NetNode are searched. A tree node outside
            // all of their subtrees gets the empty string.
            Enumeration nets = ((DefaultMutableTreeNode) treeModel.getRoot()).children();
            for (DefaultMutableTreeNode net; nets.hasMoreElements();) {
                net = (DefaultMutableTreeNode) nets.nextElement();
                if (net.getUserObject() instanceof NetNode) {
                    if (net.isNodeDescendant(dmt)) {
                        netAddr = ((NetNode) net.getUserObject()).address;
                        break;
                    }
                }
            }
        } else if (comp instanceof BettyDeviceDescriptor) {
            netAddr = ((BettyDeviceDescriptor) comp).getInterfaceAdr();
        } else if (comp instanceof XPortComponent) {
            netAddr = ((XPortComponent) comp).getInterfaceAdr();
        }

        return netAddr;
    }
    
    /**
     * Method sets enabled the toolbar buttons.
     * 
     * @param enabled Boolean
     */
    private void setButtonsEnabled(boolean enabled) {
        stateButton.setEnabled(enabled);
        logButton.setEnabled(enabled);
        webconfButton.setEnabled(enabled);
        wizButton.setEnabled(enabled);
        thresholdBtn.setEnabled(enabled);
        firmwareUploadBtn.setEnabled(enabled);
        colorButton.setEnabled(enabled);
        tsxButton.setEnabled(enabled);
    }

    /**
     * Method assigns a chassis to an XPort.
     * @param actionCMD String assignTo#...#... (three parts separated by '#')
     */
    private void assignChassisToXPort(String actionCMD) {
        // Split drops trailing empty parts, so "assignTo#a#" yields two parts and is rejected. The
        // handler receives the third part as its first argument and the second part as its second.
        String[] s = actionCMD.split("#");
        if (s.length == 3 && s[0].equalsIgnoreCase("assignTo")) {
            xpHandler.assignChassisToXPort(s[2], s[1], true);
        } else {
            System.err.println("Aborting assignment. Unknown data.");
        }

    }

    /**
     * Method removes an assignment of a chassis to its XPort or reverse.
     * @param actionCMD String remove{SIP2900 Reset/Chassis}#{TreeIP/Name}
     */
    private void removeAssignment(String actionCMD) {
        
        if (actionCMD.startsWith("remove")) {
            // Split with "remove"
            String[] str = actionCMD.split("remove");
            String s = "";
            if (str.length == 2) {
                s = str[1];
                String[] removeFrom = s.split("#");
                if (removeFrom.length == 2) {
                    if (removeFrom[0].equalsIgnoreCase("Chassis")) {
                        xpHandler.removeChassisFromXPort(removeFrom[1]);
                        return;
                    } else if (removeFrom[0].equalsIgnoreCase("SIP2900 Reset")) {
                        xpHandler.removeXPortFromChassis(removeFrom[1]);
                        return;
                    }
                }
            }
        }

        // Reached by every command that did not match one of the two removal forms, since only a
        // match returns early.
        System.err.println("Can not remove assignment. Unknown data.");
    }

    /**
     * Method handles open Control command.
     *
     * @param actionCMD String from {@link java.awt.event.ActionListener}.
     */
    private void handleOpenResetCtrl(String actionCMD) {
        // openResetCtrl#XPortIP#ChassisID
        try {
            if (actionCMD.startsWith("openResetCtrl")) {
                String[] data = actionCMD.split("#");
                if (data.length == 3) {
                    
                    // getRootPane() is null while the panel sits in no root pane. The
                    // NullPointerException is then caught below and reported like a malformed
                    // command. The owner passed on stays null when the parent is not a Window.
                    Container con = super.getRootPane().getParent();
                    Window w = null;
                    
                    if (con instanceof Window) {
                        w = (Window) con;
                    } 

                    xpHandler.openResetControl(w, data[1], data[2]);
                } else {
                    throw new Exception("Open Reset Control request of unknown form.");
                }
            } else {
                throw new Exception("No correct request recognized.");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "<html><body><p>Could not open Reset Control due to following reason: <blockquote>" + ex.getMessage() + "</blockquote></p></body></html>",
                    "Opening failure",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Method handles the XPort Network Settings Dialog.
     * @param actionCMD String
     */
    private void handleXPortNetworkSettings(String actionCMD) {
        // openXportNetworkSettings#MAC-Address
        try {
            if (actionCMD.startsWith("openXportNetworkSettings")) {
                String[] data = actionCMD.split("#");
                if (data.length == 2) {
                    // The dialog is modal, so setVisible blocks until it is closed.
                    NetworkSettingsXPortDialog nsxd = new NetworkSettingsXPortDialog(getFrameForDialog(), true);
                    nsxd.setXPortHandler(xpHandler);
                    nsxd.setXPortComponent(xpHandler.getXPortBrowser().getXPortForMac(data[1]));
                    nsxd.setVisible(true);
                } else {
                    throw new Exception("Open Reset Control request of unknown form.");
                }
            } else {
                throw new Exception("No correct request recognized.");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "<html><body><p>Could not open Reset Control due to following reason: <blockquote>" + ex.getMessage() + "</blockquote></p></body></html>",
                    "Opening failure",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * Method handles a Reset command.
     *
     * @param actionCMD String from Button.
     */
    private void handleReset(String actionCMD) {
        // reset{single/all/multi/xport}#XPort-IP#(Blade number OR Multibladenumbers)
        try {
            if (actionCMD.startsWith("reset")) {
                String[] str = actionCMD.split("reset");
                String selectResetMethod = "";
                if (str.length == 2) {
                    selectResetMethod = str[1];
                } else {
                    throw new Exception("Reset request of unknown form.");
                }

                String[] data = selectResetMethod.split("#");
                // Two or three parts pass this check, but "single" and "multi" read data[2]. For
                // these, a two-part form throws ArrayIndexOutOfBoundsException, and a non-numeric
                // blade number throws NumberFormatException. The catch below shows both in the
                // failure dialog.
                if (data.length > 1 && data.length <= 3) {
                    if (data[0].equalsIgnoreCase("single")) {
                        xpHandler.resetBlade(Integer.valueOf(data[2]), data[1]);
                    } else if (data[0].equalsIgnoreCase("all")) {
                        xpHandler.resetAllBladesOfXPort(data[1]);
                    } else if (data[0].equalsIgnoreCase("multi")) {
                        xpHandler.resetBlades(data[2], data[1]);
                    } else if (data[0].equalsIgnoreCase("xport")) {
                        xpHandler.resetXPortPins(data[1]);
                    } else {
                        throw new Exception("Unknown reset request.");
                    }
                } else {
                    throw new Exception("Reset request of unknown form.");
                }
            } else {
                throw new Exception("No reset request recognized.");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "<html><body><p>Could not perform reset request due to following reason: <blockquote>" + ex.getMessage() + "</blockquote></p></body></html>",
                    "Reset failure",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Method provides the JFrame for Dialogs.
     *
     * @return Frame
     */
    private JFrame getFrameForDialog() {
        // Returns null unless the root pane sits directly in a JFrame. JOptionPane and JDialog
        // then use a shared default owner frame.
        Container con = super.getRootPane().getParent();
        JFrame jf = null;
        
        if (con instanceof JFrame) {
            jf = (JFrame) con;
        } 
        
        return jf;
    }

    /**
     * Method to handle the dialog for editing chassis.
     *
     * @param cmd String, the pre-selection follows the first '#'
     */
    private void handleOpenChassisSettingsDialog(String cmd) {
        // The dialog is non-modal, so setVisible returns at once. A command without '#' throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        ChassisSettingsDialog diag = new ChassisSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        diag.setPreSelection(cmd.split("#")[1]);
        diag.setVisible(true);
    }

    /**
     * Method which handles the change of device types.
     *
     * @param cmd String Command
     */
    private void handleSetDeviceType(String cmd) {
        if (null == cmd) {
            return;
        }

        // ... # IP # DeviceType # Slot Number # new Device Type
        String[] split = cmd.split("#");

        if (split.length != 5) {
            return;
        }

        int CONST_IDX_IP = 1;
        int CONST_IDX_TYPE_OLD = 2;
        int CONST_IDX_NUMBER = 3;
        int CONST_IDX_TYPE_NEW = 4;

        // A malformed type throws NumberFormatException here, before the try, so it is not caught
        // in this method.
        int deviceType = Integer.decode(split[CONST_IDX_TYPE_OLD]);

        // ignore device type -1
        if (-1 == deviceType) {
            return;
        }

        // the chassis information for auto detection can only be written by blade 1
        if (Integer.decode(split[CONST_IDX_NUMBER]) != 1 && deviceType >= 50 ) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "Please note that the chassis information for device type auto detection can only be written by Blade 1!",
                    "Chassis info",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        
        try {
            String dty = "[%DTY " + split[CONST_IDX_TYPE_NEW] + "]";            
            CoLaConnection cola = new CoLaConnection(split[CONST_IDX_IP]);
            boolean colaConnected = cola.connect();

            if (colaConnected) {
                try {
                    cola.sendOrder(dty);
                    // The reply is read and discarded; success is assumed whenever the send does
                    // not throw.
                    cola.readAnswer();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(getFrameForDialog(),
                            "Could not set device type! Problem with sending command.",
                            "CoLa problem",
                            JOptionPane.ERROR_MESSAGE);
                }

                // This also runs after an IOException, because the catch above does not return.
                cola.disconnect();
            } else {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not set device type! No CoLa connection.",
                        "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (NullPointerException ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "Could not set device type! Problem with NULL pointer.",
                    "CoLa problem",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Method to handle the chassis type.
     *
     * @param cmd String.
     */
    private void handleChassisType(String cmd) {
        
        int CONST_IDX_CMD_CHASSIS_TYPE = 1;
        int CONST_IDX_CMD_CHASSIS_ID = 2;

        String[] splitty = cmd.split("#");
        if (splitty.length < 3) {
            return;
        }

        String chassisId = splitty[CONST_IDX_CMD_CHASSIS_ID];

        // The CBR write goes only to the blade in slot 1 of the chassis. A null result stops here,
        // before any connection is made.
        BettyDeviceDescriptor betty = bettyBrowser.getBettyInChassis(new int[]{7}, 1, chassisId);

        if (null == betty) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "For changing chassis type it is necessary to have a blade connected to slot 1!",
                    "No blade 1!",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        int CONST_IDX_TYPE_CHASSIS = 1;
        String[] typeSplit = splitty[CONST_IDX_CMD_CHASSIS_TYPE].split(" ");

        if (typeSplit.length < CONST_IDX_TYPE_CHASSIS + 1) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "Could not read out chassis type info!",
                    "Chassis type error!",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            StringBuilder cbr = new StringBuilder("[%CBR");            
            CoLaConnection cola = new CoLaConnection(betty.getIPString());
            // The second space-separated word of the type text decides the value: "Type SIP2902"
            // (any case) sends "[%CBR0]", and any other word sends "[%CBR1]". The reboot watcher
            // and the [?CBR] hint in the notice below expect the same 0 or 1.
            boolean isSip2902 = typeSplit[CONST_IDX_TYPE_CHASSIS].equalsIgnoreCase("SIP 2902".replace(" ", ""));
            if (isSip2902) {
                cbr.append(Integer.toString(0));
            } else {
                cbr.append(Integer.toString(1));
            }

            cbr.append("]");
            
            boolean colaConnected = cola.connect();

            if (colaConnected) {
                try {
                    cola.sendOrder(cbr.toString());
                    cola.readAnswer();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(getFrameForDialog(),
                            "Could not set device type! Problem with sending command.\n"+ex.getMessage(),
                            "CoLa problem",
                            JOptionPane.ERROR_MESSAGE);
                    // On an IOException the connection is closed and the method returns early, so
                    // neither the watcher nor the wait notice appears.
                    cola.disconnect();
                    return;
                }

                cola.disconnect();

                // The watcher starts before the wait notice below is shown, so its own notice can
                // appear while that one is still open.
                checkForChassisReboot(this, chassisId, isSip2902);

                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Please wait about 1 minute before rebooting chassis\n"
                        + "to ensure new chassis information is distributed to all\n"
                        + "blades for more exact device type detection!\n\n"
                        + "You can check this by opening the command terminal and\n"
                        + "typing in [?CBR] for each device.\n"
                        + "When you see {OK ?CBR " + (isSip2902 ? Integer.toString(0) : Integer.toString(1)) + "}, " 
                        + "this operation was successful.\n\n"
                        + "Or just wait until you're notified...",
                        "Please wait!",
                        JOptionPane.WARNING_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not set device type! No CoLa connection.",
                        "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (NullPointerException ex) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "Could not set device type! Problem with NULL pointer.",
                    "CoLa problem",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runnable which waits until all betties in a chassis have accepted the chassis type change.
     */
    private class ChassisRebootRunnable implements Runnable {

        private Component parent;
        /**
         * Chassis whose blades are polled; the same id appears in the final reboot notice.
         */
        private String chassisId;
        private boolean isSip2902;

        public ChassisRebootRunnable(Component parent, String chassisId, boolean isSip2902) {
            this.parent = parent;
            this.chassisId = chassisId;
            this.isSip2902 = isSip2902;
        }

        @Override
        public void run() {
            try {
                boolean rebootable = true;
                // The blade list is read once, so blades that join the chassis while this waits
                // are never polled.
                List<BettyDeviceDescriptor> betties = bettyBrowser.getBettiesInChassis(chassisId);
                do {
                    rebootable = true;
                    // Only the old value blocks. That means a blade still answering 1 after a
                    // switch to SIP2902, or 0 after a switch away from it. A blade that cannot be
                    // queried yields -1 and so counts as ready, but it also raises an error dialog
                    // on every pass.
                    for (BettyDeviceDescriptor betty : betties) {
                        int type = getChassisTypeInfo(betty);
                        if (isSip2902) {
                            if (type == 1) {
                                rebootable = false;
                                break;
                            }
                        } else if (type == 0) {
                            rebootable = false;
                            break;
                        }
                    } // FOR Loop

                    // To save cpu resources we let the thread sleep some time
                    try {
                        // The sleep runs after every pass, including the one that finds all blades
                        // ready, so the final notice comes at least 5 seconds after the last
                        // acceptance.
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        // An interrupt is only logged and polling goes on; the loop leaves only
                        // when no blade reports the old value.
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // Loop until all betties are rebootable.
                } while (!rebootable);

                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "All blades have accepted chassis type change!\nReboot chassis "+chassisId+" now!",
                        "Reboot chassis "+chassisId,
                        JOptionPane.INFORMATION_MESSAGE);

            } catch (NullPointerException ex) {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not request bootable information.\n"+ex.getMessage(),
                        "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Start the thread for getting information about the reboot status by any betty.
     * @param parent Component needs to be shown atop.
     * @param chassisId String
     * @param isSip2902 true if the chassis was changed to SIP 2902
     */
    private void checkForChassisReboot(Component parent, String chassisId, boolean isSip2902) {
        // Each call starts a new thread and keeps no reference to it, so it cannot be stopped from
        // here, and repeated calls poll the same chassis in parallel.
        Thread thread = new Thread(new ChassisRebootRunnable(parent, chassisId, isSip2902), "Check Chassis Rebootable");
        thread.start();
    }

    /**
     * Method returns the chassis type info ([?CBR]) of a given Betty (blade).
     * @param betty BettyDeviceDescriptor
     * @return int: the CBR value of the blade, -1 on error
     */
    private int getChassisTypeInfo(BettyDeviceDescriptor betty) {

        int result = -1;        
        final String CBR = "[?CBR]";
        
        CoLaConnection cola = new CoLaConnection(betty.getIPString());

        boolean colaConnected = cola.connect();

        if (colaConnected) {
            try {
                cola.sendOrder(CBR);
                CoLaInstruction answer = cola.readAnswer();

                // Integer.decode also reads "0x" as hex and a leading 0 as octal. A null answer or
                // a non-numeric param throws here, and the return in the finally block discards
                // that exception, so the caller sees -1.
                result = Integer.decode(answer.param);

            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not set device type! Problem with sending command.\n"+ex.getMessage(),
                        "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                cola.disconnect();
                // any other failure is swallowed and the current result returned
                return result;
            }
        } else {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "Could not set device type! No CoLa connection.",
                    "CoLa problem",
                    JOptionPane.ERROR_MESSAGE);
        }

        return result;
    }
    
    /**
     * Method opens the License Hack dialog.
     * @param cmd String
     */
    private void handleOpenLicenseHack(String cmd) {
        String section = "[licenseserver]";
        
        System.err.println(cmd);
        String[] ips = cmd.split("#")[1].split(";");        
        
        String host = (String)GlobalSettings.getValue(section, "licensehost", "localhost");
        int port = (Integer)GlobalSettings.getValue(section, "licenseport", 1111);
        String user = (String)GlobalSettings.getValue(section, "licenseuser", "");
        
        ThomasLicensePanel p = new ThomasLicensePanel(Arrays.asList(ips), host, port);
        p.setUser(user);
        
        // The dialog is modal, so the settings below are written only after it closes, however it
        // was closed.
        JDialog f = new JDialog(getFrameForDialog(), "License Hack", true);
        f.setContentPane(p);
        f.setSize(600, 400);
        f.setVisible(true);
        
        GlobalSettings.getSection(section).put("licensehost", p.getLicensehost());
        // The port is stored back as text.
        GlobalSettings.getSection(section).put("licenseport", Integer.toString(p.getLicenseport()));
        GlobalSettings.getSection(section).put("licenseuser", p.getUser());
    }

    /**
     * Method to handle the NetworkSettings dialog.
     *
     * @param cmd Command with NetIP after the first '#'.
     */
    private void handleOpenNetworkSettingsDialog(String cmd) {
        // The dialog is non-modal; a command without '#' fails the same way as the chassis dialog.
        NetworkSettingsDialog diag = new NetworkSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        diag.setSelection(cmd.split("#")[1]);
        diag.setVisible(true);
    }

    /**
     * Method returns a map which holds the chassis assignments to XPorts.
     *
     * @return SortedMap key=String (link00, link01, ...), value=assignment entry
     */
    public SortedMap<String, String> getXPortChassisAssignments() {
        SortedMap<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String, String>());

        int i = 0;
        for (String s : xpHandler.getAssignmentList()) {
            // Keys are zero-padded so that string order follows list order from link00 to link99.
            // From the 101st entry on, "link100" sorts between "link10" and "link11". Iterating
            // the synchronized map still needs a lock on it.
            map.put(String.format("link%02d", i++), s);
        }
        return map;
    }

    // <editor-fold defaultstate="collapsed" desc="Toolbar">
    /**
     * Rectangle where toolbar is shown.
     */
    private Rectangle toolbarRect = null;
   
    /**
     * Method hides a toolbar.
     */
    private void hideToolbar() {
        if (toolbarRect != null) {
            glassPane.setVisible(false);
            glassPane.removeAll();

            toolbarRect = null;
        }
    }

    /**
     * Method shows a toolbar for the given user object at given rectangle.
     *
     * @param userObject Object.
     * @param rect Rectangle.
     */
    private void showToolbar(Object userObject, Rectangle rect) {
        Component tools = createDeviceToolbar(userObject);

        if (tools != null) {
            jListANDJTreePanel.setGlassPane(glassPane);
            glassPane.setBounds(jListANDJTreePanel.getBounds());
            glassPane.setVisible(true);
            
            glassPane.add(tools);

            Dimension size = tools.getPreferredSize();
            // The toolbar is placed 8 px right of the row and 8 px above its bottom edge,
            // overlapping it. Example: rect (100, 40, 200, 20) puts the toolbar at (108, 52) with
            // its preferred size.
            tools.setBounds(rect.x + 8, rect.y + rect.height - 8, size.width, size.height);
          

            // Laying out the root pane again makes the newly added toolbar appear.
            jListANDJTreePanel.invalidate();
            jListANDJTreePanel.validate();
        }
     
    }

    /**
     * Method creates a toolbar based on the user object.
     *
     * @param userObject Object.
     * @return the toolbar, or null if the object is no known device
     */
    private Component createDeviceToolbar(Object userObject) {
        // Descriptor types are tested in this order and the first match wins. Any other object
        // gives null, and showToolbar then shows nothing.
        Component tools = null;

        // Check if SIP has been selected
        if (userObject instanceof TeeBeeTwoDeviceDescriptor) {
            tools = createSIPToolbar((TeeBeeTwoDeviceDescriptor) userObject);
        } // Check if SNU has been selected
        else if (userObject instanceof SnuDeviceDescriptor) {
            tools = createSNUToolbar((SnuDeviceDescriptor) userObject);
        } // Check if TWM has been selected
        else if (userObject instanceof TwmDeviceDescriptor) {
            tools = createTWMToolbar((TwmDeviceDescriptor) userObject);
        } // Check if SPG has been selected
        else if (userObject instanceof SpgDeviceDescriptor) {
            tools = createSPGToolbar((SpgDeviceDescriptor) userObject);
        }

        return tools;
    }

    /**
     * Method creates a generic JToolBar.
     *
     * @param title String.
     * @return JToolBar
     */
    private JToolBar createGenericToolbar(String title) {
        JToolBar tb = new JToolBar();
        tb.setBorderPainted(true);
        // Not floatable, so the toolbar cannot be dragged out of the glass pane.
        tb.setFloatable(false);
        tb.setRollover(true);

        if (title != null && !title.isEmpty()) {
        }

        return tb;
    }

    /**
     * Method creates the SIP toolbar.
     *
     * @param sip TeeBeeTwoDeviceDescriptor.
     * @return JToolBar
     */
    private Component createSIPToolbar(TeeBeeTwoDeviceDescriptor sip) {
        JToolBar popup = createGenericToolbar(sip.getDeviceName());

        // Every button gets the device IP as its property value, and its own command string.
        String propertyValue = sip.getIPString();

        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();

        String prefix = "Open ";

        // Toolbar Buttons
        popup.add(FlexCCUtilities.createButton(
                prefix + "State Monitor",
                "state" /* CMD */,
                propertyValue,
                state_Icon,
                PopupMenuActionListener));

        popup.add(FlexCCUtilities.createButton(
                prefix + "Data Log",
                "datalog" /* CMD */,
                propertyValue,
                log_Icon,
                PopupMenuActionListener));

        popup.add(FlexCCUtilities.createButton(
                prefix + "Color Control",
                "color" /* CMD */,
                propertyValue,
                color_Icon,
                PopupMenuActionListener));

        popup.add(FlexCCUtilities.createButton(
                prefix + "Rig Control",
                "rigcontrol" /* CMD */,
                propertyValue,
                rig_Icon,
                PopupMenuActionListener));

        // The wizard button is added only when the global setting allows it, so the positions of
        // the later buttons vary.
        if (GlobalSettings.isWizardVisible()) {
            popup.add(FlexCCUtilities.createButton(
                    prefix + "Calibration Wizard",
                    "calibwiz" /* CMD */,
                    propertyValue,
                    wizIcon,
                    PopupMenuActionListener));
        }

        popup.add(FlexCCUtilities.createButton(
                prefix + "Device Configuration",
                "config" /* CMD */,
                propertyValue,
                webconf_Icon,
                PopupMenuActionListener));

         popup.add(FlexCCUtilities.createButton(
                prefix + "Threshold Editor",
                "threshold" /* CMD */,
                propertyValue,
                thresh_Icon,
                PopupMenuActionListener));

        popup.addSeparator();

        popup.add(FlexCCUtilities.createButton(
                prefix + "Web Interface",
                "webif" /* CMD */,
                propertyValue,
                inet_Icon,
                PopupMenuActionListener));
        
        // Command Terminal
        JButton item = FlexCCUtilities.createButton(
                prefix + "Command Terminal",
                "cmdterm" /* CMD */,
                propertyValue.concat(":23"),
                terminal_Icon,
                PopupMenuActionListener);
        // Both terminal buttons are always added but are enabled only where Windows executables
        // can run. Their targets are the device IP with port 23, or port 2223 for the debug
        // terminal.
        item.setEnabled(osIsWindows);
        popup.add(item);        

        // Debug Terminal
        item = FlexCCUtilities.createButton(
                prefix + "Debug Terminal",
                "dbgterm" /* CMD */,
                propertyValue.concat(":2223"),
                terminal_debug_Icon,
                PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        popup.add(item);
        
        return popup;
    }

}
