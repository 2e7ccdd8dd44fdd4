// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.paramaccess.spc7k;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** A page of an SPC-7000 held in the fields of a bean; each changed field is told by its name. */
public abstract class Spc7000Page {
	/** Motor ids 0..MOTOR_IDS-1 (plain ids from 6, tweak ids from 20). */
	public static final int MOTOR_IDS = 34;

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/** Takes the words of the page as the SPC sent them. */
	public abstract void setWords(int[] words);

	protected void fire(String field, Object old, Object now) {
		pcs.firePropertyChange(field, old, now);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}
}
