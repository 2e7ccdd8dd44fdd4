package tsx.intelleCal.gui.helpers;

import java.awt.GridLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.GlobalSettings;

/**
 * Asks what to do with the LUT files when the IntelleCal PC has them ready. A window offers only
 * the actions its owner can carry out (see setUploadAvailable, setShowAvailable).
 */
public class ConfigureLutReadyPanel extends JPanel {
	public static final String Section = GlobalSettings.SECTION_INTELLECAL;

	private final JCheckBox uploadBox = new JCheckBox("Upload the LUT files to the rig");
	private final JCheckBox showBox = new JCheckBox("Show the LUT files in Rig Control");
	private final JCheckBox storeBox = new JCheckBox("Store the LUT files as a preset");
	private final JCheckBox rememberBox = new JCheckBox("Remember and don't ask again");

	public ConfigureLutReadyPanel() {
		super(new GridLayout(0, 1));
		add(new JLabel("The IntelleCal PC has LUT files ready:"));
		add(uploadBox);
		add(showBox);
		add(storeBox);
		add(rememberBox);
		uploadBox.setEnabled(false);
		showBox.setEnabled(false);
	}

	public void setUploadAvailable(boolean available) {
		uploadBox.setEnabled(available);
	}

	public void setShowAvailable(boolean available) {
		showBox.setEnabled(available);
	}

	/** Sets the choices as stored in the settings. */
	public void applyGlobalSettings() {
		Map<String, String> prefs = GlobalSettings.getSection(Section);
		LutFileReadySelection sel = new LutFileReadySelection(prefs);
		uploadBox.setSelected(uploadBox.isEnabled() && sel.upload);
		showBox.setSelected(showBox.isEnabled() && sel.show);
		storeBox.setSelected(sel.storePreset);
		rememberBox.setSelected(Boolean.parseBoolean(prefs.get(LutFileReadySelection.Remember)));
	}

	/** Stores the choices in the settings and returns them. */
	public LutFileReadySelection applySelection() {
		boolean upload = uploadBox.isEnabled() && uploadBox.isSelected(), show = showBox.isEnabled() && showBox.isSelected();
		GlobalSettings.setValue(Section, LutFileReadySelection.Upload, upload && !show);
		GlobalSettings.setValue(Section, LutFileReadySelection.Show, show && !upload);
		GlobalSettings.setValue(Section, LutFileReadySelection.ShowAndUpload, show && upload);
		GlobalSettings.setValue(Section, LutFileReadySelection.StorePreset, storeBox.isSelected());
		GlobalSettings.setValue(Section, LutFileReadySelection.Remember, rememberBox.isSelected());
		return new LutFileReadySelection(GlobalSettings.getSection(Section));
	}
}
