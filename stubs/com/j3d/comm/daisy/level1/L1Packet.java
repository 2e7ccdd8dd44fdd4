// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level1;

import com.j3d.comm.daisy.level2.L2Packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A daisy chain frame: START, chain, device (the receiver; in a frame a device sends, that
 * device), payload length (2 bytes, big endian), the level 2 payload and a checksum (the low byte
 * of the sum of all bytes before it), so 6 bytes around the payload.
 */
public class L1Packet {
	public static final int START = 0xA5;

	public L2Packet payload;
	public DaisyAddress receiverAddress;

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		payload.write(new DataOutputStream(body));
		byte[] p = body.toByteArray();
		byte[] frame = new byte[p.length + 6];
		frame[0] = (byte) START;
		frame[1] = (byte) receiverAddress.chain;
		frame[2] = (byte) receiverAddress.device;
		frame[3] = (byte) (p.length >> 8);
		frame[4] = (byte) p.length;
		System.arraycopy(p, 0, frame, 5, p.length);
		frame[frame.length - 1] = checksum(frame, frame.length - 1);
		return frame;
	}

	/** Reads the next frame; bytes before a START are skipped, a frame with a wrong checksum is an IOException. */
	public static L1Packet read(DataInputStream in) throws IOException {
		int b;
		while ((b = in.read()) != START)
			if (b < 0)
				throw new java.io.EOFException();
		byte[] head = new byte[5];
		head[0] = (byte) START;
		in.readFully(head, 1, 4);
		int length = ((head[3] & 0xFF) << 8) | (head[4] & 0xFF);
		byte[] frame = new byte[length + 6];
		System.arraycopy(head, 0, frame, 0, 5);
		in.readFully(frame, 5, length + 1);
		if (checksum(frame, frame.length - 1) != frame[frame.length - 1])
			throw new IOException("Daisy frame with a wrong checksum");
		L1Packet packet = new L1Packet();
		packet.receiverAddress = new DaisyAddress(head[1] & 0xFF, head[2] & 0xFF);
		byte[] p = new byte[length];
		System.arraycopy(frame, 5, p, 0, length);
		packet.payload = L2Packet.parse(p);
		return packet;
	}

	private static byte checksum(byte[] bytes, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++)
			sum += bytes[i] & 0xFF;
		return (byte) sum;
	}
}
