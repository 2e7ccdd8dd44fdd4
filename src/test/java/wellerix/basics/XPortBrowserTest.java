package wellerix.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.StandIn;

public class XPortBrowserTest {

	@Test
	public void findsTheStandInXPortOnTheLoopbackInterface() throws Exception {
		StandIn.start();
		assertEquals(1, StandIn.xp.getAddressList(null).size());
		XPortComponent xport = StandIn.xp.getXPortForMac("00:20:4a:12:34:56");
		assertEquals("127.0.0.30", xport.getIPString());
		assertEquals("0x00204A123456", xport.getMACHexString());
		assertTrue(StandIn.xp.isConnected());
	}
}
