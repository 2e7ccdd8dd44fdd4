package tsx.intelleCal;

import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import standin.IntelleCalStandIn;
import standin.LutFileServer;
import standin.NetworkStandIn;

/**
 * The stand-in's IntelleCal PC (IntelleCalStandIn) with its LUT file port, started once on free
 * ports, the IntelleCal window's loader pointed at it; the SIPs come from NetworkStandIn.
 */
public final class IntelleCalTestPc {
	public static final String IP = "127.0.0.1";
	private static int tcpPort;

	public static synchronized void start() throws Exception {
		if (tcpPort != 0)
			return;
		NetworkStandIn.start();
		Properties cfg = IntelleCalStandIn.start();
		Properties lut = new Properties();
		try (ServerSocket s = new ServerSocket(0)) {
			lut.setProperty("lutfiles.port", String.valueOf(s.getLocalPort()));
		}
		LutFileServer.start(lut);
		ApplicationSettings.setValue("[intelleCal]", "lutfileport", lut.getProperty("lutfiles.port"));
		tcpPort = Integer.parseInt(cfg.getProperty("intellecal.1.tcpport"));
		NetworkStandIn.waitFor(() -> pc() != null);
	}

	/** The PC as the CmdPortBrowser found it. */
	public static CmdPortDeviceDescriptor pc() {
		for (CmdPortDeviceDescriptor d : CmdPortBrowser.getInstance().getDeviceList())
			if (d.getIpAddress().equals(IP) && d.tcpPort == tcpPort)
				return d;
		return null;
	}

	/** Sends one line to the PC's command port as another client and returns its answer. */
	public static String command(String line) throws Exception {
		try (Socket s = new Socket(IP, tcpPort)) {
			new PrintWriter(s.getOutputStream(), true).println(line);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}
}
