// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of a LUT table for the SPC: the table's name (UTF), its length, the offset of the first
 * value, the number of values and the values (signed 16 bit each).
 */
public class L2LutPacket extends L2Packet {
	private String table = "";
	private int length, offset;
	private int[] values = new int[0];

	public L2LutPacket() {
		super(L2HeaderId.HI_LUT);
	}

	public void setTable(String name, int length) {
		this.table = name;
		this.length = length;
	}

	public void setValues(int offset, int[] values) {
		this.offset = offset;
		this.values = values.clone();
	}

	public String getTable() {
		return table;
	}

	public int getLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}

	public int[] getValues() {
		return values.clone();
	}

	@Override
	public int size() {
		return 1 + 2 + table.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 6 + 2 * values.length;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeUTF(table);
		out.writeShort(length);
		out.writeShort(offset);
		out.writeShort(values.length);
		for (int v : values)
			out.writeShort(v);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		table = in.readUTF();
		length = in.readUnsignedShort();
		offset = in.readUnsignedShort();
		values = new int[in.readUnsignedShort()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readShort();
	}
}
