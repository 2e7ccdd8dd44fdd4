package zennotra.systemdump;

import static org.junit.Assert.assertTrue;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.logger.StdOutLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.NetworkStandIn;

public class SystemDumpTest {

	@Test
	public void dumpsTheStandInSipToAFile() throws Exception {
		NetworkStandIn.start();
		BettyDeviceDescriptor sip = NetworkStandIn.sip("127.0.0.2");
		File dir = Files.createTempDirectory("sysdump").toFile();
		SystemDump dump = new SystemDump(Collections.singletonList(sip), NetworkStandIn.bb, dir);
		dump.addLogger(new StdOutLogger());
		BlockingQueue<Object> done = new ArrayBlockingQueue<>(1);
		dump.addPropertyChangeListener(e -> {
			if (String.valueOf(e.getNewValue()).startsWith("System dump written"))
				done.add(dir.listFiles()[0]);
		});
		dump.start();
		File file = (File) done.poll(20, TimeUnit.SECONDS);
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(text, text.contains("[127.0.0.2]"));
		assertTrue(text, text.contains("chassis blade = 2 127.0.0.3"));
		assertTrue(text, text.contains("dnm = Blade 1"));
	}

	@Test(expected = SystemDumpException.class)
	public void refusesADumpWithoutDevices() throws Exception {
		new SystemDump(Collections.<BettyDeviceDescriptor>emptyList(), null, new File(".")).start();
	}
}
