package tsx.utility;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;

import java.util.Comparator;
import java.util.Map;

/**
 * A daisy chain device as the browser lists it: the values it shows, read from the device and
 * its parent SIP, and the orders it sorts in. Equal means the same parent SIP and the same place
 * on the same chain.
 */
public class ComparableDaisyDeviceDescriptor {

	private static final Comparator<String> nullsFirst = Comparator.nullsFirst(Comparator.<String>naturalOrder());

	/** By parent SIP name, then parent IP, then place on the chains. */
	public static final Comparator<ComparableDaisyDeviceDescriptor> parentSipAndChainAddressComparator =
			new Comparator<ComparableDaisyDeviceDescriptor>() {
				@Override
				public int compare(ComparableDaisyDeviceDescriptor a, ComparableDaisyDeviceDescriptor b) {
					int c = nullsFirst.compare(a.parentSipName, b.parentSipName);
					if (c == 0)
						c = nullsFirst.compare(a.parentSipIP, b.parentSipIP);
					return c != 0 ? c : Integer.compare(a.globalAddress, b.globalAddress);
				}
			};

	/** By place on the chains, highest first. */
	public static final Comparator<ComparableDaisyDeviceDescriptor> globalChainAddressComparatorInverted =
			new Comparator<ComparableDaisyDeviceDescriptor>() {
				@Override
				public int compare(ComparableDaisyDeviceDescriptor a, ComparableDaisyDeviceDescriptor b) {
					return Integer.compare(b.globalAddress, a.globalAddress);
				}
			};

	private final BettyDeviceDescriptor parent;
	public final DaisyDeviceDescriptor device;

	public String parentSipName;
	public String parentSipIP;
	public String displayableTxt;
	/** chain * 256 + address on the chain */
	public int globalAddress;
	public int devKind;
	public int devModel;
	public Map<Integer, String> unitVersions;

	public ComparableDaisyDeviceDescriptor(BettyDeviceDescriptor parent, DaisyDeviceDescriptor device) {
		this.parent = parent != null ? parent : device.getSip();
		this.device = device;
		updateValues();
	}

	/** Reads the values again from the device and its parent. */
	public void updateValues() {
		if (parent != null) {
			parentSipIP = parent.getIPString();
			parentSipName = parent.getBettyExtra("devicename") != null ? parent.getBettyExtra("devicename") : parentSipIP;
		}
		DaisyDeviceDescriptor.BettyDevice bd = device.getBettyDevice();
		globalAddress = device.getChain() * 256 + device.getAddress();
		devKind = bd.getDeviceKind();
		devModel = bd.getDeviceModel();
		unitVersions = bd.getUnitVersions();
		displayableTxt = bd.getDeviceName() + " (chain " + (device.getChain() + 1) + ", #" + device.getAddress() + ")";
	}

	/** Table of the version of every unit of the device. */
	public String createVersionTooltip() {
		StringBuilder sb = new StringBuilder("<html><TABLE>");
		for (Map.Entry<Integer, String> e : unitVersions.entrySet())
			sb.append("<TR><TD>Unit ").append(e.getKey()).append("</TD><TD>").append(e.getValue()).append("</TD></TR>");
		return sb.append("</TABLE></html>").toString();
	}

	/** The version of the MDR or QC unit with the given number, null when the device has none. */
	public String getMDRorQCversion(int unit) {
		return unitVersions.get(unit);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ComparableDaisyDeviceDescriptor))
			return false;
		ComparableDaisyDeviceDescriptor other = (ComparableDaisyDeviceDescriptor) obj;
		return globalAddress == other.globalAddress
				&& (parentSipIP == null ? other.parentSipIP == null : parentSipIP.equals(other.parentSipIP));
	}

	@Override
	public int hashCode() {
		return globalAddress;
	}
}
