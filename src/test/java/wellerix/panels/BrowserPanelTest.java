/*
 * Tests BrowserPanel against StandIn devices. The panel joins a BettyBrowser, an XPortBrowser and
 * optionally a SIMBrowser, and must show their devices both as a flat list and as a tree. Helpers
 * switch the view and then read the JList model or walk the tree nodes, and ips reduces either
 * view to one sorted string for comparison. Two tests reach the panel's private popup listener and
 * chassis type popup by reflection. All tests share one StandIn started once per class, so tests
 * that change device keys or configuration put them back afterwards.
 */
package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.all;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.DeviceStandIn;
import standin.StandIn;
import tsx.utility.ComparableDaisyDeviceDescriptor;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.icons.devices.DeviceIcons;

public class BrowserPanelTest
{
    /** The devices of the stand-in that answer the discovery. */
    private static final String DEVICES = "[127.0.0.2, 127.0.0.20, 127.0.0.21, 127.0.0.22, 127.0.0.3, 127.0.0.4]";

    @BeforeClass
    public static void startStandIn() throws Exception
    {
        StandIn.start();
    }

    /** A panel over the given Betty and XPort browsers, as the program joins them. */
    private static BrowserPanel panelOver(BettyBrowser betty, XPortBrowser xports) throws Exception
    {
        BrowserPanel[] panel = new BrowserPanel[1];
        // Built and joined on the event thread; the one-element array carries the panel out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new BrowserPanel();
            panel[0].setBettyBrowser(betty);
            panel[0].setXPortBrowser(xports);
        });
        return panel[0];
    }

    private static List<Object> listed(BrowserPanel panel)
    {
        // Switches to list view and reads the model as it is at that moment, so callers wrap this
        // in waitFor until discovery catches up.
        panel.setShowAsTree(false);
        JList list = find(panel, JList.class, 0);
        List<Object> items = new ArrayList<>();
        for(int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i));
        return items;
    }

    private static List<Object> treeDevices(BrowserPanel panel)
    {
        panel.setShowAsTree(true);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)find(panel, JTree.class, 0).getModel().getRoot();
        List<Object> leaves = new ArrayList<>();
        // Depth-first walk over all nodes. Only Betty descriptors and SIMs are kept, so grouping
        // nodes drop out.
        for(Object n : Collections.list(root.depthFirstEnumeration()))
        {
            Object device = ((DefaultMutableTreeNode)n).getUserObject();
            if(device instanceof BettyDeviceDescriptor || device instanceof SIMComponent) leaves.add(device);
        }
        return leaves;
    }

    private static String ips(List<Object> items)
    {
        List<String> ips = new ArrayList<>();
        // XPorts and SIMs are skipped and the IPs sorted as strings, so the order of the view does
        // not matter. String order puts .20 before .3, as in DEVICES.
        for(Object o : items) if(o instanceof BettyDeviceDescriptor) ips.add(((BettyDeviceDescriptor)o).getIPString());
        Collections.sort(ips);
        return ips.toString();
    }

    /** The SIP names that the listed chain devices of blade 1 show. */
    private static Set<String> blade1ChainNames(BrowserPanel panel)
    {
        // Collects the parent names that blade 1's chain entries show. A single element in the set
        // means every entry agrees.
        Set<String> names = new HashSet<>();
        for(Object o : listed(panel))
            if(o instanceof ComparableDaisyDeviceDescriptor && "127.0.0.2".equals(((ComparableDaisyDeviceDescriptor)o).parentSipIP))
                names.add(((ComparableDaisyDeviceDescriptor)o).parentSipName);
        return names;
    }

    private static boolean isChain(Object node)
    {
        // Chain nodes are recognised by the simple class name of their user object.
        return ((DefaultMutableTreeNode)node).getUserObject().getClass().getSimpleName().equals("ChainDeviceType");
    }

    private static long sims(List<Object> items)
    {
        // Counts SIM entries in either view, whatever else the view holds.
        return items.stream().filter(o -> o instanceof SIMComponent).count();
    }

    @Test
    public void listsTheDevicesThatAnswerAsListAndAsTree() throws Exception
    {
        BrowserPanel panel = panelOver(StandIn.bb, StandIn.xp);
        // Both views are polled until discovery has filled them with exactly the devices in
        // DEVICES.
        assertTrue(waitFor(() -> ips(listed(panel)).equals(DEVICES)));
        assertTrue(waitFor(() -> ips(treeDevices(panel)).equals(DEVICES)));
    }

    @Test
    public void devicesLeaveTheListWhenTheirBrowserDisconnects() throws Exception
    {
        // A separate BettyBrowser is started so stopping it leaves the shared one running; after
        // stop every device must leave the list.
        BettyBrowser betty = new BettyBrowser();
        betty.start();
        BrowserPanel panel = panelOver(betty, new XPortBrowser());
        assertTrue(waitFor(() -> ips(listed(panel)).equals(DEVICES)));
        betty.stop();
        assertTrue(waitFor(() -> listed(panel).isEmpty()));
    }

    @Test
    public void resetModulesAreListedWithoutTheDeviceBrowser() throws Exception
    {
        // With no Betty browser the list must still show XPort entries. The first entry's cell
        // must carry a status label, either Unassigned or Assigned to followed by a chassis.
        BrowserPanel panel = panelOver(null, StandIn.xp);
        assertTrue(waitFor(() -> listed(panel).stream().anyMatch(o -> o instanceof XPortComponent)));
        JList list = find(panel, JList.class, 0);
        Component cell = list.getCellRenderer().getListCellRendererComponent(list, StandIn.xp.getAddressList(null).get(0), 0, false, false);
        boolean status = false;
        // String.valueOf keeps labels with null text from failing the match.
        for(JLabel l : all((Container)cell, JLabel.class)) status |= String.valueOf(l.getText()).matches("Unassigned|Assigned to: .*");
        assertTrue(status);
    }

    @Test
    public void changesOfShownDevicesReachTheListAndTheTreeModelsListeners() throws Exception
    {
        BrowserPanel panel = panelOver(StandIn.bb, StandIn.xp);
        // Waits until the tree holds every device and blade 1's chain entries are listed, so the
        // events recorded below come from the changes, not from discovery.
        assertTrue(waitFor(() -> ips(treeDevices(panel)).equals(DEVICES) && !blade1ChainNames(panel).isEmpty()));
        // the nodes the tree model tells its listeners it removed, and the chain nodes it tells of
        // ("chain") or inserts into ("into chain"), in order
        List<Object> removed = new CopyOnWriteArrayList<>(), chainEvents = new CopyOnWriteArrayList<>();
        // The listener belongs on the tree view's model, so the tree view is selected before it is
        // fetched.
        panel.setShowAsTree(true);
        find(panel, JTree.class, 0).getModel().addTreeModelListener(new TreeModelListener()
        {
            // Removed nodes are recorded by user object so the test can look for blade 2's
            // descriptor.
            public void treeNodesRemoved(TreeModelEvent e) { for(Object n : e.getChildren()) removed.add(((DefaultMutableTreeNode)n).getUserObject()); }
            public void treeNodesInserted(TreeModelEvent e)
            {
                // A chain node as the parent of an insert logs "into chain", and a chain node
                // among the inserted children logs "chain". The first entry must be "chain".
                if(isChain(e.getTreePath().getLastPathComponent())) chainEvents.add("into chain");
                for(Object n : e.getChildren()) if(isChain(n)) chainEvents.add("chain");
            }
            public void treeNodesChanged(TreeModelEvent e) {}
            public void treeStructureChanged(TreeModelEvent e) {}
        });
        DeviceStandIn.Device blade1 = StandIn.device("127.0.0.2"), blade2 = StandIn.device("127.0.0.3");
        // The original values are kept so the finally block can restore them for other tests.
        String name = blade1.params.get("dnm"), port = blade1.keys.get("chainport"), info = blade2.keys.get("extra.deviceinfo");
        try
        {
            blade1.params.put("dnm", "Renamed");
            // The chain port value is listed twice and blade 2 gets a different device info. The
            // asserts below expect these to rename, move and rebuild nodes.
            blade1.keys.put("chainport", port + "," + port);
            blade2.keys.put("extra.deviceinfo", "3FLEX SIP2902_Blade");
            // the chain devices in the list show the new name of their SIP
            assertTrue(waitFor(() -> blade1ChainNames(panel).equals(Collections.singleton("Renamed"))));
            // blade 2 leaves its old type node; the chain nodes of blade 1 are told of before they get
            // children
            assertTrue(waitFor(() -> removed.contains(StandIn.sip("127.0.0.3"))));
            assertTrue(waitFor(() -> !chainEvents.isEmpty()));
            assertEquals("chain", chainEvents.get(0));
        }
        finally
        {
            blade1.params.put("dnm", name);
            blade1.keys.put("chainport", port);
            blade2.keys.put("extra.deviceinfo", info);
        }
    }

    @Test
    public void simsOfTwoTypesAreSortedUnderTheUsbNode() throws Exception
    {
        // A second SIM of another type is added to the configuration and removed again at the end.
        StandIn.cfg.setProperty("sim.2.id", "2");
        StandIn.cfg.setProperty("sim.2.type", "3FLEX SIM1200");
        BrowserPanel panel = panelOver(StandIn.bb, new XPortBrowser());
        // The SIM browser is joined after construction, unlike the other two browsers.
        panel.setSIMBrowser(StandIn.sims);
        assertTrue(waitFor(() -> sims(listed(panel)) == 2));
        assertTrue(waitFor(() -> sims(treeDevices(panel)) == 2));
        StandIn.cfg.remove("sim.2.id");
    }

    @Test
    public void resetModulesShowTheResetIcon() throws Exception
    {
        BrowserPanel panel = panelOver(StandIn.bb, StandIn.xp);
        panel.setShowAsTree(false);
        JList list = find(panel, JList.class, 0);
        // Renders the first XPort's cell and looks for a label whose icon is the shared
        // DeviceIcons.xPortIcon, compared by identity.
        Component cell = list.getCellRenderer().getListCellRendererComponent(list, StandIn.xp.getAddressList(null).get(0), 0, false, false);
        boolean found = false;
        for(JLabel l : all((Container)cell, JLabel.class)) found |= l.getIcon() == DeviceIcons.xPortIcon;
        assertTrue(found);
    }

    @Test
    public void chassisSettingsEntryOpensTheChassisSettingsWindowWithItsXPort() throws Exception
    {
        BrowserPanel panel = panelOver(StandIn.bb, StandIn.xp);
        new JFrame().add(panel);
        final String[] fired = new String[1];
        panel.addPropertyChangeListener("chassissettings", e -> fired[0] = (String)e.getNewValue());
        // The popup listener is a private field. Reflection lets the test fire the
        // chassissettings#1 command without opening the menu.
        Field f = BrowserPanel.class.getDeclaredField("PopupMenuActionListener");
        f.setAccessible(true);
        ActionListener popup = (ActionListener)f.get(panel);
        SwingUtilities.invokeAndWait(() -> popup.actionPerformed(new ActionEvent(panel, 0, "chassissettings#1")));
        // The command opens a ChassisSettingsDialog itself, so no chassissettings property change
        // reaches the listener.
        assertNull(fired[0]);
        ChassisSettingsDialog opened = null;
        // Finds the visible settings dialog among all windows. Its Network Settings button must
        // become enabled once the chassis' XPort is found.
        for(Window w : Window.getWindows()) if(w instanceof ChassisSettingsDialog && w.isVisible()) opened = (ChassisSettingsDialog)w;
        AbstractButton xportSettings = StandIn.button(find(opened, ChassisSettingsInfoPanel.class, 0), "Network Settings");
        assertTrue(waitFor(xportSettings::isEnabled));
        SwingUtilities.invokeAndWait(opened::dispose);
    }

    @Test
    public void chassisTypeEntryWritesTheOtherTypeThroughBlade1() throws Exception
    {
        BrowserPanel panel = panelOver(StandIn.bb, StandIn.xp);
        new JFrame().add(panel);
        // createChassisTypePopup is private and is invoked by reflection with blade 1's SIP and
        // chassis 1; its first entry is the other chassis type.
        Method popup = BrowserPanel.class.getDeclaredMethod("createChassisTypePopup", Object.class, String.class);
        popup.setAccessible(true);
        JMenuItem sip2902 = (JMenuItem)((JMenu)popup.invoke(panel, StandIn.sip("127.0.0.2"), "1")).getMenuComponent(0);
        assertEquals("SIP 2902", sip2902.getText());
        // invokeLater is used because the click may open a dialog that would hold up a waiting
        // call; any dialogs are disposed afterwards.
        SwingUtilities.invokeLater(sip2902::doClick);
        // Choosing the other type must write cbr as 0 to blade 1; the value 1 is put back at the
        // end.
        assertTrue(waitFor(() -> "0".equals(StandIn.device("127.0.0.2").params.get("cbr"))));
        for(Window w : Window.getWindows()) if(w instanceof javax.swing.JDialog) SwingUtilities.invokeAndWait(w::dispose);
        StandIn.device("127.0.0.2").params.put("cbr", "1");
    }
}
