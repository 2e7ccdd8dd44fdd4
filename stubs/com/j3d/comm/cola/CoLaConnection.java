// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cola;

import com.j3d.generics.utils.ApplicationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Text command connection to a SIP over TCP. Orders are "[%MNE value]" (set) or "[?MNE]" (query),
 * answers "{OK %MNE value}" / "{ERR ?MNE}". The port is the setting [cola] port (default 2111).
 */
public class CoLaConnection {
	public static final int DEFAULT_PORT = 2111;
	private static final int TIMEOUT = 3000;

	private final String ip;
	private Socket socket;
	private InputStream in;
	private OutputStream out;

	public CoLaConnection(String ip) {
		this.ip = ip;
	}

	/** @return true when the TCP connection is open */
	public boolean connect() {
		int port = (Integer) ApplicationSettings.getValue("[cola]", "port", DEFAULT_PORT);
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			in = socket.getInputStream();
			out = socket.getOutputStream();
			return true;
		} catch (IOException e) {
			disconnect();
			return false;
		}
	}

	public void disconnect() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// closed anyway
		}
		socket = null;
	}

	public void sendOrder(String order) throws IOException {
		if (socket == null)
			throw new IOException("CoLa connection to " + ip + " is not open");
		out.write(order.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** Waits for the next "{...}" answer. */
	public CoLaInstruction readAnswer() throws IOException {
		if (socket == null)
			throw new IOException("CoLa connection to " + ip + " is not open");
		StringBuilder text = new StringBuilder();
		int c;
		while ((c = in.read()) != '{')
			if (c < 0)
				throw new IOException("CoLa connection to " + ip + " closed");
		while ((c = in.read()) != '}') {
			if (c < 0)
				throw new IOException("CoLa connection to " + ip + " closed");
			text.append((char) c);
		}
		return CoLaInstruction.parse(text.toString());
	}
}
