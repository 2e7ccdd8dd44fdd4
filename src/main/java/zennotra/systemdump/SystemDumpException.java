package zennotra.systemdump;

/**
 * A system dump that cannot be made from what it was given.
 */
public class SystemDumpException extends Exception {

	public SystemDumpException(String message) {
		super(message);
	}
}
