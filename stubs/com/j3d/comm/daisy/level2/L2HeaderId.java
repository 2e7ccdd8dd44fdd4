// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.daisy.level2;

/** The first byte of a level 2 packet: what the packet is. */
public enum L2HeaderId {
	HI_IDENTIFY(0x01), HI_IDENTIFY_ANSWER(0x02),
	HI_PAGE_REQUEST(0x10), HI_PAGE(0x11), HI_STATUS_REQUEST(0x12), HI_STATUS(0x13),
	HI_GOTO2(0x20), HI_GOTO_RELEASE(0x21),
	HI_LUT(0x30);

	private final int code;

	L2HeaderId(int code) {
		this.code = code;
	}

	public int code() {
		return code;
	}

	public static L2HeaderId of(int code) {
		for (L2HeaderId id : values())
			if (id.code == code)
				return id;
		throw new IllegalArgumentException("Unknown level 2 header id " + code);
	}
}
