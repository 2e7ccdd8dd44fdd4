// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.wizard;

/** A wizard whose buttons its steps switch on and off. */
public interface Wizard {
	void setPreviousEnabled(boolean enabled);
	void setNextEnabled(boolean enabled);
	void setCancelEnabled(boolean enabled);
}
