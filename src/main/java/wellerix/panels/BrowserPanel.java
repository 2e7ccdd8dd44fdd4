package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.GlobalSettings;

public class BrowserPanel extends javax.swing.JPanel implements XPortUtilities
{
    private class UpdateTask extends TimerTask
    {
        @Override
        public void run() { updateModel(); }
    }

    private JLabel ConnectLabel;
    private JList DeviceList;
    private JTree DeviceTree;
    private JScrollPane ScrollPane;
    private JPanel btmPanel;
    private JButton colorButton;
    private JButton firmwareUploadBtn;
    private JButton hideBtn;
    private JButton logButton;
    private JToggleButton showAsListBtn;
    private JToggleButton showAsTreeBtn;
    private JToggleButton sortAfterDevNumbBtn;
    private JToggleButton sortAfterIPBtn;
    private JToggleButton sortAfterNameBtn;
    private JButton stateButton;
    private JButton thresholdBtn;
    private JButton tsxButton;
    private JButton webconfButton;
    private JButton wizButton;

    private static class NetNode
    {
        String address;
        String name;

        @Override
        public String toString() { return "NetNode{" + "address=" + address + '}'; }

    }

    private static class UsbNode
    {
        String version;
    }

    public static final String DEVICE_SIP = "SIP";
  public static final String DEVICE_SNU = "SNU";
  public static final String DEVICE_SNU_7800 = "SNU7800";
    public static final String DEVICE_3WM = "3WM";
    public static final String DEVICE_3WM_7000 = "3WM7000";
    public static final String DEVICE_SPG = "SPG";
    public static final String DEVICE_SPG_7000 = "SPG7000";
    public static final String DEVICE_XPORT = "SIP2900 Reset";

  public static final String DEVICE_SPC = "SPC";
  public static final String DEVICE_SPC_7000 = "SPC7000";
  public static final String DEVICE_SPC_7100 = "SPC7100";
  public static final String DEVICE_USPC_7000 = "uSPC7000";

    public static final String DEVICE_SIM = "SIM";

    public static final String DEVICE_CHAIN = "3flex Control Chain";
    /**
     * Computed once at class load. DEVICE_CHAIN must be declared before it.
     */
    public static final String DEVICE_CHAIN_COMPARABLE = toComparable(DEVICE_CHAIN);

    public static final String SUBDEVICE_CHASSIS = "Chassis";
    public static final String SUBDEVICE_DEVICE = "Device";

