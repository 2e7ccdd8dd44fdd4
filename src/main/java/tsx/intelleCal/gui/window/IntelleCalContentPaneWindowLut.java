/*
 * Binds the IntelleCal content pane to an owner that both opens windows and uploads LUTs, so the
 * ready-options panel offers both choices; doRemoteAction turns a selection into at most one owner
 * call, then may store a preset.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.WindowLutUploader;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

/**
 * IntelleCal window whose owner uploads the ready LUT files to the rig, opens the rig control
 * window with them, or both.
 */
public class IntelleCalContentPaneWindowLut extends IntelleCalContentPane<WindowLutUploader> {

	public IntelleCalContentPaneWindowLut(WindowLutUploader callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] luts, LutFileReadySelection readySelection) {
		boolean haveLuts = luts != null && luts.length > 0;
		// Only one branch runs. Show and upload with files make one combined call. Show alone, or
		// show and upload with no files, opens the window with files or empty. Upload alone needs
		// files, so upload with an empty array does nothing.
		if (haveLuts && readySelection.show && readySelection.upload)
			callingParent.openWindowsAndUploadLuts(createRemoteShowAndLoadData(luts));
		else if (readySelection.show)
			callingParent.openWindows(haveLuts ? createRemoteShowData(luts) : createRemoteOpenWindow());
		else if (haveLuts && readySelection.upload)
			callingParent.uploadLuts(createRemoteLoadData(luts));
		if (haveLuts && readySelection.storePreset)
			storePreset(luts);
	}

	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel panel) {
		panel.setUploadAvailable(true);
		panel.setShowAvailable(true);
		return panel;
	}
}
