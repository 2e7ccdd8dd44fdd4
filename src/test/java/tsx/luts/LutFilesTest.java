/*
 * Loads two-way and tracking LUT files and checks the tables they produce for the SPC. It also
 * checks the failures for a missing direction, an unknown motor, a load to a rig whose SPC doesn't
 * answer, and a bad command-line option. Small input files are written to a JUnit temporary
 * folder, and the other checks read sample files.
 */
package tsx.luts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tsx.calibration.Spc7kTwoWayLut;
import tsx.calibration.TsxData.MotorEnum;
import tsx.control.TsxInfoCollection;
import zennotra.math.LutInterpolator;
import zennotra.tb2basics.StateUpdate;

public class LutFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text to a new temporary file and returns its path for loadFile.
	 */
	private String file(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	@Test
	public void twoWayLutGivesTheSpc7kTablesOfEachEye() throws Exception {
		LutTwoWay lut = new LutTwoWay(true, true, MotorEnum.Zoom);
		lut.loadFile(new File("samples/zoom.mzlut").getPath(), false);
		// List.copyOf keeps the key order, so this also checks the order of the tables.
		assertEquals(List.of("zoom.R.matching", "zoom.R.backlash", "zoom.R.endpoints"), List.copyOf(lut.getTables().keySet()));

		Spc7kTwoWayLut expected = new Spc7kTwoWayLut();
		// The expected tables come from the same three nodes per direction, run through
		// Spc7kTwoWayLut.
		expected.applyLut(new LutInterpolator(new double[]{0, 32768, 65535}, new double[]{300, 33400, 65400}),
				new LutInterpolator(new double[]{0, 32768, 65535}, new double[]{100, 33000, 65100}),
				0, 65535, 1, Spc7kTwoWayLut.BACKOFF_MODE_FIXED, 0, Spc7kTwoWayLut.BACKOFF_MODE_AUTO);
		assertArrayEquals(expected.matchingLut, lut.getTables().get("zoom.R.matching"));
		assertArrayEquals(expected.backlashLut, lut.getTables().get("zoom.R.backlash"));
		// The endpoints table holds the four epabs values in the order LW, LT, RW, RT, followed by
		// the backlash rounded to an int.
		assertArrayEquals(new int[]{expected.epabsLW, expected.epabsLT, expected.epabsRW, expected.epabsRT, (int) Math.round(expected.backlash)}, lut.getTables().get("zoom.R.endpoints"));
	}

	@Test(expected = IOException.class)
	public void twoWayLutNeedsBothDirections() throws Exception {
		// The file has only LF rows, so one direction is missing.
		new LutTwoWay(true, false, MotorEnum.Iris).loadFile(file("a.milut", "LF 0 0\nLF 65535 65535\n"), false);
	}

	@Test
	public void trackingOffsetsAreInterpolatedAndHeldBeyondTheEnds() throws Exception {
		LutTracking lut = new LutTracking(true);
		// '#' starts a comment, on a line of its own or at the end of a row; the first other line
		// names the zoom column and then the motors.
		lut.loadFile(file("t.tlut", "# test\nzoom CR TFL\n0 10 -40000\n514 20 -40000 # two\n"), false);
		int[] cr = lut.getTables().get("track.CR");
		assertEquals(256, cr.length);
		assertEquals(10, cr[0]);
		// Entries lie 65535 / 255 = 257 increments apart, so entry 1 at zoom 257 falls half way
		// between the nodes at 0 and 514: (10 + 20) / 2 = 15.
		assertEquals(15, cr[1]);
		// Past the last node at 514, the value is held at 20.
		assertEquals(20, cr[255]);
		// -40000 does not fit in a short and is stored as Short.MIN_VALUE.
		assertEquals(Short.MIN_VALUE, lut.getTables().get("track.TFL")[3]);
	}

	@Test(expected = IOException.class)
	public void unknownMotorFailsTheFile() throws Exception {
		// XL is not a motor the loader knows.
		new LutTracking(true).loadFile(file("u.tlut", "zoom XL\n0 0\n65535 1\n"), false);
	}

	@Test(expected = IOException.class)
	public void loadToARigWithoutItsSpcFails() throws Exception {
		LutTracking lut = new LutTracking(true);
		lut.loadFile("samples/tracking.tlut", false);
		// No SPC answers at this address, so the load fails with an IOException.
		lut.loadToRig(new TsxInfoCollection("127.0.9.2", "TS2N", "unknown", null, new StateUpdate("127.0.9.2")), null, null, true);
	}

	@Test
	public void parseErrorKeepsWhatCameBefore() {
		CmdLineOptions options = new CmdLineOptionsLutLoad();
		try {
			// The argument that starts with '@' is taken as an unknown option.
			options.parseCommandline(new String[]{"-headless", "a.tlut@127.0.0.2", "@b.tlut@127.0.0.2", "b.tlut@127.0.0.2"});
		} catch (IllegalArgumentException e) {
			assertEquals("Unknown option: @b.tlut@127.0.0.2", e.getMessage());
		}
		// Only the file parsed before the bad option is kept; the argument after it is never read.
		assertEquals(List.of("a.tlut@127.0.0.2"), options.lut);
		assertEquals(true, options.runHeadless);
	}
}
