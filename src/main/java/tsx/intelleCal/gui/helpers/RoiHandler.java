package tsx.intelleCal.gui.helpers;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;

/**
 * Follows the region-of-interest (ROI) states of the IntelleCal PC. The ROI itself is defined on
 * the IntelleCal PC, so this window has nothing to do there.
 */
public class RoiHandler {

	public RoiHandler(IntelleCalState state, CmdPortDeviceInfo info, IntelleCalCalibControls calibControls, boolean active) {
	}

	public void setIntelleCalState(IntelleCalState state, boolean active) {
	}

	public void quit() {
	}
}
