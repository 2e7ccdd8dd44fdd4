// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.version;

/** A program version, shown by its text. */
public class M3Version {

	private final String version;

	public M3Version(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return version;
	}
}
