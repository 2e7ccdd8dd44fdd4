/*
 * Presents a SIP as a NetworkDevice by wrapping its StateUpdate. The constructor declares seven
 * string parameters, one boolean and one int, adds all nine to the update list and registers
 * itself as an observer. From then on every StateUpdate notification is passed on unchanged to
 * this device's own observers, so they receive the changed key. Getters read the current parameter
 * values and setters write them back through setParam. quit removes the observer registration made
 * in the constructor.
 */
package wellerix.basics;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.ParameterDefinition;
import zennotra.tb2basics.StateUpdate;

/**
 * A SIP as network device: its values are the CoLa parameters its StateUpdate reads, its
 * changes go out through the same StateUpdate.
 */
public class SipNetworkDevice extends NetworkDevice implements Observer
{
	/**
	 * Every mnemonic here is declared as TYPE_STRING and read through get, which turns a missing
	 * value into an empty string.
	 */
	private static final String[] STRING_MNEMOS = { "dnm", "dip", "snm", "gip", "uip", "usm", "uga" };

	private final BettyDeviceDescriptor bc;
	private final StateUpdate su;

	public SipNetworkDevice(BettyDeviceDescriptor bc, StateUpdate su)
	{
		this.bc = bc;
		this.su = su;
		// Each parameter is first declared with its type; the loops below then add the same names
		// to the update list.
		for (String mnemo : STRING_MNEMOS)
			su.addParameter(mnemo, ParameterDefinition.TYPE_STRING);
		su.addParameter("udc", ParameterDefinition.TYPE_BOOL);
		su.addParameter("rbt", ParameterDefinition.TYPE_INT);
		for (String mnemo : STRING_MNEMOS)
			su.addToUpdate(mnemo);
		su.addToUpdate("udc");
		su.addToUpdate("rbt");
		// This registration is what lets update relay changes; quit undoes it.
		su.addObserver(this);
	}

	@Override
	public void update(Observable o, Object arg)
	{
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		setChanged();
		notifyObservers(arg);
	}

	private String get(String mnemo)
	{
		String val = su.getStringParam(mnemo);
		// null becomes "", so callers never receive null from the string getters.
		return val == null ? "" : val;
	}

	@Override
	public int getDeviceNumber()
	{
		return bc.getDeviceNumber();
	}

	@Override
	public String getChassisName()
	{
		String name = bc.getChassisName();
		return name == null ? "" : name;
	}

	@Override
	public boolean isConnected()
	{
		return su.isConnected();
	}

	@Override
	public boolean isRebootRequired()
	{
		// Any nonzero rbt value, for example 1, counts as reboot required.
		return su.getIntParam("rbt") != 0;
	}

	@Override
	public String getDeviceName()
	{
		return get("dnm");
	}

	@Override
	public void setDeviceName(String name)
	{
		su.setParam("dnm", name);
	}

	@Override
	public boolean isDhcpEnabled()
	{
		// A null value or a non-Boolean value counts as DHCP off.
		return Boolean.TRUE.equals(su.getParam("udc"));
	}

	@Override
	public void setDhcpEnabled(boolean dhcp)
	{
		su.setParam("udc", dhcp);
	}

	@Override
	public String getManualIPString()
	{
		return get("dip");
	}

	@Override
	public void setManualIPString(String ip)
	{
		su.setParam("dip", ip);
	}

	@Override
	public String getManualMaskString()
	{
		return get("snm");
	}

	@Override
	public void setManualMaskString(String mask)
	{
		su.setParam("snm", mask);
	}

	@Override
	public String getManualGateString()
	{
		return get("gip");
	}

	@Override
	public void setManualGateString(String gate)
	{
		su.setParam("gip", gate);
	}

	@Override
	public String getCurrentIPString()
	{
		return get("uip");
	}

	@Override
	public String getCurrentMaskString()
	{
		return get("usm");
	}

	@Override
	public String getCurrentGateString()
	{
		return get("uga");
	}

	@Override
	public void quit()
	{
		su.deleteObserver(this);
	}
}
