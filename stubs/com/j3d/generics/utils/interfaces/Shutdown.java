// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils.interfaces;

/** A part that holds resources (threads, connections) and frees them on quit. */
public interface Shutdown {
	void quit();
}
