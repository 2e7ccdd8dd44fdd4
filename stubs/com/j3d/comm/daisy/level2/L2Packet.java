// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The payload of a daisy frame: its header id byte, then the body of its kind. */
public abstract class L2Packet {
	protected L2HeaderId id;

	protected L2Packet(L2HeaderId id) {
		this.id = id;
	}

	public L2HeaderId getId() {
		return id;
	}

	/** Bytes of the packet, header id included. */
	public abstract int size();

	protected abstract void writeBody(DataOutputStream out) throws IOException;

	protected abstract void readBody(DataInputStream in) throws IOException;

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(id.code());
		writeBody(out);
	}

	public static L2Packet parse(byte[] bytes) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		L2HeaderId id;
		try {
			id = L2HeaderId.of(in.readUnsignedByte());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
		L2Packet p;
		switch (id) {
			case HI_GOTO2: p = new L2Goto2Packet(); break;
			case HI_GOTO_RELEASE: p = new L2GotoReleasePacket(); break;
			case HI_LUT: p = new L2LutPacket(); break;
			case HI_IDENTIFY: case HI_IDENTIFY_ANSWER: p = new L2IdentifyPacket(id, ""); break;
			default: p = new L2PagePacket(id, 0, new int[0]); break;
		}
		p.readBody(in);
		return p;
	}
}
