// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A parameter or status page of an SPC: asked for (HI_PAGE_REQUEST, HI_STATUS_REQUEST, no words)
 * or sent (HI_PAGE, HI_STATUS): the page number, the number of words and the words (16 bit each).
 */
public class L2PagePacket extends L2Packet {
	private int page;
	private int[] words;

	public L2PagePacket(L2HeaderId id, int page, int[] words) {
		super(id);
		this.page = page;
		this.words = words.clone();
	}

	public int getPage() {
		return page;
	}

	public int[] getWords() {
		return words.clone();
	}

	@Override
	public int size() {
		return 3 + 2 * words.length;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(page);
		out.writeByte(words.length);
		for (int w : words)
			out.writeShort(w);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		page = in.readUnsignedByte();
		words = new int[in.readUnsignedByte()];
		for (int i = 0; i < words.length; i++)
			words[i] = in.readUnsignedShort();
	}
}
