// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort.defs;

/** Trigger keys every Intelle service of an IntelleCal PC knows: the answers to its messages. */
public enum CmdPortKnownCmdKeysIntelle {
	PnTriggerInfoConfirmed, PnTriggerErrorConfirmed, PnTriggerRetry, PnTriggerContinue;

	public String key() {
		return name();
	}
}
