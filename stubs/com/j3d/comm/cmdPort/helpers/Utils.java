// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.cmdPort.helpers;

/** Helpers for the texts of the command port. */
public class Utils {

	/** The text without the quotation marks around it (a text value arrives as "..."). */
	public static String removeQuotationMarks(String text) {
		return text.replaceAll("^\"|\"$", "");
	}
}
