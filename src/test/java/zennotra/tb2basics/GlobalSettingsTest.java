/*
 * Checks that loading an INI file restores removed default sections, falls back to defaults for
 * unparsable values and takes the expert flag from the file. Also checks that a menu bar's expert
 * check box follows both the global and the local expert mode.
 */
package zennotra.tb2basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBoxMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tsx.intelleCal.gui.window.IntelleCalMenuBar;

public class GlobalSettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Removing sections from the defaults makes loadSettings fill them in again.
	 */
	private static void forget(String... sections) {
		GlobalSettings.getDefaults().keySet().removeAll(Arrays.asList(sections));
	}

	@Test
	public void loadingFillsBrowserDefaultsAndKeepsDefaultsForBadValues() throws Exception {
		File file = tmp.newFile("old.ini");
		// The file turns expert mode off and gives a licenseport that is not a number.
		Files.write(file.toPath(), Arrays.asList("[expert]", "initialexpert=false", "[licenseserver]", "licenseport=x1"));
		forget("[browserpanelsettings]", "[licenseserver]");
		// Expert mode is set on first, so the later false can only come from the loaded file.
		GlobalSettings.setGlobalExpertMode(true);

		GlobalSettings.loadSettings(file.getPath());
		// The file has no [browserpanelsettings] section, yet the width default of 200 is back.
		assertEquals("200", GlobalSettings.getValue("[browserpanelsettings]", GlobalSettings.ATTR_BROWSER_WIDTH));
		assertEquals(1111, GlobalSettings.getValue("[licenseserver]", "licenseport", 1111));
		assertFalse(GlobalSettings.isGlobalExpertMode());
	}

	@Test
	public void menuBarsFollowTheExpertMode() {
		IntelleCalMenuBar bar = new IntelleCalMenuBar(null);
		// Menu 1, item 0 is the expert check box.
		JCheckBoxMenuItem expert = (JCheckBoxMenuItem) bar.getMenu(1).getItem(0);
		GlobalSettings.setGlobalExpertMode(true);
		assertTrue(expert.isSelected());
		// A local setting for intelleCal wins over the global one in this bar.
		GlobalSettings.setLocalExpertMode("intelleCal", false);
		assertFalse(expert.isSelected());
		// The bar stops observing, so later changes to the global settings no longer reach it.
		bar.stopObservingGlobalSettings();
	}
}
