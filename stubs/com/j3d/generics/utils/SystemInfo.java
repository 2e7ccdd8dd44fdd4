// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

/** Facts about the system the program runs on. */
public class SystemInfo {

	/** True on Windows, where the external Windows tools can be started. */
	public static boolean canRunWindowsExecutables() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
