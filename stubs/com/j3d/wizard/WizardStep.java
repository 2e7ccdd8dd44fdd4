// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.wizard;

/** One step of a Wizard. */
public interface WizardStep {
	void setWizard(Wizard wizard);
	void enter();
	void leave();
	void cancel();
}
