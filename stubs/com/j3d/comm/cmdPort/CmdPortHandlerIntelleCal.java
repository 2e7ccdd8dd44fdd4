// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.NotifyingHashMap;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The command port of an IntelleCal PC (TCP, descriptor's IP and tcpPort), in text lines. A
 * command is "cmd key[ value]" (cmd as CmdPortCmdType.cmd()); the PC answers "key=value", where
 * the value may end in ";mode" (ValueMode: accepted, locked, ...), which goes into the value map,
 * or "!text" for an error, told as property "errorResponse". Connection states are told as
 * property "state" to the communicator listeners. After start the handler keeps reconnecting
 * until quit; commands sent meanwhile go out once connected, and the watches are renewed.
 */
public class CmdPortHandlerIntelleCal {
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int RECONNECT_DELAY = 1000;

	private final NotifyingHashMap valueMap;
	private final CmdPortDeviceDescriptor descriptor;
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private final List<String> pending = new ArrayList<>();
	private final Set<String> watches = new LinkedHashSet<>();
	private volatile ConnectionState state = ConnectionState.DISCONNECTED;
	private Thread thread;
	private Socket socket;
	private PrintWriter out;

	public CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType type, CmdPortDeviceDescriptor descriptor) {
		this.valueMap = new NotifyingHashMap(type);
		this.descriptor = descriptor;
	}

	public synchronized void start() {
		if (thread != null)
			return;
		thread = new Thread(this::run, "CmdPort " + descriptor.getIpAddress() + ":" + descriptor.tcpPort);
		thread.setDaemon(true);
		thread.start();
	}

	public void quit() throws IOException {
		Socket s;
		synchronized (this) {
			if (thread == null)
				return;
			thread.interrupt();
			thread = null;
			s = socket;
			socket = null;
			out = null;
		}
		setState(ConnectionState.DISCONNECTING);
		try {
			if (s != null)
				s.close();
		} finally {
			setState(ConnectionState.DISCONNECTED);
		}
	}

	/** Sends a command; value may be null or empty for none. A Set needs a value. */
	public void send(CmdPortCmdType type, String key, String value) throws UnsupportedCmdTypeException {
		if (type == CmdPortCmdType.Set && value == null)
			throw new UnsupportedCmdTypeException(type.cmd() + " without a value");
		String line = type.cmd() + " " + key + (value == null || value.isEmpty() ? "" : " " + value);
		synchronized (this) {
			if (type == CmdPortCmdType.WatchAddParam || type == CmdPortCmdType.WatchAddTrigger)
				watches.add(line);
			else if (type == CmdPortCmdType.WatchDelete) {
				watches.remove(CmdPortCmdType.WatchAddParam.cmd() + " " + key);
				watches.remove(CmdPortCmdType.WatchAddTrigger.cmd() + " " + key);
			}
			if (out != null) {
				out.print(line + "\n");
				out.flush();
			} else if (!watches.contains(line))
				pending.add(line);
		}
	}

	private synchronized boolean isRunning() {
		return thread == Thread.currentThread();
	}

	private void run() {
		setState(ConnectionState.CONNECTING);
		while (isRunning()) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(descriptor.getIpAddress(), descriptor.tcpPort), CONNECT_TIMEOUT);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				synchronized (this) {
					if (!isRunning())
						return;
					socket = s;
					out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
					for (String line : watches)
						out.print(line + "\n");
					for (String line : pending)
						out.print(line + "\n");
					pending.clear();
					out.flush();
				}
				setState(ConnectionState.CONNECTED);
				for (String line; (line = in.readLine()) != null;)
					received(line);
			} catch (IOException e) {
				// not reached or lost: try again
			}
			synchronized (this) {
				if (!isRunning())
					return;
				socket = null;
				out = null;
			}
			setState(ConnectionState.RECONNECTING);
			try {
				Thread.sleep(RECONNECT_DELAY);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void received(String line) {
		int eq = line.indexOf('=');
		if (line.startsWith("!"))
			pcs.firePropertyChange(new PropertyChangeEvent(this, "errorResponse", null, line.substring(1).trim()));
		else if (eq > 0)
			valueMap.put(line.substring(0, eq), line.substring(eq + 1));
	}

	private void setState(ConnectionState newState) {
		ConnectionState old = state;
		state = newState;
		pcs.firePropertyChange("state", old, newState);
	}

	public NotifyingHashMap getValueMap() {
		return valueMap;
	}

	public ConnectionState getConnectionState() {
		return state;
	}

	public boolean isConnected() {
		return state == ConnectionState.CONNECTED;
	}

	public String getPortString() {
		return String.valueOf(descriptor.tcpPort);
	}

	public void addCommunicatorPropListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void removeCommunicatorPropListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	public void removeCommunicatorPropListener(String propertyName, PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(propertyName, listener);
	}
}
