// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time stamps as text. */
public class Timestamp {

	/** The current local time, formatted for use in file names, e.g. "2012-04-19_13-05-59". */
	public static String getCurrentF() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
	}
}
