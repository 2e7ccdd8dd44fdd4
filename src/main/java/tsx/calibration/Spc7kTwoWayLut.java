/*
 * Builds two 256-entry correction tables from a forward and a backward interpolator, then maps
 * positions through them. The first applyLut fixes the endpoints and fills both tables. The table
 * called matching holds the midpoint of the two curves' deviations from the straight line between
 * the endpoints. The backlash table holds their half-gap minus the average backlash. The
 * node-producing applyLut reads those endpoints and tables, so it needs the first call to have
 * run.
 */
package tsx.calibration;

import zennotra.math.LutInterpolator;

import tsx.gui.components.TwoWayLutEditorGraph;
import tsx.luts.NodeTwoWay;

public class Spc7kTwoWayLut {
	LutInterpolator fw;
	LutInterpolator bw;

	public int[] matchingLut;
	public int[] backlashLut;
	public int epabsLW;
	public int epabsLT;
	public int epabsRW;
	public int epabsRT;
	public double backlash;
	public static final int BACKOFF_MODE_NONE = 0;
	public static final int BACKOFF_MODE_FIXED = 1;
	public static final int BACKOFF_MODE_AUTO = 2;
	public static final double min = 0;
	public static final double max = 65535;

	public Spc7kTwoWayLut() {
	}

	public void applyLut(LutInterpolator fw, LutInterpolator bw, double xmin, double xmax, double backoffValue, int backoffMode, int backlashValue, int backlashMode) {
		int l = 256;
		this.fw = fw;
		this.bw = bw;
		// The arrays are reallocated only when missing or the wrong size, and this must happen
		// before calcBacklash, whose auto mode reads backlashLut.length.
		if( matchingLut==null || matchingLut.length != l ) {
			matchingLut = new int[l];
			backlashLut = new int[l];
		}

		// calculate average backlash
		double blavg = calcBacklash(backlashValue, backlashMode);

		// calculate backoff
		double backoff = calcBackoff(backoffValue, backoffMode, blavg);

		// set endpoint start/end values
		double ymin = bw.value(xmin) + backoff;
		// Backoff pulls both ends inward, e.g. xmin 0 with backoff 655 becomes 655.
		double ymax = fw.value(xmax) - backoff;
		xmin += backoff;
		xmax -= backoff;
		xmin = Math.round(xmin);
		xmax = Math.round(xmax);
		ymin = Math.round(ymin);
		ymax = Math.round(ymax);

		this.backlash = blavg;
		this.epabsLW = (int) xmin;
		this.epabsLT = (int) xmax;
		this.epabsRW = (int) ymin;
		this.epabsRT = (int) ymax;

		// calculate two way raw lut
		for(int i=0; i<l; i++) {
			double x = min + i*(max-min)/(l-1);
			// xrev rescales x so that xmin maps to 0 and xmax to 65535, which makes y the
			// straight-line value between (xmin,ymin) and (xmax,ymax).
			double xrev = (x-xmin)*(max-min)/(xmax-xmin);
			double y = ymin + xrev*(ymax-ymin)/(max-min);
			double fwval = fw.value(x) - y;
			double bwval = bw.value(x) - y;
			double matchingval = (fwval+bwval)/2;
			double backlashval = (fwval-bwval)/2 - blavg;
			backlashLut[i] = (int) Math.round(backlashval);
			matchingLut[i] = (int) Math.round(matchingval);
		}
	}

	private double calcBacklash(double backlashValue, int backlashMode) {
		double blavg = 0.0;
		switch (backlashMode) {
			case BACKOFF_MODE_NONE:
				blavg = 0;
				break;
			case BACKOFF_MODE_FIXED:
				blavg = backlashValue;
				break;
			case BACKOFF_MODE_AUTO:
			default:
				// Averages half the forward/backward gap over the same 256 sample positions the
				// tables use, rounded to a whole count.
				int l = backlashLut.length;
				for(int i=0; i<l; i++) {
					double x = min + i*(max-min)/(l-1);
					blavg += (fw.value(x) - bw.value(x))/2;
				}
				blavg = Math.round(blavg/l);
				break;
		}
		return blavg;
	}

	private double calcBackoff(double backoffValue, int backoffMode, double backlashValue) {
		// backoffValue is a percentage of the 0..65535 range, e.g. 1 gives round(655.35) = 655.
		double minBackoff = Math.round(min + backoffValue*(max-min)/100);
		double backoff;
		switch( backoffMode ) {
			case BACKOFF_MODE_NONE:
				backoff = 0;
				break;
			case BACKOFF_MODE_FIXED:
				backoff = minBackoff;
				break;
			case BACKOFF_MODE_AUTO:
			default:
				// A negative average backlash can raise the backoff above the percentage minimum.
				backoff = Math.max(minBackoff, -backlashValue);
		}
		return backoff;
	}

	public static double interpolateLut(double x, int[] lut) {
		// Gives a fractional index, e.g. x 32767.5 with 256 entries gives 127.5, the mean of
		// entries 127 and 128; x outside 0..65535 clamps to the end entries.
		double index = (x-min)/(max-min)*(lut.length-1);
		int i0 = (int)Math.floor(index);
		int i1 = i0+1;
		double w1 = index-i0;
		double w0 = 1.0 - w1;
		if( i0<0 )
			return lut[0];
		if( i1>lut.length-1 )
			return lut[lut.length-1];
		return lut[i0]*w0 + lut[i1]*w1;
	}


	public NodeTwoWay applyLutNEW(double z, boolean forward) {
		TwoWayLutEditorGraph.Node node = applyLut(z, forward);
		return new NodeTwoWay(node.x, node.y);
	}

	public TwoWayLutEditorGraph.Node applyLut(double z, boolean forward) {
		TwoWayLutEditorGraph.Node n = new TwoWayLutEditorGraph.Node(0,0);
		n.x = epabsLW + (z-min)/(max-min)*(epabsLT-epabsLW);
		n.y = epabsRW + (z-min)/(max-min)*(epabsRT-epabsRW);
		n.y += interpolateLut(n.x, matchingLut);
		double backlashval = interpolateLut(n.x, backlashLut);
		backlashval += backlash;
		// A non-negative total shifts y, up going forward and down going back; a negative total
		// shifts x by its magnitude instead.
		if( backlashval>=0 ) { // backlash+
			if( forward )
				n.y += backlashval;
			else
				n.y -= backlashval;
		} else { // backlash-
			if( forward )
				n.x -= backlashval;
			else
				n.x += backlashval;
		}
		return n;
	}
}
