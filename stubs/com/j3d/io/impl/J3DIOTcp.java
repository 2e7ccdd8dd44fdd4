// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.io.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A TCP byte stream to ip:port, opened by open and ended by close. */
public class J3DIOTcp {
	private static final int CONNECT_TIMEOUT = 3000;

	private final String ip;
	private final int port;
	private volatile Socket socket;

	public J3DIOTcp(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void open() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
		socket = s;
	}

	public void close() throws IOException {
		Socket s = socket;
		socket = null;
		if (s != null)
			s.close();
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
