package wellerix.basics;

import javax.swing.JLabel;

/**
 * An editor row of the network and chassis settings windows.
 */
public interface NetworkSettings
{
	/** Sends the changed values to the device. */
	void apply();

	/** Shows the device's values again. */
	void revert();

	String getIdentifier();

	/** Gives the row the chassis LED label of its blade. */
	void setChassisLabel(JLabel label);

	void setConnected(boolean connected);

	void setEnabled(boolean enable);

	/** Detaches the row from its device. */
	void quit();
}
