package tsx.control;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.connection.ConnectionListener;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2LutPacket;

import java.io.IOException;

import tsx.calibration.TsxCalibData;
import tsx.calibration.TsxLensDataCollection;
import tsx.calibration.TsxRigDataCollection;
import tsx.paramaccess.ChainConnection;
import tsx.protocols.TsxGoto2InputStream;
import zennotra.tb2basics.StateUpdate;

/**
 * Everything known of one rig: the SIP it hangs on (by IP, spoken to through its StateUpdate),
 * the SPC on the SIP's control chain, and the rig model from metric controls through the
 * calibration to the motors, whose changes go to the SPC as goto packets.
 */
public class TsxInfoCollection {
	/** The control chain of the SIP the SPC is on. */
	public static final int CHAIN = 0;
	/** Device type code of a SIP in the discovery answers. */
	private static final int TYPE_SIP = 7;
	/** How long connectAndGetAllParams looks for the SIP, in milliseconds. */
	private static final int FIND_TIMEOUT = 10000;

	private final String ip;
	private final StateUpdate sipComm;
	private final TsxConfigControl configControl;
	private final TsxMetricControl metricControl = new TsxMetricControl();
	private final TsxMotorControl motorControl = new TsxMotorControl(false);
	private final TsxCalibrationControl calibrationControl;
	private final TsxGoto2InputStream gotoStream = new TsxGoto2InputStream();
	private volatile ChainConnection chain;
	private volatile Thread connecting;

	/**
	 * @param calib the rig's calibration, null for an uncalibrated rig
	 */
	public TsxInfoCollection(String ip, String rig, String lens, TsxCalibData calib, StateUpdate sipComm) {
		this.ip = ip;
		this.sipComm = sipComm;
		calibrationControl = new TsxCalibrationControl(calib != null ? calib : new TsxCalibData(), new TsxRigDataCollection(), new TsxLensDataCollection());
		calibrationControl.setTsxMotorControl(motorControl);
		calibrationControl.setTsxMetricControl(metricControl);
		configControl = new TsxConfigControl(rig, lens);
		calibrationControl.applyConfiguration(configControl);
		motorControl.applyRigData(calibrationControl.getTsxRigData());
		configControl.addObserver(calibrationControl);
		motorControl.addObserver(gotoStream);
	}

	public StateUpdate getSipComm() {
		return sipComm;
	}

	public TsxMetricControl getMetricControl() {
		return metricControl;
	}

	public TsxMotorControl getMotorControl() {
		return motorControl;
	}

	public TsxCalibrationControl getCalibrationControl() {
		return calibrationControl;
	}

	public TsxConfigControl getConfigControl() {
		return configControl;
	}

	public ChainConnection getChainConnection() {
		return chain;
	}

	/**
	 * Looks for the SIP among the devices that answer discovery and connects to the SPC on its
	 * control chain, in the background; the listener (may be null) follows the chain connection.
	 * Once connected, motor changes stream to the SPC.
	 */
	public synchronized void connectAndGetAllParams(ConnectionListener listener) {
		if (connecting != null) {
			return;
		}
		connecting = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ChainConnection c = new ChainConnection(findSip(), CHAIN);
					if (listener != null) {
						c.addConnectionListener(listener);
					}
					c.connect();
					gotoStream.setPacketManager(c.getChainComm());
					gotoStream.start();
					chain = c;
				} catch (IOException | InterruptedException e) {
					System.err.println("TsxInfoCollection: no SPC at " + ip + ": " + e.getMessage());
				}
			}
		}, "TsxInfoCollection " + ip);
		connecting.setDaemon(true);
		connecting.start();
	}

	private BettyDeviceDescriptor findSip() throws IOException, InterruptedException {
		BettyBrowser browser = new BettyBrowser();
		browser.start();
		try {
			for (long end = System.currentTimeMillis() + FIND_TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(100)) {
				for (BettyDeviceDescriptor d : browser.getAddressList(new int[]{TYPE_SIP})) {
					if (d.getIPString().equals(ip)) {
						return d;
					}
				}
			}
		} finally {
			browser.stop();
		}
		throw new IOException("SIP " + ip + " does not answer discovery");
	}

	/**
	 * Takes the rig and lens of config (null keeps the current ones) into the rig model: the
	 * motors on the chain get that rig's data, the metric inputs that lens's tables.
	 */
	public void updateChainAndInpProcParams(TsxConfigControl config) {
		if (config != null) {
			configControl.setConfiguration(config.getRigString(), config.getLensString());
		}
	}

	/**
	 * Sends part of a LUT table to the SPC: values are the entries from offset on of the table
	 * name, which has length entries.
	 */
	public void loadTable(String name, int length, int offset, int[] values) throws IOException {
		ChainConnection c = chain;
		if (c == null || !isConnected()) {
			throw new IOException("Not connected to the SPC at " + ip);
		}
		L2LutPacket packet = new L2LutPacket();
		packet.setTable(name, length);
		packet.setValues(offset, values);
		L1Packet l1 = new L1Packet();
		l1.payload = packet;
		l1.receiverAddress = DaisyAddress.motorControlSPCAddress(CHAIN);
		c.getChainComm().sendPacket(l1);
	}

	public boolean isConnected() {
		ChainConnection c = chain;
		return c != null && c.getConnectionState() == ConnectionState.CONNECTED;
	}

	public void quit() {
		Thread t = connecting;
		if (t != null) {
			t.interrupt();
		}
		gotoStream.stop();
		ChainConnection c = chain;
		if (c != null) {
			c.disconnect();
		}
	}
}
