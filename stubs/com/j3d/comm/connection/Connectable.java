// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.connection;

/** Something that can be connected and tells its listeners of its connection state. */
public interface Connectable {
	void connect();
	void disconnect();
	ConnectionState getConnectionState();
	void addConnectionListener(ConnectionListener listener);
	void removeConnectionListener(ConnectionListener listener);
}
