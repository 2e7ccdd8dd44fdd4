package tsx.calibration;

/**
 * A bound of a metric value and the text shown instead of the value beyond it.
 */
public class MetricBound {
	private double bound;
	private String boundTxt;

	public MetricBound(double bound, String boundTxt) {
		this.bound = bound;
		this.boundTxt = boundTxt;
	}

	public MetricBound(MetricBound other) {
		this(other.bound, other.boundTxt);
	}

	public double getBound() {
		return bound;
	}

	public void setBound(double bound) {
		this.bound = bound;
	}

	public String getBoundTxt() {
		return boundTxt;
	}

	public void setBoundTxt(String boundTxt) {
		this.boundTxt = boundTxt;
	}
}
