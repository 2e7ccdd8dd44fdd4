// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.paramaccess.spc7k;

import java.util.Arrays;

/**
 * Status of an SPC-7000: the release masks last given (input, direct, tweak; words 0 to 2) and
 * the position of each motor id (from word 3 on).
 */
public class Spc7000ProcStatus extends Spc7000Page {
	public int releasedInput, releasedDirect, releasedTweak;
	public int[] position = new int[MOTOR_IDS];

	@Override
	public void setWords(int[] words) {
		int[] w = Arrays.copyOf(words, 3 + MOTOR_IDS);
		int oldInput = releasedInput, oldDirect = releasedDirect, oldTweak = releasedTweak;
		int[] oldPosition = position;
		releasedInput = w[0];
		releasedDirect = w[1];
		releasedTweak = w[2];
		position = Arrays.copyOfRange(w, 3, w.length);
		fire("releasedInput", oldInput, releasedInput);
		fire("releasedDirect", oldDirect, releasedDirect);
		fire("releasedTweak", oldTweak, releasedTweak);
		if (!Arrays.equals(oldPosition, position))
			fire("position", oldPosition, position);
	}
}
