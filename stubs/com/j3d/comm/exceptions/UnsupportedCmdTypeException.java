// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.exceptions;

/** Thrown when a command type is not supported by the device or handler. */
public class UnsupportedCmdTypeException extends Exception {

	public UnsupportedCmdTypeException(String message) {
		super(message);
	}
}
