/*
 * Binds the IntelleCal content pane to an owner that opens windows: with show selected it opens
 * the rig control window, passing the ready LUT files when there are any, can also store them as a
 * preset, and enables the panel's show choice.
 */
package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.WindowOpener;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

/**
 * IntelleCal window whose owner opens the rig control window with the ready LUT files (or empty,
 * when none could be loaded).
 */
public class IntelleCalContentPaneWindow extends IntelleCalContentPane<WindowOpener> {

	public IntelleCalContentPaneWindow(WindowOpener callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] luts, LutFileReadySelection readySelection) {
		boolean haveLuts = luts != null && luts.length > 0;
		// Showing does not need files: with a null or empty array, createRemoteOpenWindow still
		// has the owner open the window, just without LUTs.
		if (readySelection.show)
			callingParent.openWindows(haveLuts ? createRemoteShowData(luts) : createRemoteOpenWindow());
		if (haveLuts && readySelection.storePreset)
			storePreset(luts);
	}

	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel panel) {
		panel.setShowAvailable(true);
		return panel;
	}
}
