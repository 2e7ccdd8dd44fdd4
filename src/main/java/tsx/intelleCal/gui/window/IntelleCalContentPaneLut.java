/*
 * Binds the IntelleCal content pane to an owner that uploads LUTs: ready files go to the owner for
 * upload, can also be stored as a preset, and the ready-options panel gets its upload choice
 * enabled.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.LutUploader;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

/**
 * IntelleCal window whose owner uploads the ready LUT files to the rig.
 */
public class IntelleCalContentPaneLut extends IntelleCalContentPane<LutUploader> {

	public IntelleCalContentPaneLut(LutUploader callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] luts, LutFileReadySelection readySelection) {
		// A null or empty array ends here, so neither the upload nor the preset is attempted
		// without files.
		if (luts == null || luts.length == 0)
			return;
		// Upload and preset are independent: one selection can trigger both, with the upload
		// first.
		if (readySelection.upload)
			callingParent.uploadLuts(createRemoteLoadData(luts));
		if (readySelection.storePreset)
			storePreset(luts);
	}

	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel panel) {
		panel.setUploadAvailable(true);
		return panel;
	}
}
