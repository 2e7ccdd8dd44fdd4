// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort.defs;

/** Parameter and trigger keys of the IntelleCal service on an IntelleCal PC. */
public enum CmdPortKnownCmdKeysIntelleCal {
	PnIntelleCalState, PnInOperatorMode, PnIntelleCalMessage, PnIntelleCalProgress, PnExpectedDuration,
	PnFocusMatcherWarningMsg, PnRigIsInverted, PnForeFocus, PnForeIris, PnSipAddress, PnTriggerAbort,
	PnTrackingNodes, PnBackFocus, PnBackIris, PnMaxZoom, PnStandaloneZoomNodes, PnInStandaloneZoomMode,
	PnTriggerLutFilesReady;

	public String key() {
		return name();
	}
}
