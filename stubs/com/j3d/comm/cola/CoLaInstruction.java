// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cola;

/**
 * One CoLa answer of a device, e.g. "{OK ?CBR 1}": its parameter text ("1"), null when the
 * device refused the order or sent none.
 */
public class CoLaInstruction {
	public String param;

	public CoLaInstruction(String param) {
		this.param = param;
	}

	/** Reads "{OK order param}" or "{ERR order}"; the brackets are already gone. */
	static CoLaInstruction parse(String text) {
		String[] parts = text.trim().split(" ", 3);
		String param = parts[0].equals("OK") && parts.length > 2 ? parts[2] : null;
		return new CoLaInstruction(param);
	}
}
