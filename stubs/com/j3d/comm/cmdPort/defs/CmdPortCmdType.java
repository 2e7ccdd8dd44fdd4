// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort.defs;

/** The commands of the command port, each with the word that starts its line. */
public enum CmdPortCmdType {
	Get("get"), Set("set"), WatchAddParam("watchAddParam"), WatchDelete("watchDelete"),
	WatchAddTrigger("watchAddTrigger"), DoTrigger("doTrigger");

	private final String cmd;

	CmdPortCmdType(String cmd) {
		this.cmd = cmd;
	}

	public String cmd() {
		return cmd;
	}
}
