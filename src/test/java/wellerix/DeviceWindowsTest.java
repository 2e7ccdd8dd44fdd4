/*
 * Drives the two per-SIP windows that TB2_Browser opens against StandIn devices: the threshold
 * editor and the UDP metadata view. The threshold test follows the zth parameter from the device
 * into a spinner and through polling. It then covers menu toggles remembered in GlobalSettings and
 * a save and load round trip back to the device. The metadata test opens windows for two SIPs and
 * checks that live values reach the checkbox labels and that ticking a trace switch is stored
 * under [traces].
 */
package wellerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.all;
import static standin.StandIn.find;
import static standin.StandIn.waitFor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.DeviceStandIn;
import standin.StandIn;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;

/** The Threshold Editor and UDP Metadata windows the browser opens for a SIP. */
public class DeviceWindowsTest
{
    /**
     * Presses a menu entry found by its text, on the event thread and waiting for it, so its
     * action has run before the caller asserts.
     */
    private static void click(JFrame frame, String item) throws Exception
    {
        SwingUtilities.invokeAndWait(StandIn.button(frame.getJMenuBar(), item)::doClick);
    }

    @Test
    public void thresholdEditorFollowsTheSipItsViewMenuAndSaveLoad() throws Exception
    {
        StandIn.start();
        DeviceStandIn.Device sip = StandIn.device("127.0.0.4");
        // The value is set before the window opens, so the first read of the editor's first
        // spinner must show 12.
        sip.params.put("zth", "12");
        JFrame[] frame = new JFrame[2];
        SwingUtilities.invokeAndWait(() -> frame[0] = TB2_Browser.openThresholdEditor("127.0.0.4"));
        AutoBadEditor editor = (AutoBadEditor)frame[0].getContentPane().getComponent(0);
        JSpinner zth = find(editor, JSpinner.class, 0);
        assertTrue(waitFor(() -> Integer.valueOf(12).equals(zth.getValue())));

        sip.params.put("zth", "13");
        // Waits up to 20 × 100 ms = 2 s for the changed device value, which leaves ample margin
        // over the 0.5 s refresh period named in the message.
        for(int i = 0; i < 20 && !Integer.valueOf(13).equals(zth.getValue()); i++) Thread.sleep(100);
        assertEquals("the SIP is polled at the 0.5 s refresh period", 13, zth.getValue());

        JProgressBar graph = find(editor, JProgressBar.class, 0);
        // Show Graphs toggles the graph bars, so the first progress bar must now be hidden.
        click(frame[0], "Show Graphs");
        assertFalse(graph.isVisible());
        // Remember Settings stores the view choices in GlobalSettings. This is why a second editor
        // for the same SIP must open with its graph still hidden.
        click(frame[0], "Remember Settings");
        // With expert mode on, the second editor must show every threshold spinner, seven in all,
        // each inside a visible container.
        GlobalSettings.setGlobalExpertMode(true);
        SwingUtilities.invokeAndWait(() -> frame[1] = TB2_Browser.openThresholdEditor("127.0.0.4"));
        AutoBadEditor next = (AutoBadEditor)frame[1].getContentPane().getComponent(0);
        assertFalse(find(next, JProgressBar.class, 0).isVisible());
        for(JSpinner threshold : all(next, JSpinner.class)) assertTrue(threshold.getParent().isVisible());
        assertEquals(7, all(next, JSpinner.class).size());
        // Expert mode and the remembered threshold editor section are reset, so later windows
        // start from default view settings.
        GlobalSettings.setGlobalExpertMode(false);
        GlobalSettings.getDefaults().remove(GlobalSettings.SECTION_THRESHOLD_EDITOR);
        SwingUtilities.invokeAndWait(frame[1]::dispose);

        File file = File.createTempFile("thresholds", ".txt");
        // save writes name=value lines, and after the poll above zth must read 13.
        editor.save(file);
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("zth=13"));
        // The file is overwritten with a single new value, and load must then send it to the
        // device.
        try(FileWriter out = new FileWriter(file)) { out.write("zth=30\n"); }
        // Checked exceptions from load are wrapped because the Runnable given to invokeAndWait
        // cannot throw them.
        SwingUtilities.invokeAndWait(() -> { try { editor.load(file); } catch(Exception e) { throw new RuntimeException(e); } });
        assertTrue(waitFor(() -> "30".equals(sip.params.get("zth"))));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        file.delete();
    }

    @Test
    public void udpMetadataPlotsTheSipsDebugMessagesAndKeepsTraceSwitches() throws Exception
    {
        StandIn.start();
        // davg_abs.flt is stored as switched off before any window opens, so the first checkbox of
        // the first window must come up unticked.
        GlobalSettings.setValue("[traces]", "davg_abs.flt", false);
        JFrame[] frame = new JFrame[2];
        SwingUtilities.invokeAndWait(() -> frame[0] = TB2_Browser.openUdpMetadata("127.0.0.2"));
        SwingUtilities.invokeAndWait(() -> frame[1] = TB2_Browser.openUdpMetadata("127.0.0.3"));
        JCheckBox first = find(frame[0].getContentPane(), JCheckBox.class, 0);
        JCheckBox later = find(frame[0].getContentPane(), JCheckBox.class, 1);
        JCheckBox second = find(frame[1].getContentPane(), JCheckBox.class, 0);
        assertFalse(first.isSelected());
        // A label reads "name: number" once values arrive. Both the first window's second trace
        // and the second window's davg_abs.flt trace must get one.
        assertTrue("the traces after an unticked one take values", waitFor(() -> later.getText().matches(".*: -?\\d.*") && second.getText().matches("davg_abs\\.flt: -?\\d.*")));

        // Ticking the checkbox must write the switch back to GlobalSettings under [traces].
        SwingUtilities.invokeAndWait(first::doClick);
        assertEquals(true, GlobalSettings.getValue("[traces]", "davg_abs.flt", false));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
        SwingUtilities.invokeAndWait(frame[1]::dispose);
    }
}
