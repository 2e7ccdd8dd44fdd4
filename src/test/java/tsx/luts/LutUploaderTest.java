/*
 * Runs LutUploader as a command-line program while a security manager turns its System.exit into
 * an Exit exception, so each test can check the exit status. The log files named by -log appear in
 * the working directory and are deleted after each test, along with the security manager.
 */
package tsx.luts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j3d.generics.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

public class LutUploaderTest {
	/**
	 * These are where the tests expect the -log names to be written: the space becomes an
	 * underscore and .txt is added.
	 */
	private static final File PARSE_LOG = new File("LutUploaderTest_parse.txt");
	private static final File UPLOAD_LOG = new File("LutUploaderTest_upload.txt");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Thrown instead of ending the JVM when the uploader exits. */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Before
	@SuppressWarnings("removal")
	public void catchExit() {
		// checkExit throws Exit with the status, so the JVM keeps running, and checkPermission
		// allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
	}

	@After
	@SuppressWarnings("removal")
	public void cleanUp() {
		// Removes the manager so that later code in the JVM can exit normally.
		System.setSecurityManager(null);
		PARSE_LOG.delete();
		UPLOAD_LOG.delete();
	}

	static int run(String... args) {
		try {
			// The uploader is expected to exit from within its constructor.
			new LutUploader(null, args);
		} catch (Exit e) {
			return e.status;
		}
		// Returning normally means no exit was attempted.
		throw new AssertionError("the uploader did not exit");
	}

	@Test
	public void uploadsTwoKindsOfLutAndLogsTheBadFile() throws Exception {
		StandIn.start();
		File bad = tmp.newFile("bad.flut");
		// Two rows at zoom 0 make this LUT a bad one.
		Files.writeString(bad.toPath(), "interaxial TFL\n0 0\n0 5\n");
		String at = "@127.0.0.2";
		PrintStream stdout = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Captures standard output to read the uploader's reports; the finally block restores it
		// even if the run fails.
		System.setOut(new PrintStream(seen, true));
		int status;
		try {
			status = run("-headless", "-log", "LutUploaderTest upload", "samples/tracking.tlut" + at, "samples/zoom.mzlut" + at, bad.getPath() + at);
		} finally {
			System.setOut(stdout);
		}
		// One bad file among good ones ends with the warning status and not with the error status.
		assertEquals(Message.SeverityEnum.Warning.code(), status);
		assertTrue(seen.toString().contains("LUT table track.AL loaded (256 values)"));
		assertTrue(seen.toString().contains("LUT table zoom.R.matching loaded (256 values)"));
		String log = Files.readString(UPLOAD_LOG.toPath());
		assertTrue(log.contains("bad.flut"));
		// The upload log names the bad file and not the good ones.
		assertFalse(log.contains("zoom.mzlut"));
	}

	@Test
	public void optionErrorExitsWithErrorCodeAndWritesTheLog() throws Exception {
		// An unknown option ends the run with the error status.
		assertEquals(Message.SeverityEnum.Error.code(), run("-headless", "-log", "LutUploaderTest parse", "-bogus"));
		assertTrue(Files.readString(PARSE_LOG.toPath()).contains("Unknown option: -bogus"));
	}
}
