/*
 * Shows the devices reported by the betty, xport and SIM browsers either as a Swing tree (network
 * or USB row, device group, device, daisy-chain entries) or as a flat list, and carries the
 * selection over when the view switches. A timer fires every 1500 ms and posts updateModel to the
 * event thread. That step reads the browsers, applies the stored exclusion filter, and reconciles
 * both models in place under modelLock, the lock the selection, sort and hover handlers also take.
 * Popups and hover toolbars carry '#'-separated action commands. PopupMenuActionListener handles
 * assignment, reset and type commands itself and forwards the rest to the owner as property change
 * events.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.cola.CoLaInstruction;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.MessageHolder;
import com.j3d.generics.utils.SystemInfo;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.utility.ComparableDaisyDeviceDescriptor;
import wellerix.TB2_Browser;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import wellerix.controls.GeoCorrectMenu;
import wellerix.icons.devices.DeviceIcons;
import zennotra.systemdump.SystemDump;
import zennotra.systemdump.SystemDumpException;
import zennotra.systemdump.SystemDumpProgressPanel;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;

/**
 * Browser panel with the device tree view.
 * Panel with the device tree and its device toolbars. Its handlers take '#'-separated command
 * strings and report bad or failed commands by dialog or on stderr.
 */
@SuppressWarnings("serial")
public class BrowserPanel extends javax.swing.JPanel implements XPortUtilities
{

   /**
    * Runs on the timer's own thread every 1500 ms. updateModel only posts work to the event
    * dispatch thread, so this thread never touches the Swing models or components itself.
    */
   private class UpdateTask extends TimerTask{
      public void run() {
         updateModel();
      }
   }

    /**
     * Shows connIcon after an update in which either the network side or the USB side was
     * connected, and disconnIcon when neither was. It starts with disconnIcon, set in
     * initComponents.
     */
    private JLabel ConnectLabel;
    private JList DeviceList;
    /**
     * Shares the root pane's content area with DeviceList, and showAsTree and showAsList swap
     * which of the two is installed. Both models are still updated on every tick, so switching
     * views needs no reload.
     */
    private JTree DeviceTree;
    private JScrollPane ScrollPane;
    private JPanel btmPanel;

    // Toolbar buttons
    private JButton colorButton;
    private JButton firmwareUploadBtn;
    private JButton hideBtn;
    private JButton logButton;
    /**
     * Sits in one ButtonGroup with showAsTreeBtn, and getShowAsTree reads the tree button. That
     * answer decides which selection is captured and restored around sorting, and which component
     * the hover toolbar and the popups react to.
     */
    private JToggleButton showAsListBtn;
    private JToggleButton showAsTreeBtn;
    /**
     * The three sort toggles share sortBtnGroup. The selected one sets the value getSortAfter
     * returns, and it decides which of the IP, name or chassis labels the renderer draws in the
     * larger font.
     */
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;
    private JButton stateButton;
    private JButton thresholdBtn;
    private JButton tsxButton;
    private JButton webconfButton;
    private JButton wizButton;
    
    
    /***************
     * <p>
     * Tree node content for a network interface, identified by its address.
     * </p>
     * A Net node containing the net address & name.
     */
    private static class NetNode{
        /**
         * IP address.
         */
        String address;
        /**
         * Name.
         */
        String name;

        /**
         * Prints only the address. The address is also the only field the tree uses to find,
         * compare and display network rows; the interface name is stored but never shown.
         */
        @Override
        public String toString() {
            return "NetNode{" + "address=" + address + '}';
        }
    };
  
  
  /**
   * A Usb node containing the dll version.
   */
  private static class UsbNode {
    /**
     * The version of the DLL driver library for SIM recognition.
     */
    String version;
  } // class UsbNode

    /**
     * Device labels exposed to other classes. DEVICE_XPORT and DEVICE_CHAIN are also passed
     * through toComparable by getDeviceIcon, to pick an icon or to suppress one.
     */
    public static final String DEVICE_SIP = "SIP";
  public static final String DEVICE_SNU = "SNU";
  public static final String DEVICE_SNU_7800 = "SNU7800";
    public static final String DEVICE_3WM = "3WM";
    public static final String DEVICE_3WM_7000 = "3WM7000";
    public static final String DEVICE_SPG = "SPG";
    public static final String DEVICE_SPG_7000 = "SPG7000";
    /**
     * Its comparable form is "SIP2900RESET". getDeviceIcon tests for it before the plain "SIP2900"
     * check, so a label naming the reset device gets the xport icon rather than the chassis icon.
     */
    public static final String DEVICE_XPORT = "SIP2900 Reset";

  public static final String DEVICE_SPC = "SPC";
  public static final String DEVICE_SPC_7000 = "SPC7000";
  public static final String DEVICE_SPC_7100 = "SPC7100";
  public static final String DEVICE_USPC_7000 = "uSPC7000";

    public static final String DEVICE_SIM = "SIM";

    public static final String DEVICE_CHAIN = "3flex Control Chain";
    /**
     * The upper-cased form of DEVICE_CHAIN with spaces and hyphens removed. getDeviceIcon returns
     * no icon for labels that contain it, which keeps chain group rows text-only. Static fields
     * initialise top to bottom, and toComparable is a static method, so it can be called here.
     */
    public static final String DEVICE_CHAIN_COMPARABLE = toComparable(DEVICE_CHAIN);

    public static final String SUBDEVICE_CHASSIS = "Chassis";
    public static final String SUBDEVICE_DEVICE = "Device";

    /**
     * Keys 1, 2 and 3 map to their ordinal suffixes, and Integer.MAX_VALUE holds the suffix for
     * every other number. A plain get for any other number, for example 4 or 11, returns null, so
     * a caller has to fall back to the MAX_VALUE key itself.
     */
    public static Map<Integer, String> numSpellPostfixMap = getNumSpellMap();

    private static Map<Integer, String> getNumSpellMap()
    {
        Map<Integer, String> map = new HashMap();
        map.put(1, "st");
        map.put(2, "nd");
        map.put(3, "rd");
        map.put(Integer.MAX_VALUE, "th");
        return map;
    }

