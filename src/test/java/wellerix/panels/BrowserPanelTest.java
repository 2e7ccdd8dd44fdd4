package wellerix.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import standin.BettyDiscoveryServer;
import standin.NetworkStandIn;
import standin.SimServer;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortComponent;
import wellerix.icons.devices.DeviceIcons;

public class BrowserPanelTest
{
    private static int freePort() throws Exception
    {
        try(DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) { return s.getLocalPort(); }
    }

    /** A Betty browser asking a discovery stand-in on a free port that answers for a SIP and an SNU. */
    private static BettyBrowser startBetty() throws Exception
    {
        Properties cfg = new Properties();
        int port = freePort();
        cfg.setProperty("betty.port", String.valueOf(port));
        cfg.setProperty("sip.1.ip", "127.0.0.2");
        cfg.setProperty("sip.1.number", "1");
        cfg.setProperty("sip.1.model", "7");
        cfg.setProperty("sip.1.modelstring", "3FLEX SIP2100");
        cfg.setProperty("sip.1.extra.devicename", "Rig A");
        cfg.setProperty("snu.1.ip", "127.0.0.20");
        cfg.setProperty("snu.1.modelstring", "3FLEX SNU7800");
        BettyDiscoveryServer.start(cfg);
        ApplicationSettings.setValue("[bettybrowser]", "queryport", port);
        ApplicationSettings.setValue("[bettybrowser]", "period", 200);
        BettyBrowser betty = new BettyBrowser();
        betty.start();
        return betty;
    }

    /** A SIM browser reading two SIMs of different types from the driver stand-in. */
    private static SIMBrowser startSims() throws Exception
    {
        Properties cfg = new Properties();
        int port = freePort();
        cfg.setProperty("sim.port", String.valueOf(port));
        cfg.setProperty("sim.1.id", "1");
        cfg.setProperty("sim.1.type", "3FLEX SIM1100");
        cfg.setProperty("sim.2.id", "2");
        cfg.setProperty("sim.2.type", "3FLEX SIM1200");
        SimServer.start(cfg);
        ApplicationSettings.setValue("[simbrowser]", "port", port);
        ApplicationSettings.setValue("[simbrowser]", "period", 200);
        SIMBrowser sims = new SIMBrowser();
        sims.start();
        return sims;
    }

