// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils.logger;

/** Writes log lines to standard output. */
public class StdOutLogger {

	public void log(String message) {
		System.out.println(message);
	}
}
