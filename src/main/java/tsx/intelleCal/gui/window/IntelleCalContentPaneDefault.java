package tsx.intelleCal.gui.window;

import zennotra.tb2basics.interfaces.RemoteAction;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.helpers.ConfigureLutReadyPanel;
import tsx.intelleCal.gui.helpers.LutFileReadySelection;
import tsx.utility.LutFileInfo;

/**
 * IntelleCal window for an owner that can neither upload LUT files nor open windows: ready LUT
 * files can only be stored as a preset.
 */
public class IntelleCalContentPaneDefault extends IntelleCalContentPane<RemoteAction> {

	public IntelleCalContentPaneDefault(RemoteAction callingParent, CmdPortDeviceInfo cmdPortInfo, boolean openInViewerMode) {
		super(callingParent, cmdPortInfo, openInViewerMode);
	}

	@Override
	protected void doRemoteAction(LutFileInfo[] luts, LutFileReadySelection readySelection) {
		if (luts != null && luts.length > 0 && readySelection.storePreset)
			storePreset(luts);
	}

	@Override
	protected ConfigureLutReadyPanel configureLutReadyOptions(ConfigureLutReadyPanel panel) {
		return panel;
	}
}
