// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Asks the devices of a chain who they are (HI_IDENTIFY, no text) or tells it (HI_IDENTIFY_ANSWER,
 * one line per device as DaisyDeviceDescriptor.parse reads it).
 */
public class L2IdentifyPacket extends L2Packet {
	private byte[] text;

	public L2IdentifyPacket(L2HeaderId id, String text) {
		super(id);
		this.text = text.getBytes(StandardCharsets.UTF_8);
	}

	public String getText() {
		return new String(text, StandardCharsets.UTF_8);
	}

	@Override
	public int size() {
		return 1 + text.length;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.write(text);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		text = in.readAllBytes();
	}
}
