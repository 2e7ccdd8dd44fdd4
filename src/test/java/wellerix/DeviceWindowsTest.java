package wellerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.DeviceStandIn;
import standin.NetworkStandIn;
import standin.UdpDebugServer;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;

/** The Threshold Editor and UDP Metadata windows the browser opens for a SIP. */
public class DeviceWindowsTest
{
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
    {
        for(Component child : c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents())
        {
            if(type.isInstance(child)) found.add(type.cast(child));
            if(child instanceof Container) find((Container)child, type, found);
        }
        return found;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for(int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call());
    }

    private static void click(JFrame frame, String item) throws Exception
    {
        for(AbstractButton b : find(frame.getJMenuBar(), AbstractButton.class, new ArrayList<>()))
            if(item.equals(b.getText())) SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    public void thresholdEditorFollowsTheSipItsViewMenuAndSaveLoad() throws Exception
    {
        NetworkStandIn.start();
        DeviceStandIn.Device sip = NetworkStandIn.device("127.0.0.4");
        sip.params.put("zth", "12");
        JFrame[] frame = new JFrame[2];
        SwingUtilities.invokeAndWait(() -> frame[0] = TB2_Browser.openThresholdEditor("127.0.0.4"));
        AutoBadEditor editor = (AutoBadEditor)frame[0].getContentPane().getComponent(0);
        JSpinner zth = find(editor, JSpinner.class, new ArrayList<>()).get(0);
        waitFor(() -> Integer.valueOf(12).equals(zth.getValue()));

        sip.params.put("zth", "13");
        for(int i = 0; i < 20 && !Integer.valueOf(13).equals(zth.getValue()); i++) Thread.sleep(100);
        assertEquals("the SIP is polled at the 0.5 s refresh period", 13, zth.getValue());

        JProgressBar graph = find(editor, JProgressBar.class, new ArrayList<>()).get(0);
        click(frame[0], "Show Graphs");
        assertFalse(graph.isVisible());
        click(frame[0], "Remember Settings");
        GlobalSettings.setGlobalExpertMode(true);
        SwingUtilities.invokeAndWait(() -> frame[1] = TB2_Browser.openThresholdEditor("127.0.0.4"));
        AutoBadEditor next = (AutoBadEditor)frame[1].getContentPane().getComponent(0);
        assertFalse(find(next, JProgressBar.class, new ArrayList<>()).get(0).isVisible());
        for(JSpinner threshold : find(next, JSpinner.class, new ArrayList<>())) assertTrue(threshold.getParent().isVisible());
        assertEquals(7, find(next, JSpinner.class, new ArrayList<>()).size());
        GlobalSettings.setGlobalExpertMode(false);
        GlobalSettings.getDefaults().remove(GlobalSettings.SECTION_THRESHOLD_EDITOR);
        SwingUtilities.invokeAndWait(frame[1]::dispose);

        File file = File.createTempFile("thresholds", ".txt");
        editor.save(file);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("zth=13"));
        try(FileWriter out = new FileWriter(file)) { out.write("zth=30\n"); }
        SwingUtilities.invokeAndWait(() -> { try { editor.load(file); } catch(Exception e) { throw new RuntimeException(e); } });
        waitFor(() -> "30".equals(sip.params.get("zth")));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        file.delete();
    }

    @Test
    public void udpMetadataPlotsTheSipsDebugMessagesAndKeepsTraceSwitches() throws Exception
    {
        NetworkStandIn.start();
        int port;
        try(DatagramSocket s = new DatagramSocket()) { port = s.getLocalPort(); }
        GlobalSettings.setValue("[udpdebug]", "port", port);
        Properties cfg = new Properties();
        cfg.putAll(NetworkStandIn.cfg);
        cfg.setProperty("udpdebug.port", String.valueOf(port));
        cfg.setProperty("udpdebug.period", "50");
        UdpDebugServer.start(cfg);
        JFrame[] frame = new JFrame[2];
        SwingUtilities.invokeAndWait(() -> frame[0] = TB2_Browser.openUdpMetadata("127.0.0.2"));
        SwingUtilities.invokeAndWait(() -> frame[1] = TB2_Browser.openUdpMetadata("127.0.0.3"));
        JCheckBox first = find(frame[0].getContentPane(), JCheckBox.class, new ArrayList<>()).get(0);
        JCheckBox second = find(frame[1].getContentPane(), JCheckBox.class, new ArrayList<>()).get(0);
        waitFor(() -> first.getText().matches("davg_abs\\.flt: -?\\d.*") && second.getText().matches("davg_abs\\.flt: -?\\d.*"));

        boolean selected = first.isSelected();
        SwingUtilities.invokeAndWait(first::doClick);
        assertEquals(!selected, GlobalSettings.getValue("[traces]", "davg_abs.flt", selected));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        SwingUtilities.invokeAndWait(frame[1]::dispose);
    }
}
