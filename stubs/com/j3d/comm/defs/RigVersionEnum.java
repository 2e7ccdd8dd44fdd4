// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.defs;

/** Versions of stereo rigs. */
public enum RigVersionEnum {
	TS1, TS2N, TS2W, TS2Studio, TS3, TS3V, TS4N, TS4W, TS5, HELIX, UNKNOWN;

	/** The name of the version as written in calibration files. */
	public String getName() {
		return name();
	}
}
