package wellerix.basics;

/**
 * Connection to the reset device (XPort) of a chassis that resets blades by their IDs.
 */
public interface SIPResetConnection
{
	/** Queues the reset of one blade. */
	void putOrder(Integer bladeID) throws InterruptedException;

	void clearOrderQueue();

	/** @return the XPort's IP */
	Object getConnParam();

	/** @return the XPort's MAC */
	String getAdditionalParameter();

	/**
	 * Closes the connection; without force only when no reset is under way.
	 * @return true if closed
	 */
	boolean quit(boolean force);
}
