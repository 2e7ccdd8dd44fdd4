/*
 * Holds the browser's device pictures as static icons that are loaded once, in declaration order,
 * when the class is first used. Each icon is read by load from a PNG in the package's resource
 * folder. getDeviceIcon picks one of two of these icons from the device kind.
 */
package wellerix.icons.devices;

import javax.swing.ImageIcon;

/**
 * The device pictures of the browser, loaded once from this package's resources.
 */
public class DeviceIcons {

	public static final ImageIcon sip2x00 = load("sip2x00");
	public static final ImageIcon xPortIcon = load("xPort");
	public static final ImageIcon sip2900Reset = load("sip2900Reset");
	public static final ImageIcon sip2902Reset = load("sip2902Reset");
	public static final ImageIcon sip2000 = load("sip2000");
	public static final ImageIcon sip2100 = load("sip2100");
	public static final ImageIcon sip2101 = load("sip2101");
	public static final ImageIcon sip2150 = load("sip2150");
	public static final ImageIcon sip2300 = load("sip2300");
	public static final ImageIcon sip2900 = load("sip2900");
	public static final ImageIcon sip2902 = load("sip2902");
	public static final ImageIcon snu7800 = load("snu7800");
	public static final ImageIcon snu7xxx = load("snu7xxx");
	public static final ImageIcon twm7000 = load("twm7000");
	public static final ImageIcon twm7xxx = load("twm7xxx");
	public static final ImageIcon spg7000 = load("spg7000");
	public static final ImageIcon spg7xxx = load("spg7xxx");
	public static final ImageIcon sim1100 = load("sim1100");
	public static final ImageIcon spc7000 = load("spc7000");
	public static final ImageIcon daisyDevice = load("daisyDevice");

	/** Kind 4 of the daisy chain is the SPC-7000 rig controller; every other kind shows the chain device picture. */
	public static ImageIcon getDeviceIcon(int devKind, int devModel) {
		// For example, kind 4 with any model gives spc7000 and kind 3 gives daisyDevice; devModel
		// does not affect the choice.
		return devKind == 4 ? spc7000 : daisyDevice;
	}

	private static ImageIcon load(String name) {
		// The resource path is absolute, so load("xPort") reads /wellerix/icons/devices/xPort.png.
		return new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/" + name + ".png"));
	}
}
