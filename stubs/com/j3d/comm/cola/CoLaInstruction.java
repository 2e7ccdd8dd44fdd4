// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cola;

/**
 * One CoLa answer of a device, e.g. "{OK ?CBR 1}": the order it answers ("?CBR") and its
 * parameter text ("1"), null when the device refused the order or sent none.
 */
public class CoLaInstruction {
	public final String order;
	public String param;

	public CoLaInstruction(String order, String param) {
		this.order = order;
		this.param = param;
	}

	/** Reads "{OK order param}" or "{ERR order}"; the brackets are already gone. */
	static CoLaInstruction parse(String text) {
		String[] parts = text.trim().split(" ", 3);
		String order = parts.length > 1 ? parts[1] : "";
		String param = parts[0].equals("OK") && parts.length > 2 ? parts[2] : null;
		return new CoLaInstruction(order, param);
	}
}
