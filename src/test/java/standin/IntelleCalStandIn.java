package standin;

import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * The IntelleCal PC of stubs/standin/devices.properties, started once for the tests on free
 * ports, with the CmdPortBrowser pointed at it.
 */
public final class IntelleCalStandIn {
	public static Properties cfg;

	public static synchronized Properties start() throws Exception {
		if (cfg != null)
			return cfg;
		Properties p = DeviceStandIn.load("stubs/standin/devices.properties");
		try (DatagramSocket u = new DatagramSocket(0); ServerSocket t = new ServerSocket(0)) {
			p.setProperty("cmdport.port", String.valueOf(u.getLocalPort()));
			p.setProperty("intellecal.1.tcpport", String.valueOf(t.getLocalPort()));
		}
		p.setProperty("intellecal.1.steptime", "50");
		ApplicationSettings.setValue("[cmdportbrowser]", "queryport", p.getProperty("cmdport.port"));
		ApplicationSettings.setValue("[cmdportbrowser]", "period", "100");
		IntelleCalServer.start(p);
		cfg = p;
		return p;
	}

	/** A descriptor of the stand-in's PC as its discovery answer gives it. */
	public static CmdPortDeviceDescriptor descriptor() throws Exception {
		return new CmdPortDeviceDescriptor("127.0.0.1", Map.of("tcpport", start().getProperty("intellecal.1.tcpport")));
	}

	/** Waits up to 5 s for the condition. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
			if (condition.getAsBoolean())
				return true;
		return condition.getAsBoolean();
	}
}
