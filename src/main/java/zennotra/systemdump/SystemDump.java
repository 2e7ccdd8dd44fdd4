/*
 * Collects the state of a fixed set of devices into one text file on a background thread. start
 * checks the input and opens the file on the caller's thread, so bad input or an unwritable file
 * is reported there. dump then writes the interface list and one section per device, firing a
 * progress event after each device and sending log lines to the added loggers and to "message"
 * listeners. For each device, dumpDevice writes the discovery data, then asks the device over CoLa
 * for every mnemonic that mnemonics finds. Loggers, listeners and the frame should be set before
 * start, because the thread reads them.
 */
package zennotra.systemdump;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.cola.CoLaInstruction;
import com.j3d.generics.utils.logger.StdOutLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import zennotra.tb2basics.Mnemos;

/**
 * Writes the state of the given devices into a text file "sysdump_<time>.txt" in a directory: the
 * browser's network interfaces, then per device its discovery data and every CoLa parameter of
 * the catalogue (Mnemos) that it answers. Runs in its own thread after start; listeners get the
 * properties "message" (a line of the log) and "progress" (0..100).
 */
public class SystemDump {

	public static final String PROP_MESSAGE = "message";
	public static final String PROP_PROGRESS = "progress";

	private static final String[] EXTRAS = {"devicename", "deviceinfo", "version", "status", "chassis"};

	private final List<BettyDeviceDescriptor> devices;
	private final BettyBrowser browser;
	private final File directory;
	private final List<StdOutLogger> loggers = new LinkedList<StdOutLogger>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private JFrame frame;

	public SystemDump(List<BettyDeviceDescriptor> devices, BettyBrowser browser, File directory) {
		// Copied so later changes to the caller's list change neither what is dumped nor the
		// progress count.
		this.devices = new ArrayList<BettyDeviceDescriptor>(devices);
		this.browser = browser;
		this.directory = directory;
	}

	public void addLogger(StdOutLogger logger) {
		loggers.add(logger);
	}

	/** Parent of the message that tells where the dump went; without one no message is shown. */
	public void setFrameForDialog(JFrame frame) {
		this.frame = frame;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		support.addPropertyChangeListener(l);
	}

	/** Opens the dump file and starts writing it. */
	public void start() throws SystemDumpException, IOException {
		if (devices.isEmpty())
			throw new SystemDumpException("No device selected for the system dump");
		if (directory == null || !directory.isDirectory())
			throw new IOException("Not a directory: " + directory);
		// Named by the local time to the second, pattern yyyyMMdd_HHmmss.
		File file = new File(directory, "sysdump_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
		// Opened here so that a file that cannot be created throws IOException to the caller
		// instead of failing inside the thread; from here on the dump thread owns the writer and
		// closes it.
		PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name());
		new Thread(new Runnable() {
			@Override
			public void run() {
				dump(out, file);
			}
		}, "System dump").start();
	}

	private void dump(PrintWriter out, File file) {
		out.println("System dump " + new Date());
		if (browser != null) {
			for (NetInfo net : browser.getInterfaceList().values())
				out.println("Interface: " + net.interfaceInfo + (net.used ? "" : " (not used)"));
		}
		for (int i = 0; i < devices.size(); i++) {
			dumpDevice(out, devices.get(i));
			// The old value -1 never equals the new one, so each device fires an event. Integer
			// division with 3 devices gives 33, 66, 100, and the last device always gives 100. The
			// events fire on the dump thread, so listeners that touch Swing must hand the work to
			// the event thread.
			support.firePropertyChange(PROP_PROGRESS, -1, (i + 1) * 100 / devices.size());
		}
		out.close();
		log("System dump written to " + file);
		// The dialog is queued on the event thread because this code runs on the dump thread.
		if (frame != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(frame, "System dump written to\n" + file,
							"System Status Dump", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
	}

	private void dumpDevice(PrintWriter out, BettyDeviceDescriptor device) {
		String ip = device.getIPString();
		log("Dumping " + ip);
		out.println();
		out.println("[" + ip + "]");
		out.println("model = " + device.getDeviceModelString());
		out.println("device number = " + device.getDeviceNumber());
		out.println("interface = " + device.getInterfaceAdr());
		String chassis = device.getChassisID();
		if (chassis != null) {
			out.println("chassis = " + chassis + " " + device.getChassisName());
			if (browser != null) {
				// Lists every device the browser reports in the same chassis.
				for (BettyDeviceDescriptor blade : browser.getBettiesInChassis(chassis))
					out.println("chassis blade = " + blade.getDeviceNumber() + " " + blade.getIPString());
			}
		}
		for (String extra : EXTRAS)
			out.println(extra + " = " + device.getBettyExtra(extra));

		CoLaConnection cola = new CoLaConnection(ip);
		// Without a connection, the section ends after the discovery data and the dump moves on to
		// the next device.
		if (!cola.connect()) {
			out.println("CoLa: no connection");
			log("No CoLa connection to " + ip);
			return;
		}
		try {
			for (String mnemo : mnemonics()) {
				// The mnemonic "abc", for example, is sent as "[?ABC]"; an answer without a
				// parameter is written as "-".
				cola.sendOrder("[?" + mnemo.toUpperCase() + "]");
				CoLaInstruction answer = cola.readAnswer();
				out.println(mnemo + " = " + (answer.param == null ? "-" : answer.param));
			}
		} catch (IOException e) {
			// A failed exchange ends the queries for this device only, and the finally block still
			// disconnects.
			out.println("CoLa: " + e.getMessage());
			log("CoLa problem with " + ip + ": " + e.getMessage());
		} finally {
			cola.disconnect();
		}
	}

	/** The plain three-letter mnemonics of the catalogue. */
	private static List<String> mnemonics() {
		List<String> list = new ArrayList<String>();
		// getFields returns the public fields of Mnemos and its supertypes. Only String values of
		// exactly three lower-case letters are kept, each once, so "abc" is kept while "ABC" and
		// "abcd" are dropped.
		for (Field f : Mnemos.class.getFields()) {
			try {
				Object v = f.get(null);
				if (v instanceof String && ((String) v).matches("[a-z]{3}") && !list.contains(v))
					list.add((String) v);
			} catch (IllegalAccessException e) {
				// public constants only
			}
		}
		return list;
	}

	private void log(String message) {
		for (StdOutLogger logger : loggers)
			logger.log(message);
		// With null as the old value, every message fires, even one equal to the last.
		support.firePropertyChange(PROP_MESSAGE, null, message);
	}
}
