/*
 * Checks that TB2_Browser saves its panel choices and chassis-to-XPort assignments into the
 * settings file. A new instance must restore them after the in-memory defaults are cleared and
 * reloaded from that file. Because the test writes to the real settings file, its bytes are kept
 * first and then restored, or the file deleted, in the finally block.
 */
package wellerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

import wellerix.panels.BrowserPanel;
import zennotra.tb2basics.GlobalSettings;

public class TB2_BrowserTest
{
    private static BrowserPanel panelOf(TB2_Browser browser)
    {
        // The browser panel is expected as the first component of the content pane; the cast fails
        // otherwise.
        return (BrowserPanel)browser.getContentPane().getComponent(0);
    }

    @Test
    public void panelChoicesAndChassisAssignmentsSurviveARestart() throws Exception
    {
        File file = new File(GlobalSettings.FILENAME_SETTINGS);
        // null records that no file existed, so the finally block deletes the file the test
        // created instead of writing bytes back.
        byte[] before = file.exists() ? Files.readAllBytes(file.toPath()) : null;
        try
        {
            TB2_Browser[] browser = new TB2_Browser[1];
            SwingUtilities.invokeAndWait(() -> browser[0] = new TB2_Browser());
            BrowserPanel panel = panelOf(browser[0]);
            SwingUtilities.invokeAndWait(() -> {
                panel.setShowAsTree(false);
                panel.setSortAfter(BrowserPanel.SORT_AFTER_NAME);
                // Assigns chassis 1 to one reset module by its MAC. After the restart it must read
                // back under link00 as the chassis id and MAC joined by a semicolon.
                panel.getXPortHandler().assignChassisToXPort("1", "00:20:4A:12:34:56", false);
                browser[0].saveSettings();
                browser[0].dispose();
            });

            // Clearing the defaults first ensures the restored values come from the file, not from
            // what the first browser left in memory.
            GlobalSettings.getDefaults().clear();
            GlobalSettings.loadSettings(GlobalSettings.FILENAME_SETTINGS);
            SwingUtilities.invokeAndWait(() -> browser[0] = new TB2_Browser());
            BrowserPanel restored = panelOf(browser[0]);
            assertFalse(restored.getShowAsTree());
            assertEquals(BrowserPanel.SORT_AFTER_NAME, restored.getSortAfter());
            assertEquals("1;00:20:4A:12:34:56", restored.getXPortChassisAssignments().get("link00"));
            SwingUtilities.invokeAndWait(browser[0]::dispose);
        }
        finally
        {
            if(before == null) file.delete();
            else Files.write(file.toPath(), before);
        }
    }
}
