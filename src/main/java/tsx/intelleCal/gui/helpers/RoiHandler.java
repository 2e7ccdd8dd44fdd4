package tsx.intelleCal.gui.helpers;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;

/**
 * Guides the user through defining the region of interest (ROI) on the IntelleCal PC: while a
 * ROI state is active, the calibration controls tell what to do there.
 */
public class RoiHandler {
	private final CmdPortDeviceInfo info;
	private final IntelleCalCalibControls calibControls;

	public RoiHandler(IntelleCalState state, CmdPortDeviceInfo info, IntelleCalCalibControls calibControls, boolean active) {
		this.info = info;
		this.calibControls = calibControls;
		setIntelleCalState(state, active);
	}

	public void setIntelleCalState(IntelleCalState state, boolean active) {
		if (calibControls == null)
			return;
		if (active && (state == IntelleCalState.ICS_DEFINE_ROI_AT_MAX_ZOOM || state == IntelleCalState.ICS_DEFINE_ROI_AT_MIN_ZOOM))
			calibControls.showRoiInfo(state.defaultStateMsg() + " on the IntelleCal PC @" + info.getIpString());
		else
			calibControls.showRoiInfo(null);
	}

	public void quit() {
		setIntelleCalState(null, false);
	}
}
