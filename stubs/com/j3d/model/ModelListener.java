// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.model;

/** Told when the value of a model changes. */
public interface ModelListener {
	void valueChanged(Model source);
}
