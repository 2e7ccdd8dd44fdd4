// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.connection;

/** Told when the state of a Connectable changes. */
public interface ConnectionListener {
	void connectionStateChanged(Connectable source, ConnectionState state);
}
