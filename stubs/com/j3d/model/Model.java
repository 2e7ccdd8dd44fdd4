// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.model;

/** A value that can be read, set and followed. */
public interface Model<T> {
	T getValue();
	void setValue(T value);
	void addListener(ModelListener listener);
	void removeListener(ModelListener listener);
}