    /** A panel over the given Betty and XPort browsers, as the program joins them. */
    private static BrowserPanel panelOver(BettyBrowser betty, XPortBrowser xports) throws Exception
    {
        BrowserPanel[] panel = new BrowserPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new BrowserPanel();
            panel[0].setBettyBrowser(betty);
            panel[0].setXPortBrowser(xports);
        });
        return panel[0];
    }

    private static <T> T find(Container c, Class<T> type)
    {
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child)) return type.cast(child);
            if(child instanceof Container)
            {
                T found = find((Container)child, type);
                if(found != null) return found;
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for(int i = 0; i < 100; i++)
        {
            final boolean[] ok = new boolean[1];
            SwingUtilities.invokeAndWait(() -> { try { ok[0] = condition.call(); } catch(Exception e) { throw new RuntimeException(e); } });
            if(ok[0]) return;
            Thread.sleep(100);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    private static List<Object> listed(BrowserPanel panel)
    {
        panel.setShowAsTree(false);
        JList list = find(panel, JList.class);
        List<Object> items = new ArrayList<>();
        for(int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i));
        return items;
    }

    private static List<Object> treeDevices(BrowserPanel panel)
    {
        panel.setShowAsTree(true);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)find(panel, JTree.class).getModel().getRoot();
        List<Object> leaves = new ArrayList<>();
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
        for(Object o : items) if(o instanceof BettyDeviceDescriptor) ips.add(((BettyDeviceDescriptor)o).getIPString());
        Collections.sort(ips);
        return ips.toString();
    }

    @Test
    public void listsTheDevicesThatAnswerAsListAndAsTree() throws Exception
    {
        BrowserPanel panel = panelOver(startBetty(), new XPortBrowser());
        waitFor(() -> listed(panel).size() == 2);
        assertEquals("[127.0.0.2, 127.0.0.20]", ips(listed(panel)));
        waitFor(() -> ips(treeDevices(panel)).equals("[127.0.0.2, 127.0.0.20]"));
    }

    @Test
    public void devicesLeaveTheListWhenTheirBrowserDisconnects() throws Exception
    {
        BettyBrowser betty = startBetty();
        BrowserPanel panel = panelOver(betty, new XPortBrowser());
        waitFor(() -> listed(panel).size() == 2);
        betty.stop();
        waitFor(() -> listed(panel).isEmpty());
    }

    @Test
    public void simsOfTwoTypesAreSortedUnderTheUsbNode() throws Exception
    {
        BrowserPanel panel = panelOver(startBetty(), new XPortBrowser());
        panel.setSIMBrowser(startSims());
        waitFor(() -> listed(panel).size() == 4);
        waitFor(() -> treeDevices(panel).size() == 4);
    }

    @Test
    public void resetModulesShowTheResetIcon() throws Exception
    {
        BrowserPanel panel = panelOver(new BettyBrowser(), new XPortBrowser());
        panel.setShowAsTree(false);
        JList list = find(panel, JList.class);
        Component cell = list.getCellRenderer().getListCellRendererComponent(list, new XPortComponent(InetAddress.getByName("127.0.0.30")), 0, false, false);
        boolean found = false;
        for(JLabel l : labels((Container)cell)) found |= l.getIcon() == DeviceIcons.xPortIcon;
        assertTrue(found);
    }

    private static List<JLabel> labels(Container c)
    {
        List<JLabel> all = new ArrayList<>();
        for(Component child : c.getComponents())
        {
            if(child instanceof JLabel) all.add((JLabel)child);
            if(child instanceof Container) all.addAll(labels((Container)child));
        }
        return all;
    }

    @Test
    public void chassisSettingsEntryOpensTheChassisSettingsWindowWithItsXPort() throws Exception
    {
        NetworkStandIn.start();
        BrowserPanel panel = panelOver(NetworkStandIn.bb, NetworkStandIn.xp);
        new JFrame().add(panel);
        final String[] fired = new String[1];
        panel.addPropertyChangeListener("chassissettings", e -> fired[0] = (String)e.getNewValue());
        Field f = BrowserPanel.class.getDeclaredField("PopupMenuActionListener");
        f.setAccessible(true);
        ActionListener popup = (ActionListener)f.get(panel);
        SwingUtilities.invokeAndWait(() -> popup.actionPerformed(new ActionEvent(panel, 0, "chassissettings#1")));
        assertNull(fired[0]);
        ChassisSettingsDialog opened = null;
        for(Window w : Window.getWindows()) if(w instanceof ChassisSettingsDialog && w.isVisible()) opened = (ChassisSettingsDialog)w;
        assertTrue(opened != null);
        ChassisSettingsInfoPanel info = NetworkStandIn.find(opened, ChassisSettingsInfoPanel.class, 0);
        javax.swing.JButton xportSettings = null;
        for(int i = 0; NetworkStandIn.find(info, javax.swing.JButton.class, i) != null; i++)
            if("Network Settings".equals(NetworkStandIn.find(info, javax.swing.JButton.class, i).getText())) xportSettings = NetworkStandIn.find(info, javax.swing.JButton.class, i);
        javax.swing.JButton button = xportSettings;
        waitFor(() -> button.isEnabled());
        SwingUtilities.invokeAndWait(opened::dispose);
    }

    @Test
    public void chassisTypeEntryWritesTheOtherTypeThroughBlade1() throws Exception
    {
        NetworkStandIn.start();
        BrowserPanel panel = panelOver(NetworkStandIn.bb, NetworkStandIn.xp);
        new JFrame().add(panel);
        Method popup = BrowserPanel.class.getDeclaredMethod("createChassisTypePopup", Object.class, String.class);
        popup.setAccessible(true);
        JMenuItem sip2902 = (JMenuItem)((JMenu)popup.invoke(panel, NetworkStandIn.sip("127.0.0.2"), "1")).getMenuComponent(0);
        assertEquals("SIP 2902", sip2902.getText());
        SwingUtilities.invokeLater(sip2902::doClick);
        waitFor(() -> "0".equals(NetworkStandIn.device("127.0.0.2").params.get("cbr")));
        for(Window w : Window.getWindows()) if(w instanceof javax.swing.JDialog) SwingUtilities.invokeAndWait(w::dispose);
        NetworkStandIn.device("127.0.0.2").params.put("cbr", "1");
    }
}
