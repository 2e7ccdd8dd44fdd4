package wellerix.basics;

import java.util.Observable;

/**
 * A device whose name and network settings the network settings window edits. Observers are
 * notified with the key of the changed value: udc (DHCP), dip, snm, gip (manual IP, mask,
 * gateway), uip, usm, uga (current IP, mask, gateway), dnm (name), rbt (reboot).
 */
public abstract class NetworkDevice extends Observable
{
	public abstract int getDeviceNumber();

	public abstract String getChassisName();

	public abstract boolean isConnected();

	public abstract boolean isRebootRequired();

	public abstract String getDeviceName();

	public abstract void setDeviceName(String name);

	public abstract boolean isDhcpEnabled();

	public abstract void setDhcpEnabled(boolean dhcp);

	public abstract String getManualIPString();

	public abstract void setManualIPString(String ip);

	public abstract String getManualMaskString();

	public abstract void setManualMaskString(String mask);

	public abstract String getManualGateString();

	public abstract void setManualGateString(String gate);

	public abstract String getCurrentIPString();

	public abstract String getCurrentMaskString();

	public abstract String getCurrentGateString();

	/** Stops following the device. */
	public abstract void quit();
}
