package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.SystemInfo;
import java.awt.Component;
import java.awt.Point;
import java.util.LinkedList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.FlexCCUtilities;

@SuppressWarnings("serial")
public class BrowserPanel extends JPanel implements XPortUtilities {
	private final ImageIcon xportNetSetIcon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/xportNetSetts16x16.png"));
	private final ImageIcon xPortIconSmall = new ImageIcon(getClass()
			.getResource("/wellerix/icons/resetIcon_16x16_2.png"));
	private final ImageIcon sip2900small = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_small.png"));
	private final ImageIcon sip2900ResetSmall = new ImageIcon(getClass()
			.getResource("/wellerix/icons/SIP2900ResetOverlay_small.png"));
	private final ImageIcon sip2900ChassSetIcon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/sip2900_PrefOverlay_small.png"));
	private final ImageIcon disconnIconSmall = new ImageIcon(getClass()
			.getResource("/wellerix/icons/networkError_small.png"));
	private final ImageIcon connIconSmall = new ImageIcon(getClass()
			.getResource("/wellerix/icons/networkIdle_small.png"));
	private final ImageIcon state_Icon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/utilities-system-monitor.png"));
	private final ImageIcon terminal_Icon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/utilities-terminal.png"));
	private final ImageIcon inet_Icon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/applications-internet.png"));
	private final ImageIcon firmwareUpload_Icon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/system-software-update.png"));
	private final ImageIcon sim_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/SIM_16_16.png"));
	private final ImageIcon resetOne_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetOne.png"));
	private final ImageIcon resetAll_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetAll.png"));
	private final ImageIcon resetMenu_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/resetMenu.png"));
	private final ImageIcon resetControl_Icon = new ImageIcon(getClass()
			.getResource("/wellerix/icons/ResetControl.png"));
	private BettyBrowser bettyBrowser;
	private XPortHandler xpHandler;

	/**
	 * Plain holder for a device description string. Info starting with "3FLEX SIP290" is treated
	 * as a chassis, with the chassis ID after the first '#'.
	 */
	private static class DeviceType {
		String info;
		public DeviceType(String info) {
			this.info = info;
		}
		public DeviceType() {
			this.info = "unknown";
		}
		@Override
		public String toString() {
			return "DeviceType{" + "info=" + info + '}';
		}
	}
	private void createSNUPopup(Component invoker, String popupTitle,
								String propertyValue, Point point, Object type) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		boolean osIsWindows = SystemInfo.canRunWindowsExecutables();

		popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));
		JMenuItem item2 = FlexCCUtilities.createMenu(prefix + "Command Terminal", "cmdterm", propertyValue.concat(":2222"), terminal_Icon, PopupMenuActionListener);
		// The terminal entry is always added, but it is only enabled where Windows executables can
		// run.
		item2.setEnabled(osIsWindows);
		popup.add(item2);


		// The popup is drawn 32 pixels above the given point; every popup in this panel uses the
		// same offset.
		popup.show(invoker, point.x, point.y - 32);
	}

	private void create3WMPopup(Component invoker, String popupTitle,
								String propertyValue, Point point, Object type) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		SystemInfo.canRunWindowsExecutables();

		popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));

		popup.show(invoker, point.x, point.y - 32);
	}

	private void createSPGPopup(Component invoker, String popupTitle,
						String propertyValue, Point point, Object type) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		SystemInfo.canRunWindowsExecutables();

		popup.add(FlexCCUtilities.createMenu(prefix + "Web Interface", "webif", propertyValue, inet_Icon, PopupMenuActionListener));

		popup.show(invoker, point.x, point.y - 32);
	}

	/**
	 * Returns false as soon as any ';'-separated IP in the property value matches a listed device
	 * without a chassis ID. IPs that match no device do not affect the result.
	 */
	private boolean checkOnlyChassisSelected(String propertyValue) {
		List <BettyDeviceDescriptor> sips = bettyBrowser.getAddressList(new int[]{7});

		for (String s : propertyValue.split(";")) {
			for (BettyDeviceDescriptor bc : sips) {
				if (s.equalsIgnoreCase(bc.getIPString()) && bc.getChassisID() == null) {
					return false;
				}
			}
		}
		return true;
	}

	private void createChassisInfoItem(JPopupMenu popup, Object type) {
		String chassisID = null;

		// A descriptor with a chassis ID takes priority. A DeviceType info must hold the chassis
		// ID after a '#'. Any other type adds no entry.
		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) {
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		} else if (type instanceof DeviceType && ((DeviceType)type).info.startsWith("3FLEX SIP290")) {
			chassisID = ((DeviceType)type).info.split("#")[1];
		} else {
			return;
		}
		popup.add(FlexCCUtilities.createMenu("Open Chassis Settings", "chassissettings", chassisID,
				sip2900ChassSetIcon, PopupMenuActionListener));
	}

	private void createSIPAssignToMenu(JPopupMenu popup, Object type) {
		String chassisID = null;
		int nodeType = 0;

		// The nodeType decides which reset entries appear. A descriptor keeps 0, which adds "Reset
		// This Device" and casts type to BettyDeviceDescriptor. A DeviceType gets 6, which skips
		// that cast.
		if (type instanceof BettyDeviceDescriptor && ((BettyDeviceDescriptor)type).getChassisID() != null) {
			chassisID = ((BettyDeviceDescriptor)type).getChassisID();
		} else if (type instanceof DeviceType && ((DeviceType)type).info.startsWith("3FLEX SIP290")) {
			chassisID = ((DeviceType)type).info.split("#")[1];
			nodeType = 6;
		} else {
			return;
		}
		popup.addSeparator();
		createResetMenus(popup, nodeType, chassisID, null, type);
		popup.addSeparator();

		JMenu assignTo = new JMenu("Assign to");
		assignTo.setIcon(sip2900ResetSmall);

		// Null when no XPort is assigned; the title then reads "Unassigned" and has no icon.
		String assignedXPort = xpHandler.getXPortForChassisID(chassisID);

		ImageIcon tmp = null;
		String titleString;

		if (assignedXPort != null) {
			if (xpHandler.isXPortActive(assignedXPort)) {
				tmp = connIconSmall;
			} else {
				tmp = disconnIconSmall;
			}
			titleString = "Assigned to: " + assignedXPort;
		} else {
			titleString = "Unassigned";
		}

		JMenuItem title = new JMenuItem(titleString, tmp);
		title.setDisabledIcon(tmp);
		title.setEnabled(false);
		assignTo.add(title);

		assignTo.addSeparator();

		LinkedList<String> xports = xpHandler.getAvailableXPorts();

		if (!xports.isEmpty()) {
			// The ButtonGroup keeps at most one XPort checked in the submenu.
			ButtonGroup bg = new ButtonGroup();
			JCheckBoxMenuItem jbm;
			for (String xpMac : xports) {
				// Other XPorts carry "assignTo" with "mac#chassisID". The currently assigned one
				// gets an empty action command and only the chassis ID, and it is pre-selected.
				if (!xpMac.equalsIgnoreCase(assignedXPort)) {
					jbm = FlexCCUtilities.createCheckBoxMenu(xpMac,
						"assignTo",
						xpMac + "#" + chassisID,
						xPortIconSmall,
						PopupMenuActionListener);
				} else {
					jbm = FlexCCUtilities.createCheckBoxMenu(xpMac,
						"",
						chassisID,
						xPortIconSmall,
						PopupMenuActionListener);
					jbm.setSelected(true);
				}
				bg.add(jbm);
				assignTo.add(jbm);
			}
			assignTo.addSeparator();
		}

		assignTo.add(FlexCCUtilities.createMenu("None",
					"removeChassis",
					String.valueOf(chassisID),
					null,
					PopupMenuActionListener));

		popup.add(assignTo);
	}

	private void createResetMenus(JPopupMenu popup, int compType, String chassisID,
								  String xportMac, Object type) {
		// Only component types 0, 2 and 6 get reset entries; any other type leaves the popup
		// unchanged.
		if (compType != 0 && compType != 6 && compType != 2) {
			return;
		}

		boolean isAssigned = false;

		// The chassis ID is checked first. Whichever side is assigned, the other side of the
		// XPort/chassis pair is looked up, so both are set below.
		if (chassisID != null && xpHandler.isChassisAssigned(chassisID)) {
			isAssigned = true;
			xportMac = xpHandler.getXPortForChassisID(chassisID);
		} else if (xportMac != null && xpHandler.isXPortAssigned(xportMac)) {
			isAssigned = true;
			chassisID = xpHandler.getChassisIDForXPort(xportMac);

		}

		String resetTxt = "Reset";
		String resetMeTxt = resetTxt + " This Device";
		String resetAllTxt = resetTxt + " All Devices";
		String openResetCtrlTxt = "Open Reset Control";

		// When nothing is assigned, the same entries are still shown but disabled, so the menu
		// layout does not change.
		if (!isAssigned) {
			if (compType == 0) {
				JMenuItem resetMe = new JMenuItem(resetMeTxt, resetOne_Icon);
				resetMe.setEnabled(false);
				popup.add(resetMe);
			}

			JMenuItem resetAll = new JMenuItem(resetAllTxt, resetAll_Icon);
			resetAll.setEnabled(false);
			JMenuItem reset = new JMenuItem(resetTxt, resetMenu_Icon);
			reset.setEnabled(false);
			JMenuItem openResetCtrl = new JMenuItem(openResetCtrlTxt, resetControl_Icon);
			openResetCtrl.setEnabled(false);

			popup.add(resetAll);
			popup.add(reset);
			popup.add(openResetCtrl);
		} else {

			LinkedList<Integer> blades = xpHandler.getAvailableBladesForChassis(chassisID);

			boolean xPortConnected = xpHandler.isXPortActive(xportMac);

			if (compType == 0) {
				// Callers passing compType 0 must pass a BettyDeviceDescriptor as type, because of
				// this cast.
				JMenuItem resetMe = FlexCCUtilities.createMenu(resetMeTxt,
						"resetsingle",
						xpHandler.getXPortForChassisID(chassisID) + "#" + String.valueOf(((BettyDeviceDescriptor)type).getDeviceNumber()),
						resetOne_Icon,
						PopupMenuActionListener);
				resetMe.setEnabled(xPortConnected);
				popup.add(resetMe);
			}

			JMenuItem resetAll = FlexCCUtilities.createMenu(resetAllTxt,
						"resetall",
						xportMac + "#" + String.valueOf(chassisID),
						resetAll_Icon,
						PopupMenuActionListener);
			resetAll.setEnabled(xPortConnected);
			popup.add(resetAll);

			JMenu reset = new JMenu(resetTxt);
			reset.setIcon(resetMenu_Icon);
			// All eight device slots are always listed. Slots missing from the available blades
			// get the disconnected icon. Known SIP names replace the "Device n" text.
			for (int devID = 1; devID <= 8; devID++) {
				String bladeTxt = "Device " + String.valueOf(devID);
				ImageIcon tmp = null;
				if (!blades.contains(devID)) {
					tmp = disconnIconSmall;
				} else {
					String bladeName = xpHandler.getKnownSIPName(chassisID, devID);
					if (bladeName != null) {
						bladeTxt = bladeName;
					}
					tmp = connIconSmall;
				}

				JMenuItem bladeMen = FlexCCUtilities.createMenu(bladeTxt, "resetsingle",
						xportMac + "#" + String.valueOf(devID), tmp, PopupMenuActionListener);
				reset.add(bladeMen);
			}

			// Reset entries depend on the XPort being active, but "Open Reset Control" below stays
			// enabled either way.
			reset.setEnabled(xPortConnected);
			popup.add(reset);

			popup.add(FlexCCUtilities.createMenu(openResetCtrlTxt,
					"openResetCtrl", xportMac + "#" + chassisID, resetControl_Icon, PopupMenuActionListener));
		}
	}

	private void createXportPopup(Component invoker, Point p, XPortComponent xport) {
		JPopupMenu popup = new JPopupMenu();

		String macAddr = xport.getMACString();

		String assignedChassis = xpHandler.getChassisIDForXPort(macAddr);
		String assignedTo;

		if (assignedChassis != null) {
			assignedTo = "Assigned to: Chassis #" + assignedChassis;
		} else {
			assignedTo = "Unassigned";
		}

		JMenuItem title = new JMenuItem(assignedTo);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		// Type 2 passes the MAC and no chassis ID, so assignment is resolved from the XPort side
		// and no "Reset This Device" entry is added here.
		createResetMenus(popup, 2, null, macAddr, xport);

		LinkedList<String> chassisList = xpHandler.getAvailableChassisForXPort();

		JMenu assignTo = new JMenu("Assign to");
		assignTo.setIcon(sip2900ResetSmall);

		JMenuItem tterm = FlexCCUtilities.createMenu("Open Command Terminal", "cmdterm", xport.getIPString(), terminal_Icon, PopupMenuActionListener);

		if (!chassisList.isEmpty()) {
			ButtonGroup bg = new ButtonGroup();
			JCheckBoxMenuItem jbm;

			for (String chassis : chassisList) {
				// Null chassis entries are skipped. The matching chassis is checked, ignoring
				// case.
				if (chassis != null) {
					String menName = "Chassis #" + chassis;
					jbm = FlexCCUtilities.createCheckBoxMenu(menName,
							"assignTo",
							xport.getMACString() + "#" + chassis,
							sip2900small,
							PopupMenuActionListener);

					jbm.setSelected(chassis.equalsIgnoreCase(assignedChassis));

					bg.add(jbm);
					assignTo.add(jbm);
				}
			}

			assignTo.addSeparator();
		}

		assignTo.add(FlexCCUtilities.createMenu("None", "removeSIP2900 Reset",
					xport.getMACString(), null, PopupMenuActionListener));

		popup.add(assignTo);
		popup.addSeparator();
		popup.add(FlexCCUtilities.createMenu("Reset This Device", "resetxport", xport.getMACString(),
				resetOne_Icon,
				PopupMenuActionListener));
		popup.add(FlexCCUtilities.createMenu("Open Reset Network Settings", "openXportNetworkSettings",
				macAddr, xportNetSetIcon, PopupMenuActionListener));
		popup.add(tterm);

		popup.show(invoker, p.x, p.y-32);
	}

	private void createSIMPopup(Component invoker, String popupTitle, String propertyValue, Point p) {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem title = new JMenuItem(popupTitle);
		title.setEnabled(false);
		popup.add(title);
		popup.addSeparator();

		String prefix = "Open ";

		popup.add(FlexCCUtilities.createMenu(prefix + "SIM Control", "simcontrol", propertyValue, sim_Icon, PopupMenuActionListener));
		popup.addSeparator();
		popup.add(FlexCCUtilities.createMenu(prefix + "SIM Firmware Upload", "simfirmwareupload", propertyValue, firmwareUpload_Icon, PopupMenuActionListener));

		popup.show(invoker, p.x, p.y-32);
	}

	private void createDeviceTypePopup(JPopupMenu popup, Object type) {
		if (type instanceof TeeBeeTwoDeviceDescriptor) {
			TeeBeeTwoDeviceDescriptor sipType = (TeeBeeTwoDeviceDescriptor)type;
			int deviceModel = sipType.getDeviceModel();
			// Device number 1 is the master; only the master of a chassis model offers a chassis
			// type change.
			boolean isMaster = sipType.getDeviceNumber() == 1;
			String chassisId = sipType.getChassisID();
			String propertyId, propertyId1;
			JMenu deviceType = new JMenu("Set Device Type");

			deviceType.setIcon(state_Icon);
			JMenuItem notAvailable = new JMenuItem(" - not available - ");
			notAvailable.setEnabled(false);

			switch (deviceModel) {
				case 7:
				case 10:
				/* print menu entries for options 2000 & 2100 */
					propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
											Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(131072));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2000", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(135168));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2100", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					if (10 == deviceModel) // model 7 falls through and also gets the 2150 entry
						break;
				case 4:
					// Model 7 falls through from above and already has its SIP 2000 entry, so the
					// guard adds it only for model 4.
					if (4 == deviceModel) {
						propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
											Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(131072));
						deviceType.add(FlexCCUtilities.createMenu("SIP 2000", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					}

					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(136448));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2150", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					break;
				case 20:
					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(135424));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2101", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					break;
				case 5:
					propertyId = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										 Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(143360));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2300", "devicetypesettings", propertyId, state_Icon, PopupMenuActionListener));
					break;
				case 50:
				case 51:
				case 60:
				case 61:
				case 62:
				case 63:
					/* chassis models: the master offers a chassis type change, the device type cannot be set */
					if (isMaster)
						popup.add(createChassisTypePopup(type, chassisId));
					deviceType.add(notAvailable);
					break;
				default:
				/* in the default case, offer SIP 2100 and SIP 2150 */
					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(135168));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2100", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					propertyId1 = sipType.getIPString() + "#" + Integer.toString(deviceModel) + "#" +
										Integer.toString(sipType.getDeviceNumber()) + "#" + String.format("0x%08X", Integer.valueOf(136448));
					deviceType.add(FlexCCUtilities.createMenu("SIP 2150", "devicetypesettings", propertyId1, state_Icon, PopupMenuActionListener));
					break;
			} // end of switch (devModel)
			popup.add(deviceType);
		} else if (type instanceof DeviceType){
			// A DeviceType gets the chassis type menu without a chassis ID, so the action value is
			// just the chassis name.
			popup.add(createChassisTypePopup(type, null));
		}
	} // end of createDeviceTypePopup

	/**
	 * 
	 * Generate a popupmenu for the given device type and, optionally, chassis ID
	 * (optionally = can be null!)
	 * 
	 * @param type a device' type
	 * @param chassisId a chassis' ID or null if the the given type is no chassis
	 * @return a (sub-)menu with the different chassis type choices printed
	 * 
	 **/
	private JMenu createChassisTypePopup(Object type, String chassisId) {
		JMenu chassisType = new JMenu("Set Chassis Type");
		chassisType.setIcon(state_Icon);
		JMenuItem notAvailable = new JMenuItem(" - not available - ");
		notAvailable.setEnabled(false);

		String[] chassis;
		String devName;

		// The name is read from the DeviceType info or the descriptor's model string. Any other
		// type yields only a disabled "not available" entry.
		if (type instanceof DeviceType) {
			DeviceType devType = (DeviceType)type;
			devName = devType.info;
		} else if (type instanceof TeeBeeTwoDeviceDescriptor) {
			TeeBeeTwoDeviceDescriptor devType = (TeeBeeTwoDeviceDescriptor)type;
			devName = devType.getDeviceModelString();
		} else {
			chassisType.add(notAvailable);
			return chassisType;
		}

		// The text before the first '_' is the chassis name. Its second space-separated word is
		// the type. For example, "3FLEX SIP2900_x" gives the words "3FLEX" and "SIP2900".
		chassis = devName.split("_");

		if (chassis == null) {
			chassisType.add(notAvailable);
			return chassisType;
		} else {
			final int CONST_IDX_CHASSIS_NAME = 0, CONST_IDX_CHASSIS_TYPE = 1;
			String[] splitty = chassis[CONST_IDX_CHASSIS_NAME].split(" ");

			// A name with fewer than two words shows an error dialog and adds a disabled entry
			// instead.
			if (null != splitty && splitty.length >= 2) {
				String newChassisType = "";

				// Only the types SIP2900 and SIP2902 (ignoring case) can be switched, each to the
				// other. Any other type leaves the new type empty and yields "not available".
				if (splitty[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2900".replace(" ", ""))) {
					newChassisType = "SIP 2902";
				} else if (splitty[CONST_IDX_CHASSIS_TYPE].equalsIgnoreCase("SIP 2902".replace(" ", ""))) {
					newChassisType = "SIP 2900";
				}

				if (newChassisType.isEmpty()) {
					chassisType.add(notAvailable);
				} else {
					// The action value is the chassis name, with "#chassisId" appended when an ID
					// is given, for example "3FLEX SIP2900#12".
					StringBuilder typeInfo = new StringBuilder(chassis[CONST_IDX_CHASSIS_NAME]);
					if (chassisId != null) {
						typeInfo.append("#");
						typeInfo.append(chassisId);
					}
					chassisType.add(FlexCCUtilities.createMenu(newChassisType,
								"chassistypesettings",
								typeInfo.toString(),
								state_Icon,
								PopupMenuActionListener));
				}
			} else {
				JOptionPane.showMessageDialog(getFrameForDialog(), "Could not read chassis type info!",
											  "Chassis type read error", JOptionPane.ERROR_MESSAGE);
				chassisType.add(notAvailable);
			}
		}
		return chassisType;
	}

}
