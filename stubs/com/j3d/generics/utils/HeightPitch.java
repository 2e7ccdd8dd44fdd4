// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

/**
 * Height and pitch of a pair of front and back motors: height is the mean of the two positions
 * (rounded down), pitch is front minus back. The conversions are exact inverses.
 */
public class HeightPitch {

	public static int fb2h(int front, int back) {
		return Math.floorDiv(front + back, 2);
	}

	public static int fb2p(int front, int back) {
		return front - back;
	}

	public static int hp2b(int height, int pitch) {
		return height - Math.floorDiv(pitch, 2);
	}

	public static int hp2f(int height, int pitch) {
		return hp2b(height, pitch) + pitch;
	}

	/** Lowest height at this pitch that keeps the front motor at or above fmin. */
	public static int hmin(int pitch, int fmin, int fmax) {
		return fmin - hp2f(0, pitch);
	}

	/** Highest height at this pitch that keeps the front motor at or below fmax. */
	public static int hmax(int pitch, int fmin, int fmax) {
		return fmax - hp2f(0, pitch);
	}

	/** Lowest pitch at this height that keeps the front motor at or above fmin. */
	public static int pmin(int height, int fmin, int fmax) {
		return 2 * (fmin - height) - 1;
	}

	/** Highest pitch at this height that keeps the front motor at or below fmax. */
	public static int pmax(int height, int fmin, int fmax) {
		return 2 * (fmax - height);
	}
}
