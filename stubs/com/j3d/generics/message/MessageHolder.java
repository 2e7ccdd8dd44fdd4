// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.message;

/** Something that carries a message to show. */
public interface MessageHolder {
	Message getMessage();
}
