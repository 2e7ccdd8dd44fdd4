package wellerix.basics;

/**
 * Marks the parts that work with XPort reset modules (browser panel, reset control dialog, XPort
 * handler).
 */
public interface XPortUtilities {
}
