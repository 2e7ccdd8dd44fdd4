// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.components;

/** Conventions of progress texts: a text may start with an id of its line, ended by ID_SEPARATOR. */
public interface ProgressBarDisplayableDefs {
	String ID_SEPARATOR = "::";
}
