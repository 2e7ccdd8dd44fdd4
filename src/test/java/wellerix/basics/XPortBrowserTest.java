/*
 * Checks how XPortBrowser discovers a reset module and how the module prints its IP and MAC.
 * Entries from two reads of the address list must be equal by equals and hashCode. An interface
 * put into the map from getInterfaceList and handed back through setInterfaceList must stay
 * listed.
 */
package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.NetInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import standin.StandIn;

public class XPortBrowserTest {

	@Test
	public void findsTheStandInXPortOnTheLoopbackInterface() throws Exception {
		StandIn.start();
		assertEquals(1, StandIn.xp.getAddressList(null).size());
		// The MAC is looked up in lower case. The hex string form drops the colons and prints
		// upper case after 0x.
		XPortComponent xport = StandIn.xp.getXPortForMac("00:20:4a:12:34:56");
		assertEquals("127.0.0.30", xport.getIPString());
		assertEquals("0x00204A123456", xport.getMACHexString());
		assertTrue(StandIn.xp.isConnected());
	}

	@Test
	public void twoReadsOfOneXPortAreOneEntryInAHashSet() throws Exception {
		StandIn.start();
		Set<XPortComponent> seen = new HashSet<>(StandIn.xp.getAddressList(null));
		// contains succeeds only if entries from separate reads are equal and hash alike.
		assertTrue(seen.contains(StandIn.xp.getAddressList(null).get(0)));
	}

	@Test
	public void anInterfaceAddedToTheLiveListIsKept() {
		XPortBrowser browser = new XPortBrowser();
		HashMap<String, NetInfo> nets = browser.getInterfaceList();
		// NetInfo is built with a null first argument, which needs no real network interface.
		nets.put("test", new NetInfo(null, "Net: test", 0, true));
		browser.setInterfaceList(nets);
		assertTrue(browser.getInterfaceList().containsKey("test"));
	}
}
