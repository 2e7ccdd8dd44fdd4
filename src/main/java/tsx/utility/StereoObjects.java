package tsx.utility;

/**
 * A pair of objects, one for the left and one for the right eye.
 */
public class StereoObjects<T> {
	public T l;
	public T r;

	public StereoObjects(T l, T r) {
		this.l = l;
		this.r = r;
	}
}
