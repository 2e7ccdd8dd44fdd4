/*
 * Runs a system dump for one device into a temp folder, takes the written file's path from the
 * dump's property change events, and checks that the file holds the device's section, chassis line
 * and name. A dump with an empty device list must throw SystemDumpException.
 */
package zennotra.systemdump;

import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.StandIn;

public class SystemDumpTest {

	@Test
	public void dumpsTheStandInSipToAFile() throws Exception {
		StandIn.start();
		BettyDeviceDescriptor sip = StandIn.sip("127.0.0.2");
		File dir = Files.createTempDirectory("sysdump").toFile();
		SystemDump dump = new SystemDump(Collections.singletonList(sip), StandIn.bb, dir);
		// The capacity-one queue hands the path from the thread firing the event to the test
		// thread.
		BlockingQueue<String> done = new ArrayBlockingQueue<>(1);
		dump.addPropertyChangeListener(e -> {
			if (String.valueOf(e.getNewValue()).startsWith("System dump written to "))
				done.add(e.getNewValue().toString().substring(23));
		});
		dump.start();
		// If no path arrives within 20 seconds, poll returns null and Paths.get throws, failing
		// the test.
		String text = Files.readString(Paths.get(done.poll(20, TimeUnit.SECONDS)));
		assertTrue(text, text.contains("[127.0.0.2]"));
		assertTrue(text, text.contains("chassis blade = 2 127.0.0.3"));
		assertTrue(text, text.contains("dnm = Blade 1"));
	}

	@Test(expected = SystemDumpException.class)
	public void refusesADumpWithoutDevices() throws Exception {
		// The empty list alone is what the test expects to be refused; the browser is null.
		new SystemDump(Collections.<BettyDeviceDescriptor>emptyList(), null, new File(".")).start();
	}
}
