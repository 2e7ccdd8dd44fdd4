// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.connection;

/** State of a connection. */
public enum ConnectionState {
	DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING, DISCONNECTING
}
