// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.comm.paramaccess.spc7k;

import java.util.Arrays;

/** Processing parameters of an SPC-7000: the goto parameter (velocity) last given to each motor id. */
public class Spc7000ProcParams extends Spc7000Page {
	public int[] gotoParam = new int[MOTOR_IDS];

	@Override
	public void setWords(int[] words) {
		int[] old = gotoParam;
		gotoParam = Arrays.copyOf(words, MOTOR_IDS);
		if (!Arrays.equals(old, gotoParam))
			fire("gotoParam", old, gotoParam);
	}
}
