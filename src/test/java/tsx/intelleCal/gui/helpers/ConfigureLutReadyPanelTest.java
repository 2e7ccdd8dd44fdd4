package tsx.intelleCal.gui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zennotra.tb2basics.GlobalSettings;

public class ConfigureLutReadyPanelTest {

	@Test
	public void onlyOfferedActionsAreChosenAndStored() {
		GlobalSettings.setValue(ConfigureLutReadyPanel.Section, LutFileReadySelection.Upload, true);
		GlobalSettings.setValue(ConfigureLutReadyPanel.Section, LutFileReadySelection.Show, true);
		ConfigureLutReadyPanel panel = new ConfigureLutReadyPanel();
		panel.setUploadAvailable(true);
		panel.applyGlobalSettings();
		LutFileReadySelection sel = panel.applySelection();
		assertTrue(sel.upload);
		assertFalse(sel.show);
		assertFalse(sel.donothing);
		assertEquals("false", GlobalSettings.getValue(ConfigureLutReadyPanel.Section, LutFileReadySelection.Show));
	}

	@Test
	public void noStoredChoiceMeansDoNothing() {
		assertTrue(new LutFileReadySelection(null).donothing);
	}
}
