// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Releases motors from goto control: three priority masks (input, direct, tweak), a byte each. */
public class L2GotoReleasePacket extends L2Packet {
	private byte input, direct, tweak;

	public L2GotoReleasePacket() {
		super(L2HeaderId.HI_GOTO_RELEASE);
	}

	public void setId(L2HeaderId id) {
		this.id = id;
	}

	public void setInput(byte input) {
		this.input = input;
	}

	public void setDirect(byte direct) {
		this.direct = direct;
	}

	public void setTweak(byte tweak) {
		this.tweak = tweak;
	}

	public int getInput() {
		return input & 0xFF;
	}

	public int getDirect() {
		return direct & 0xFF;
	}

	public int getTweak() {
		return tweak & 0xFF;
	}

	@Override
	public int size() {
		return 4;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(input);
		out.writeByte(direct);
		out.writeByte(tweak);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		input = in.readByte();
		direct = in.readByte();
		tweak = in.readByte();
	}
}
