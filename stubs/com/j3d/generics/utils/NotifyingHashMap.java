// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

/**
 * Map of key to text value whose put tells the key's listeners at once, in the putting thread,
 * with the key as property name and the old and new value; every put is told, changed or not.
 */
public class NotifyingHashMap extends HashMap<String, String> {

	/** How a map tells of its changes. */
	public enum NotificationType {
		PropertyChange
	}

	private final transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	public NotifyingHashMap(NotificationType notificationType) {
	}

	@Override
	public String put(String key, String value) {
		String old = super.put(key, value);
		PropertyChangeEvent evt = new PropertyChangeEvent(this, key, old, value);
		for (PropertyChangeListener l : pcs.getPropertyChangeListeners(key))
			l.propertyChange(evt);
		return old;
	}

	public void addPropertyChangeListener(String key, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(key, listener);
	}

	public void removePropertyChangeListener(String key, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(key, listener);
	}

	public String getStringVal(String key, String def) {
		String v = get(key);
		return v == null ? def : v;
	}

	/** The typed getters read the value before a ";mode" suffix, e.g. "true;accepted". */
	private String plain(String key) {
		String v = get(key);
		return v == null ? null : v.split(";", 2)[0].trim();
	}

	public int getIntegerVal(String key, int def) {
		try {
			return Integer.parseInt(plain(key));
		} catch (NullPointerException | NumberFormatException e) {
			return def;
		}
	}

	public double getDoubleVal(String key, double def) {
		try {
			return Double.parseDouble(plain(key));
		} catch (NullPointerException | NumberFormatException e) {
			return def;
		}
	}

	public boolean getBooleanVal(String key, boolean def) {
		String v = plain(key);
		return v == null ? def : Boolean.parseBoolean(v);
	}
}
