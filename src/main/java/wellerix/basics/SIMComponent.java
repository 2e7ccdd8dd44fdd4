package wellerix.basics;

import java.util.LinkedList;

/**
 * A SIM found on USB: its ID, name, type, firmware versions and the states of its LEDs. The
 * SIMBrowser keeps one instance per ID and updates it in place; equal means the same ID.
 */
public class SIMComponent {

	private final int deviceID;
	private volatile String deviceName;
	private volatile String deviceType;
	private volatile String mcuVer;
	private volatile String fpgaVer;
	private volatile LinkedList<String> states = new LinkedList<String>();

	public SIMComponent(int deviceID) {
		this.deviceID = deviceID;
	}

	/** Takes the driver's values: name, type, MCU and FPGA version, LED states. */
	void update(String name, String type, String mcu, String fpga, LinkedList<String> ledStates) {
		deviceName = name;
		deviceType = type;
		mcuVer = mcu;
		fpgaVer = fpga;
		states = ledStates;
	}

	public int getDeviceID() { return deviceID; }
	public String getDeviceName() { return deviceName; }
	public String getDeviceType() { return deviceType; }
	public String getMCUVer() { return mcuVer; }
	public String getFPGAVer() { return fpgaVer; }
	public LinkedList<String> getStates() { return states; }

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SIMComponent && ((SIMComponent) obj).deviceID == deviceID;
	}

	@Override
	public int hashCode() {
		return deviceID;
	}
}
