// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.util.List;

/** Small number helpers. */
public class Utils {

	/** v limited to [min, max]. */
	public static int clip(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	/** The double value of a Number, or of the text of any other object. */
	public static double doubleValue(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o).trim());
	}

	/** The y on the line through (x0, y0) and (x1, y1) at x. */
	public static double interpolateLinear(double x, double x0, double x1, double y0, double y1) {
		return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
	}

	/** The y on the line through (x0, y0) and (x1, y1) at x, rounded to the nearest integer. */
	public static int interpolateLinear(int x, int x0, int x1, int y0, int y1) {
		return (int) Math.round(interpolateLinear((double) x, x0, x1, y0, y1));
	}

	/** The elements separated by ", ". */
	public static String makeString(List<?> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(o);
		}
		return sb.toString();
	}
}
