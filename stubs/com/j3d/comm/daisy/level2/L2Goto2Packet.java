// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Goto for several motors: the number of items, then per item the motor id, a byte with the goto
 * parameter in its low 6 bits (bit 6 relative, bit 7 timed) and the 16-bit position.
 */
public class L2Goto2Packet extends L2Packet {
	private int[] motor = new int[0], param = new int[0], value = new int[0];
	private boolean[] relative = new boolean[0], timed = new boolean[0];

	public L2Goto2Packet() {
		super(L2HeaderId.HI_GOTO2);
	}

	public int getNumGoto() {
		return motor.length;
	}

	public void setNumGoto(int n) {
		motor = Arrays.copyOf(motor, n);
		param = Arrays.copyOf(param, n);
		value = Arrays.copyOf(value, n);
		relative = Arrays.copyOf(relative, n);
		timed = Arrays.copyOf(timed, n);
	}

	public void setMotor(int index, int motorId, int param, int value, boolean relative, boolean timed) {
		this.motor[index] = motorId;
		this.param[index] = param;
		this.value[index] = value;
		this.relative[index] = relative;
		this.timed[index] = timed;
	}

	public int getMotor(int index) {
		return motor[index];
	}

	public int getParam(int index) {
		return param[index];
	}

	public int getValue(int index) {
		return value[index];
	}

	@Override
	public int size() {
		return 2 + 4 * motor.length;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(motor.length);
		for (int i = 0; i < motor.length; i++) {
			out.writeByte(motor[i]);
			out.writeByte((param[i] & 0x3F) | (relative[i] ? 0x40 : 0) | (timed[i] ? 0x80 : 0));
			out.writeShort(value[i]);
		}
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		setNumGoto(in.readUnsignedByte());
		for (int i = 0; i < motor.length; i++) {
			int m = in.readUnsignedByte(), flags = in.readUnsignedByte();
			setMotor(i, m, flags & 0x3F, in.readUnsignedShort(), (flags & 0x40) != 0, (flags & 0x80) != 0);
		}
	}
}
