// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the connection state of a Connectable and tells its listeners of each change. */
public class ConnectionSupport {

	private final Connectable source;
	private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
	private volatile ConnectionState state = ConnectionState.DISCONNECTED;

	public ConnectionSupport(Connectable source) {
		this.source = source;
	}

	public ConnectionState getState() {
		return state;
	}

	/** Sets the state; listeners are told only when it differs from the current one. */
	public void setState(ConnectionState newState) {
		if (newState == state)
			return;
		state = newState;
		for (ConnectionListener l : listeners)
			l.connectionStateChanged(source, newState);
	}

	public void addConnectionListener(ConnectionListener listener) {
		listeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		listeners.remove(listener);
	}
}
