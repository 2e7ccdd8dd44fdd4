// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.defs;

/** Geometry mode of a SIP: no geometry work, analysis only, or correction of the picture. */
public enum GeoCorrectMode {
	Default(false), Analysis(false), AnalysisVirtual(false), AutoCorrect(true), ManualCorrect(true);

	private final boolean corrector;

	GeoCorrectMode(boolean corrector) {
		this.corrector = corrector;
	}

	/** True for the modes that correct the picture. */
	public boolean isCorrector() {
		return corrector;
	}
}