    /**
     * Both borders add exactly 3 px on each side. The selected one adds 2+0+1 at top and left and
     * 1+1+1 at bottom and right; the unselected one adds 2+1 everywhere. Cell content therefore
     * does not shift when a row becomes selected; only the frame colour and the shadow on the
     * bottom and right edges change.
     */
    private static Border itemBorderSelected = BorderFactory.createCompoundBorder(new MatteBorder(2, 2, 1, 1, Color.white), BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 1, new Color(80, 80, 80, 150)), new LineBorder(new Color(0, 0, 0), 1, true)));
    private static Border itemBorderUnselected = BorderFactory.createCompoundBorder(new LineBorder(Color.white, 2, true), new LineBorder(new Color(80, 80, 80, 120), 1, true));

    /**
     * Codes returned by getEntryType. The selection handlers keep only entries whose code equals
     * that of the first selected entry, and collectPopupInfo picks the popup builder by code.
     * UNKNOWN marks rows that are dropped from a tree selection, such as network rows, the USB
     * row, reset groups and chain groups.
     */
    private static final int NODE_TYPE_UNKNOWN = -1;
    private static final int NODE_TYPE_SIP = 0;
    private static final int NODE_TYPE_SIM = 1;
    private static final int NODE_TYPE_XPORT = 2;
    private static final int NODE_TYPE_SNU = 3;
    private static final int NODE_TYPE_DAISY_DEVICE = 7;
  private static final int NODE_TYPE_SPC = 8;
    private static final int NODE_TYPE_MRCU = 9;
    private static final int NODE_TYPE_BETTY = 10;
    private static final int NODE_TYPE_3WM = 11;
    private static final int NODE_TYPE_SPG = 12;
    /**
     * Used only when a chassis group row, not a single device, asks createResetMenus for its reset
     * items. createResetMenus then leaves out "Reset This Device", which needs one device number.
     */
    private static final int NODE_TYPE_DEVICETYPE = 6;

    /**
     * Names of the property change events fired to the owner. The toolbar and popup items reuse
     * these literals as the first part of their action commands. The fallback branch of
     * PopupMenuActionListener fires that part as the event name, with the rest as the new value.
     */
    public final static String propertyState = "state";
    public final static String propertyDataLog = "datalog";
    public final static String propertyColor = "color";
    public final static String propertyRig = "rigcontrol";
    public final static String propertyWiz = "calibwiz";
    public final static String propertyConfig = "config";
    public final static String propertyThreshold = "threshold";
    public final static String propertyWebIF = "webif";

    public final static String propertyCmdTerm = "cmdterm";
    /**
     * Appended to the device IP in the value of command terminal items, giving "<ip>:23" for SIPs.
     * SNUs get ":2222" and the SIP debug terminal gets ":2223". For a multi-selection the suffix
     * is appended once, after the whole ';'-separated IP list.
     */
    public final static String propertyCmdTermSipPort = ":23";
    public final static String propertyCmdTermSnuPort = ":2222";

    public final static String propertyDbgTerm = "dbgterm";
    public final static String propertyDbgTermSipPort = ":2223";

    public final static String propertyUdpMetadataViewer = "udpmeta";
    public final static String propertySystemLog = "syslog";

  public final static String propertyCalibTweaker = "openCalibTweak";
  public final static String propertyImageUpload = "imgupload";
  public final static String propertyFirmwareUpload = "firmwareupload";
  public final static String propertyDeviceTypeSettings = "devicetypesettings";
  public final static String propertyChassisTypeSettings = "chassistypesettings";
  public final static String propertyChassisSettings = "chassissettings";
  public final static String propertyNetworkSettings = "networksettings";

  public final static String propertySIMcontrol = "simcontrol";
  public final static String propertySIMFirmwareUpload = "simfirmwareupload";

  public final static String propertyClose = "close";
  public final static String propertyNetConfig = "netconfig";

  /**
   * Handed to the browsers through sortBrowsers. setSortAfter maps any other number, for example
   * 5, to the device-number toggle, and getSortAfter only ever returns one of these three.
   */
  public final static int SORT_AFTER_NAME = 1;
  public final static int SORT_AFTER_IP = 0;
  public final static int SORT_AFTER_DEVNUMBER = 2;

  // Icons
  private final ImageIcon sip2x00NetSetIcon =
            new ImageIcon(getClass().getResource("/wellerix/icons/sipNetworkSettingsPrefOverlay_small.png"));
  /**
   * Like every icon field here, this icon is loaded from the classpath by a field initializer. All
   * icons are therefore read before the constructor body runs, once per panel instance.
   */
  private final ImageIcon xportNetSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/xportNetSetts16x16.png"));
  private final ImageIcon xPortIconSmall =
            new ImageIcon(getClass().getResource("/wellerix/icons/resetIcon_16x16_2.png"));

    private final ImageIcon network = new ImageIcon(this.getClass().getResource("/wellerix/icons/network-wired.png"));
  private final ImageIcon usb = new ImageIcon(getClass().getResource("/wellerix/icons/usb-wire.png"));

  private final ImageIcon sip2900small = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_small.png"));
  private final ImageIcon sip2900ResetSmall =
            new ImageIcon(getClass().getResource("/wellerix/icons/SIP2900ResetOverlay_small.png"));
  private final ImageIcon sip2900ChassSetIcon =
            new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_PrefOverlay_small.png"));

  private final ImageIcon sip2902small = new ImageIcon(getClass().getResource("/wellerix/icons/sip2902_small.png"));
  private final ImageIcon sip2902ResetSmall =
            new ImageIcon(getClass().getResource("/wellerix/icons/SIP2902ResetOverlay_small.png"));
  private final ImageIcon sip2902ChassSetIcon =
            new ImageIcon(getClass().getResource("/wellerix/icons/sip2902_PrefOverlay_small.png"));

  /**
   * The large connection icons go to ConnectLabel. The small ones below mark, in the reset and
   * assign menus, whether a reset device is active or whether a chassis slot has a blade present.
   */
  private final ImageIcon disconnIcon = Cicon.NetworkDisconn.getIcon();
  private final ImageIcon connIcon = Cicon.NetworkConn.getIcon();
  private final ImageIcon disconnIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
  private final ImageIcon connIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));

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
     * If the resource is missing, getResource returns null and the ImageIcon constructor throws,
     * so the panel cannot be built without this icon.
     */
    private final ImageIcon wizIcon = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png")); 
    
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
  private final ImageIcon logViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/logViewer.png"));
  private final ImageIcon tweakerIcon = new ImageIcon(getClass().getResource("/wellerix/icons/tweaking16x16.png"));

  private final ImageIcon udpMetadataViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/metaData.png")); 
    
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

  private final ImageIcon firmwareUpload_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/system-software-update.png"));
  private final ImageIcon imageUpload_Icon =
          new ImageIcon(getClass().getResource("/wellerix/icons/imgUpload2.png"));

  private final ImageIcon sim_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/SIM_16_16.png"));

  private final ImageIcon resetOne_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetOne.png"));
  private final ImageIcon resetAll_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetAll.png"));
  private final ImageIcon resetMenu_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetMenu.png"));

    private final ImageIcon resetControl_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/ResetControl.png"));

  private final ImageIcon hideArrow = new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png"));
  private final ImageIcon showArrow = new ImageIcon(getClass().getResource("/wellerix/icons/ShowVertArrow.png"));
    
    /**
     * Put on ipLabel by applyMessage when a device that is a MessageHolder reports an error or a
     * warning.
     */
    private final ImageIcon warningIcon = Cicon.SeverityWarning.getIcon();
    private final ImageIcon errorIcon = Cicon.SeverityError.getIcon();

  /**
   * Visibility of the quick-button grid. It starts true, and the constructor's hideBtn.doClick
   * flips it to false, so the grid starts hidden and the button shows the show arrow.
   */
  private boolean show = true; 
    // </editor-fold>
   

    
    /**
     * JTree adapter.
     */
    private BettyBrowser bettyBrowser;
  /**
   * Both stay null until the owner sets them. updateModel skips a null or disconnected source and
   * treats its device list as absent, which removes that source's nodes and list entries.
   */
  private XPortBrowser xportBrowser;
  private SIMBrowser simBrowser;

    /**
     * XPort handler.
     */
    private XPortHandler xpHandler;
   
   // protection for the dynamic part
   private Lock modelLock;

    // tree stuff
    /**
     * Model for JTree.
     */
    private DefaultTreeModel treeModel;

   // list stuff
   private DefaultListModel listModel;
  /**
   * Created and scheduled in the constructor; finalize cancels both the task and the timer.
   */
  private UpdateTask updateTask;
    /**
     * A Timer created with a name runs its thread as a non-daemon thread, so that thread keeps
     * running until cancel is called.
     */
    private Timer updateTimer = new Timer("BrowserPanel Update");
    /**
     * Exclusion substrings, loaded from the settings in the constructor and replaced as a whole by
     * showFilterDialog. applyFilters, updateList and the daisy-chain code consult it on every
     * tick.
     */
    private final DeviceFilter deviceFilter;

    /**
     * Root pane holding the list and tree; its glass pane shows the toolbars.
     */
    private JRootPane jListANDJTreePanel;

    /**
     * Glass pane for the device toolbars.
     */
    private JPanel glassPane;
  /**
   * A transparent strip 20 px high, placed below whichever view is shown, which leaves empty space
   * under the last row.
   */
  private final JPanel spacer;
   
  public BrowserPanel()
  {
        // Created before initComponents, because the listeners registered there lock it on
        // selection, hover and popup events.
        modelLock = new ReentrantLock();
        // Must exist before initComponents, which installs it as DeviceList's model. The tree
        // model below is needed there for the same reason.
        listModel = new DefaultListModel();
        
        //filter
        deviceFilter = new DeviceFilter();
        // Loads the stored exclusions, so the very first update already hides filtered devices.
        deviceFilter.load();
          
        // The root stays invisible because of setRootVisible(false). Its children, the network
        // rows and the USB row, form the top level of the visible tree.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root"); 
        rootNode.removeAllChildren(); 
        treeModel = new DefaultTreeModel(rootNode);

    // Builds every widget used below; showAsTreeBtn, hideBtn and the quick buttons are null before
    // this call.
    initComponents();
        
        glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Null layout, because showToolbar places each toolbar with absolute bounds taken from the
        // hovered cell.
        glassPane.setLayout(null);

        // A JRootPane serves as the scroll pane's view so that its glass pane can float a toolbar
        // over the list or tree rows without changing their layout.
        jListANDJTreePanel = new JRootPane();
        jListANDJTreePanel.getContentPane().setLayout(new BorderLayout());
        jListANDJTreePanel.getContentPane().setBackground(DeviceTree.getBackground());
        spacer = new JPanel();
        spacer.setOpaque(false);
        // The spacer's preferred and minimum sizes are fixed at 1×20, so BorderLayout gives it 20
        // px of height below the view.
        spacer.setSize(1, 20);
        spacer.setPreferredSize(spacer.getSize());
        spacer.setMinimumSize(spacer.getSize());
        jListANDJTreePanel.getGlassPane().setVisible(true);
        // Replaces the default glass pane with the transparent null-layout panel. showToolbar
        // installs it again before each use.
        jListANDJTreePanel.setGlassPane(glassPane);
        
        ScrollPane.setViewportView(jListANDJTreePanel);
        // Each click on a scroll arrow moves 10 px instead of the default 1 px.
        ScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        
        // A JTree shows tooltips from its renderer components only after it is registered with the
        // ToolTipManager. The renderer sets tooltips on SIM rows and on some daisy rows.
        ToolTipManager.sharedInstance().registerComponent(DeviceTree);
        // Allows ctrl-clicking several unrelated rows. DeviceTreeValueChanged then trims such a
        // selection to a single node type.
        DeviceTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        // A row height of zero or less makes the tree ask the renderer for each row's own height.
        // This is needed because SIP rows with a geo extension panel are taller than other rows.
        DeviceTree.setRowHeight(0);
        
        DeviceTree.updateUI();
        treeModel.reload();
        // initComponents selects the list toggle, so the panel opens in list view.
        if(showAsTreeBtn.isSelected())showAsTree();
        else showAsList(); 
        // Fires hideBtnActionPerformed once. This turns show from true to false and hides the
        // quick buttons.
        hideBtn.doClick();   
       
    // Four rows of two for the eight quick buttons; initComponents has already set the same
    // layout.
    btmPanel.setLayout(new GridLayout(4, 2, 2, 2));
        
        colorButton.setIcon(color_Icon);
        tsxButton.setIcon(rig_Icon);
        stateButton.setIcon(state_Icon);
        logButton.setIcon(log_Icon);
        webconfButton.setIcon(webconf_Icon);
        wizButton.setIcon(wizIcon);
        thresholdBtn.setIcon(thresh_Icon);
        firmwareUploadBtn.setIcon(firmwareUpload_Icon);
   
    // The first run is immediate (delay 0) and later runs follow every 1500 ms. Each run only
    // posts updateModel work to the event thread.
    updateTask = new UpdateTask();
        updateTimer.schedule(updateTask, 0l, 1500l);
        
        // The same setting gates the wizard entries in the hover toolbar and the SIP popup, so the
        // wizard is offered either everywhere or nowhere.
        wizButton.setVisible(GlobalSettings.isWizardVisible());
  }

    /**
     * Creates the XPort handler once, when both the betty and the xport browser are set, or when
     * the first XPort is added.
     */
    private void initiateXPortHandler()
    {
        // Only the first call creates the handler. Later calls, from the setters or from
        // addNewXPort, keep it together with the browser references it received at creation.
        if(xpHandler == null) 
        {
            xpHandler = new XPortHandler();
            xpHandler.setBettyBrowser(bettyBrowser);
            xpHandler.setXPortBrowser(xportBrowser);   
        }
    }

  /**
   * Null until both browsers are set or the first reset device node is added.
   */
  public XPortHandler getXPortHandler()
  {
        return xpHandler;
  }

  public BettyBrowser getBettyBrowser() { return this.bettyBrowser; }
  public void setBettyBrowser(BettyBrowser browser)
    {
        this.bettyBrowser = browser;
        // Creates the handler only when the other browser is already set, so whichever setter runs
        // second triggers it.
        if(this.xportBrowser != null) initiateXPortHandler();
    }

  public XPortBrowser getXPortBrowser() { return this.xportBrowser; }

    public void setXPortBrowser(XPortBrowser browser)
    {
      this.xportBrowser = browser;
        if(this.bettyBrowser != null) initiateXPortHandler();
    }

  public SIMBrowser getSIMBrowser() { return this.simBrowser; }
  public void setSIMBrowser(SIMBrowser browser)
  {
    // SIM devices need no handler, so nothing else happens here.
    this.simBrowser = browser;
  }

    /**
     * setSelected on a toggle fires no action event, so the view has to be switched here directly
     * rather than through the button listeners.
     */
    public void setShowAsTree(boolean showAsTree)
    {
        showAsTreeBtn.setSelected(showAsTree);
        showAsListBtn.setSelected(!showAsTree);
        
        if(showAsTree) showAsTree();
        else showAsList();
    }

    public boolean getShowAsTree() { return showAsTreeBtn.isSelected(); }

    /**
     * Only selects a toggle and does not re-sort. The new order appears when the next tick finds
     * the tree unsorted or adds list entries, or when a sort button is clicked.
     */
    public void setSortAfter(int btnNumber)
    {
        switch(btnNumber)
        {
        case BrowserPanel.SORT_AFTER_IP: sortAfterIPBtn.setSelected(true); break;
        case BrowserPanel.SORT_AFTER_NAME: sortAfterNameBtn.setSelected(true); break;
        default: sortAfterDevNumbBtn.setSelected(true);
        }
    }

  public int getSortAfter()
  {
        // The buttons share one group, so at most one of these checks holds; with none selected,
        // the device-number value is returned.
        if(sortAfterNameBtn.isSelected()) return BrowserPanel.SORT_AFTER_NAME;
        if(sortAfterIPBtn.isSelected()) return BrowserPanel.SORT_AFTER_IP;
        return BrowserPanel.SORT_AFTER_DEVNUMBER;
    }

  /**
   * Cancels the task, purges cancelled tasks from the timer's queue, then stops the timer thread.
   * Nulling updateTask makes a second call do nothing.
   */
  @Override
  protected void finalize() throws Throwable
  {
    if(this.updateTask != null) {
      updateTask.cancel();
      updateTimer.purge();
      updateTask = null;
      updateTimer.cancel();
      updateTimer = null;
    }
    super.finalize();
  }

    /**
     * Synchronized on the panel, but it only posts a Runnable, so it returns at once for both the
     * timer thread and callers of refresh.
     */
    private synchronized void updateModel()
    {
        // All model and component changes happen inside this Runnable, on the event dispatch
        // thread. The flags and lists below are local, so each posted run reads the browsers
        // afresh.
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run()
            {      
                boolean usbconnected = false, netconnected = false;
                List<BettyDeviceDescriptor> bettylist = null;
                List<SIMComponent> simlist = null;
                List<XPortComponent> xportlist = null;
                Collection<NetInfo> netslist = null;

                // tryLock returns false at once when another thread holds modelLock. This run is
                // then dropped and the next tick tries again. The lock is reentrant, so a run on
                // the thread that already holds it goes ahead.
                if(!modelLock.tryLock()) return; //Don't allow to update the list, if the first update is not finished
                try
                {
                    //1. Get all SIMs
                    if(simBrowser != null && simBrowser.isEnabled())
                    {
                        // The USB side counts as connected whenever the SIM browser is enabled,
                        // even with an empty device list, so the USB row appears without any
                        // devices below it.
                        usbconnected = true;  
                        simlist = simBrowser.getDeviceList();
                    }

                    //2. Get all BETTYs
                    if(bettyBrowser != null && bettyBrowser.isConnected())
                    {
                        // netslist is filled here, or from the xport browser when only that one is
                        // connected.
                        netconnected = true;
                        // These device kind codes choose which betty descriptors the browser
                        // returns. checkOnlyChassisSelected and handleChassisType query with {7}
                        // alone.
                        int[] bettyDevices = {7, 12, 13, 14};
                        bettylist = bettyBrowser.getAddressList(bettyDevices);
                        // The interface list comes from the betty browser when it is connected.
                        // The xport browser's list is used only when the betty side gave none.
                        netslist = bettyBrowser.getInterfaceList().values();
                    }

                    //3. Get all XPORTs
                    if(xportBrowser != null && xportBrowser.isConnected())
                    {
                        netconnected = true;
                        xportlist = xportBrowser.getAddressList(null);
                        if(netslist == null) netslist = xportBrowser.getInterfaceList().values();
                    }

                    // Filtering runs first, so excluded devices are missing from both views.
                    // Network and USB rows are reconciled before devices, because addNewSIP,
                    // addNewXPort and addNewSIM look up their parent row; if it is missing they
                    // skip the device and print a message on stderr.
                    applyFilters(bettylist, simlist, xportlist);
                    updateNetNodes(netconnected, netslist);
                    updateUsbNodes(usbconnected);
                    // The tree is updated before the list. Both read the same filtered lists, so a
                    // device appears in both views or in neither.
                    updateTree(bettylist, simlist, xportlist);
                    updateList(bettylist, simlist, xportlist);
                }
                finally { modelLock.unlock(); }
                
                // Repainting follows the release of the lock, since painting only reads the
                // models.
                DeviceList.repaint();
                DeviceTree.updateUI();
                // One icon covers both sources: it shows connected when either the network side or
                // the USB side was seen.
                if((!netconnected) && (!usbconnected)) ConnectLabel.setIcon(disconnIcon);
                else ConnectLabel.setIcon(connIcon);
            }
        });
    } 
    
    /**
     * Disconnected means neither network browser reported a connection. Every network row is then
     * removed, and with it every group and device beneath it.
     */
    private void updateNetNodes(boolean connected, Collection<NetInfo> nets)
    {
        if(connected)
        {
            removeDeprecatedNets(nets);
            addNewNets(nets);
        }
        else removeAllNets();
    }

    /**
     * A network row survives only when some reported interface is marked used and its first IPv4
     * address, in text form, equals the row's address. An unused or vanished interface removes the
     * row and its whole subtree.
     */
    private void removeDeprecatedNets(Collection<NetInfo> nets)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
        
        Enumeration rootEnum = Collections.enumeration(Collections.list(rootNode.children()));
        DefaultMutableTreeNode node; 
        
        while(rootEnum.hasMoreElements()) 
        {
            node = (DefaultMutableTreeNode)rootEnum.nextElement();
            if(node.getUserObject() instanceof NetNode) 
            {
                NetNode net = (NetNode)node.getUserObject();
                boolean found = false;

                for(NetInfo info : nets)
                {
                    // Network rows store the same text form (see createNetNode), so the two
                    // strings match exactly for the same interface.
                    String ip = BettyBrowser.getFirstAddressV4(info.netInterface).getHostAddress();
                    if(info.used && net.address.equals(ip))
                    {
                        found = true;
                        break;
                    }
                }

                // The root's children are enumerated from a copy, so a removal skips no sibling.
                if(!found) treeModel.removeNodeFromParent(node);
            }
        }
    }

    /**
     * Iterates over a copied child list, because removeNodeFromParent changes the root's children
     * during the loop. The USB row is left in place.
     */
    private void removeAllNets()
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
        Enumeration rootEnum = Collections.enumeration(Collections.list(rootNode.children()));
        DefaultMutableTreeNode node;
       
        while(rootEnum.hasMoreElements()) 
        {
            node = (DefaultMutableTreeNode)rootEnum.nextElement();
            if(node.getUserObject() instanceof NetNode) treeModel.removeNodeFromParent(node);
        }
    }

    /**
     * Adds a row for each used interface that has none yet, so repeated ticks do not duplicate
     * rows. New rows go to the end of the root; the sort in updateTree moves them into address
     * order when needed.
     */
    private void addNewNets(Collection<NetInfo> nets)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
        DefaultMutableTreeNode node;
        for(NetInfo net : nets)
        {
            if(net.used)
            {
                node = getNetNode(BettyBrowser.getFirstAddressV4(net.netInterface).getHostAddress());
                if(node != null) continue;

                node = createNetNode(net);
                treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
                // Expanding the root's path keeps the new network row visible.
                DeviceTree.expandPath(new TreePath(rootNode.getPath()));
            }
        }
    }

    /**
     * Keeps at most one USB row. It adds the row at the end of the root when connected and none
     * exists, and removes it when disconnected.
     */
    private void updateUsbNodes(boolean connected)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        DefaultMutableTreeNode node;
        boolean found = false;
        
        while(rootEnum.hasMoreElements()) 
        {
            node = (DefaultMutableTreeNode)rootEnum.nextElement();
            if(node.getUserObject() instanceof UsbNode) 
            {
                if(!connected) 
                {
                    treeModel.removeNodeFromParent(node);
                }
                found = true;
            }
        }
        
        if(!found)
        {
            if(connected)
            {
                DefaultMutableTreeNode usbNode = createUSBNode();
                // The DLL version shown on the row is read once, when the row is created; later
                // version changes do not update it.
                treeModel.insertNodeInto(usbNode, rootNode, rootNode.getChildCount());
                DeviceTree.expandPath(new TreePath(rootNode.getPath()));
            }
        }
    }
  
  /******************
   * <p>
   * The DeviceType object holds information about a special type of device.
   * It is associated to its own node in the TreeModel.
   * </p>
   * Represents a different device types category. Needed for the categories
   * in the tree view.
   * Plain holder for a device description string. Info starting with "3FLEX SIP290" is treated
   * as a chassis, with the chassis ID after the first '#'.
   * The no-argument form uses "unknown".
   */
  private static class DeviceType {
    /**
     * Serves as both label and key. getTypeNode matches group rows by equal info text, so all
     * devices whose createDeviceType yields the same text share one group. A device whose text
     * changes is moved to another group by addNodesToTree.
     */
    String info;
    public DeviceType(String info) {
      this.info = info;
    }
    /**
     * The no-argument form is the starting point in createBettyDeviceType, createXportDeviceType
     * and createSIMDeviceType, which overwrite info when they have a better label.
     */
    public DeviceType() { this.info = "unknown"; }

    @Override
    public String toString() {
      return "DeviceType{" + "info=" + info + '}';
    }
  } //class DeviceType
  
  
  /****************
   * <p>
   * Extension of DeviceType used for daisy chains.
   * </p>
   * Chain device types are ordered by their chain number. chainNum is 1-based: it is shown as
   * "#chainNum" in the label and turned into a 0-based index when the chain is fetched. The label uses lower-case
   * "3flex", so the case-sensitive "3FLEX " checks in fillTreeCellForDeviceType never match it,
   * and it reaches the ChainDeviceType branch there.
   */
  private static class ChainDeviceType extends DeviceType 
    implements Comparable<ChainDeviceType>
  {
    /**
     * 1-based position of the chain in the SIP's chain list, assigned in
     * createOrUpdateDaisyDeviceChainForSIP. It also orders chain groups through compareTo.
     */
    final int chainNum;
    /**
     * Kept so getNumDevices can recount at paint time from the SIP's current chains.
     */
    final BettyDeviceDescriptor betty;
    public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
      super("3flex Control Chain #" + chainNum);
      this.chainNum = chainNum;
      this.betty = betty;
    }
    
    /**
     * Counts the non-ghost descriptors in the chain at index chainNum - 1; for example, chainNum 2
     * reads the chain at index 1. The renderer calls this on every paint, so the count follows the
     * live chain without a model update.
     */
    public int getNumDevices() {
      int devices = 0;
      DaisyDeviceChain chain = betty.getDaisyChain(chainNum-1);
      for ( DaisyDeviceDescriptor dd : chain ) {
        if ( !dd.isGhost() ) {
          devices++;
        }
      }
      return devices;
    } // int getNumDevices

    @Override
    public int compareTo(ChainDeviceType o) {
      // Ascending by chain number, so after sortSubtree the chains under a SIP appear as 1, 2, 3.
      return Integer.valueOf(this.chainNum).compareTo(o.chainNum);
    }
  } //class ChainDeviceType
  
  
  /**
   * Updates the list with devices.
   * @param bettyList The list of betty devices or null.
   * @param simList The list of sim devices or null.
   * @param xportList The list of devices with xport or null.
   */
  private void updateList(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList) {
    // Stays null when the "DAISY" category is filtered out or there are no bettys. The removal
    // loop below then drops every daisy entry from the list.
    LinkedList<ComparableDaisyDeviceDescriptor> daisyList = null;
    if ( deviceFilter.isShown("DAISY") && bettyList != null ) {
      for ( BettyDeviceDescriptor bdd : bettyList ) {
        LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<>();
        // getDaisyDevices fills the passed list with the SIP's chains; null and empty chains are
        // skipped below.
        bdd.getDaisyDevices(daisyDevices);
        for ( DaisyDeviceChain ddc : daisyDevices ) {
          if ( ddc != null && !ddc.isEmpty() ) {
            if ( daisyList == null ) { 
              daisyList = new LinkedList<>(); 
            }
            for ( DaisyDeviceDescriptor data : ddc ) {
              if ( !data.isGhost() ) {
                // Each non-ghost device is wrapped with a null first argument. List membership and
                // replacement below rely on the wrapper's equals, so a fresh wrapper matches the
                // one already listed for the same device.
                daisyList.add(new ComparableDaisyDeviceDescriptor(null, data));
              }
            }
          }
        }
      }
    }
    
    // check if old devices must be removed
    Object[] modellist = listModel.toArray();
    
    // Marks the list's selection model as adjusting while entries are removed, added and
    // re-sorted; it is set back to false at the end of this method.
    DeviceList.setValueIsAdjusting(true);
    
    // Iterates over the array copy taken above, so removeElement does not disturb the loop.
    for ( Object item : modellist ) {
      if ( item instanceof BettyDeviceDescriptor ) {
        BettyDeviceDescriptor bc = (BettyDeviceDescriptor)item;
        if ( bettyList == null || !bettyList.contains(bc) ) {
          // device has disappeared, remove it from list
          listModel.removeElement(bc);
        }
      }
      if ( item instanceof ComparableDaisyDeviceDescriptor ) {
        ComparableDaisyDeviceDescriptor cddd = (ComparableDaisyDeviceDescriptor)item;
        if ( daisyList == null || !daisyList.contains(cddd) ) {
          listModel.removeElement(cddd);
        } 
      }
      
      // The xport and SIM checks form one chain. A null source list removes every entry of that
      // class.
      if ( item instanceof XPortComponent ) {
        XPortComponent xport = (XPortComponent)item;
        if ( xportList == null || !xportList.contains(xport) ) {
          listModel.removeElement(xport);
        } 
      }
      else if ( item instanceof SIMComponent ) {
        SIMComponent sim = (SIMComponent)item;
        if ( simList == null || !simList.contains(sim) ) {
          listModel.removeElement(sim);
        }
      }
    } // for modellist item
    
    // The selection is read after stale entries are gone and before new ones arrive. sortList
    // rebuilds the model and loses the selection, and reselectItems restores it from this copy.
    List<Object> items = getListSelection();
    boolean sort = false;
    // add sip devices
    if ( bettyList != null ) {
      for ( BettyDeviceDescriptor bc : bettyList ) {
        if ( !listModel.contains(bc) ) {
          listModel.addElement(bc);
          sort = true;
        }
        else {
          // A betty whose extras changed is reported to its browser and its flag is cleared. A
          // re-sort is forced because a new name or type may move its position.
          if ( bc.getBettyExtrasHaveChanged() ) {
            bettyBrowser.setBettyExtraHasChanged(bc);
            bc.setBettyExtrasHaveChanged(false);
            sort = true;
          }
          // Replaces the listed object with the freshly reported equal one, so the renderer reads
          // the current values.
          listModel.setElementAt(bc, listModel.indexOf(bc));
        }
      }
    }
    if ( daisyList != null ) {
      for ( ComparableDaisyDeviceDescriptor cddd : daisyList ) {
        if ( !listModel.contains(cddd) ) {
          listModel.addElement(cddd);
          sort = true;
        }
        else {
          // The fresh entry, read just now, takes the place of the listed one.
          listModel.setElementAt(cddd, listModel.indexOf(cddd));
        }
      }
    }
    // add xport devices
    if ( xportList != null ) {
      for ( XPortComponent xport : xportList ) {
        if ( !listModel.contains(xport) ) {
          listModel.addElement(xport);
          sort = true;
        }
        else {
          // For reset devices the listed object is kept and only its buffer is copied from the new
          // report. Bettys and daisy entries, by contrast, are replaced.
          XPortComponent item = (XPortComponent)listModel.get(listModel.indexOf(xport));
          item.buffer = xport.buffer;
        }
      }
    }
    // add sim devices
    if ( simList != null ) {
      // Listed SIMs are neither replaced nor refreshed here; only new ones are appended.
      for ( SIMComponent sim : simList ) {
        if ( !listModel.contains(sim) ) {
          listModel.addElement(sim);
          sort = true;
        }
      } //for simList
    }
    
    // Sorting runs only when something was added or a betty's extras changed. In tree view the
    // selection belongs to the tree, so only the list view reselects here.
    if ( sort ) {
      sortList();
      if ( !getShowAsTree() ) { reselectItems(items); }
    }
    // Ends the adjusting phase started above.
    DeviceList.setValueIsAdjusting(false);
  }
  
  
  /**
   * Adds, moves and refreshes nodes per source. It then sorts only when isTreeSorted finds
   * siblings out of order, drops groups left without devices, and finally lets the tree's renderer
   * reset column widths that have gone stale.
   */
  private void updateTree(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList) {
    addOrUpdateBettyNodes(bettyList);
    addOrUpdateSIMNodes(simList);
    addOrUpdateXPortNodes(xportList);
    // isTreeSorted walks the whole tree on every tick. A full sortSubtree pass runs only when some
    // pair of siblings is out of order.
    if ( !isTreeSorted() ) {
      // true keeps selected group rows themselves, so a selected group row is still selected after
      // sorting.
      List<Object> items = getTreeSelection(true);
      sortTree();
      if ( getShowAsTree() ) {
        reselectItems(items);
      }
    }
    // Runs after the moves and removals, so a group whose last device vanished or moved elsewhere
    // disappears in the same tick.
    removeEmptyTypes();
    ((MySipRenderer)DeviceTree.getCellRenderer()).checkToResetWidths();
  }
  
  private void addOrUpdateXPortNodes(List<XPortComponent> xportList) {
    // Removes every reset device node not in the new list (all of them when the list is null),
    // then adds new ones and refreshes existing ones.
    removeNodesFromTree(xportList, XPortComponent.class);
    addNodesToTree(xportList);
  }
  
  private void addNewXPort(XPortComponent xport) {
    // The handler is there before the XPort's cell is first drawn.
    initiateXPortHandler();
    // Order is: NetNode -> Device Type -> XPortComponent
    DefaultMutableTreeNode netnode = getNetNode(xport.getInterfaceAdr());
    // Without its network row the device is skipped for this tick. It is still absent from the
    // tree on the next tick, so addNodesToTree tries again then.
    if ( netnode == null ) {
      System.err.println("Net Node not found: " + xport.getInterfaceAdr());
      return;
    }

    DefaultMutableTreeNode typenode = getTypeNode(netnode, xport);
    if ( typenode == null ) { // did not find type node, insert new type node
      // The group is created on demand from the same DeviceType text that getTypeNode searched
      // for, so the next reset device on this network finds it.
      typenode = new DefaultMutableTreeNode(createDeviceType(xport));
      treeModel.insertNodeInto(typenode, netnode, netnode.getChildCount());
      DeviceTree.expandPath(new TreePath(netnode.getPath()));
    }

    // create new node for xport object
    DefaultMutableTreeNode xNode = new DefaultMutableTreeNode(xport);
    // Appended at the end of its group; sortSubtree moves it when the tree is next found unsorted.
    treeModel.insertNodeInto(xNode, typenode, typenode.getChildCount());
    DeviceTree.expandPath(new TreePath(typenode.getPath()));
  }
  
  private void addOrUpdateSIMNodes(List<SIMComponent> simList) {
    removeNodesFromTree(simList, SIMComponent.class);
    addNodesToTree(simList);
  }
  
  private void addNewSIM(SIMComponent sim) {
    // SIMs hang under the single USB row. If updateUsbNodes did not create that row, the SIM is
    // skipped with a message and retried on the next tick.
    DefaultMutableTreeNode usbNode = getUsbNode();
    if ( usbNode == null ) {
      System.err.println("Usb Node not found!");
      return;
    }
    
    // SIM groups are keyed by the SIM's device type text, or by "unknown" when it has none.
    DefaultMutableTreeNode typenode = getTypeNode(usbNode, sim);
    if ( typenode == null ) {
      typenode = new DefaultMutableTreeNode(createDeviceType(sim));
      treeModel.insertNodeInto(typenode, usbNode, usbNode.getChildCount());
      DeviceTree.expandPath(new TreePath(usbNode.getPath()));
    }
    
    DefaultMutableTreeNode simnode = new DefaultMutableTreeNode(sim);
    treeModel.insertNodeInto(simnode, typenode, typenode.getChildCount());
    DeviceTree.expandPath(new TreePath(typenode.getPath()));
  }
  
  private void addOrUpdateBettyNodes(List<BettyDeviceDescriptor> bettyList) {
    // The same remove-then-add pass as for reset devices, keyed by descriptor equality.
    removeNodesFromTree(bettyList, BettyDeviceDescriptor.class);
    addNodesToTree(bettyList);
  }

  private void addNewSIP(BettyDeviceDescriptor bc) {
    // Order is: NetNode -> Device Type -> BettyDeviceDescriptor
    DefaultMutableTreeNode netnode = getNetNode(bc.getInterfaceAdr());
    // As with reset devices, a betty whose interface has no network row yet is skipped and picked
    // up on a later tick.
    if ( netnode == null ) {
      System.err.println("Net Node not found: " + bc.getInterfaceAdr());
      return;
    }

    DefaultMutableTreeNode typenode = getTypeNode(netnode, bc);
    if ( typenode == null ) { // did not find type node, insert new type node
      typenode = new DefaultMutableTreeNode(createDeviceType(bc));
      treeModel.insertNodeInto(typenode, netnode, netnode.getChildCount());
      DeviceTree.expandPath(new TreePath(netnode.getPath()));
    }

    // create new node for sip object
    DefaultMutableTreeNode sipnode = new DefaultMutableTreeNode(bc);
    // The chain nodes are built under sipnode before sipnode itself is inserted, so the SIP
    // arrives in the tree together with its daisy devices.
    createOrUpdateDaisyDeviceChainForSIP(sipnode);
    treeModel.insertNodeInto(sipnode, typenode, typenode.getChildCount());
    DeviceTree.expandPath(new TreePath(typenode.getPath()));
  }
  
  
  /**
   * With exactly one chain, its devices hang directly under the SIP. With several, each valid
   * chain gets a ChainDeviceType group, numbered by position from 1. For example, three chains
   * where chain 2 holds only ghosts give groups #1 and #3, and an existing #2 group is removed.
   * addNodesToTree calls this for every matched node, so non-betty nodes return at once.
   */
  private void createOrUpdateDaisyDeviceChainForSIP(DefaultMutableTreeNode sipnode) {
    if ( !(sipnode.getUserObject() instanceof BettyDeviceDescriptor) ) {
      return;
    }
    BettyDeviceDescriptor betty = (BettyDeviceDescriptor)sipnode.getUserObject();
    // Asks the descriptor to identify its daisy devices before they are read, so each tick sees
    // the current chain contents.
    betty.identifyDaisyDevices();
    LinkedList<DaisyDeviceChain> daisyDevices = new LinkedList<>();
    betty.getDaisyDevices(daisyDevices);
    if ( daisyDevices.size() == 1 ) {
      updateDaisyDeviceChain(sipnode, daisyDevices.get(0));
    }
    else {
      int chainNum = 1;
      for ( DaisyDeviceChain chain : daisyDevices ) {
        DefaultMutableTreeNode chainNode = findChain(sipnode, chainNum);
        // A chain is shown only if it exists, holds at least one real device, and the "DAISY"
        // category is not filtered out. Otherwise its group, if present, is removed.
        if ( chain != null && !chain.containsOnlyGhosts() && deviceFilter.isShown("DAISY") ) {
          if ( chainNode == null ) {
            ChainDeviceType dt = new ChainDeviceType(chainNum, betty);
            chainNode = new DefaultMutableTreeNode(dt);
            treeModel.insertNodeInto(chainNode, sipnode, sipnode.getChildCount());
          }
          updateDaisyDeviceChain(chainNode, chain);
        } // valid chain and visible
        else {
          if ( chainNode != null ) {
            // remove chain as it does not exist anymore or is hidden
            treeModel.removeNodeFromParent(chainNode);
          }
        }
        // Advances for skipped chains too, so group numbers always match chain positions;
        // getNumDevices relies on this when it reads chain chainNum - 1.
        chainNum++;
      } // for all chains
    }
  }
  
  /**
   * Searches only the direct children of the SIP row for a chain group with that number, and
   * returns null when none exists yet.
   */
  private DefaultMutableTreeNode findChain(DefaultMutableTreeNode sipnode, int chainNum)
  {
    Enumeration children = sipnode.children();
    while ( children.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)children.nextElement();
      Object obj = node.getUserObject();
      if ( obj instanceof ChainDeviceType ) {
        ChainDeviceType chain = (ChainDeviceType)obj;
        if ( chain.chainNum == chainNum ) {
          return node;
        }
      }
    } // forall children
    return null;
  } //DefaultMutableTreeNode findChain
  
  
  
  /**
   * The node passed in is the SIP itself in the single-chain case, or a ChainDeviceType group when
   * there are several chains. Its direct children are compared with the chain's current non-ghost
   * devices.
   */
  private void updateDaisyDeviceChain(DefaultMutableTreeNode sipnode, DaisyDeviceChain ddc) {
    if ( ddc != null && !ddc.containsOnlyGhosts() && deviceFilter.isShown("DAISY") ) {
      LinkedList<ComparableDaisyDeviceDescriptor> cddd = new LinkedList<>();
      for ( DaisyDeviceDescriptor data : ddc ) {
        if ( !data.isGhost() ) {
          cddd.add(new ComparableDaisyDeviceDescriptor(null, data));
        }
      }
      // New devices are inserted at indexes 0, 1, 2 and so on, in chain order, ahead of the
      // devices already shown. sortSubtree later orders the children with daisyDeviceComparator.
      int newNodeIndex = 0;
      for ( ComparableDaisyDeviceDescriptor cData : cddd ) {
        boolean found = false;
        Enumeration daisyDevs = sipnode.children();
        while ( daisyDevs.hasMoreElements() ) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)daisyDevs.nextElement();
          if ( node.getUserObject() instanceof ComparableDaisyDeviceDescriptor ) {
            // The search does not stop at the first match, so every equal child gets the refreshed
            // wrapper. updateValues runs on the new wrapper before it replaces the old user
            // object.
            if ( cData.equals(node.getUserObject()) ) {
              cData.updateValues();
              node.setUserObject(cData);
              found = true;
            }
          }
        } // while nodes hasMoreElements
        if ( !found ) {
          DefaultMutableTreeNode tmp = new DefaultMutableTreeNode(cData);
          // A node that does not allow children is drawn as a leaf, and inserting into it throws
          // IllegalStateException.
          tmp.setAllowsChildren(false);
          treeModel.insertNodeInto(tmp, sipnode, newNodeIndex);
          newNodeIndex++;
        }
      } //for all daisy devices
      // Drops leaf daisy nodes whose device is no longer in this chain, searching the whole
      // subtree below the node.
      removeNodesFromSubTree(sipnode, cddd, ComparableDaisyDeviceDescriptor.class);
    } // daisy devices
    else if ( !sipnode.isLeaf() ) {
      Enumeration tmpenum = sipnode.children();
      DefaultMutableTreeNode[] children = new DefaultMutableTreeNode[sipnode.getChildCount()];
      for ( int i = 0; tmpenum.hasMoreElements(); i++ ) {
        children[i] = (DefaultMutableTreeNode)tmpenum.nextElement();
      }
      for ( DefaultMutableTreeNode node : children ) {
        treeModel.removeNodeFromParent(node);
      }
    }
  }
  
 
  /**
   * Collects matches during the preorder walk, which includes rootNode itself, and removes them
   * afterwards so the walk is not disturbed. With a null exclusion list every node of class c
   * goes; otherwise only leaves whose object is not in the list.
   */
  private void removeNodesFromSubTree(DefaultMutableTreeNode rootNode, List exclusion, Class<?> c) {
    Enumeration rootEnum = rootNode.preorderEnumeration();
    List<DefaultMutableTreeNode> removes = new ArrayList<>();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( c.isInstance(node.getUserObject()) ) {
        // && binds tighter than ||, so the leaf test applies only when an exclusion list is given.
        if ( exclusion == null || 
             !exclusion.contains(node.getUserObject()) && node.isLeaf() 
        ) {
          removes.add(node);
        }
      }
    } // while hasMoreElements
    removeNodesFromTreeModel(removes);
  }
  
  
  /**
   * Unlike removeNodesFromSubTree, there is no leaf test here. A vanished SIP node is therefore
   * removed together with its daisy devices and chain groups.
   */
  private void removeNodesFromTree(List exclusion, Class<?> c) {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.preorderEnumeration();
    List<DefaultMutableTreeNode> removes = new ArrayList<>();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( c.isInstance(node.getUserObject()) ) {
        if ( exclusion == null || 
             !exclusion.contains(node.getUserObject()) ) 
        {
          removes.add(node);
        }
      }
    } // while hasMoreElements
    removeNodesFromTreeModel(removes);
  }
  
  /**
   * A DeviceType node without children is a group whose devices all vanished or moved.
   * ChainDeviceType groups are DeviceTypes too, so an empty chain group is removed the same way.
   */
  private void removeEmptyTypes() {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.preorderEnumeration();
    List<DefaultMutableTreeNode> removes = new ArrayList<>();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof DeviceType ) {
        if ( node.isLeaf() ) {
          removes.add(node);
        }
      }
    } // while hasMoreElements
    removeNodesFromTreeModel(removes);
  }
  
  private void removeNodesFromTreeModel(List<DefaultMutableTreeNode> removes) {
    // Callers may pass an empty list, in which case nothing is removed and no event fires.
    if ( removes.size() > 0 ) {
      for ( DefaultMutableTreeNode node : removes ) {
        treeModel.removeNodeFromParent(node);
      }
    }
  }
  
  /**
   * For each object, walks the whole tree comparing user objects with equals. Every match gets the
   * fresh object and a daisy-chain refresh. Bettys and reset devices are also checked against
   * their group, and one whose DeviceType text changed, for example after gaining a chassis ID, is
   * moved to the right group, which is created if needed. Objects not found are added by class.
   */
  private void addNodesToTree(List objectList) {
    if ( objectList == null ) { return; }
    for ( Object data : objectList ) {
      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
      Enumeration rootEnum = rootNode.preorderEnumeration();
      boolean contains = false;
      while ( rootEnum.hasMoreElements() ) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
        if ( data.equals(node.getUserObject()) ) {
          contains = true;
          // Swapping in the new equal object lets the renderer show the values from this tick.
          node.setUserObject(data);
          createOrUpdateDaisyDeviceChainForSIP(node);
          // check if type is correct
          if ( !(data instanceof BettyDeviceDescriptor) 
            && !(data instanceof XPortComponent) ) { 
            // SIM nodes keep their place. continue resumes the tree walk rather than leaving it,
            // so other equal nodes are refreshed too.
            continue; 
          }
          DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
          // Bettys and reset devices sit three levels down (network row, group, device), so the
          // grandparent is their network row, and the correct group is looked up under it.
          DefaultMutableTreeNode grandparent = (DefaultMutableTreeNode)parent.getParent();

          DefaultMutableTreeNode typenode = getTypeNode(grandparent, data);
          // getTypeNode returns null when the matching group is missing, and a different node when
          // the text changed. Either result differs from the current parent and triggers the move.
          if ( typenode != parent ) {
            // type is different, so remove node and insert it to correct type node
            // type node not in tree so insert it
            boolean expand = false;
            if  ( typenode == null ) {
              typenode = new DefaultMutableTreeNode(createDeviceType(data));
              treeModel.insertNodeInto(typenode, grandparent, grandparent.getChildCount());
              expand = true;
            }
            // The removal event for the old group fires first, then the insert appends the node to
            // the new group. An old group left empty is removed by removeEmptyTypes.
            treeModel.removeNodeFromParent(node);
            treeModel.insertNodeInto(node, typenode, typenode.getChildCount());
            if ( expand ) {
              DeviceTree.expandPath(new TreePath(typenode.getPath()));
            }
          }
        } // correct position
      } // while hasMoreElements
      if ( !contains ) {
        if ( data instanceof BettyDeviceDescriptor ) {
          addNewSIP((BettyDeviceDescriptor)data);
        } else if ( data instanceof SIMComponent ) {
          addNewSIM((SIMComponent)data);
        } else if ( data instanceof XPortComponent ) {
          addNewXPort((XPortComponent)data);
        } else {
          // Only betty, SIM and reset device objects can be added; anything else is reported on
          // stderr and kept out of the tree.
          System.err.println("Unsupported Node class: " + data.getClass().getName() );
        }
      }
    } // for all
  }
  
  
  /**
   * Looks only at top-level rows and matches the stored address text exactly; returns null when no
   * such network row exists.
   */
  private DefaultMutableTreeNode getNetNode(String address) {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.children();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof NetNode ) {
        NetNode net = (NetNode)node.getUserObject();
        if ( net.address.equals(address) ) {
          return node;
        }
      }
    }
    return null;
  }


  /**
   * Returns the first USB row among the top-level rows, or null when there is none.
   */
  private DefaultMutableTreeNode getUsbNode() {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
    Enumeration rootEnum = rootNode.children();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof UsbNode ) {
        return node;
      }
    }
    return null;
  }
  
  private DefaultMutableTreeNode getTypeNode(DefaultMutableTreeNode root, Object bc) {
    // Builds the DeviceType the object would get and matches groups by equal info text among the
    // direct children of the given row. Classes without a DeviceType give null.
    DeviceType dtype = createDeviceType(bc);
    if ( dtype == null ) { return null; }
    Enumeration rootEnum = root.children();
    while ( rootEnum.hasMoreElements() ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)rootEnum.nextElement();
      if ( node.getUserObject() instanceof DeviceType ) {
        DeviceType type = (DeviceType)node.getUserObject(); 
        if ( type.info.equals(dtype.info) ) {
          return node;
        }
      }
    }
    return null;
  }
  

  public void refresh() {
    // Behaves like a timer tick: it posts an update and returns before the models change.
    updateModel();
  }
  
  
  private DefaultMutableTreeNode createNetNode(NetInfo net) {
    NetNode node = new NetNode();
    // The first IPv4 address in text form becomes the row key. Devices' interface addresses and
    // removeDeprecatedNets are compared against it.
    node.address = BettyBrowser.getFirstAddressV4(net.netInterface).getHostAddress();
    node.name = net.netInterface.getDisplayName();
    return new DefaultMutableTreeNode(node);
  }
  
  private DefaultMutableTreeNode createUSBNode() {
    String dll = String.valueOf(simBrowser.getDLLVersion());
    UsbNode node = new UsbNode();
    // Puts a dot after the first digit; for example, a DLL version of 123 becomes "1.23", and a
    // single digit such as 5 gives "5.".
    node.version = dll.substring(0, 1)+"."+dll.substring(1);
    return new DefaultMutableTreeNode(node);
  }
  
  
  
  /**
   * Dispatches by class and returns null for anything else, which getTypeNode treats as having no
   * group.
   */
  private static DeviceType createDeviceType(Object o) {
    if ( o instanceof BettyDeviceDescriptor ) {
      return createBettyDeviceType((BettyDeviceDescriptor)o);
    } else if ( o instanceof XPortComponent ) {
      return createXportDeviceType((XPortComponent)o);
    } else if ( o instanceof SIMComponent ) {
      return createSIMDeviceType((SIMComponent)o);
    }
    return null;
  }
  
  private static DeviceType createBettyDeviceType(BettyDeviceDescriptor bc) {
    // The class sets a base label. A "deviceinfo" extra, when present, replaces it with the text
    // before its first '_', plus " Chassis #<id>" when the device has a chassis ID. For example,
    // extra "ABC_x" with chassis "4" gives "ABC Chassis #4". A betty of another class with no
    // extra keeps "unknown".
    DeviceType type = new DeviceType();
    if ( bc instanceof TeeBeeTwoDeviceDescriptor ) {
      type.info = "3FLEX SIP";
    } 
    else if ( bc instanceof SnuDeviceDescriptor ) {
      type.info = "3FLEX SNU7800";
    } 
    else if ( bc instanceof TwmDeviceDescriptor ) {
      type.info = "3FLEX 3WM7000";
    } 
    else if ( bc instanceof SpgDeviceDescriptor ) {
      type.info = "3FLEX SPG7000";
    }
    String info = bc.getBettyExtra("deviceinfo");
    String chassisID = bc.getChassisID();
    // A null extra keeps the class label without chassis text, even when a chassis ID exists.
    if ( info != null ) {
      String[] split = info.split("_");
      // "_".split("_") yields an empty array, so an extra made only of underscores keeps the class
      // label; any other extra yields at least one part.
      if ( split != null && split.length > 0 ) {
        type.info = split[0];
        if ( chassisID != null ) {
          type.info += " Chassis #"+chassisID;
        }
      }
    }
    return type;
  }
  
  
  private static DeviceType createXportDeviceType(XPortComponent xport) {
    DeviceType type = new DeviceType();
    // One fixed text, so all reset devices on one network share a single group.
    type.info = "3FLEX SIP2900 Reset";
    return type;
  }
  
  private static DeviceType createSIMDeviceType(SIMComponent sim) {
    DeviceType type = new DeviceType();
    // The device type's string form becomes the group text; a SIM without a type lands in the
    // "unknown" group.
    if ( sim.getDeviceType() != null ) {
      type.info = String.valueOf(sim.getDeviceType());
    }
    sim.getDeviceType();
    return type;
  }
      
   private JPanel BtmPanel;
   private JPanel TopLeftPanel;
   private JPanel TopPanel;
   private JPanel TopRightPanel;
   private JButton filterButton;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JButton netConfBtn;
   private JPanel optionPanel;
   private JPanel showHideBtnsBackPanel;
   /**
    * The two groups keep the view toggles and the sort toggles each mutually exclusive.
    */
   private ButtonGroup showTreeListBtnGroup;
   private ButtonGroup sortBtnGroup;

   // buttons are enabled as soon as at least one device is selected
   private void enableButtons(List<Object> selection) {
      // Only betty descriptors enable the quick buttons; a selection made only of daisy, reset
      // device or SIM entries leaves all eight disabled.
      boolean enabled=false;
      for (Object o : selection) {
         if (o instanceof BettyDeviceDescriptor) {
            enabled=true;
            break;
         }
      }
      setButtonsEnabled(enabled);
   }

   private void initComponents() {
      // Builds the header (connection icon, title, close button), the option row with the view,
      // sort and filter toggles and the Networks button, the hidden quick-button grid and the
      // scroll pane, and wires each widget to its handler method.
      GridBagConstraints gridBagConstraints;
      sortBtnGroup=new ButtonGroup();
      showTreeListBtnGroup=new ButtonGroup();
      DeviceList=new JList();
      DeviceTree=new JTree();
      TopPanel=new JPanel();
      BtmPanel=new JPanel();
      optionPanel=new JPanel();
      showAsListBtn=new JToggleButton();
      showAsTreeBtn=new JToggleButton();
      jLabel2=new JLabel();
      sortAfterIPBtn=new JToggleButton();
      sortAfterNameBtn=new JToggleButton();
      sortAfterDevNumbBtn=new JToggleButton();
      jLabel3=new JLabel();
      filterButton=new JButton();
      netConfBtn=new JButton();
      TopLeftPanel=new JPanel();
      ConnectLabel=new JLabel();
      JLabel TitleLabel=new JLabel();
      TopRightPanel=new JPanel();
      JButton CloseButton=new JButton();
      showHideBtnsBackPanel=new JPanel();
      btmPanel=new JPanel();
      stateButton=new JButton();
      logButton=new JButton();
      colorButton=new JButton();
      tsxButton=new JButton();
      wizButton=new JButton();
      webconfButton=new JButton();
      thresholdBtn=new JButton();
      firmwareUploadBtn=new JButton();
      hideBtn=new JButton();
      ScrollPane=new JScrollPane();
      // The list gets its own renderer instance, separate from the tree's, so the width caches of
      // the two views do not mix; only the tree's renderer has its widths reset by updateTree.
      DeviceList.setModel(listModel);
      DeviceList.setCellRenderer(new MySipRenderer());
      // Both press and release call maybeShowPopup, because the popup trigger arrives on press on
      // some platforms and on release on others.
      DeviceList.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseExited(java.awt.event.MouseEvent evt) {
            DeviceListMouseExited(evt);
         }

         public void mousePressed(java.awt.event.MouseEvent evt) {
            DeviceListMousePressed(evt);
         }

         public void mouseReleased(java.awt.event.MouseEvent evt) {
            DeviceListMouseReleased(evt);
         }
      });
      // Fires for every selection change, including changes made by code, and trims mixed
      // selections.
      DeviceList.addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            DeviceListValueChanged(evt);
         }
      });
      // Mouse movement drives the hover toolbar through maybeShowToolbar.
      DeviceList.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent evt) {
            DeviceListMouseMoved(evt);
         }
      });
      DeviceTree.setModel(treeModel);
      DeviceTree.setCellRenderer(new MySipRenderer());
      DeviceTree.setDoubleBuffered(true);
      DeviceTree.setLargeModel(true);
      DeviceTree.setRootVisible(false);
      DeviceTree.setVisibleRowCount(10);
      // The tree reuses the list's mouse handlers; each one checks the event source and the active
      // view before acting.
      DeviceTree.addMouseListener(new java.awt.event.MouseAdapter() {
         public void mouseExited(java.awt.event.MouseEvent evt) {
            DeviceListMouseExited(evt);
         }

         public void mousePressed(java.awt.event.MouseEvent evt) {
            DeviceListMousePressed(evt);
         }

         public void mouseReleased(java.awt.event.MouseEvent evt) {
            DeviceListMouseReleased(evt);
         }
      });
      DeviceTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
         public void valueChanged(TreeSelectionEvent evt) {
            DeviceTreeValueChanged(evt);
         }
      });
      DeviceTree.addMouseMotionListener(new MouseMotionAdapter() {
         public void mouseMoved(MouseEvent evt) {
            DeviceListMouseMoved(evt);
         }
      });
      // Overwritten at once when the constructor's doClick runs hideBtnActionPerformed.
      hideBtn.setToolTipText("Show Quick Buttons");
      this.setLayout(new BorderLayout());
      TopPanel.setBackground(Color.lightGray);
      TopPanel.setLayout(new GridBagLayout());
      BtmPanel.setLayout(new BorderLayout());
      optionPanel.setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
      showTreeListBtnGroup.add(showAsListBtn);
      showAsListBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/listTest1.png")));
      // Selected from the start, so the constructor opens the list view.
      showAsListBtn.setSelected(true);
      showAsListBtn.setToolTipText("Switch to list view");
      showAsListBtn.setMargin(new Insets(2,2,2,2));
      showAsListBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showAsListBtnActionPerformed(evt);
         }
      });
      optionPanel.add(showAsListBtn);
      showTreeListBtnGroup.add(showAsTreeBtn);
      showAsTreeBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/treeTest1.png")));
      showAsTreeBtn.setToolTipText("Switch to tree view");
      showAsTreeBtn.setMargin(new Insets(2,2,2,2));
      showAsTreeBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            showAsTreeBtnActionPerformed(evt);
         }
      });
      optionPanel.add(showAsTreeBtn);
      jLabel2.setText(" ");
      jLabel2.setPreferredSize(new Dimension(5,1));
      optionPanel.add(jLabel2);
      sortBtnGroup.add(sortAfterIPBtn);
      sortAfterIPBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sortIP.png")));
      // IP order is the initial sort choice.
      sortAfterIPBtn.setSelected(true);
      sortAfterIPBtn.setToolTipText("Sort after IP address");
      sortAfterIPBtn.setMargin(new Insets(2,2,2,2));
      sortAfterIPBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sortAfterIPBtnActionPerformed(evt);
         }
      });
      optionPanel.add(sortAfterIPBtn);
      sortBtnGroup.add(sortAfterNameBtn);
      sortAfterNameBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sortAlpha.png")));
      sortAfterNameBtn.setToolTipText("Sort after SIP name");
      sortAfterNameBtn.setMargin(new Insets(2,2,2,2));
      sortAfterNameBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sortAfterNameBtnActionPerformed(evt);
         }
      });
      optionPanel.add(sortAfterNameBtn);
      sortBtnGroup.add(sortAfterDevNumbBtn);
      sortAfterDevNumbBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/sort#.png")));
      sortAfterDevNumbBtn.setMargin(new Insets(2,2,2,2));
      sortAfterDevNumbBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sortAfterDevNumbBtnActionPerformed(evt);
         }
      });
      optionPanel.add(sortAfterDevNumbBtn);
      jLabel3.setText(" ");
      jLabel3.setPreferredSize(new Dimension(5,1));
      optionPanel.add(jLabel3);
      filterButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/stock_standard-filter.png")));
      filterButton.setToolTipText("Configure Device Filters");
      filterButton.setMargin(new Insets(2,2,2,2));
      filterButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            filterButtonActionPerformed(evt);
         }
      });
      optionPanel.add(filterButton);
      BtmPanel.add(optionPanel,BorderLayout.WEST);
      netConfBtn.setFont(netConfBtn.getFont());
      netConfBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png")));
      netConfBtn.setText("Networks");
      netConfBtn.setToolTipText("Network Configuration");
      netConfBtn.setMargin(new Insets(2,2,2,2));
      netConfBtn.setMaximumSize(new Dimension(100,40));
      netConfBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            netConfBtnActionPerformed(evt);
         }
      });
      BtmPanel.add(netConfBtn,BorderLayout.EAST);
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=0;
      gridBagConstraints.gridy=1;
      gridBagConstraints.gridwidth=3;
      gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
      // The header is a three-column GridBag. Row 0 holds the connection icon, the stretching
      // title and the close button. Row 1 spans all three columns, with the option toggles on the
      // left and the Networks button on the right.
      TopPanel.add(BtmPanel,gridBagConstraints);
      TopLeftPanel.setOpaque(false);
      TopLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
      ConnectLabel.setHorizontalAlignment(SwingConstants.LEFT);
      ConnectLabel.setIcon(disconnIcon);
      TopLeftPanel.add(ConnectLabel);
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=0;
      gridBagConstraints.gridy=0;
      TopPanel.add(TopLeftPanel,gridBagConstraints);
      TitleLabel.setFont(new Font("Dialog",1,12));
      TitleLabel.setForeground(new Color(255,255,255));
      TitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      TitleLabel.setText("Device Browser");
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=1;
      gridBagConstraints.gridy=0;
      gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx=1.0;
      TopPanel.add(TitleLabel,gridBagConstraints);
      TopRightPanel.setOpaque(false);
      TopRightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,2,2));
      CloseButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/close.png")));
      CloseButton.setBorder(null);
      CloseButton.setFocusPainted(false);
      CloseButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            CloseButtonActionPerformed(evt);
         }
      });
      TopRightPanel.add(CloseButton);
      gridBagConstraints=new GridBagConstraints();
      gridBagConstraints.gridx=2;
      gridBagConstraints.gridy=0;
      gridBagConstraints.anchor=GridBagConstraints.EAST;
      TopPanel.add(TopRightPanel,gridBagConstraints);
      add(TopPanel,BorderLayout.NORTH);
      showHideBtnsBackPanel.setLayout(new BorderLayout(0,3));
      // The grid holds the eight quick buttons in four rows of two.
      btmPanel.setMinimumSize(new Dimension(369,98));
      btmPanel.setLayout(new GridLayout(4,2,2,2));
      stateButton.setFont(stateButton.getFont());
      stateButton.setText("State Monitor");
      // Every quick button starts disabled; enableButtons turns them on once a betty is selected.
      stateButton.setEnabled(false);
      stateButton.setMargin(new Insets(2,2,2,2));
      stateButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            stateButtonActionPerformed(evt);
         }
      });
      btmPanel.add(stateButton);
      logButton.setFont(logButton.getFont());
      logButton.setText("Data Log");
      logButton.setEnabled(false);
      logButton.setMargin(new Insets(2,2,2,2));
      logButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            logButtonActionPerformed(evt);
         }
      });
      btmPanel.add(logButton);
      colorButton.setFont(colorButton.getFont());
      colorButton.setText("Color Control");
      colorButton.setEnabled(false);
      colorButton.setMargin(new Insets(2,2,2,2));
      colorButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            colorButtonActionPerformed(evt);
         }
      });
      btmPanel.add(colorButton);
      tsxButton.setFont(tsxButton.getFont());
      tsxButton.setText("Rig Control");
      tsxButton.setEnabled(false);
      tsxButton.setMargin(new Insets(2,2,2,2));
      tsxButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            tsxButtonActionPerformed(evt);
         }
      });
      btmPanel.add(tsxButton);
      wizButton.setFont(wizButton.getFont());
      wizButton.setText("Calibration Wizard");
      wizButton.setEnabled(false);
      wizButton.setMargin(new Insets(2,2,2,2));
      wizButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            wizButtonActionPerformed(evt);
         }
      });
      btmPanel.add(wizButton);
      webconfButton.setFont(webconfButton.getFont());
      webconfButton.setText("Device Configuration");
      webconfButton.setEnabled(false);
      webconfButton.setMargin(new Insets(2,2,2,2));
      webconfButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            webconfButtonActionPerformed(evt);
         }
      });
      btmPanel.add(webconfButton);
      thresholdBtn.setFont(thresholdBtn.getFont());
      thresholdBtn.setText("Threshold Editor");
      thresholdBtn.setEnabled(false);
      thresholdBtn.setMargin(new Insets(2,2,2,2));
      thresholdBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            thresholdBtnActionPerformed(evt);
         }
      });
      btmPanel.add(thresholdBtn);
      firmwareUploadBtn.setFont(firmwareUploadBtn.getFont());
      firmwareUploadBtn.setText("Firmware Upload");
      firmwareUploadBtn.setToolTipText("Select one sip to open the firmware upload.");
      firmwareUploadBtn.setEnabled(false);
      firmwareUploadBtn.setMargin(new Insets(2,2,2,2));
      firmwareUploadBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            firmwareUploadBtnActionPerformed(evt);
         }
      });
      btmPanel.add(firmwareUploadBtn);
      showHideBtnsBackPanel.add(btmPanel, BorderLayout.CENTER);
      hideBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/HideVertArrow.png")));
      hideBtn.setFocusPainted(false);
      hideBtn.setMargin(new Insets(0,0,0,0));
      hideBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            hideBtnActionPerformed(evt);
         }
      });
      // The arrow button sits above the grid and stays visible when the grid is hidden.
      showHideBtnsBackPanel.add(hideBtn,BorderLayout.PAGE_START);
      add(showHideBtnsBackPanel, BorderLayout.SOUTH);
      // The scroll pane takes all remaining space; its view is the root pane set up in the
      // constructor.
      add(ScrollPane,BorderLayout.CENTER);
   }

   /**
    * Both the tree and the list route here; maybeShowPopup decides whether this event opens a
    * menu.
    */
   private void DeviceListMousePressed(MouseEvent evt) {
      maybeShowPopup(evt);
   }

   private void DeviceListMouseReleased(MouseEvent evt) {
      maybeShowPopup(evt);
   }

   private void DeviceListValueChanged(ListSelectionEvent evt) {
      modelLock.lock();
      try {
         // getSelectedIndices is in ascending order, so the entry with the lowest index sets the
         // type all others must match. For example, selecting a SIP and then ctrl-clicking a SNU
         // further down deselects the SNU.
         int[] selection=DeviceList.getSelectedIndices();
         if ((selection==null)||(selection.length==0)) {
            return;
         }
         int firstNodeType=getEntryType(listModel.getElementAt(selection[0]));
         int thisNodeType;
         for (int i : selection) {
            thisNodeType=getEntryType(listModel.getElementAt(i));

            if (firstNodeType!=thisNodeType) {
               // Removing a selection from inside this handler fires a nested valueChanged on the
               // same thread, and the reentrant lock lets it through.
               DeviceList.removeSelectionInterval(i, i);
            }
         }
      } finally {
         // Runs on every path, including the early return for an empty selection, so the buttons
         // always follow the current selection.
         enableButtons(getListSelection());
         modelLock.unlock();
      }
   }

   private void CloseButtonActionPerformed(ActionEvent evt) {
      // Uses the same literal as propertyClose. firePropertyChange fires only when old and new
      // values differ, so the fixed pair 0 and 1 always delivers the event.
      firePropertyChange("close", 0, 1);
   }

   private void netConfBtnActionPerformed(ActionEvent evt) {
      firePropertyChange("netconfig", 0, 1);
   }

   private void stateButtonActionPerformed(ActionEvent evt) {
      // Each quick button opens its window for the selected SIPs through openWindows, which sends
      // their IPs as the event value.
      openWindows("state");
   }

   private void logButtonActionPerformed(ActionEvent evt) {
      openWindows("datalog");
   }

   private void colorButtonActionPerformed(ActionEvent evt) {
      openWindows("color");
   }

   private void tsxButtonActionPerformed(ActionEvent evt) {
      openWindows("rigcontrol");
   }

   private void webconfButtonActionPerformed(ActionEvent evt) {
      openWindows("config");
   }

   /**
    * Captures the selection under the lock, then sorts the tree and the list (each takes the lock
    * itself), then restores the selection. This is needed because sortList clears the list model
    * and sortTree moves nodes.
    */
   private void updateSorting() {
      List<Object> items = null;
      modelLock.lock();
      try {
         // In tree view, selected group rows are kept as group rows (true); in list view only
         // device entries exist.
         items = getShowAsTree() ? getTreeSelection(true) : getListSelection();
      } finally {
         modelLock.unlock();
      }
      sortTree();
      sortList();
      modelLock.lock();
      try {
         reselectItems(items);
      } finally {
         modelLock.unlock();
      }
   }

   private void sortAfterIPBtnActionPerformed(ActionEvent evt) {
      // All three sort toggles share this path; the chosen order is read from the toggles during
      // sorting.
      updateSorting();
   }

   private void sortAfterNameBtnActionPerformed(ActionEvent evt) {
      updateSorting();
   }

   private void showAsTreeBtnActionPerformed(ActionEvent evt) {
      showAsTree();
   }

   private void showAsListBtnActionPerformed(ActionEvent evt) {
      showAsList();
   }

   private void firmwareUploadBtnActionPerformed(ActionEvent evt) {
      openWindows("firmwareupload");
   }

   private void sortAfterDevNumbBtnActionPerformed(ActionEvent evt) {
      updateSorting();
   }

   private void DeviceTreeValueChanged(TreeSelectionEvent evt) {
      modelLock.lock();
      try {
         // The first selected path decides the node type that all others must share. Rows of
         // unknown type, such as network, USB, reset group or chain group rows, are deselected one
         // by one until a usable first row is found. For example, selecting a network row and two
         // SIP rows leaves the two SIPs.
         TreePath[] tps=DeviceTree.getSelectionPaths();
         if ((tps==null)||(tps.length==0)) {
            return;
         }
         DefaultMutableTreeNode tmp=(DefaultMutableTreeNode)tps[0].getLastPathComponent();
         boolean decided=false;
         int firstNodeType=NODE_TYPE_UNKNOWN;
         while (!decided) {
            decided=true;
            firstNodeType=getEntryType(tmp.getUserObject());
            //First selected Elem is a group => deselect and continue with second selected elem
            if (firstNodeType==NODE_TYPE_UNKNOWN) {
               DeviceTree.removeSelectionPath(tps[0]);
               decided=false;
               tps=DeviceTree.getSelectionPaths();
               if ((tps==null)||(tps.length==0)) {
                  return;
               }
               tmp=(DefaultMutableTreeNode)tps[0].getLastPathComponent();
            }
         }
         int thisNodeType;
         for (int i=0; i<tps.length; i++) {
            TreePath path=tps[i];
            tmp=(DefaultMutableTreeNode)path.getLastPathComponent();
            thisNodeType=getEntryType(tmp.getUserObject());
            if (thisNodeType!=firstNodeType) {
               DeviceTree.removeSelectionPath(path);
            }
         }
      } finally {
         // false expands selected group rows to their devices, so selecting a SIP group enables
         // the quick buttons.
         enableButtons(getTreeSelection(false));
         modelLock.unlock();
      }
   }

    private void hideBtnActionPerformed(ActionEvent evt) {
        // Only clicks on hideBtn itself toggle. The flag, the arrow icon, the tooltip and the grid
        // visibility change together.
        if (evt.getSource().equals(hideBtn)) {
            show = !show;
            hideBtn.setIcon(show ? hideArrow : showArrow);
            hideBtn.setToolTipText(show ? "Hide Quick Buttons" : "Show Quick Buttons");
            btmPanel.setVisible(show);

            // Moves focus from the arrow button to the root pane that holds the list or tree.
            jListANDJTreePanel.requestFocusInWindow();
        }
    }       

    private void wizButtonActionPerformed(ActionEvent evt) {
        openWindows("calibwiz");
    }

    private void thresholdBtnActionPerformed(ActionEvent evt) {
        openWindows("threshold");
    }

    private void filterButtonActionPerformed(ActionEvent evt) {
        // A changed filter takes effect on the next tick, when applyFilters runs with the new
        // exclusions.
        showFilterDialog();
    }

    private void DeviceListMouseMoved(MouseEvent evt) {
        // Moving and leaving share maybeShowToolbar, which shows, keeps or removes the toolbar for
        // the row under the pointer.
        maybeShowToolbar(evt);
    }

    private void DeviceListMouseExited(MouseEvent evt) {
        maybeShowToolbar(evt);
    }  
        

    private void setTreeSelectionToList() {
        // Clears the list selection first. Selected group rows in the tree expand to their devices
        // (false), which are then selected at their positions in the list model.
        DeviceList.clearSelection();
        List<Object> t = getTreeSelection(false);
        if (t.isEmpty()) {
            return;
        }
        for (Object item : t) {
            if (item instanceof BettyDeviceDescriptor || item instanceof ComparableDaisyDeviceDescriptor || item instanceof SIMComponent || item instanceof XPortComponent) {
                DeviceList.getSelectionModel().addSelectionInterval(listModel.indexOf(item), listModel.indexOf(item));
            }
        }        
    }

    private void setListSelectionToTree() {
        // Each selected list entry is looked up anywhere in the tree by equals. The path array is
        // sized to the number of entries, and matches beyond that size are ignored.
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        DeviceTree.clearSelection();        
        List<Object> l = getListSelection();
        if (l.isEmpty()) {
            return;
        }
        TreePath[] tps = new TreePath[l.size()];
        int tpsIndex = 0;
        for (Object item : l) {
            Enumeration rootChildren = rootNode.preorderEnumeration();
            while (rootChildren.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootChildren.nextElement();
                if (item.equals(node.getUserObject())) {
                    if (tpsIndex < tps.length) {
                        Array.set(tps, tpsIndex, new TreePath(node.getPath()));
                        tpsIndex++;
                    }
                }
            }
        }
        DeviceTree.getSelectionModel().addSelectionPaths(tps);
        DeviceTree.repaint();
    }

    /**
     * Gets a list of the user objects of the selected tree nodes
     */
    private List<Object> getTreeSelection(boolean realSelection) {
        // With realSelection false, a selected group row is replaced by its direct device
        // children, so a chain group yields its daisy devices. With true, the group row itself is
        // returned. Network and USB rows are never returned, and duplicates are skipped, so a
        // device selected both directly and through its group appears once.
        List<Object> nodes = new LinkedList<Object>();
        TreePath[] paths = DeviceTree.getSelectionModel().getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return nodes;
        }
        for (TreePath tp : paths) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) tp.getLastPathComponent();
            Object treeNode = dmt.getUserObject();
            if ((treeNode instanceof BettyDeviceDescriptor) && !nodes.contains(treeNode)) {
                nodes.add(treeNode);
            }
            if (treeNode instanceof ComparableDaisyDeviceDescriptor) {
                if (!nodes.contains(treeNode)) {
                    nodes.add(treeNode);
                }
            } else if (treeNode instanceof XPortComponent) {
                if (!nodes.contains(treeNode)) {
                    nodes.add(treeNode);
                }
            } else if (treeNode instanceof SIMComponent) {
                if (!nodes.contains(treeNode)) {
                    nodes.add(treeNode);
                }
            } else if (treeNode instanceof DeviceType) {
                if (realSelection) {
                    if (!nodes.contains(treeNode)) {
                        nodes.add(treeNode);
                    }
                } else {
                    Enumeration childs = dmt.children();
                    while (childs.hasMoreElements()) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) childs.nextElement();
                        Object comp = node.getUserObject();
                        if (comp instanceof BettyDeviceDescriptor || comp instanceof ComparableDaisyDeviceDescriptor || comp instanceof SIMComponent || comp instanceof XPortComponent) {
                            if (!nodes.contains(comp)) {
                                nodes.add(comp);
                            }
                        }
                    }
                }
            }

        }
        return nodes;
    }

    private List<Object> getListSelection() {
        List<Object> nodes = new LinkedList<Object>();
        // Keeps only device entries, in list order, since getSelectedValues returns them by
        // ascending index.
        Object[] vals = DeviceList.getSelectedValues();
        if (vals == null || vals.length == 0) {
            return nodes;
        }
        for (Object o : vals) {
            if (o instanceof BettyDeviceDescriptor) {
                nodes.add(o);
            }
            if (o instanceof ComparableDaisyDeviceDescriptor) {
                nodes.add(o);
            }
            if (o instanceof SIMComponent) {
                nodes.add(o);
            }
            if (o instanceof XPortComponent) {
                nodes.add(o);
            }
        }
        return nodes;
    }

    private void reselectItems(List<Object> l) {
        // An empty list returns before anything is cleared, so the current selection stays as it
        // is.
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
        if (l.isEmpty()) {
            return;
        }
        DeviceList.clearSelection();
        DeviceTree.clearSelection();
        TreePath[] tps = new TreePath[l.size()];
        int tpsIndex = 0;
        for (Object item : l) {
            Enumeration rootChildren = rootNode.preorderEnumeration();
            while (rootChildren.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootChildren.nextElement();
                // Matches by equals anywhere in the tree, so a refreshed descriptor finds the node
                // that now holds the equal object.
                if (item.equals(node.getUserObject())) {
                    if (tpsIndex < tps.length) {
                        Array.set(tps, tpsIndex, new TreePath(treeModel.getPathToRoot(node)));
                        tpsIndex++;
                    }
                }
            }
            // List rows are selected only in list view. In tree view the list selection stays
            // cleared and is rebuilt when the view switches.
            if (!getShowAsTree()) {
                if (item instanceof BettyDeviceDescriptor || item instanceof ComparableDaisyDeviceDescriptor || item instanceof SIMComponent || item instanceof XPortComponent) {
                    DeviceList.getSelectionModel().addSelectionInterval(listModel.indexOf(item), listModel.indexOf(item));
                }
            }
        }
        DeviceTree.getSelectionModel().addSelectionPaths(tps);
    }

    private void showAsTree() {

        // The content pane holds either the tree or the list, never both. The spacer is re-added
        // below the view each time, because removeAll also removed it.
        jListANDJTreePanel.getContentPane().removeAll();
        jListANDJTreePanel.getContentPane().add(DeviceTree, BorderLayout.CENTER);
        jListANDJTreePanel.getContentPane().add(spacer, BorderLayout.SOUTH);
        // The list's selection is carried over to the tree here, and showAsList does the reverse.
        setListSelectionToTree();
        ScrollPane.repaint();
        DeviceTree.repaint();
        this.validate();
    }

    private void showAsList() {

        jListANDJTreePanel.getContentPane().removeAll();
        jListANDJTreePanel.getContentPane().add(DeviceList, BorderLayout.CENTER);
        jListANDJTreePanel.getContentPane().add(spacer, BorderLayout.SOUTH);
        setTreeSelectionToList();
        ScrollPane.repaint();
        DeviceList.repaint();
        this.validate();
    }

    private void sortList() {
        // Leaves the order unchanged when no sort toggle is selected.
        if (!sortAfterIPBtn.isSelected() && !sortAfterNameBtn.isSelected() && !sortAfterDevNumbBtn.isSelected()) {
            //the check button is not selected - nothing to do
            return;
        }
        
        // Gives the browsers the current sort choice before their comparators are used below.
        sortBrowsers();
                
        modelLock.lock();
        try {
            // The finally block releases the lock on this early return as well; a single entry
            // needs no sorting.
            if (this.listModel.size()==1) return;
            
            // The list is rebuilt in a fixed class order: SIPs, SNUs, 3WMs, SPGs, daisy devices,
            // reset devices, then every other entry, such as SIMs, in its previous order. Sorting
            // happens only inside each group.
            LinkedList<TeeBeeTwoDeviceDescriptor> bettyList = new LinkedList<TeeBeeTwoDeviceDescriptor>();
            LinkedList<SnuDeviceDescriptor> snuList = new LinkedList<SnuDeviceDescriptor>();
            LinkedList<TwmDeviceDescriptor> twmList = new LinkedList<TwmDeviceDescriptor>();
            LinkedList<SpgDeviceDescriptor> spgList = new LinkedList<SpgDeviceDescriptor>();
            LinkedList<ComparableDaisyDeviceDescriptor> daisyList = new LinkedList<ComparableDaisyDeviceDescriptor>();
            LinkedList<XPortComponent> xportList = new LinkedList<XPortComponent>();
            LinkedList<Object> otherList = new LinkedList<Object>(); //make sure no objects dissappear                    

            
            for (Object o : listModel.toArray()) {
                if (o instanceof TeeBeeTwoDeviceDescriptor) {
                    bettyList.add((TeeBeeTwoDeviceDescriptor) o);
                } else if (o instanceof SnuDeviceDescriptor) {
                    snuList.add((SnuDeviceDescriptor) o);
                } else if (o instanceof TwmDeviceDescriptor) {
                    twmList.add((TwmDeviceDescriptor) o);
                } else if (o instanceof SpgDeviceDescriptor) {
                    spgList.add((SpgDeviceDescriptor) o);
                } else if (o instanceof ComparableDaisyDeviceDescriptor) {
                    daisyList.add((ComparableDaisyDeviceDescriptor) o);
                } else if (o instanceof XPortComponent) {
                    xportList.add((XPortComponent) o);
                } else {
                    otherList.add(o);
                }
            }            
            //we have now one pool of items for every Class...
            //and we can sort them now
            Collections.sort(bettyList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(snuList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(twmList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(spgList, BettyBrowser.BettyDeviceComparator);
            Collections.sort(daisyList, ComparableDaisyDeviceDescriptor.parentSipAndChainAddressComparator);
            Collections.sort(xportList, xpHandler.xportComparator);           
            //writing them back to the model is easy now
            listModel.clear();
            for (TeeBeeTwoDeviceDescriptor s : bettyList) {
                listModel.addElement(s);
            }
            for (SnuDeviceDescriptor s : snuList) {
                listModel.addElement(s);
            }
            for (TwmDeviceDescriptor s : twmList) {
                listModel.addElement(s);
            }
            for (SpgDeviceDescriptor s : spgList) {
                listModel.addElement(s);
            }            
            for (ComparableDaisyDeviceDescriptor s : daisyList) {
                listModel.addElement(s);
            }
            for (XPortComponent s : xportList) {
                listModel.addElement(s);
            }
            for (Object s : otherList) {
                listModel.addElement(s);
            }

        } finally {
            modelLock.unlock();
        }
        DeviceList.updateUI();
    }

    private boolean isTreeSorted() {
        if (!sortAfterIPBtn.isSelected() && !sortAfterNameBtn.isSelected() && !sortAfterDevNumbBtn.isSelected()) {
            //the check button is not selected - nothing to do
            return true;
        }
        boolean sorted = false;
        // Uses the same early exit as sortList: with no sort toggle selected, the tree always
        // counts as sorted.
        modelLock.lock();
        try {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            // isSubtreeSorted recurses from the invisible root through every level.
            sorted = isSubtreeSorted(rootNode, true);
        } finally {
            modelLock.unlock();
        }
        return sorted;
    }

    private boolean isSubtreeSorted(DefaultMutableTreeNode rootNode, boolean recursive) {
        // Compares each child with its predecessor, using the comparator chosen for this parent,
        // so a single pair in the wrong order makes the result false.
        boolean sorted = true;
        Comparator<DefaultMutableTreeNode> comp = getComparator(rootNode);
        Enumeration nets = rootNode.children();
        DefaultMutableTreeNode old = null;
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) nets.nextElement();
            if (old != null) {
                sorted &= comp.compare(dmt, old) >= 0;
            }
            // A child with at most one leaf below it has a single child on every level, so its
            // subtree cannot be out of order and is not visited.
            if (recursive && dmt.getLeafCount() > 1 && !dmt.isLeaf()) {
                sorted &= isSubtreeSorted(dmt, recursive);
            }
            old = dmt;
        }
        return sorted;
    }

    private void sortTree() {
        if (!sortAfterIPBtn.isSelected() && !sortAfterNameBtn.isSelected() && !sortAfterDevNumbBtn.isSelected()) {
            //the check button is not selected - nothing to do
            return;
        }

        // Like sortList, passes the current sort choice to the browsers first.
        sortBrowsers();
        
        modelLock.lock();
        try {
            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();
            sortSubtree(rootNode);
            // updateUI rebuilds the tree's view from the reordered model.
            DeviceTree.updateUI();
        } finally {
            modelLock.unlock();
        }
    }

    private void sortSubtree(DefaultMutableTreeNode rootNode) {
        // The comparator depends on this node's level; see getComparator.
        Comparator<DefaultMutableTreeNode> comp = getComparator(rootNode);
        //Create a pool of all subnodes that are to be sorted
        LinkedList<DefaultMutableTreeNode> sortList = new LinkedList<DefaultMutableTreeNode>();
        Enumeration nets = rootNode.children();
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) nets.nextElement();
            sortList.add(dmt);
        }
        // Collections.sort is stable, so children that compare as equal keep their current order.
        Collections.sort(sortList, comp);
        int i = 0;
        for (DefaultMutableTreeNode node : sortList) {
            // insertNodeInto, given a child already under rootNode, first removes it from there.
            // Positions 0 to i-1 already hold the first i sorted nodes, and the moving node sits
            // at i or later, so each move places it correctly. For example, children b, a become
            // a, b after moving a to 0 and then b to 1.
            this.treeModel.insertNodeInto(node, rootNode, i++);
        }

        // Sort subtrees
        for (DefaultMutableTreeNode node : sortList) {
            // Recurses into every non-leaf child, so groups, SIPs and chain groups are ordered
            // too.
            if (!node.isLeaf()) {
                sortSubtree(node);
            }
        }

    }

    private void sortBrowsers() {
        // Passes getSortAfter to each connected browser; the reset device side goes through the
        // handler.
        if (bettyBrowser != null) {
            bettyBrowser.setDeviceListSortParameter(getSortAfter());
        }
        if (xportBrowser != null) {
            xpHandler.setXPortDeviceListSortParameter(getSortAfter());
        }
    }
        
    private Comparator<DefaultMutableTreeNode> getComparator(DefaultMutableTreeNode rootNode) {
            // The parent's level picks the comparator. Root children are network and USB rows;
            // their children are groups; the children of SIPs and chain groups are daisy devices
            // or chain groups; other groups hold devices. ChainDeviceType is checked before the
            // general DeviceType branch because it is a DeviceType as well.
            if (rootNode.isRoot()) {
                return netComparator;
        } else if (rootNode.getUserObject() instanceof NetNode || rootNode.getUserObject() instanceof UsbNode) {
            return typeComparator;
        } else if (rootNode.getUserObject() instanceof BettyDeviceDescriptor || rootNode.getUserObject() instanceof ChainDeviceType) {
            return daisyDeviceComparator;
        } else if (rootNode.getUserObject() instanceof DeviceType) {
            return deviceComparator;
        } else {
            System.err.println("Error: no sorting method");
                return null;
            }
        }
        
    private static int compareDeviceTypes(DeviceType d1, DeviceType d2) {
        // Plain string order, so labels ending in "#10" sort before labels ending in "#9".
        return d1.info.compareTo(d2.info);
    }

    private static int compareNetNodes(NetNode n1, NetNode n2) {
        // Addresses compare as text, so one ending in ".10" sorts before one ending in ".9".
        return n1.address.compareTo(n2.address);
    }
        
    private static final Comparator<DefaultMutableTreeNode> netComparator = new Comparator<DefaultMutableTreeNode>() {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            // Network rows come before all other rows and are ordered by address text. Among the
            // other rows, such as the USB row, the order follows hash codes and never yields 0.
            if (o1.getUserObject() instanceof NetNode) {
                if (o2.getUserObject() instanceof NetNode) {
                    NetNode n1 = (NetNode) o1.getUserObject();
                    NetNode n2 = (NetNode) o2.getUserObject();
                    return compareNetNodes(n1, n2);
                } else {
                        return -1;
                    }
                } else {
                    if (o2.getUserObject() instanceof NetNode) {
                        return 1;
                    } else {
                        if (o2.hashCode() > o1.hashCode()) {
                            return 1;
                        } else {
                            return -1;
                        }
                }
                }
            }
        };
        
    private static final Comparator<DefaultMutableTreeNode> typeComparator = new Comparator<DefaultMutableTreeNode>() {
        @Override
        public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            // Groups are ordered by their text, and any other pair by hash codes.
            if (o1.getUserObject() instanceof DeviceType && o2.getUserObject() instanceof DeviceType) {
                DeviceType d1 = (DeviceType) o1.getUserObject();
                DeviceType d2 = (DeviceType) o2.getUserObject();
                return compareDeviceTypes(d1, d2);
                } else {
                if (o2.hashCode() > o1.hashCode()) {
                    return 1;
                } else {
                    return -1;
                }
                }
            }
        };
        
    private Comparator<DefaultMutableTreeNode> deviceComparator = new Comparator<DefaultMutableTreeNode>() {
            @Override
            public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
                // Devices of the same family are compared by the browser or the handler. Mixed
                // pairs and SIMs compare as equal, so the stable sort keeps their current order.
                if (o1.getUserObject() instanceof BettyDeviceDescriptor && o2.getUserObject() instanceof BettyDeviceDescriptor) {
                    BettyDeviceDescriptor bc11 = (BettyDeviceDescriptor) o1.getUserObject();
                    BettyDeviceDescriptor bc22 = (BettyDeviceDescriptor) o2.getUserObject();
                    return BettyBrowser.compareBettyComps(bc11, bc22);
                } else if (o1.getUserObject() instanceof XPortComponent && o2.getUserObject() instanceof XPortComponent) {
                    XPortComponent xp11 = (XPortComponent) o1.getUserObject();
                    XPortComponent xp22 = (XPortComponent) o2.getUserObject();
                    return xpHandler.compareXPortComps(xp11, xp22);
                } else {
                    return 0;
                }
                }
            };
        
    private Comparator<DefaultMutableTreeNode> daisyDeviceComparator = new Comparator<DefaultMutableTreeNode>() {
            @Override
            public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
                // Daisy devices are ordered by the inverted global chain address comparator, and
                // chain groups by chain number; a daisy device compared with a chain group counts
                // as equal.
                if (o1.getUserObject() instanceof ComparableDaisyDeviceDescriptor && o2.getUserObject() instanceof ComparableDaisyDeviceDescriptor) {
                    ComparableDaisyDeviceDescriptor d1 = (ComparableDaisyDeviceDescriptor) o1.getUserObject();
                    ComparableDaisyDeviceDescriptor d2 = (ComparableDaisyDeviceDescriptor) o2.getUserObject();
                    return ComparableDaisyDeviceDescriptor.globalChainAddressComparatorInverted.compare(d1, d2);
                } else if (o1.getUserObject() instanceof ChainDeviceType && o2.getUserObject() instanceof ChainDeviceType) {
                    ChainDeviceType c1 = (ChainDeviceType) o1.getUserObject();
                    ChainDeviceType c2 = (ChainDeviceType) o2.getUserObject();
                    return c1.compareTo(c2);
                } else {
                    return 0;
                }
            }
    };     
    
    private DefaultMutableTreeNode getLeafToIP(String ip, String net) {
        // Searches the groups under the named network row for a reset device or betty whose IP
        // equals ip, ignoring case, and returns its node or null.
        Enumeration nets = getNetNode(net).children();
        while (nets.hasMoreElements()) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) nets.nextElement();
            if (dmt.getUserObject() instanceof DeviceType) {
                Enumeration leafs = dmt.children();
                while (leafs.hasMoreElements()) {
                    DefaultMutableTreeNode leaf = (DefaultMutableTreeNode) leafs.nextElement();
                    if (leaf.getUserObject() instanceof XPortComponent && ((XPortComponent) leaf.getUserObject()).getIPString().equalsIgnoreCase(ip)) {
                        return leaf;
                    } else if (leaf.getUserObject() instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor) leaf.getUserObject()).getIPString().equalsIgnoreCase(ip)) {
                        return leaf;
                    }
                }
            }
        }
        return null;
    }
    
   private String getNetAddrForComponent(Object comp) {
        // Returns "" for any object other than a tree node, a betty or a reset device, and for a
        // tree node not under any network row. isNodeDescendant is true for the node itself as
        // well.
        String netAddr = "";

        if (comp instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) comp;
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
        // All eight quick buttons switch together. The wizard button can also be hidden by the
        // settings, independently of this.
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
        String[] s = actionCMD.split("#");
        // The menus build the value as "<mac>#<chassis>", so s[1] is the MAC and s[2] the chassis
        // ID, and they reach the handler in reverse order. Any command without exactly three parts
        // is rejected on stderr.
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
        
        // For example, "removeChassis#12" splits on "remove" into "" and "Chassis#12", and that
        // part splits on '#' into the kind and its argument. If the argument itself contained
        // "remove", the first split would give more than two parts and the command would be
        // rejected.
        if (actionCMD.startsWith("remove")) {
            // Split with "remove"
            String[] str = actionCMD.split("remove");
            String s = "";
            if (str.length == 2) {
                s = str[1];
                String[] removeFrom = s.split("#");
                if (removeFrom.length == 2) {
                    // The kind names the side being freed: a chassis ID is detached from its reset
                    // device, or a reset device's MAC from its chassis.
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

        // Every malformed command ends here, with no dialog shown.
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
            // Expects "openResetCtrl#<mac>#<chassis>". Any other shape, and any exception thrown
            // while opening, ends in the information dialog below, which shows the exception's
            // message.
            if (actionCMD.startsWith("openResetCtrl")) {
                String[] data = actionCMD.split("#");
                if (data.length == 3) {
                    
                    // The root pane's parent is passed as owner only when it is a Window;
                    // otherwise the handler gets null.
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
            // Expects "openXportNetworkSettings#<mac>". The dialog is modal, so this call returns
            // only after it is closed.
            if (actionCMD.startsWith("openXportNetworkSettings")) {
                String[] data = actionCMD.split("#");
                if (data.length == 2) {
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
            // For example, "resetsingle#<mac>#3" splits on "reset" into "" and "single#<mac>#3",
            // then on '#' into three parts, resetting blade 3 behind that reset device. "resetall"
            // ignores any third part, and "resetxport" needs only the MAC. A missing or
            // non-numeric blade number throws, and the catch below shows the message in a dialog.
            if (actionCMD.startsWith("reset")) {
                String[] str = actionCMD.split("reset");
                String selectResetMethod = "";
                if (str.length == 2) {
                    selectResetMethod = str[1];
                } else {
                    throw new Exception("Reset request of unknown form.");
                }

                String[] data = selectResetMethod.split("#");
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
        // Uses the root pane's parent only when it is a JFrame, otherwise null. With a null owner,
        // JOptionPane and JDialog fall back to a shared default frame.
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
        // Non-modal. The value after the first '#' is the chassis ID to preselect.
        ChassisSettingsDialog diag = new ChassisSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        diag.setXPortHandler(xpHandler);
        diag.setPreSelection(cmd.split("#")[1]);
        diag.setVisible(true);
    }

    /**
     * Method which handles the change of device types.
     *
     * @param cmd String Command
     */
    private void handleSetDeviceType(String cmd) {
        // Expects "…#<ip>#<old model>#<slot>#<new type>", five parts in total. Any other shape,
        // and an old model of -1, returns silently.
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

        // Integer.decode also accepts hexadecimal "0x" forms and octal with a leading zero.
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
            // The new type text is sent exactly as given, wrapped as "[%DTY <value>]", over a
            // fresh connection to the device's IP.
            String dty = "[%DTY " + split[CONST_IDX_TYPE_NEW] + "]";            
            CoLaConnection cola = new CoLaConnection(split[CONST_IDX_IP]);
            boolean colaConnected = cola.connect();

            // A failed connect shows an error. A failed send or read shows its own error, and
            // after a successful connect the connection is closed either way.
            if (colaConnected) {
                try {
                    cola.sendOrder(dty);
                    cola.readAnswer();
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(getFrameForDialog(),
                            "Could not set device type! Problem with sending command.",
                            "CoLa problem",
                            JOptionPane.ERROR_MESSAGE);
                }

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
        
        // Expects "…#<chassis name>#<chassis id>"; fewer parts return silently. A group label such
        // as "… Chassis #12" supplies the ID through its own '#'.
        int CONST_IDX_CMD_CHASSIS_TYPE = 1;
        int CONST_IDX_CMD_CHASSIS_ID = 2;

        String[] parts = cmd.split("#");
        if (parts.length < 3) {
            return;
        }

        String chassisId = parts[CONST_IDX_CMD_CHASSIS_ID];

        // The command goes through the blade in slot 1 of that chassis. Without one, the user is
        // told and nothing is sent.
        BettyDeviceDescriptor betty = bettyBrowser.getBettyInChassis(new int[]{7}, 1, chassisId);

        if (null == betty) {
            JOptionPane.showMessageDialog(getFrameForDialog(),
                    "For changing chassis type it is necessary to have a blade connected to slot 1!",
                    "No blade 1!",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        int CONST_IDX_TYPE_CHASSIS = 1;
        // The second word of the new chassis name is the type, compared ignoring case with "SIP
        // 2902" after its space is removed. For example, "X SIP2902 Chassis " gives "SIP2902" and
        // the order "[%CBR0]"; any other second word gives "[%CBR1]".
        String[] typeSplit = parts[CONST_IDX_CMD_CHASSIS_TYPE].split(" ");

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
                    // After a failed send the connection is closed, and neither the background
                    // check nor the wait notice starts.
                    cola.disconnect();
                    return;
                }

                cola.disconnect();

                // Starts the background poll before the modal notice, so polling runs while the
                // user reads it.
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
                // The blade list is fetched once. Each pass asks every blade for its current value
                // and stops at the first blade still reporting the other value: 1 when changing to
                // SIP2902, 0 otherwise. A blade that cannot be asked returns -1 and does not hold
                // the loop.
                boolean rebootable = true;
                List<BettyDeviceDescriptor> betties = bettyBrowser.getBettiesInChassis(chassisId);
                do {
                    rebootable = true;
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
                        // The pause follows every pass, the last one included, so even when all
                        // blades already match, the final notice appears about 5 s later.
                        Thread.sleep(5000);
                    } catch (InterruptedException ex) {
                        // An interrupt is only logged, and polling continues.
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                    // Loop until all betties are rebootable.
                } while (!rebootable);

                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "All blades have accepted chassis type change!\nReboot chassis "+chassisId+" now!",
                        "Reboot chassis "+chassisId,
                        JOptionPane.INFORMATION_MESSAGE);

            } catch (NullPointerException | NumberFormatException ex) {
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
        // A separate named thread keeps the blocking CoLa polls off the event thread. It inherits
        // its daemon status from the thread that creates it.
        Thread thread = new Thread(new ChassisRebootRunnable(parent, chassisId, isSip2902), "Check Chassis Rebootable");
        thread.start();
    }

    /**
     * Method returns the chassis type info ([?CBR]) of a given Betty (blade).
     * @param betty BettyDeviceDescriptor
     * @return int: the CBR value of the blade, -1 when it cannot be asked
     */
    private int getChassisTypeInfo(BettyDeviceDescriptor betty) {

        // Each call opens, uses and closes its own connection. -1 is returned after an error
        // dialog when connecting or sending fails.
        int result = -1;        
        final String CBR = "[?CBR]";
        
        CoLaConnection cola = new CoLaConnection(betty.getIPString());

        boolean colaConnected = cola.connect();

        if (colaConnected) {
            try {
                cola.sendOrder(CBR);
                CoLaInstruction answer = cola.readAnswer();

                // Integer.decode also reads "0x" as hex and a leading 0 as octal. A null answer or
                // a non-numeric param throws here, on to the caller.
                result = Integer.decode(answer.param);

            } catch (IOException ex) {
                JOptionPane.showMessageDialog(getFrameForDialog(),
                        "Could not set device type! Problem with sending command.\n"+ex.getMessage(),
                        "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                cola.disconnect();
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
        // The settings section read here is written back after the dialog closes.
        String section = "[licenseserver]";
        
        System.err.println(cmd);
        // The value after the first '#' is the ';'-separated IP list. split drops the trailing
        // empty part, so "a;b;" gives two IPs.
        String[] ips = cmd.split("#")[1].split(";");        
        
        String host = (String)GlobalSettings.getValue(section, "licensehost", "localhost");
        int port = (Integer)GlobalSettings.getValue(section, "licenseport", 1111);
        String user = (String)GlobalSettings.getValue(section, "licenseuser", "");
        
        ThomasLicensePanel p = new ThomasLicensePanel(Arrays.asList(ips), host, port);
        p.setUser(user);
        
        // Modal: the code below runs only after the dialog closes, so the host, port and user the
        // user left in the panel are what gets stored. The port is stored as text.
        JDialog f = new JDialog(getFrameForDialog(), "License Hack", true);
        f.setContentPane(p);
        f.setSize(600, 400);
        f.setVisible(true);
        
        GlobalSettings.getSection(section).put("licensehost", p.getLicensehost());
        GlobalSettings.getSection(section).put("licenseport", Integer.toString(p.getLicenseport()));
        GlobalSettings.getSection(section).put("licenseuser", p.getUser());
    }

    /**
     * Method to handle the NetworkSettings dialog.
     *
     * @param cmd Command with NetIP after the first '#'.
     */
    private void handleOpenNetworkSettingsDialog(String cmd) {
        NetworkSettingsDialog diag = new NetworkSettingsDialog(getFrameForDialog(), false);
        diag.setBettyBrowser(bettyBrowser);
        // For a multi-selection, the whole ';'-separated IP list is passed as the selection.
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
            // Two-digit zero-padded keys keep the map's string order equal to the handler's list
            // order for up to 100 entries, so "link09" comes before "link10". A 101st key,
            // "link100", would sort between "link10" and "link11".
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
        // Acts only while a toolbar is shown. Hiding removes the toolbar component, so each newly
        // hovered row builds a new toolbar.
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
        // Only betty descriptors of the four known classes get a toolbar; for other objects
        // nothing changes, though the caller still records the rectangle.
        Component tools = createDeviceToolbar(userObject);

        if (tools != null) {
            jListANDJTreePanel.setGlassPane(glassPane);
            // The glass pane covers the whole root pane, so the toolbar can be placed over any
            // row.
            glassPane.setBounds(jListANDJTreePanel.getBounds());
            glassPane.setVisible(true);
            
            glassPane.add(tools);

            Dimension size = tools.getPreferredSize();
            // The toolbar is placed 8 px right of the cell's left edge and 8 px above its bottom
            // edge. For example, a cell at y 40 that is 30 px high puts the toolbar at y 62,
            // overlapping the lower part of the row.
            tools.setBounds(rect.x + 8, rect.y + rect.height - 8, size.width, size.height);
          

            // The glass pane has a null layout, so revalidating here keeps the bounds set above.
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
        // Daisy devices, reset devices, SIMs and group rows get no toolbar.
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
        // A fixed, non-floating toolbar with rollover buttons and a painted border.
        JToolBar tb = new JToolBar();
        tb.setBorderPainted(true);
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
        // Every button's command is a property name and its value is the SIP's IP, so a click
        // reaches the owner through the fallback branch of PopupMenuActionListener.
        JToolBar toolbar = createGenericToolbar(sip.getDeviceName());

        String propertyValue = sip.getIPString();

        // The terminal buttons are shown but disabled where Windows executables cannot run.
        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();

        String prefix = "Open ";

        // Toolbar Buttons
        toolbar.add(FlexCCUtilities.createButton(
                prefix + "State Monitor",
                "state" /* CMD */,
                propertyValue,
                state_Icon,
                PopupMenuActionListener));

        toolbar.add(FlexCCUtilities.createButton(
                prefix + "Data Log",
                "datalog" /* CMD */,
                propertyValue,
                log_Icon,
                PopupMenuActionListener));

        toolbar.add(FlexCCUtilities.createButton(
                prefix + "Color Control",
                "color" /* CMD */,
                propertyValue,
                color_Icon,
                PopupMenuActionListener));

        toolbar.add(FlexCCUtilities.createButton(
                prefix + "Rig Control",
                "rigcontrol" /* CMD */,
                propertyValue,
                rig_Icon,
                PopupMenuActionListener));

        if (GlobalSettings.isWizardVisible()) {
            toolbar.add(FlexCCUtilities.createButton(
                    prefix + "Calibration Wizard",
                    "calibwiz" /* CMD */,
                    propertyValue,
                    wizIcon,
                    PopupMenuActionListener));
        }

        toolbar.add(FlexCCUtilities.createButton(
                prefix + "Device Configuration",
                "config" /* CMD */,
                propertyValue,
                webconf_Icon,
                PopupMenuActionListener));

         toolbar.add(FlexCCUtilities.createButton(
                prefix + "Threshold Editor",
                "threshold" /* CMD */,
                propertyValue,
                thresh_Icon,
                PopupMenuActionListener));

        toolbar.addSeparator();

        toolbar.add(FlexCCUtilities.createButton(
                prefix + "Web Interface",
                "webif" /* CMD */,
                propertyValue,
                inet_Icon,
                PopupMenuActionListener));
        
        // Command Terminal
        JButton item = FlexCCUtilities.createButton(
                prefix + "Command Terminal",
                "cmdterm" /* CMD */,
                propertyValue.concat(propertyCmdTermSipPort),
                terminal_Icon,
                PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        toolbar.add(item);        

        // Debug Terminal
        item = FlexCCUtilities.createButton(
                prefix + "Debug Terminal",
                "dbgterm" /* CMD */,
                propertyValue.concat(propertyDbgTermSipPort),
                terminal_debug_Icon,
                PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        toolbar.add(item);
        
        return toolbar;
    }


    /**
     * Offers only the web interface and the command terminal, the latter with the SNU terminal
     * port appended to the IP.
     */
    private Component createSNUToolbar(SnuDeviceDescriptor snu) {

        JToolBar toolbar = this.createGenericToolbar(snu.getDeviceName());

        String propertyValue = snu.getIPString();
        JButton item;
        boolean osIsWindows = SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";

        //Add WebInterface
        toolbar.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        //Add Command Terminal
        item = FlexCCUtilities.createButton(prefix + "Command Terminal", "cmdterm", propertyValue.concat(propertyCmdTermSnuPort), terminal_Icon, PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        toolbar.add(item);

        return toolbar;
    }

    /**
     * The 3WM toolbar has a single entry, the web interface on the device IP.
     */
    private Component createTWMToolbar(TwmDeviceDescriptor twm) {
        JToolBar toolbar = this.createGenericToolbar(twm.getDeviceName());

        String propertyValue = twm.getIPString();
        SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";
        //Add WebInterface
        toolbar.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        return toolbar;
    }

    /**
     * The SPG toolbar likewise offers only the web interface.
     */
    private Component createSPGToolbar(SpgDeviceDescriptor spg) {
        JToolBar toolbar = this.createGenericToolbar(spg.getDeviceName());

        String propertyValue = spg.getIPString();
        SystemInfo.canRunWindowsExecutables();
        String prefix = "Open ";
        //Add WebInterface
        toolbar.add(FlexCCUtilities.createButton(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
        return toolbar;
    }

    private void maybeShowToolbar(MouseEvent evt) {
        try {
            // Holds modelLock for the whole hit test, so the models cannot change between finding
            // the row and reading its object. Only the component of the active view reacts.
            modelLock.lock();
            if (evt.getSource().equals(DeviceTree) && showAsTreeBtn.isSelected()) {
                TreePath eventPath = DeviceTree.getPathForLocation(evt.getPoint().x, evt.getPoint().y);
                if (eventPath != null) {
                    Rectangle rect = DeviceTree.getPathBounds(eventPath);
                    // A new toolbar is built only when the pointer enters a different row; moving
                    // within the same row keeps the existing one.
                    if (!rect.equals(toolbarRect)) {
                        hideToolbar();
                        DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getLastPathComponent();
                        showToolbar(eventNode.getUserObject(), rect);
                        toolbarRect = rect;
                    }
                } else {
                    // Outside any row, the toolbar is removed.
                    if (toolbarRect != null) {
                        hideToolbar();
                        toolbarRect = null;
                    }
                }
            } else if (evt.getSource().equals(DeviceList) && showAsListBtn.isSelected()) {
                // locationToIndex returns the nearest row even below the last one, so the cell
                // bounds are checked before the row counts as hovered.
                int index = DeviceList.locationToIndex(evt.getPoint());

                Rectangle rect = null;
                Object userObj = null;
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
        // Only popup-trigger events are handled, and only from the component of the active view.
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
        // getClosestPathForLocation returns the nearest row even for a click below the last one.
        // It is null only for an empty tree, in which case the selection is cleared.
        TreePath eventPath = DeviceTree.getClosestPathForLocation(evt.getPoint().x, evt.getPoint().y);
        if (eventPath != null) {
            int nodeType=NODE_TYPE_UNKNOWN;
            DefaultMutableTreeNode eventNode = (DefaultMutableTreeNode) eventPath.getLastPathComponent();
            nodeType = getEntryType(eventNode.getUserObject());
            // Right-clicking an unselected row replaces the selection, or adds to it when ctrl is
            // held. Right-clicking a selected row keeps the whole selection, so the menu acts on
            // all of it.
            if (!DeviceTree.getSelectionModel().isPathSelected(eventPath)) {
                if (!evt.isControlDown()) {
                    DeviceTree.setSelectionPath(eventPath);
                } else {
                    DeviceTree.addSelectionPath(eventPath);
                }
                DeviceTree.repaint();
            }

            // The node type comes from the clicked row, while the selection is expanded to devices
            // (false). Right-clicking a SIP group therefore opens the SIP menu for its members,
            // which is the single-device menu when the group holds one SIP.
            collectPopupInfo(DeviceTree, nodeType, getTreeSelection(false), evt.getPoint());
        } else {
            DeviceTree.getSelectionModel().clearSelection();
        }
    }

    private int getEntryType(Object userObj) {
        // Betty subclasses are identified by class, and plain bettys get NODE_TYPE_BETTY. Groups
        // are classified by their text, and the reset text is tested before "SIP" because it
        // contains it; chain groups match none of the tests and stay unknown.
        if (userObj instanceof BettyDeviceDescriptor) {
            if(userObj instanceof SnuDeviceDescriptor){
                return NODE_TYPE_SNU;
            }else if(userObj instanceof TeeBeeTwoDeviceDescriptor){
                return NODE_TYPE_SIP;
            }
            else if(userObj instanceof TwmDeviceDescriptor){
                return NODE_TYPE_3WM;
            }
            else if(userObj instanceof SpgDeviceDescriptor){
                return NODE_TYPE_SPG;
            }
            return NODE_TYPE_BETTY;

        } else {
            if (userObj instanceof ComparableDaisyDeviceDescriptor) {
                return NODE_TYPE_DAISY_DEVICE;
            } else if (userObj instanceof XPortComponent) {
                return NODE_TYPE_XPORT;
            } else if (userObj instanceof SIMComponent) {
                return NODE_TYPE_SIM;
            } else if (userObj instanceof DeviceType) {
                DeviceType type =(DeviceType)userObj;
                if(type.info.contains("SIP2900 Reset")) return NODE_TYPE_UNKNOWN;
                else if (type.info.contains("SIM"))return NODE_TYPE_SIM;
                else if (type.info.contains("SIP"))return NODE_TYPE_SIP;
                else if (type.info.contains("SNU"))return NODE_TYPE_SNU;
                else if (type.info.contains("3WM"))return NODE_TYPE_3WM;
                else if (type.info.contains("SPG"))return NODE_TYPE_SPG;
            }
        }
        return NODE_TYPE_UNKNOWN;
    }

    private void selectListPopupEntry(MouseEvent evt) {
        int index = DeviceList.locationToIndex(evt.getPoint());
        // As in maybeShowToolbar, the nearest index counts only when the click lies inside that
        // cell. An unselected row replaces the selection; unlike the tree, the list has no ctrl
        // variant here.
        if (index >= 0 && DeviceList.getCellBounds(index, index).contains(evt.getPoint())) {
            int entryType = getEntryType(listModel.get(index));
            if (!DeviceList.isSelectedIndex(index)) {
                DeviceList.setSelectedIndex(index);
                DeviceList.repaint();
            }

            collectPopupInfo(DeviceList, entryType, getListSelection(), evt.getPoint());
        } else {
            DeviceList.clearSelection();
        }
    }

    private void collectPopupInfo(Component invoker, int entryType, List<Object> selection, Point point) {

        // Builds the menu title and the value the menu items carry. One device gives its name and
        // IP, or its MAC for a reset device, or its ID for a SIM. Several give "N Devices" and a
        // ';'-joined list of distinct IPs or of SIM IDs, for example "<ip1>;<ip2>;" for two SIPs.
        String propertyValue = "";
        String popupTitle = "";

        if (selection != null && !selection.isEmpty()) {
            Object singleSelectedObj = null;
            if(selection.size()==1){
                Object s = selection.get(0);
                if(s instanceof BettyDeviceDescriptor){
                    BettyDeviceDescriptor bc = (BettyDeviceDescriptor) s;
                    String name = bc.getBettyExtra("devicename");
                    // The "devicename" extra becomes the title when present; otherwise the IP
                    // doubles as the title.
                    propertyValue = bc.getIPString();
                    if (name != null) {
                        popupTitle = name;
                    } else {
                        popupTitle = propertyValue;
                    }
                }else if(s instanceof ComparableDaisyDeviceDescriptor){
                    ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) s;
                    String name = daisy.parentSipName;
                    // Daisy devices act through their parent SIP, so the parent's IP becomes the
                    // value.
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
                    if (obj instanceof BettyDeviceDescriptor && (entryType == NODE_TYPE_SIP || entryType == NODE_TYPE_SNU || entryType == NODE_TYPE_3WM || entryType == NODE_TYPE_SPG || entryType == NODE_TYPE_BETTY)) {
                        BettyDeviceDescriptor bc = (BettyDeviceDescriptor) obj;
                        if (singleSelectedObj == null) {
                            // For several bettys, the group object of the first one is kept,
                            // looked up under that device's network row, so the chassis items can
                            // read the chassis ID from its text.
                            singleSelectedObj = this.getTypeNode(this.getNetNode(bc.getInterfaceAdr()), bc).getUserObject();
                        }
                        String ip = bc.getIPString();

                        if (!allIps.contains(ip)) {
                            allIps.add(ip);
                            propertyValue = propertyValue.concat(ip + ";");
                        }
                    } else if(obj instanceof ComparableDaisyDeviceDescriptor && entryType == NODE_TYPE_DAISY_DEVICE){
                        ComparableDaisyDeviceDescriptor d = (ComparableDaisyDeviceDescriptor) obj;
                        String ip = d.parentSipIP;

                        if (!allIps.contains(ip)) {
                            allIps.add(ip);
                            propertyValue = propertyValue.concat(ip + ";");
                        }
                    }else if(obj instanceof XPortComponent && entryType == NODE_TYPE_XPORT){
                        // Several reset devices selected together get no menu.
                        return;
                    }
                    else if(obj instanceof SIMComponent && entryType == NODE_TYPE_SIM){
                            // SIM IDs are appended without removing duplicates, unlike the IP
                            // lists.
                            SIMComponent s = (SIMComponent) obj;
                            propertyValue = propertyValue.concat(String.valueOf(s.getDeviceID())+";");
                    }
                }
                popupTitle = selection.size() + " Devices";
            }

            // Plain bettys and unknown types have no case here, so they get no menu.
            switch (entryType) {
                case NODE_TYPE_XPORT:
                   this.createXportPopup(invoker, point, (XPortComponent)singleSelectedObj);
                    break;
                case NODE_TYPE_DAISY_DEVICE:
                    this.createDaisyPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case NODE_TYPE_SIP:
                    this.createSIPPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj, selection);
                    break;
                case NODE_TYPE_3WM:
                    this.create3WMPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case NODE_TYPE_SNU:
                    this.createSNUPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case NODE_TYPE_SPG:
                    this.createSPGPopup(invoker, popupTitle, propertyValue, point, singleSelectedObj);
                    break;
                case NODE_TYPE_SIM:
                    this.createSIMPopup(invoker, popupTitle, propertyValue, point);
                    break;
            }
        }
    }

    /**
     * Builds a menu only for the device kind listed in the switch, where it offers Rig Control for
     * the parent SIP. With several daisy devices selected, type is null, so no menu appears.
     */
    private void createDaisyPopup(Component invoker, String popupTitle, String propertyValue, Point point, Object type) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem title = new JMenuItem(popupTitle);
        title.setEnabled(false);
        popup.add(title);
        popup.addSeparator();
        String prefix = "Open ";
        boolean showPopup = false;
        // With several daisy devices selected, no single object is set, so this check ends the
        // method.
        if (!(type instanceof ComparableDaisyDeviceDescriptor)) {
            System.err.println("createDaisyPopup: incompatible object");
            return;
        }


        ComparableDaisyDeviceDescriptor daisy = (ComparableDaisyDeviceDescriptor) type;

        switch (daisy.device.getBettyDevice().getDeviceKind()) {
            case 4:
                popup.add(FlexCCUtilities.createMenu(prefix + "Rig Control", "rigcontrol", propertyValue, rig_Icon, PopupMenuActionListener));
                showPopup = true;
                break;

        }
        if (showPopup) {
            // Shown 32 px above the click point, like every popup in this panel.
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


        // Manufacturing mode adds the device type submenu and the license entry at the top of the
        // menu.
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
        // The IntelleCal entry needs exactly one selected device, and it needs the dialog frame to
        // be a TB2_Browser, as the cast requires.
        if(GlobalSettings.isIntelleCalVisible() && selection.size() == 1) {
            if(!separatoradded) {
                popup.addSeparator();
                separatoradded = true;
            }
            popup.add(IntelleCalMenuHandler.instance().getIntelleCalPcMenu((TB2_Browser)this.getFrameForDialog(),(BettyDeviceDescriptor)selection.get(0)));
        }


        // With one SIP selected, the geo correction menu is added, and it holds the lookup table
        // viewer only when that SIP is a corrector. With several SIPs, the viewer appears on its
        // own if any of them is a corrector.
        if (GlobalSettings.isShowDynamicLut()) {
            JMenuItem dlut = FlexCCUtilities.createMenu(prefix + "Dynamic Lut Viewer", "openDynLut", propertyValue, Bicon.Window_DynamicLut.getIcon(), PopupMenuActionListener);

            if(selection.size() == 1) {
                if(selection.get(0) instanceof TeeBeeTwoDeviceDescriptor) {
                    TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor)selection.get(0);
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
        item = FlexCCUtilities.createMenu(prefix + "Command Terminal", "cmdterm", propertyValue.concat(propertyCmdTermSipPort), terminal_Icon, PopupMenuActionListener);
        item.setEnabled(osIsWindows);
        popup.add(item);
        //Add Debug Terminal
        item = FlexCCUtilities.createMenu(prefix + "Debug Terminal", "dbgterm", propertyValue.concat(propertyDbgTermSipPort), terminal_debug_Icon, PopupMenuActionListener);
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
        item.setEnabled(osIsWindows);
        popup.add(item);

        // The chassis items appear when every selected SIP belongs to a chassis; otherwise the
        // network settings entry is offered instead.
        boolean onlyChassisSelected = checkOnlyChassisSelected(propertyValue);

        //Add chassi info
        if (type != null && onlyChassisSelected) {
            createChassisInfoItem(popup, type);
        } else {//or network settings menu if not on chassis-Level
            popup.add(FlexCCUtilities.createMenu(prefix + "Network Settings", "networksettings", propertyValue, sip2x00NetSetIcon, PopupMenuActionListener));
        }


        //Add firmware upload
        popup.add(FlexCCUtilities.createMenu(prefix + "Firmware Upload", "firmwareupload", propertyValue, firmwareUpload_Icon, PopupMenuActionListener));

        // The assign-to and reset menus need the chassis ID, which createSIPAssignToMenu reads
        // from the descriptor or from the group text.
        if (type != null && onlyChassisSelected) {
            createSIPAssignToMenu(popup, type);
        }

        // The status dump item takes the bettys selected when the menu is built.
        if(GlobalSettings.isDeveloperMode() || GlobalSettings.isSysDumpEnabled()){
            popup.add(createStatusDumpItem(selection));
        }

        popup.show(invoker, point.x, point.y - 32);
    }

	/**
	 * SNU menu: the web interface, plus the command terminal with the SNU port, which is enabled
	 * only where Windows executables can run.
	 */
	private void createSNUPopup(Component invoker, String popupTitle,
								String propertyValue, Point point, Object type) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		boolean osIsWindows = SystemInfo.canRunWindowsExecutables();

		popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
		JMenuItem item = FlexCCUtilities.createMenu(prefix + "Command Terminal", "cmdterm", propertyValue.concat(propertyCmdTermSnuPort), terminal_Icon, PopupMenuActionListener);
		item.setEnabled(osIsWindows);
		popup.add(item);


		popup.show(invoker, point.x, point.y - 32);
	}

	/**
	 * The 3WM menu holds only the web interface entry under its title.
	 */
	private void create3WMPopup(Component invoker, String popupTitle,
								String propertyValue, Point point, Object type) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		SystemInfo.canRunWindowsExecutables();

		popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));

		popup.show(invoker, point.x, point.y - 32);
	}

	/**
	 * The SPG menu, like the 3WM one, holds only the web interface entry.
	 */
	private void createSPGPopup(Component invoker, String popupTitle,
						String propertyValue, Point point, Object type) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		SystemInfo.canRunWindowsExecutables();

		popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));

		popup.show(invoker, point.x, point.y - 32);
	}

	/**
	 * Returns false as soon as an IP in the ';'-separated value belongs to a SIP without a chassis
	 * ID. IPs not found among the SIPs count as chassis members. For example, "a;b;" where b is
	 * outside any chassis gives false.
	 */
	private boolean checkOnlyChassisSelected(String propertyValue) {
		List <BettyDeviceDescriptor> sips = bettyBrowser.getAddressList(new int[]{7});

		for (String s : propertyValue.split(";")) {
			for (BettyDeviceDescriptor bc : sips) {
				if (s.equalsIgnoreCase(bc.getIPString()) && bc.getChassisID() == null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Takes the chassis ID from the descriptor, or from a group's text after its first '#', so "…
	 * Chassis #12" gives "12". Other objects add nothing.
	 */
	private void createChassisInfoItem(JPopupMenu popup, Object type) {
		String chassisID = null;

		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) {
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		} else if (type instanceof DeviceType && ((DeviceType)type).info.startsWith("3FLEX SIP290")) {
			chassisID = ((DeviceType)type).info.split("#")[1];
		} else {
			return;
		}
		popup.add(FlexCCUtilities.createMenu("Open Chassis Settings", "chassissettings", chassisID,
				sip2900ChassSetIcon, PopupMenuActionListener));
	}

	/**
	 * A device row offers "Reset This Device". A group row is marked NODE_TYPE_DEVICETYPE, so its
	 * reset menu leaves that entry out.
	 */
	private void createSIPAssignToMenu(JPopupMenu popup, Object type) {
		String chassisID = null;
		int nodeType = NODE_TYPE_SIP;

		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) {
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		} else if (type instanceof DeviceType && ((DeviceType)type).info.startsWith("3FLEX SIP290")) {
			chassisID = ((DeviceType)type).info.split("#")[1];
			nodeType = NODE_TYPE_DEVICETYPE;
		} else {
			return;
		}
		popup.addSeparator();
		createResetMenus(popup, nodeType, chassisID, null, type);
		popup.addSeparator();

		JMenu assignTo = new JMenu("Assign to");
		assignTo.setIcon(sip2900ResetSmall);

		// Null when the chassis is unassigned; the title then reads "Unassigned" and has no icon.
		String assignedXPort = xpHandler.getXPortForChassisID(chassisID);

		ImageIcon tmp = null;
		String titleString;

		if (assignedXPort != null) {
			if (xpHandler.isXPortActive(assignedXPort)) {
				tmp = connIconSmall;
			} else {
				tmp = disconnIconSmall;
			}
			titleString = "Assigned to: " + assignedXPort;
		} else {
			titleString = "Unassigned";
		}

		// The disabled icon is set too, because a disabled item would otherwise draw a greyed
		// copy.
		JMenuItem title = new JMenuItem(titleString, tmp);
		title.setDisabledIcon(tmp);
		title.setEnabled(false);
		assignTo.add(title);

		assignTo.addSeparator();

		LinkedList<String> xports = xpHandler.getAvailableXPorts();

		if (!xports.isEmpty()) {
			ButtonGroup bg = new ButtonGroup();
			JCheckBoxMenuItem jbm;
			for (String xpMac : xports) {
				// Every other reset device carries an assign command with "<mac>#<chassis>". The
				// one already assigned is built without that command and starts selected.
				if (!xpMac.equalsIgnoreCase(assignedXPort)) {
					jbm = FlexCCUtilities.createCheckBoxMenu(xpMac,
						"assignTo",
						xpMac + "#" + chassisID,
						xPortIconSmall,
						PopupMenuActionListener);
				} else {
					jbm = FlexCCUtilities.createCheckBoxMenu(xpMac,
						"",
						chassisID,
						xPortIconSmall,
						PopupMenuActionListener);
					jbm.setSelected(true);
				}
				bg.add(jbm);
				assignTo.add(jbm);
			}
			assignTo.addSeparator();
		}

		// "removeChassis" with the chassis ID ends in the chassis branch of removeAssignment.
		assignTo.add(FlexCCUtilities.createMenu("None",
					"removeChassis",
					String.valueOf(chassisID),
					null,
					PopupMenuActionListener));

		popup.add(assignTo);
	}

	/**
	 * Handles SIP devices, chassis groups and reset devices only. The assignment is resolved from
	 * whichever side is given. Without an assignment, disabled placeholders are shown; with one,
	 * the items are enabled only while the reset device is active.
	 */
	private void createResetMenus(JPopupMenu popup, int compType, String chassisID,
								  String xportMac, Object type) {
		if (compType != NODE_TYPE_SIP && compType != NODE_TYPE_DEVICETYPE && compType != NODE_TYPE_XPORT) {
			return;
		}

		boolean isAssigned = false;

		if (chassisID != null && xpHandler.isChassisAssigned(chassisID)) {
			isAssigned = true;
			xportMac = xpHandler.getXPortForChassisID(chassisID);
		} else if (xportMac != null && xpHandler.isXPortAssigned(xportMac)) {
			isAssigned = true;
			chassisID = xpHandler.getChassisIDForXPort(xportMac);

		}

		String resetTxt = "Reset";
		String resetMeTxt = resetTxt + " This Device";
		String resetAllTxt = resetTxt + " All Devices";
		String openResetCtrlTxt = "Open Reset Control";

		if (!isAssigned) {
			if (compType == NODE_TYPE_SIP) {
				JMenuItem resetMe = new JMenuItem(resetMeTxt, resetOne_Icon);
				resetMe.setEnabled(false);
				popup.add(resetMe);
			}

			JMenuItem resetAll = new JMenuItem(resetAllTxt, resetAll_Icon);
			resetAll.setEnabled(false);
			JMenuItem reset = new JMenuItem(resetTxt, resetMenu_Icon);
			reset.setEnabled(false);
			JMenuItem openResetCtrl = new JMenuItem(openResetCtrlTxt, resetControl_Icon);
			openResetCtrl.setEnabled(false);

			popup.add(resetAll);
			popup.add(reset);
			popup.add(openResetCtrl);
		} else {

			// Slots with a blade present get the connected icon and, when known, the SIP's name;
			// the others keep "Device N" with the disconnected icon. For example, blades 1 and 3
			// mark only those two of the eight entries.
			LinkedList<Integer> blades = xpHandler.getAvailableBladesForChassis(chassisID);

			boolean xPortConnected = xpHandler.isXPortActive(xportMac);

			if (compType == NODE_TYPE_SIP) {
				// compType SIP is passed only when type is a betty descriptor (see
				// createSIPAssignToMenu), so the cast that reads the device number holds.
				JMenuItem resetMe = FlexCCUtilities.createMenu(resetMeTxt,
						"resetsingle",
						xpHandler.getXPortForChassisID(chassisID) + "#" + String.valueOf(((BettyDeviceDescriptor)type).getDeviceNumber()),
						resetOne_Icon,
						PopupMenuActionListener);
				resetMe.setEnabled(xPortConnected);
				popup.add(resetMe);
			}

			JMenuItem resetAll = FlexCCUtilities.createMenu(resetAllTxt,
						"resetall",
						xportMac + "#" + String.valueOf(chassisID),
						resetAll_Icon,
						PopupMenuActionListener);
			resetAll.setEnabled(xPortConnected);
			popup.add(resetAll);

			JMenu reset = new JMenu(resetTxt);
			reset.setIcon(resetMenu_Icon);
			// Always eight slot entries, numbered 1 to 8, each sending "resetsingle" with
			// "<mac>#<slot>".
			for (int devID = 1; devID <= 8; devID++) {
				String bladeTxt = "Device " + String.valueOf(devID);
				ImageIcon tmp = null;
				if (!blades.contains(devID)) {
					tmp = disconnIconSmall;
				} else {
					String bladeName = xpHandler.getKnownSIPName(chassisID, devID);
					if (bladeName != null) {
						bladeTxt = bladeName;
					}
					tmp = connIconSmall;
				}

				JMenuItem bladeMen = FlexCCUtilities.createMenu(bladeTxt, "resetsingle",
						xportMac + "#" + String.valueOf(devID), tmp, PopupMenuActionListener);
				reset.add(bladeMen);
			}

			reset.setEnabled(xPortConnected);
			popup.add(reset);

			popup.add(FlexCCUtilities.createMenu(openResetCtrlTxt,
					"openResetCtrl", xportMac + "#" + chassisID, resetControl_Icon, PopupMenuActionListener));
		}
	}

	/**
	 * The title shows the assigned chassis. Below it come the reset menus, an assign submenu
	 * listing the available chassis with the current one checked, a "None" entry, a device reset,
	 * a network settings entry and a command terminal on the device IP.
	 */
	private void createXportPopup(Component invoker, Point p, XPortComponent xport) {
		JPopupMenu popup = new JPopupMenu();

		String macAddr = xport.getMACString();

		String assignedChassis = xpHandler.getChassisIDForXPort(macAddr);
		String assignedTo;

		if (assignedChassis != null) {
			assignedTo = "Assigned to: Chassis #" + assignedChassis;
		} else {
			assignedTo = "Unassigned";
		}

		JMenuItem title = new JMenuItem(assignedTo);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		createResetMenus(popup, NODE_TYPE_XPORT, null, macAddr, xport);

		LinkedList<String> chassisList = xpHandler.getAvailableChassisForXPort();

		JMenu assignTo = new JMenu("Assign to");
		assignTo.setIcon(sip2900ResetSmall);

		JMenuItem tterm = FlexCCUtilities.createMenu("Open Command Terminal", "cmdterm", xport.getIPString(), terminal_Icon, PopupMenuActionListener);

		if (!chassisList.isEmpty()) {
			ButtonGroup bg = new ButtonGroup();
			JCheckBoxMenuItem jbm;

			for (String chassis : chassisList) {
				if (chassis != null) {
					String menName = "Chassis #" + chassis;
					jbm = FlexCCUtilities.createCheckBoxMenu(menName,
							"assignTo",
							xport.getMACString() + "#" + chassis,
							sip2900small,
							PopupMenuActionListener);

					// Only the currently assigned chassis starts checked, and the ButtonGroup
					// keeps at most one checked.
					jbm.setSelected(chassis.equalsIgnoreCase(assignedChassis));

					bg.add(jbm);
					assignTo.add(jbm);
				}
			}

			assignTo.addSeparator();
		}

		// "removeSIP2900 Reset" routes to the reset device branch of removeAssignment, with the
		// MAC as argument.
		assignTo.add(FlexCCUtilities.createMenu("None", "removeSIP2900 Reset",
					xport.getMACString(), null, PopupMenuActionListener));

		popup.add(assignTo);
		popup.addSeparator();
		// "resetxport" with the MAC ends in the "xport" branch of handleReset.
		popup.add(FlexCCUtilities.createMenu("Reset This Device", "resetxport", xport.getMACString(),
				resetOne_Icon,
				PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu("Open Reset Network Settings", "openXportNetworkSettings",
				macAddr, xportNetSetIcon, PopupMenuActionListener));
		popup.add(tterm);

		popup.show(invoker, p.x, p.y-32);
	}

	/**
	 * The value is the SIM ID, or a ';'-separated list when several SIMs are selected.
	 */
	private void createSIMPopup(Component invoker, String popupTitle, String propertyValue, Point p) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		popup.add(FlexCCUtilities.createMenu(prefix + "SIM Control", "simcontrol", propertyValue, sim_Icon, PopupMenuActionListener));
		popup.addSeparator();
		popup.add(FlexCCUtilities.createMenu(prefix + "SIM Firmware Upload", "simfirmwareupload", propertyValue, firmwareUpload_Icon, PopupMenuActionListener));

		popup.show(invoker, p.x, p.y-32);
	}

	/**
	 * Offers device type choices by model number. Models 7 and 10 get the 2000 and 2100 entries,
	 * and model 7 then falls into case 4 and also gets 2150. Model 4 gets 2000 and 2150, 20 gets
	 * 2101, and 5 gets 2300. Chassis models get the chassis type menu on the master plus a
	 * disabled entry; others get 2100 and 2150. Each value is "<ip>#<model>#<slot>#<new type>".
	 */
	private void createDeviceTypePopup(JPopupMenu popup, Object type) {
		if (type instanceof TeeBeeTwoDeviceDescriptor) {
			TeeBeeTwoDeviceDescriptor sipType = (TeeBeeTwoDeviceDescriptor)type;
			int deviceModel = sipType.getDeviceModel();
			boolean isMaster = sipType.getDeviceNumber() == 1;
			String chassisId = sipType.getChassisID();
			String propertyId, propertyId1;
			JMenu deviceType = new JMenu("Set Device Type");

			deviceType.setIcon(state_Icon);
			JMenuItem notAvailable = new JMenuItem(" - not available - ");
			notAvailable.setEnabled(false);

			switch (deviceModel) {
				case 7:
				case 10:
				/* print menu entries for options 2000 & 2100 */
					propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
											Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(131072));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2000", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(135168));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2100", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					if (10 == deviceModel) // model 7 falls through and also gets the 2150 entry
						break;
				case 4:
					// Guards the 2000 entry, so model 7, arriving by fall-through, does not get it
					// a second time.
					if (4 == deviceModel) {
						propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
											Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(131072));
						deviceType.add(FlexCCUtilities.createMenu("SIP 2000", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					}

					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(136448));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2150", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					break;
				case 20:
					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(135424));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2101", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					break;
				case 5:
					propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										 Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(143360));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2300", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					break;
				case 50:
				case 51:
				case 60:
				case 61:
				case 62:
				case 63:
					/* chassis models: the master offers a chassis type change, the device type cannot be set */
					if (isMaster)
						popup.add(createChassisTypePopup(type, chassisId));
					deviceType.add(notAvailable);
					break;
				default:
				/* in the default case, offer SIP 2100 and SIP 2150 */
					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(135168));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2100", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(136448));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2150", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					break;
			} // end of switch (devModel)
			popup.add(deviceType);
		} else if (type instanceof DeviceType){
			// A selected group row (several SIPs) offers only the chassis type submenu, without a
			// chassis ID.
			popup.add(createChassisTypePopup(type, null));
		}
	} // end of createDeviceTypePopup

	/**
	 * 
	 * Generate a popupmenu for the given device type and, optionally, chassis ID
	 * (optionally = can be null!)
	 * 
	 * @param type a device' type
	 * @param chassisId a chassis' ID or null if the the given type is no chassis
	 * @return a (sub-)menu with the different chassis type choices printed
	 * 
	 **/
	private JMenu createChassisTypePopup(Object type, String chassisId) {
		// Takes the group text or the descriptor's model string and keeps the part before the
		// first '_'. Its second word is swapped between "SIP2900" and "SIP2902", ignoring case.
		// Any other word gives a disabled entry, and a name with fewer than two words also shows
		// an error dialog.
		JMenu chassisType = new JMenu("Set Chassis Type");
		chassisType.setIcon(state_Icon);
		JMenuItem notAvailable = new JMenuItem(" - not available - ");
		notAvailable.setEnabled(false);

		String[] chassis;
		String devName;

		if (type instanceof DeviceType) {
			DeviceType devType = (DeviceType)type;
			devName = devType.info;
		} else if (type instanceof TeeBeeTwoDeviceDescriptor) {
			TeeBeeTwoDeviceDescriptor devType = (TeeBeeTwoDeviceDescriptor)type;
			devName = devType.getDeviceModelString();
		} else {
			chassisType.add(notAvailable);
			return chassisType;
		}

		chassis = devName.split("_");

		if (chassis == null) {
			chassisType.add(notAvailable);
			return chassisType;
		} else {
			final int CONST_IDX_CHASSIS_NAME = 0, CONST_IDX_CHASSIS_TYPE = 1;
			String[] words = chassis[CONST_IDX_CHASSIS_NAME].split(" ");

			if (null != words && words.length >= 2) {
				String newChassisType = "";

				if (words[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2900".replace(" ", ""))) {
					newChassisType = "SIP 2902";
				} else if (words[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2902".replace(" ", ""))) {
					newChassisType = "SIP 2900";
				}

				if (newChassisType.isEmpty()) {
					chassisType.add(notAvailable);
				} else {
					// The action value is the chassis name with the new type in place of the current
					// one, with "#chassisId" appended when an ID is given, for example "3FLEX SIP2902#12".
					StringBuilder typeInfo = new StringBuilder(chassis[CONST_IDX_CHASSIS_NAME].replace(words[CONST_IDX_CHASSIS_TYPE], newChassisType.replace(" ", "")));
					if (chassisId != null) {
						typeInfo.append("#");
						typeInfo.append(chassisId);
					}
					chassisType.add(FlexCCUtilities.createMenu(newChassisType,
								"chassistypesettings",
								typeInfo.toString(),
								state_Icon,
								PopupMenuActionListener));
				}
			} else {
				JOptionPane.showMessageDialog(getFrameForDialog(), "Could not read chassis type info!",
											  "Chassis type read error", JOptionPane.ERROR_MESSAGE);
				chassisType.add(notAvailable);
			}
		}
		return chassisType;
	}
    
     private ActionListener PopupMenuActionListener = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
      
            // Dispatches on the command prefix, so "remove…", "reset…" and "assignTo" cover all
            // their variants. Anything unmatched is split at its first '#' and fired as a property
            // change named by the first part, with the rest as the value. An empty value equals
            // the old "" and fires nothing.
            if(e.getActionCommand().startsWith("assignTo"))
            {
               
                assignChassisToXPort(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("remove"))
            {
                removeAssignment(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("reset"))
            {
                handleReset(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("openXportNetworkSettings"))
            {
                handleXPortNetworkSettings(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("openResetCtrl"))
            {
                handleOpenResetCtrl(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("networksettings"))
            {
                handleOpenNetworkSettingsDialog(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("licensehack"))
            {
                handleOpenLicenseHack(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("devicetypesettings"))
            {
                handleSetDeviceType(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("chassistypesettings"))
            {
                handleChassisType(e.getActionCommand());
            }
            else if(e.getActionCommand().startsWith("chassissettings"))
            {
                handleOpenChassisSettingsDialog(e.getActionCommand());
            }
            
            else
            {
                String[] action = e.getActionCommand().split("#",2);
                firePropertyChange(action[0], "", action[1]);
            }
        }
    };
    
     /**
     * Fires a property change named after the given type, carrying the IPs of
     * the selected TeeBeeTwo devices, each followed by ';'.
     * 
     * @param type the name of the property change to fire
     */
    private synchronized void openWindows(String type)
    {
        // Only SIP descriptors contribute, each IP followed by ';'; two SIPs and a SNU give
        // "<ip1>;<ip2>;". With no SIP the value is "", which equals the old value, so no event
        // fires.
        List<Object> devices = getShowAsTree()? getTreeSelection(false) : getListSelection();
        String s = "";
        for(Object dev : devices)
        {
            if(dev instanceof TeeBeeTwoDeviceDescriptor)
            {
                TeeBeeTwoDeviceDescriptor bc = (TeeBeeTwoDeviceDescriptor)dev;
                s = s + bc.getIPString() + ";";
            }
        }
        firePropertyChange(type, "", s);
    }

    
    /**
     * ignores the filters
     */
    private int countDevicesForType(DefaultMutableTreeNode typeNode)
    {
        // Counts direct children only, so daisy devices under a SIP are not added.
        return typeNode.getChildCount();
    }

    private static String generateSIMTooltip(SIMComponent sim)
    {
        // One table row per state. The state's text is looked up in the tooltip map at the same
        // position, so the tooltip list must hold at least as many maps as the SIM reports states.
        String tooltip = "<html> <TABLE>";
        LinkedList<HashMap<String, String>> tooltips = SIMBrowserLEDs.getTooltip();
        LinkedList<String> states = sim.getStates();
        for(int i = 0; i < states.size();i++)
        {
            HashMap<String, String> tips = tooltips.get(i);
            tooltip += "<TR>" + tips.get(states.get(i)) + "</TR>";
        }
        tooltip += "</TABLE></html>";
        return tooltip;
    }

    public void quit()
    {
        // Stops only the handler; the update timer keeps running.
        if(xpHandler != null) xpHandler.quit();
    }

    private void applyFilters(List<BettyDeviceDescriptor> bettyList, List<SIMComponent> simList, List<XPortComponent> xportList)
    {
        // Bettys are removed in place by model string, while the SIM and reset device lists are
        // cleared whole when their category key is excluded.
        if(bettyList != null) deviceFilter.applyTo(bettyList);
        if(simList != null && !deviceFilter.isShown("SIM")) simList.clear();
        if(xportList != null && !deviceFilter.isShown("XPORT")) xportList.clear();
    }

    private void showFilterDialog()
    {
        // An empty window, placed right of and below the filter button, serves as the dialog
        // owner. JOptionPane positions the modal dialog relative to it, and the window is disposed
        // afterwards.
        BrowserFilterPanel filterPanel = new BrowserFilterPanel();
        filterPanel.setExcludeList(deviceFilter);
        Window w = new Window((Frame)null);
        Point p = filterButton.getLocationOnScreen();
        w.setLocation(p.x + filterButton.getWidth() + 135, p.y + 150);
        w.setVisible(true);
        // On OK the filter is replaced completely and stored; cancel or close
        // leaves it unchanged.
        if(JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(w, filterPanel, "Device Filters", JOptionPane.OK_CANCEL_OPTION))
        {
            deviceFilter.clear();
            deviceFilter.addAll(filterPanel.getExcludeList());
            deviceFilter.store();
        }
        w.dispose();
    }

    private JMenuItem createStatusDumpItem(List<Object> selection)
    {
        // The bettys are captured when the menu is built, not when the item is chosen.
        final List<BettyDeviceDescriptor> bettyList = new LinkedList<BettyDeviceDescriptor>();
        for(Object o : selection)
        {
            if(o instanceof BettyDeviceDescriptor)
            {
                bettyList.add((BettyDeviceDescriptor)o);
            }
        }
        JMenuItem statusdump = new JMenuItem("Create Status Dump");
        statusdump.setIcon(Bicon.SysDump.getIcon());
        statusdump.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser chooser = new TFCCFileChooser("sysdump");
                // The filter accepts every file, while directory-only mode limits the choice to
                // folders.
                chooser.setFileFilter(new FileFilter()
                {
                    @Override
                    public boolean accept(File f)
                    {
                        return true;
                    }

                    @Override
                    public String getDescription()
                    {
                        return "Directories";
                    }
                });
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setDialogTitle("Select Directory");
                chooser.setApproveButtonText("Select");
                if(chooser.showOpenDialog(BrowserPanel.this.getFrameForDialog()) == JFileChooser.APPROVE_OPTION)
                {
                    SystemDump sd = new SystemDump(bettyList, bettyBrowser, chooser.getSelectedFile());
                    sd.addLogger(new StdOutLogger());
                    SystemDumpProgressPanel pp = new SystemDumpProgressPanel();
                    pp.setSystemDump(sd);
                    // Non-modal, so the dump runs and reports progress while the rest of the
                    // program stays usable.
                    JDialog progressDialog = new JDialog(getFrameForDialog());
                    progressDialog.setModal(false);
                    progressDialog.setLayout(new BorderLayout());
                    progressDialog.add(pp, BorderLayout.CENTER);
                    progressDialog.setSize(900, 600);
                    progressDialog.setTitle("System Status Dump");
                    progressDialog.setIconImage(Bicon.SysDump.getIcon().getImage());
                    progressDialog.setVisible(true);
                    sd.setFrameForDialog(BrowserPanel.this.getFrameForDialog());
                    try
                    {
                        sd.start();
                    }
                    catch(IllegalArgumentException ex)
                    {
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch(SystemDumpException ex)
                    {
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    catch(IOException ex)
                    {
                        Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        return statusdump;
    }
    
    /**
     * Index 0 is used for unselected cells and index 1 for selected ones; see setBackground.
     */
    private static final Color[] COLOR_WARNING               = new Color[] {new Color(255, 255, 219),new Color(255, 255, 183)};  // light-yellow / dark yellow

    private static final Color[] COLOR_ERROR                 = new Color[] {new Color(255, 239, 239),new Color(255, 219, 219)};  // very light red / red

    private static final Color[] COLOR_BACKGROUND               = new Color[] {new Color(239, 248, 255),new Color(219, 239, 255)};  // light-blue / blue
    private static final Color[] COLOR_FOREGROUND               = new Color[] { new Color(53,53,53), new Color(53,53,53)};  // dark-grey / dark-grey

    /**
     * Both fonts are bold and differ only in size (10 vs 11). The larger one marks the label that
     * matches the active sort button.
     * Style 1 is Font.BOLD, so both fonts are bold; they differ only in size, 10 against 11
     * points.
     */
    private static final Font LABEL_NORMAL_FONT = new Font("Dialog", Font.BOLD, 10);        //NOI18N
    private static final Font LABEL_BOLD_FONT = new Font("Dialog", Font.BOLD, 11);          //NOI18N

    private static final Font BORDER_FONT = new Font(Font.DIALOG,Font.PLAIN,9);

    /**
     * Column-width levels: Root for network and USB rows, DeviceType for groups, Device for bettys
     * and reset devices, and Chain for daisy devices.
     */
    private enum NodeHierarchy
    {
        Root, DeviceType, Device, Chain
    }


    /** A class to provide cell views in the tree or list. */
    private class MySipRenderer implements TreeCellRenderer, ListCellRenderer
    {

        /**
         * 30 000 ms. A level whose width is neither raised nor matched within this time is reset
         * by checkToResetWidths.
         */
        private final long maxWwaitTime = 30000; // in millis, meaning, if in 30 seconds no new width is found -> reset.

        // for the tree renderer
        // use of volatile to avoid caching for a specific thread..
        private volatile int maxWroot = 0;
        /**
         * The widest cell seen per level, so that cells of one level line up. setMaxWidth updates
         * these during painting, and the reset methods clear them.
         */
        private volatile int maxWdevtype = 0;
        private volatile int maxWdev = 0;
        private volatile int maxWchain = 0;

        // save the time, so a timer can reset the widhts.
        private volatile long maxWrootTime = 0;
        /**
         * When each level's width was last raised or matched; checkToResetWidths compares these
         * times with the current time.
         */
        private volatile long maxWdevtypeTime = 0;
        private volatile long maxWdevTime = 0;
        private volatile long maxWchainTime = 0;

        // for the list use the tree's values
        // for both
        private JLayeredPane layeredpane;

        /**
         * One set of components is reused for every cell. Each render clears and refills them, so
         * nothing may rely on values left from the previous cell.
         */
        private JPanel backgroundPanel = new JPanel();
        private JPanel overlayPanel;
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

        private GridBagConstraints ledConstraints;
        private GridBagConstraints ipConstraints;
        private GridBagConstraints nameConstraints;
        private GridBagConstraints chassisConstraints;
        private GridBagConstraints versionConstraints;
        private GridBagConstraints iconConstraints;
        private GridBagConstraints xStatusConstraints;
        private GridBagConstraints geoCorrectIconConstraints;
        private GridBagConstraints geoExtConstraints;
        private GridBagConstraints overlayConstraints;
        
  

        public MySipRenderer()
        {
  
            setBorder(backgroundPanel, false);
            backgroundPanel.setOpaque(true);
            backgroundPanel.setLayout(new GridBagLayout());
            overlayPanel = new JPanel();
            overlayPanel.setOpaque(false);
            overlayPanel.setLayout(new GridBagLayout());
            layeredpane = new JLayeredPane();
            layeredpane.setLayout(new GridBagLayout());
            GridBagConstraints gbc;
            // Both panels share the single GridBag cell and fill it. Layer 2 lies above layer 1,
            // so the overlay draws over the content.
            gbc = new GridBagConstraints();
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            layeredpane.add(overlayPanel, gbc, 2);
            layeredpane.add(backgroundPanel, gbc, 1);

            iconLabel = new javax.swing.JLabel();
            iconLabel.setOpaque(false);

            overlayLabel = new javax.swing.JLabel();
            overlayLabel.setOpaque(false);
            overlayLabel.setIcon(wizIcon);
            
            ipLabel = new javax.swing.JLabel();
            ipLabel.setOpaque(false);

            nameLabel = new javax.swing.JLabel();
            nameLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);

            versionLabel = new javax.swing.JLabel();
            versionLabel.setOpaque(false);
            
            chassisLabel = new javax.swing.JLabel();
            chassisLabel.setOpaque(false);
            
            geoCorrectIcon = new javax.swing.JLabel();
            statusLEDs = new BrowserLEDs();
            simStatusLEDs = new SIMBrowserLEDs();
            geoExtensionPanel = new GeoCorrectPanelExtension();
            geoExtensionPanel.setLabelFont(LABEL_NORMAL_FONT);
            xStatus = new javax.swing.JLabel();
            xStatus.setOpaque(false);

            // The cell grid: column 0 holds the icon across three rows; column 1 holds IP, version
            // and LEDs; column 2 holds name and chassis; column 3 holds the geo icon; row 3 holds
            // the geo extension across all columns.
            iconConstraints = new GridBagConstraints();
            iconConstraints.gridx = 0;
            iconConstraints.gridy = 0;
            iconConstraints.gridheight = 3;
            iconConstraints.gridwidth = 1;
            iconConstraints.anchor = GridBagConstraints.CENTER;
            iconConstraints.insets = new Insets(0,2,0,2);

            ipLabel.setText(" "); // NOI18N

            ipConstraints = new GridBagConstraints();
            ipConstraints.gridx = 1;
            ipConstraints.gridy = 0;
            ipConstraints.gridheight = 1;
            ipConstraints.gridwidth = 1;
            ipConstraints.anchor = GridBagConstraints.WEST;
            ipConstraints.insets = new Insets(0,1,0,1);

            nameConstraints = new GridBagConstraints();
            nameConstraints.gridx = 2;
            nameConstraints.gridy = 0;
            nameConstraints.gridwidth = 1;
            nameConstraints.gridheight = 1;
            nameConstraints.fill = GridBagConstraints.HORIZONTAL;
            nameConstraints.anchor = GridBagConstraints.WEST;
            nameConstraints.insets = new Insets(0,1,0,1);
            nameConstraints.weightx = 1;

            versionConstraints = new GridBagConstraints();
            versionConstraints.gridx = 1;
            versionConstraints.gridy = 1;
            versionConstraints.gridheight = 1;
            versionConstraints.gridwidth = 1;
            versionConstraints.anchor = GridBagConstraints.WEST;
            versionConstraints.insets = new Insets(0,1,0,1);
            versionConstraints.weightx = 1;

            chassisLabel.setText(" ");
            chassisConstraints = new GridBagConstraints();
            chassisConstraints.gridx = 2;
            chassisConstraints.gridy = 1;
            chassisConstraints.gridheight = 1;
            chassisConstraints.gridwidth = 1;
            chassisConstraints.anchor = GridBagConstraints.EAST;
            chassisConstraints.insets = new Insets(1,1,1,1);

            ledConstraints = new GridBagConstraints();
            ledConstraints.gridx = 1;
            ledConstraints.gridy = 2;
            ledConstraints.gridheight = 1;
            // The LED strip spans three columns and stretches horizontally.
            ledConstraints.gridwidth = 3;
            ledConstraints.anchor = GridBagConstraints.WEST;
            ledConstraints.insets = new Insets(1,1,1,1);
            ledConstraints.weightx = 1;
            ledConstraints.fill = GridBagConstraints.HORIZONTAL;


            geoExtConstraints = new GridBagConstraints();
            geoExtConstraints.gridx = 0;
            geoExtConstraints.gridy = 3;
            geoExtConstraints.gridwidth = 4;
            geoExtConstraints.weightx = 1;
            geoExtConstraints.weighty = 1;
            geoExtConstraints.insets = new Insets(0,15,0,0);
            geoExtConstraints.fill = GridBagConstraints.BOTH;
            geoExtConstraints.anchor = GridBagConstraints.NORTHWEST;


            geoCorrectIconConstraints = new GridBagConstraints();
            geoCorrectIconConstraints.gridx = 3;
            geoCorrectIconConstraints.gridy = 0;
            geoCorrectIconConstraints.gridheight = 2;
            geoExtConstraints.weighty = 1;
            geoCorrectIconConstraints.insets = new Insets(2,5,2,2);
            geoCorrectIconConstraints.anchor = GridBagConstraints.EAST;

            xStatusConstraints = new GridBagConstraints();
            xStatusConstraints.gridx = 1;
            xStatusConstraints.gridy = 2;
            xStatusConstraints.gridheight = 1;
            xStatusConstraints.gridwidth = 2;
            xStatusConstraints.anchor = GridBagConstraints.WEST;
            xStatusConstraints.insets = new Insets(1,1,1,1);
            xStatusConstraints.weightx = 1;
            xStatusConstraints.fill = GridBagConstraints.HORIZONTAL;

            overlayConstraints = new GridBagConstraints();
            overlayConstraints.anchor = GridBagConstraints.NORTHWEST;
            overlayConstraints.insets = new Insets(5,5,5,5);
            overlayConstraints.weightx = 1;
            overlayConstraints.weighty = 1;
            
            overlayPanel.add(overlayLabel,overlayConstraints);
           
        }

        /**
         * reset happens in 30sec if no new width is calculated.
         *
         * @param hierarchy the one to set
         * @param w the new width (is calculated from the renderer).
         * @return the current max width of the hierarchy
         */
        private int setMaxWidth(NodeHierarchy hierarchy, int w)
        {
            switch(hierarchy)
            {
                case Root:
                    // Widths only grow here. An equal width refreshes the timestamp, and a smaller
                    // one changes neither width nor timestamp, so the max can only drop through
                    // checkToResetWidths. E.g. 120 then 100 returns 120 both times; if no 120
                    // comes again within 30 s the level resets to 0 and the next 100 becomes the
                    // max.
                    if(w > maxWroot)
                    {
                        maxWroot = w;
                        maxWrootTime = System.currentTimeMillis();
                    }
                    else if(w == maxWroot)
                    {
                        maxWrootTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWroot;
                case DeviceType:
                    if(w > maxWdevtype)
                    {
                        maxWdevtype = w;
                        maxWdevtypeTime = System.currentTimeMillis();
                    }
                    else if(w == maxWdevtype)
                    {
                        maxWdevtypeTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWdevtype;
                case Device:
                    if(w > maxWdev)
                    {
                        maxWdev = w;
                        maxWdevTime = System.currentTimeMillis();
                    }
                    else if(w == maxWdev)
                    {
                        maxWdevTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWdev;
                case Chain:
                    if(w > maxWchain)
                    {
                        maxWchain = w;
                        maxWchainTime = System.currentTimeMillis();
                    }
                    else if(w == maxWchain)
                    {
                        maxWchainTime = System.currentTimeMillis(); // the width was the same.
                    }
                    return maxWchain;

            }
            return -1;
        }

        private int getMaxWidth(NodeHierarchy hierarchy)
        {
            // Reads a level's cached width without touching its timestamp.
            switch(hierarchy)
            {
                case Root:
                    return maxWroot;
                case DeviceType:
                    return maxWdevtype;
                case Device:
                    return maxWdev;
                case Chain:
                    return maxWchain;

            }
            return -1;
        }

        private NodeHierarchy getNodeHierarchyForUserObject(Object obj)
        {
            // SIM rows belong to no level, so updateLayeredPane sizes them by their own width.
            if(obj instanceof NetNode || obj instanceof UsbNode)
            {
                return NodeHierarchy.Root;
            }
            else if(obj instanceof DeviceType)
            {
                return NodeHierarchy.DeviceType;
            }
            else if(obj instanceof BettyDeviceDescriptor || obj instanceof XPortComponent)
            {
                return NodeHierarchy.Device;
            }
            else if(obj instanceof ComparableDaisyDeviceDescriptor || obj instanceof DaisyDeviceDescriptor)
            {
                return NodeHierarchy.Chain;
            }
            return null;
        }

        /**
         * Resets the max width of every hierarchy whose width was not set or
         * confirmed within maxWwaitTime.
         */
        public void checkToResetWidths()
        {
            // The timestamps start at 0, so a level that was never set resets on the first check.
            // For example, a level last confirmed at time t is cleared by any check after t + 30
            // 000 ms.
            long curr = System.currentTimeMillis();
            if(curr - maxWrootTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.Root);
            }
            if(curr - maxWdevtypeTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.DeviceType);
            }
            if(curr - maxWdevTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.Device);
            }
            if(curr - maxWchainTime > maxWwaitTime)
            {
                resetMaxWidth(NodeHierarchy.Chain);
            }
        }

        public void resetMaxWidth(NodeHierarchy hierarchy)
        {
            switch(hierarchy)
            {
                case Root:
                    maxWroot = 0;
                    break;
                case DeviceType:
                    maxWdevtype = 0;
                    break;
                case Device:
                    maxWdev = 0;
                    break;
                case Chain:
                    maxWchain = 0;
                    break;

            }
        }

        /**
         * Clears every level except the given one.
         */
        public void resetMaxWidthExcept(NodeHierarchy hierarchy)
        {
            for(NodeHierarchy nh : NodeHierarchy.values())
            {
                if(!nh.equals(hierarchy))
                {
                    resetMaxWidth(nh);
                }
            }
        }

        public void resetMaxWidths()
        {
            // Timestamps are left as they are, so checkToResetWidths still times each level from
            // its last set width.
            maxWroot = 0; maxWdevtype = 0; maxWdev = 0; maxWchain = 0;


        }

        private void setDeviceIcon(Icon icon)
        {
            iconLabel.setIcon(icon); iconLabel.setText("");
        }

        private void setDeviceIcon(Icon icon, String txt)
        {
            iconLabel.setIcon(icon); iconLabel.setText(txt);
        }

        private void setDeviceIcon(String devicetype)
        {
            // Looks up the icon by name and leaves the label's text unchanged.
            iconLabel.setIcon(getDeviceIcon(devicetype));
        }

        /** Prepare a designated icon as a resource. */
        private ImageIcon getDeviceIcon(String devicetype) {
            // A null type gets the generic SIP icon. The tests look for substrings of the
            // normalised text, so their order matters. The reset device comes before any SIP name,
            // the overlay (appended when a chassis has a reset device) before the chassis names,
            // and exact models such as "SNU7800" before the family "SNU".
            if (devicetype == null)
                return DeviceIcons.sip2x00;
            String type = toComparable(devicetype);
            //avoid conflict of Reset selection
            if (type.contains(toComparable(DEVICE_XPORT)))
                return DeviceIcons.xPortIcon;
            //only Overlay
            if (type.contains("OVERLAY"))            //NOI18N
                if (type.contains("SIP2902"))             //NOI18N
                    return DeviceIcons.sip2902Reset;
                else
                    return DeviceIcons.sip2900Reset;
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
            // Hands the LED states straight to the SIM LED strip.
            simStatusLEDs.setLedStates(states);
        }

        /** Sets LED states from the status extra string. */
        private void setLedStates(String states) {
            try {
                // Decodes the status extra as a number, for example hexadecimal with "0x". A
                // missing or unreadable value shows all LEDs off and the extra LED black; a
                // readable one shows the extra LED green.
                statusLEDs.setLedStates(Integer.decode(states));
                statusLEDs.setOtherLed(BrowserLEDs.green);
            } catch (NumberFormatException nfe) {
                statusLEDs.setLedStates(0);
                statusLEDs.setOtherLed(BrowserLEDs.black);
            } catch (NullPointerException npe) {
                statusLEDs.setLedStates(0);
                statusLEDs.setOtherLed(BrowserLEDs.black);
            }
        }

        /** Layout custom cell style for the Device Type nodes. */
        private void prepareIconLayoutDeviceType() {
            // Group, network and USB rows show only the icon, the main text and the second line.
            // Their fonts are reset here because a device row may have left bold ones.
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
            // Daisy rows always show a bold name, whatever the sort choice.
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
            // The geo icon is always placed. The extension panel is added only for a linked
            // device, which makes the row taller.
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
         * Both renderers call this first. It clears texts and icons, detaches every part and hides
         * the overlay, so each fill method adds only what its row needs. Fonts are not reset here;
         * each fill method sets its own.
         */
        private void removeAllComponents() {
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
            backgroundPanel.remove(simStatusLEDs);
            backgroundPanel.remove(xStatus);
            layeredpane.setToolTipText(null);
            overlayLabel.setVisible(false);
        }

        private void fillListOrTreeCellForSipDevice(TeeBeeTwoDeviceDescriptor bc,
                boolean tree, boolean selected)
        {
            // Analysis modes link to the SDI target and correction modes to the SDI source. The
            // default mode shows no geo icon and no link.
            GeoCorrectMode mode = bc.getGeoMode();
            TeeBeeTwoDeviceDescriptor link = null;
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
            geoExtensionPanel.setIcon(null);
            geoExtensionPanel.setDescriptor(link);
            prepareLayoutSipDevice(mode, link);
        }

        private void fillListOrTreeCellForBetty(
                BettyDeviceDescriptor bc,
                boolean tree, boolean selected) {
            // The label matching the active sort toggle is drawn in the larger font, showing the
            // user what the order is based on.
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
            if (info == null) info = " ";                    //NOI18N
            nameLabel.setText(info);
            info = bc.getBettyExtra("version");                      //NOI18N
            if (info == null) info = " ";                    //NOI18N
            versionLabel.setText(info);
            // change chassis info
            String chassis = bc.getChassisID();
            // Shown as "Chassis #<id> Device #<number>", for example "Chassis #4 Device #2", or
            // left blank outside a chassis.
            if (chassis == null) info = " ";              //NOI18N
            else info = "Chassis #" + chassis + " " + "Device" + " #" + String.valueOf(bc.getDeviceNumber());    //NOI18N
            chassisLabel.setText(info);
            // Only list rows get a device icon here, because in the tree the group row above
            // carries it. "Overlay" is appended when the chassis has an assigned reset device,
            // which selects the reset variant in getDeviceIcon.
            if (!tree) {
                String identIcon = bc.getDeviceModelString();
                if (bc.getChassisID() != null && xpHandler.isChassisAssigned(bc.getChassisID()))
                    identIcon += "Overlay";                                  //NOI18N
                setDeviceIcon(identIcon);
            }
            if (bc instanceof SnuDeviceDescriptor) {
                prepareLayoutSnuDevice();
            } else if (bc instanceof TeeBeeTwoDeviceDescriptor) {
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
            // A chassis group's text is split at "Chassis". For example, "<prefix> SIP2900 Chassis
            // #12" shows "<prefix> SIP2900 " as the main text and "Chassis #12" on the right.
            // "12", the part after '#', is checked for an assigned reset device, which switches
            // the icon to the reset variant.
            if (type.info.contains("3FLEX ".concat("SIP"))) {
                String sipCount = String.valueOf(countDevicesForType(node));
                if (type.info.contains("Chassis")) {
                    String chassis = type.info.substring(type.info.indexOf("#") + 1);
                    if (xpHandler.isChassisAssigned(chassis)) {
                        setDeviceIcon(type.info + "Overlay");            //NOI18N
                    }
                    ipLabel.setText(type.info.substring(0, type.info.indexOf("Chassis")));
                    chassisLabel.setFont(LABEL_NORMAL_FONT);
                    chassisLabel.setText(type.info.substring(type.info.indexOf("Chassis")));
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
                ipLabel.setText(type.info);
                backgroundPanel.remove(chassisLabel);
                backgroundPanel.add(versionLabel, versionConstraints);
                versionLabel.setText("Devices: " + simCount); //NOI18N
            } else if (type instanceof ChainDeviceType) {
                ChainDeviceType chain = (ChainDeviceType) type;
                ipLabel.setText(type.info + " (Devices: " + (chain.getNumDevices()) + ")"); //NOI18N
                backgroundPanel.remove(chassisLabel);
                backgroundPanel.remove(versionLabel);
            } else {
                ipLabel.setText(type.info);
                backgroundPanel.remove(chassisLabel);
                versionLabel.setText(" ");                      //NOI18N
            }
        }
        

        private void fillListOrTreeCellForDaisy(ComparableDaisyDeviceDescriptor ddd, boolean tree){
            String unknown = ": <UNKNOWN>";
            String nameTxt = "";
            // List rows add the parent SIP's name, since the list has no parent row; in the tree
            // the parent appears above.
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

            // Which unit version slots fill the three labels depends on the device kind and model.
            // A missing slot shows its prefix followed by ": <UNKNOWN>".
            setDeviceIcon(DeviceIcons.getDeviceIcon(ddd.devKind, ddd.devModel));
            // the labels show the unit versions that belong to the device kind
            if(ddd.devKind == 2){

                    String unit = "";
                    unit = ddd.unitVersions.get(1);
                    if(unit == null)
                        unit = "PR" + unknown;
                    ipLabel.setText(unit);

                    // For kind 2, model 3 leaves the second line empty, and only model 1 fills the
                    // right-hand label.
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
                ipLabel.setText("Unknown Device");
            }
            prepareIconLayoutDaisyDevice();
        }

        private void updateLayeredPane(NodeHierarchy hierarchy){
            // Without a level, the row keeps its own preferred size. Otherwise its width is raised
            // to the widest row seen at that level, while the height stays the row's own.
            if(hierarchy == null){
                layeredpane.setPreferredSize(backgroundPanel.getPreferredSize());
                return;
            }
            Dimension d = backgroundPanel.getPreferredSize();
            layeredpane.setPreferredSize(new Dimension(setMaxWidth(hierarchy,d.width), d.height));
        }

        private void applyMessage(Message msg, boolean selected){
            // Only errors and warnings change the cell. The message text replaces the chassis
            // label, and the background uses the severity colours.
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
            // Only objects that are MessageHolders can carry a message; the detailed text becomes
            // the row's tooltip.
            if(value instanceof MessageHolder){
                Message msg = ((MessageHolder)value).getMessage();
                applyMessage(msg, selected);
                layeredpane.setToolTipText(msg.getDetailedMessage());
            }
        }

        //Tree renderer private methods and implementation
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // Every call starts from the same reused components: cleared, coloured for the
            // selection state and bordered, then filled according to the user object's type.
            removeAllComponents();
            setForeground(ipLabel, COLOR_FOREGROUND, selected);
            setForeground(nameLabel, COLOR_FOREGROUND, selected);
            setForeground(versionLabel, COLOR_FOREGROUND, selected);
            setForeground(chassisLabel, COLOR_FOREGROUND, selected);
            setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
            setBorder(backgroundPanel, selected);
            
            // Anything that is not a DefaultMutableTreeNode gets an empty, styled cell.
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
                // Tree rows for reset devices show no icon, since their group row carries it.
                XPortComponent xPort = (XPortComponent)value;
                String info;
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
                // Unknown user objects show the disconnected icon, "???" and their toString text.
                prepareIconLayoutDeviceType();
                setDeviceIcon(disconnIcon);
                ipLabel.setText("???");
                versionLabel.setText(value.toString());
            }
            // Messages are applied last, so their colours and text override the defaults set
            // above.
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

            // The list holds only devices, so there are no network, USB or group branches here;
            // any other value leaves a blank, styled cell.
            if(value instanceof BettyDeviceDescriptor){
                fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, false, selected);
            }
            else if(value instanceof ComparableDaisyDeviceDescriptor){
                fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, false);
            }
            else if(value instanceof XPortComponent){
                XPortComponent xPort = (XPortComponent)value;
                String info;

                // List rows show the reset device icon, since no group row appears above them.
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
                // The icon is looked up by the SIM's device type name.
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

    private void setBackground(Component c, Color c2[], boolean selected){
        // Index 1 when selected, index 0 otherwise.
        c.setBackground(selected ? c2[1] : c2[0]);
    }
    private void setForeground(Component c, Color c2[], boolean selected){
        c.setForeground(selected ? c2[1] : c2[0]);
    }


    private void setBorder(JComponent c, boolean selected){
        // Both borders have the same 3 px insets, so swapping them does not move the content.
        c.setBorder(selected ? itemBorderSelected : itemBorderUnselected);
    }

    /**
     * Makes a string comparable with another string by ignoring capitalisation,
     * spaces and hyphens, so that "SIP  2920-GEO" equals "Sip2920-GEO"
     */
    private static String toComparable(String s){
        return s.toUpperCase().replace(" ", "").replace("-", "");
    }

    /**
     * True when any selected SIP is a geo corrector; all other entries are ignored.
     */
    private static boolean containsGeoSip(List<Object> selection){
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
     * List of filters to exclude certain devices. The string should match
     * part of the betty device model string (getDeviceModelString()).
     */
    private class DeviceFilter extends LinkedList<String>{
        /**
         * Collects the excluded bettys first and removes them afterwards, so the list is not
         * changed during the loop.
         */
        public void applyTo(List<BettyDeviceDescriptor> bettyList){

            LinkedList<BettyDeviceDescriptor> excludeList = new LinkedList<BettyDeviceDescriptor>();
            for(BettyDeviceDescriptor betty: bettyList){
                if(!deviceFilter.isShown(betty.getDeviceModelString())){
                    excludeList.add(betty);
                }
            }
            bettyList.removeAll(excludeList);
        }
        /**
         * A null name is never shown. Otherwise any exclusion contained in the name, ignoring
         * case, hides it; for example the exclusion "sip29" hides every model string containing
         * "SIP29". Category keys such as "DAISY", "SIM" and "XPORT" are checked the same way.
         */
        public boolean isShown(String device){
            if(device == null)
                return false;

            for(String exclude: this){
                if(device.toUpperCase().contains(exclude.toUpperCase())){
                    return false;
                }
            }
            return true;
        }
        /**
         * Saved under the key "excludelist" in the section "[browserpanelsettings]", the same
         * place load reads from.
         */
        public void store(){
            GlobalSettings.storeStringList("[browserpanelsettings]", "excludelist", this);
        }
        public void load(){
            // Clears the list before adding the loaded entries, so reloading never duplicates
            // them.
            List<String> loadList = GlobalSettings.failSafeLoadStringList("[browserpanelsettings]", "excludelist", "");
            clear();
            addAll(loadList);
        }

    }
}
