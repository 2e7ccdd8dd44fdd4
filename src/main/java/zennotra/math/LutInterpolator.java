package zennotra.math;

/**
 * Piecewise linear curve through nodes with ascending x; beyond the first and last node the end
 * segments are extended.
 */
public class LutInterpolator {
	private final double[] x;
	private final double[] y;

	public LutInterpolator(double[] x, double[] y) {
		this.x = x.clone();
		this.y = y.clone();
	}

	public double value(double v) {
		int i = 1;
		while (i < x.length - 1 && v > x[i]) {
			i++;
		}
		return y[i - 1] + (v - x[i - 1]) * (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
	}
}