    /**
     * Only 1, 2 and 3 have their own suffix, so 1 gives "1st" and 3 gives "3rd". Other numbers
     * have no key, and "th" is stored under Integer.MAX_VALUE.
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
     * Selected border insets are 2+0+1 = 3 on top and left and 1+1+1 = 3 on bottom and right. The
     * unselected border is 2+1 = 3 on every side, so selecting an item never shifts its content.
     */
    private static Border itemBorderSelected = BorderFactory.createCompoundBorder(new MatteBorder(2, 2, 1, 1, Color.white), BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 1, new Color(80, 80, 80, 150)), new LineBorder(new Color(0, 0, 0), 1, true)));
    private static Border itemBorderUnselected = BorderFactory.createCompoundBorder(new LineBorder(Color.white, 2, true), new LineBorder(new Color(80, 80, 80, 120), 1, true));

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
    private static final int NODE_TYPE_DEVICETYPE = 6;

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
     * These port strings start with a colon so they can be appended straight after a host string.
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
   * IP is 0, name is 1 and device number is 2. These values are the ones setSortAfter and
   * getSortAfter exchange.
   */
  public final static int SORT_AFTER_NAME = 1;
  public final static int SORT_AFTER_IP = 0;
  public final static int SORT_AFTER_DEVNUMBER = 2;

  // Icons
  private final ImageIcon sip2x00NetSetIcon =
            new ImageIcon(getClass().getResource("/wellerix/icons/sipNetworkSettingsPrefOverlay_small.png"));
  private final ImageIcon xportNetSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/xportNetSetts16x16.png"));
  private final ImageIcon xPortIconSmall =
            new ImageIcon(getClass().getResource("/wellerix/icons/resetIcon_16x16_2.png"));

  private final ImageIcon network = new ImageIcon(getClass().getResource("/wellerix/icons/network-wired.png"));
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

  private final ImageIcon disconnIcon = Cicon.NetworkDisconn.getIcon();
  private final ImageIcon connIcon = Cicon.NetworkConn.getIcon();
  private final ImageIcon disconnIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/networkError_small.png"));
  private final ImageIcon connIconSmall = new ImageIcon(getClass().getResource("/wellerix/icons/networkIdle_small.png"));

  private final ImageIcon color_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/color_16x16.png"));
  private final ImageIcon state_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
  private final ImageIcon log_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/log_16x16.png"));
  private final ImageIcon rig_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/tsx_16x16.png"));
  private final ImageIcon wizIcon = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png"));
  private final ImageIcon webconf_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png"));
  private final ImageIcon thresh_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/thresh16x16.png"));
  private final ImageIcon logViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/logViewer.png"));
  private final ImageIcon tweakerIcon = new ImageIcon(getClass().getResource("/wellerix/icons/tweaking16x16.png"));

  private final ImageIcon udpMetadataViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/metaData.png"));
  private final ImageIcon terminal_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal.png"));
  private final ImageIcon terminal_debug_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png"));
  private final ImageIcon inet_Icon =
            new ImageIcon(getClass().getResource("/wellerix/icons/applications-internet.png"));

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
    
    private final ImageIcon warningIcon = Cicon.SeverityWarning.getIcon();
    private final ImageIcon errorIcon = Cicon.SeverityError.getIcon();

  private boolean show = true;

  private BettyBrowser bettyBrowser;
  private XPortBrowser xportBrowser;
  private SIMBrowser simBrowser;
  private XPortHandler xpHandler;
    
    private Lock modelLock;
    private DefaultTreeModel treeModel; 
    private DefaultListModel listModel;
  private UpdateTask updateTask;
    /**
     * java.util.Timer(String) starts a non-daemon thread, so this timer keeps running until
     * finalize cancels it.
     */
    private Timer updateTimer = new Timer("BrowserPanel Update");
    private final DeviceFilter deviceFilter;

  private JRootPane jListANDJTreePanel;
  private JPanel glassPane;
  private final JPanel spacer;
   
  public BrowserPanel()
  {
        modelLock = new ReentrantLock();
        listModel = new DefaultListModel();
        
        //filter
        deviceFilter = new DeviceFilter();
        deviceFilter.load();
          
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root"); 
        rootNode.removeAllChildren(); 
        treeModel = new DefaultTreeModel(rootNode);

    initComponents();
        
        glassPane = new JPanel();
        glassPane.setOpaque(false);
        // With a null layout, anything added to the glass pane keeps the absolute bounds it is
        // given and sits over the list or tree.
        glassPane.setLayout(null);

        jListANDJTreePanel = new JRootPane();
        jListANDJTreePanel.getContentPane().setLayout(new BorderLayout());
        jListANDJTreePanel.getContentPane().setBackground(DeviceTree.getBackground());
        spacer = new JPanel();
        spacer.setOpaque(false);
        spacer.setSize(1, 20);
        spacer.setPreferredSize(spacer.getSize());
        spacer.setMinimumSize(spacer.getSize());
        // JRootPane.setGlassPane gives the new pane the visibility of the one it replaces. The old
        // pane is made visible first so glassPane comes up visible.
        jListANDJTreePanel.getGlassPane().setVisible(true);
        jListANDJTreePanel.setGlassPane(glassPane);
        
        ScrollPane.setViewportView(jListANDJTreePanel);
        ScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        
        ToolTipManager.sharedInstance().registerComponent(DeviceTree);
        DeviceTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        // A row height of zero or less makes JTree ask the cell renderer for each row's height, so
        // rows can differ in size.
        DeviceTree.setRowHeight(0);
        
        DeviceTree.updateUI();
        treeModel.reload();
        if(showAsTreeBtn.isSelected())showAsTree();
        else showAsList(); 
        // The click runs the hide button's own handler once, so the panel starts in whatever state
        // that handler leaves it.
        hideBtn.doClick();   
       
    btmPanel.setLayout(new GridLayout(4, 2, 2, 2));
        
        colorButton.setIcon(color_Icon);
        tsxButton.setIcon(rig_Icon);
        stateButton.setIcon(state_Icon);
        logButton.setIcon(log_Icon);
        webconfButton.setIcon(webconf_Icon);
        wizButton.setIcon(wizIcon);
        thresholdBtn.setIcon(thresh_Icon);
        firmwareUploadBtn.setIcon(firmwareUpload_Icon);
   
    updateTask = new UpdateTask();
        // Starts at once, then repeats every 1500 ms. Each tick only posts work to the event
        // thread through updateModel.
        updateTimer.schedule(updateTask, 0l, 1500l);
        
        wizButton.setVisible(GlobalSettings.isWizardVisible());
  }

    /**
     * Creates the XPort handler once, when both the betty and the xport browser are set.
     */
    private void initiateXPortHandler()
    {
        if(xpHandler == null) 
        {
            xpHandler = new XPortHandler();
            xpHandler.setBettyBrowser(bettyBrowser);
            xpHandler.setXPortBrowser(xportBrowser);   
        }
    }

  public XPortHandler getXPortHandler()
  {
        return xpHandler;
  }

  public BettyBrowser getBettyBrowser() { return this.bettyBrowser; }
  public void setBettyBrowser(BettyBrowser browser)
    {
        this.bettyBrowser = browser;
        // The handler is created by whichever of the two setters runs second.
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
    this.simBrowser = browser;
  }

    public void setShowAsTree(boolean showAsTree)
    {
        // The two view toggles are always set to opposite states.
        showAsTreeBtn.setSelected(showAsTree);
        showAsListBtn.setSelected(!showAsTree);
        
        if(showAsTree) showAsTree();
        else showAsList();
    }

    public boolean getShowAsTree() { return showAsTreeBtn.isSelected(); }

    public void setSortAfter(int btnNumber)
    {
        switch(btnNumber)
        {
        case BrowserPanel.SORT_AFTER_IP: sortAfterIPBtn.setSelected(true); break;
        case BrowserPanel.SORT_AFTER_NAME: sortAfterNameBtn.setSelected(true); break;
        // Any value other than SORT_AFTER_IP or SORT_AFTER_NAME selects sorting by device number.
        default: sortAfterDevNumbBtn.setSelected(true);
        }
    }

  public int getSortAfter()
  {
        // Name is checked before IP. If neither button is selected, the result is device number.
        if(sortAfterNameBtn.isSelected()) return BrowserPanel.SORT_AFTER_NAME;
        if(sortAfterIPBtn.isSelected()) return BrowserPanel.SORT_AFTER_IP;
        return BrowserPanel.SORT_AFTER_DEVNUMBER;
    }

  @Override
  protected void finalize() throws Throwable
  {
    // The null check makes a second call do nothing. The task is cancelled before the timer, and
    // purge drops it from the queue.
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
     * Only the posting is synchronized. The Runnable itself runs later on the event thread and is
     * guarded by modelLock.
     */
    private synchronized void updateModel()
    {
        SwingUtilities.invokeLater(new Runnable() 
        {
            public void run()
            {      
                boolean usbconnected = false, netconnected = false;
                List<BettyDeviceDescriptor> bettylist = null;
                List<SIMComponent> simlist = null;
                List<XPortComponent> xportlist = null;
                Collection<NetInfo> netslist = null;

                // A tick is dropped, not queued, when another thread holds the lock. The next tick
                // 1.5 s later tries again. Returning here also skips the repaint and icon update
                // below.
                if(!modelLock.tryLock()) return; //Don't allow to update the list, if the first update is not finished
                try
                {
                    //1. Get all SIMs
                    if(simBrowser != null && simBrowser.isEnabled())
                    {
                        // USB counts as connected whenever the SIM browser is enabled, even if it
                        // reports no devices.
                        usbconnected = true;  
                        simlist = simBrowser.getDeviceList();
                    }

                    //2. Get all BETTYs
                    if(bettyBrowser != null && bettyBrowser.isConnected())
                    {
                        // netslist is filled only on this path. When only the xport browser is
                        // connected, netconnected is true while netslist stays null.
                        netconnected = true;
                        // Passed as the filter to getAddressList. The xport browser gets null
                        // instead.
                        int[] bettyDevices = {7, 12, 13, 14};
                        bettylist = bettyBrowser.getAddressList(bettyDevices);
                        netslist = bettyBrowser.getInterfaceList().values();
                    }

                    //3. Get all XPORTs
                    if(xportBrowser != null && xportBrowser.isConnected())
                    {
                        netconnected = true;
                        xportlist = xportBrowser.getAddressList(null);
                    }

                    // The filters see the lists before any view is built, so tree and list are
                    // built from the same input. Net and USB nodes are refreshed before
                    // updateTree.
                    applyFilters(bettylist, simlist, xportlist);
                    updateNetNodes(netconnected, netslist);
                    updateUsbNodes(usbconnected);
                    updateTree(bettylist, simlist, xportlist);
                    updateList(bettylist, simlist, xportlist);
                }
                finally { modelLock.unlock(); }
                
                DeviceList.repaint();
                DeviceTree.updateUI();
                // The disconnected icon shows only when neither network nor USB is up.
                if((!netconnected) && (!usbconnected)) ConnectLabel.setIcon(disconnIcon);
                else ConnectLabel.setIcon(connIcon);
            }
        });
    } 
    
    /**
     * When connected is true, nets must not be null, because addNewNets loops over it without
     * checking. When connected is false, every net node is removed and nets is not read.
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
     * A net node stays only if some NetInfo marked used has a first IPv4 host address equal to the
     * node's address. Unused interfaces count as gone.
     */
    private void removeDeprecatedNets(Collection<NetInfo> nets)
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
        
        Enumeration rootEnum = rootNode.children();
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
                    String ip = BettyBrowser.getFirstAddressV4(info.netInterface).getHostAddress();
                    if(info.used && net.address.equals(ip))
                    {
                        found = true;
                        break;
                    }
                }

                // The node is removed from the root while the root's children are still being
                // enumerated.
                if(!found) treeModel.removeNodeFromParent(node);
            }
        }
    }

    private void removeAllNets()
    {
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
        Enumeration rootEnum = rootNode.children();
        DefaultMutableTreeNode node;
       
        while(rootEnum.hasMoreElements()) 
        {
            node = (DefaultMutableTreeNode)rootEnum.nextElement();
            if(node.getUserObject() instanceof NetNode) treeModel.removeNodeFromParent(node);
        }
    }

    /**
     * Only used interfaces get a node. A node is added only if getNetNode finds none for that
     * first IPv4 address, so repeated ticks do not add duplicates.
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
                // New net nodes go to the end of the root's children, after any existing USB or
                // net nodes.
                treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
                // The root is expanded so a newly added top-level node is visible.
                DeviceTree.expandPath(new TreePath(rootNode.getPath()));
            }
        }
    }

    /**
     * The root holds at most one USB node: one is added only when none was found and USB is
     * connected.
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
                // found is also set when the node was just removed. That is harmless, because the
                // add below only happens when USB is connected.
                found = true;
            }
        }
        
        if(!found)
        {
            if(connected)
            {
                DefaultMutableTreeNode usbNode = createUSBNode();
                treeModel.insertNodeInto(usbNode, rootNode, rootNode.getChildCount());
                DeviceTree.expandPath(new TreePath(rootNode.getPath()));
            }
        }
    }
}
