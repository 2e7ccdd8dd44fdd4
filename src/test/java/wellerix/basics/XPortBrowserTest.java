package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.NetInfo;

import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;

import org.junit.Test;

import standin.DeviceStandIn;
import standin.XPortDiscoveryServer;

public class XPortBrowserTest {

	@Test
	public void findsTheStandInXPortOnTheLoopbackInterface() throws Exception {
		try {
			XPortDiscoveryServer.start(DeviceStandIn.load("stubs/standin/devices.properties"));
		} catch (BindException e) {
			// XPortBrowser asks on the fixed port 30718: a stand-in of the same file answers there
		}

		NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
		HashMap<String, NetInfo> nets = new HashMap<>();
		nets.put(lo.getName(), new NetInfo(lo, "Net: 127.0.0.1", 0, true));
		XPortBrowser browser = new XPortBrowser(300);
		browser.setInterfaceList(nets);
		browser.start();
		try {
			long end = System.currentTimeMillis() + 5000;
			while (browser.getAddressList(null).isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(50);
			assertEquals(1, browser.getAddressList(null).size());
			XPortComponent xport = browser.getXPortForMac("00:20:4a:12:34:56");
			assertNotNull(xport);
			assertEquals("127.0.0.30", xport.getIPString());
			assertEquals("0x00204A123456", xport.getMACHexString());
			assertTrue(browser.isConnected());
		} finally {
			browser.stop();
		}
	}
}
