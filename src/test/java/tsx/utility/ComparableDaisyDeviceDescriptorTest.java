/*
 * Checks that parentSipAndChainAddressComparator orders chain device descriptors by their parent
 * SIP first and by chain address second. It also checks that a descriptor built from a parsed line
 * exposes the parent SIP's name and its per-index versions.
 */
package tsx.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.StandIn;

public class ComparableDaisyDeviceDescriptorTest {

	/**
	 * Pairs the SIP that StandIn knows by the given IP with a descriptor parsed from the line for
	 * the given chain number.
	 */
	private static ComparableDaisyDeviceDescriptor daisy(String sipIP, int chain, String line) {
		return new ComparableDaisyDeviceDescriptor(StandIn.sip(sipIP), DaisyDeviceDescriptor.parse(chain, line));
	}

	@Test
	public void sortsByParentSipThenChainAddress() throws Exception {
		StandIn.start();
		ComparableDaisyDeviceDescriptor blade2 = daisy("127.0.0.3", 0, "1;4;1;SPC-7000;1=2.0");
		ComparableDaisyDeviceDescriptor blade1Chain2 = daisy("127.0.0.2", 1, "1;4;1;SPC-7000;1=2.0");
		ComparableDaisyDeviceDescriptor blade1 = daisy("127.0.0.2", 0, "2;1;0;Motor driver;1=1.1,2=1.3");
		List<ComparableDaisyDeviceDescriptor> list = Arrays.asList(blade2, blade1Chain2, blade1);
		// blade2 starts first in the list but ends last, because its parent SIP sorts after blade
		// 1's. Under blade 1, chain 0 comes before chain 1.
		list.sort(ComparableDaisyDeviceDescriptor.parentSipAndChainAddressComparator);
		assertEquals(Arrays.asList(blade1, blade1Chain2, blade2), list);
		assertEquals("Blade 1", blade1.parentSipName);
		// Key 2 of the version list "1=1.1,2=1.3" in blade1's line selects "1.3".
		assertEquals("1.3", blade1.getMDRorQCversion(2));
		// The same parsed line under two different parent SIPs must give unequal descriptors, so
		// equality takes the parent into account.
		assertNotEquals(daisy("127.0.0.2", 0, "1;4;1;SPC-7000;"), daisy("127.0.0.3", 0, "1;4;1;SPC-7000;"));
	}
}
