/*
 * Checks that ConfigureLutReadyPanel picks only an action it has been offered and writes that
 * choice back to GlobalSettings. The stored choice is to show the LUTs, but only upload is made
 * available, so applySelection yields upload and stores load as true and show as false.
 */
package tsx.intelleCal.gui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zennotra.tb2basics.GlobalSettings;

public class ConfigureLutReadyPanelTest {

	@Test
	public void onlyOfferedActionsAreChosenAndStored() {
		GlobalSettings.setValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL_AND_LOAD, true);
		ConfigureLutReadyPanel panel = new ConfigureLutReadyPanel();
		panel.setUploadAvailable(true);
		panel.applyGlobalSettings();
		LutFileReadySelection sel = panel.applySelection();
		assertTrue(sel.upload);
		assertFalse(sel.show);
		assertFalse(sel.donothing);
		assertEquals("true", GlobalSettings.getValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_LUTS_LOAD));
		assertEquals("false", GlobalSettings.getValue(GlobalSettings.SECTION_INTELLECAL, GlobalSettings.ATTR_INTELLECAL_SHOW_LUTS_IN_RIGCONTROL_AND_LOAD));
	}
}
