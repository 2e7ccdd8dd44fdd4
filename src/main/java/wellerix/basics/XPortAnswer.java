package wellerix.basics;

/**
 * Answer of an XPort to one blade reset; deviceID -1 tells that the connection was lost.
 */
public class XPortAnswer
{
	public String xportIP;
	public String xportMAC;
	public int deviceID;
	/** null when the reset succeeded */
	public String resetFailedMessage;

	public XPortAnswer(String xportIP, String xportMAC, int deviceID, String resetFailedMessage)
	{
		this.xportIP = xportIP;
		this.xportMAC = xportMAC;
		this.deviceID = deviceID;
		this.resetFailedMessage = resetFailedMessage;
	}
}
