package tsx.utility;

/**
 * A pair of motor values, one for the left and one for the right eye.
 */
public class StereoValues {
	public int l;
	public int r;

	public StereoValues(int l, int r) {
		this.l = l;
		this.r = r;
	}
}
