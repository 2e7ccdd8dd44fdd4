/*
 * Builds two curves 800 increments apart and checks that the two-way LUT classes reproduce both of
 * them, once through interpolated nodes and once through their raw tables.
 */
package tsx.calibration;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tsx.gui.components.TwoWayLutEditorGraph;
import zennotra.math.LutInterpolator;

public class TwoWayLutTest {
	/**
	 * Places 33 nodes evenly over 0..65535, raises them by a sine bump of up to 3000 in the middle
	 * and moves them by shift; with shifts of +400 and -400 the two curves are 800 apart
	 * everywhere.
	 */
	private static LutInterpolator curve(double shift) {
		double[] x = new double[33];
		double[] y = new double[33];
		for (int i = 0; i < x.length; i++) {
			x[i] = i * 65535.0 / 32;
			y[i] = x[i] + 3000 * Math.sin(Math.PI * x[i] / 65535) + shift;
		}
		return new LutInterpolator(x, y);
	}

	private static void assertOnCurve(LutInterpolator c, TwoWayLutEditorGraph.Node n) {
		assertEquals("node at x=" + n.x, c.value(n.x), n.y, 6);
	}

	@Test
	public void spc7kNodesLieOnBothCurves() {
		LutInterpolator fw = curve(400), bw = curve(-400);
		Spc7kTwoWayLut lut = new Spc7kTwoWayLut();
		lut.applyLut(fw, bw, 0, 65535, 0, Spc7kTwoWayLut.BACKOFF_MODE_AUTO, 0, Spc7kTwoWayLut.BACKOFF_MODE_AUTO);
		// The backlash found is half of the constant 800 gap.
		assertEquals(400, lut.backlash, 0);
		// Probes zoom 5000, 15000 and so on up to 65000; each node must lie within 6 of its own
		// curve.
		for (double z = 5000; z < 65535; z += 10000) {
			assertOnCurve(fw, lut.applyLut(z, true));
			assertOnCurve(bw, lut.applyLut(z, false));
		}
	}

	@Test
	public void rawLutsGiveBackBothCurves() {
		LutInterpolator fw = curve(400), bw = curve(-400);
		TsxTwoWayLut lut = new TsxTwoWayLut();
		lut.applyLut(fw, bw, 0, 65535, 1, TsxTwoWayLut.BACKOFF_MODE_FIXED, 0, TsxTwoWayLut.BACKOFF_MODE_AUTO);
		int[] rawFw = lut.getRawForwardLut(), rawBw = lut.getRawBackwardLut();
		for (int i = 0; i < rawBw.length; i += 51) {
			// Entry i maps linearly from xmin to xmax over 255 steps; stepping by 51 samples i =
			// 0, 51, ... 255, so a 256-entry table is checked at both ends.
			double x = lut.getxmin() + i * (lut.getxmax() - lut.getxmin()) / 255;
			assertEquals(fw.value(x), rawFw[i], 1);
			assertEquals(bw.value(x), rawBw[i], 1);
		}
	}
}
