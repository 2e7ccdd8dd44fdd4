// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.basics;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.io.impl.J3DIOTcp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Sends and receives the daisy frames of one control chain over its byte stream. Each state
 * change is told as property "connectionState" to the connection state listeners; each frame
 * received goes to the packet listeners, in the receiving thread. A manager made without a
 * stream can not connect.
 */
public class PacketManager {

	/** How the chain is driven. */
	public enum OperationModeEnum {
		DAISY_MODE
	}

	private final J3DIOTcp io;
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private final List<Consumer<L1Packet>> packetListeners = new CopyOnWriteArrayList<>();
	private volatile ConnectionState state = ConnectionState.DISCONNECTED;
	private OutputStream out;
	private Thread receiver;

	public PacketManager() {
		this(null);
	}

	public PacketManager(J3DIOTcp io) {
		this.io = io;
	}

	public synchronized void connect(OperationModeEnum mode) throws IOException {
		if (io == null)
			throw new IOException("PacketManager without a connection");
		setState(ConnectionState.CONNECTING);
		try {
			io.open();
			out = io.getOutputStream();
		} catch (IOException e) {
			setState(ConnectionState.DISCONNECTED);
			throw e;
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(io.getInputStream()));
		receiver = new Thread(() -> receive(in), "PacketManager " + io);
		receiver.setDaemon(true);
		receiver.start();
		setState(ConnectionState.CONNECTED);
	}

	/** Closes the stream; with wait, returns when the receiving thread has ended. */
	public void disconnect(boolean wait) throws IOException {
		Thread t;
		synchronized (this) {
			t = receiver;
			receiver = null;
			if (state == ConnectionState.CONNECTED)
				setState(ConnectionState.DISCONNECTING);
			if (io != null)
				io.close();
			setState(ConnectionState.DISCONNECTED);
		}
		if (wait && t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void sendPacket(L1Packet packet) throws IOException {
		byte[] frame = packet.toBytes();
		synchronized (this) {
			if (!isConnected())
				throw new IOException("PacketManager not connected");
			out.write(frame);
			out.flush();
		}
	}

	private void receive(DataInputStream in) {
		try {
			while (true) {
				L1Packet p = L1Packet.read(in);
				for (Consumer<L1Packet> l : packetListeners)
					l.accept(p);
			}
		} catch (IOException e) {
			synchronized (this) {
				if (receiver == Thread.currentThread()) {
					receiver = null;
					setState(ConnectionState.DISCONNECTED);
				}
			}
		}
	}

	private void setState(ConnectionState newState) {
		ConnectionState old = state;
		state = newState;
		pcs.firePropertyChange("connectionState", old, newState);
	}

	public boolean isConnected() {
		return state == ConnectionState.CONNECTED;
	}

	public ConnectionState getState() {
		return state;
	}

	public void addConnectionStatePropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void addPacketListener(Consumer<L1Packet> listener) {
		packetListeners.add(listener);
	}
}
