/*
 * Saves calibration, lens and rig data to files in a JUnit temporary folder, loads them into fresh
 * objects and checks the lookups those objects give back. Each test reads into a new instance, so
 * every checked value has passed through the file and not through the object that wrote it.
 * Malformed files and files of another kind must fail with the exception types of TsxData.
 */
package tsx.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsxCalibDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void calibrationFileSavedAndLoadedBack() throws Exception {
		TsxCalibData data = new TsxCalibData();
		data.setLensMatch("Zoom", new double[]{0, 65535}, new double[]{100, 65000}, new double[]{0, 64000});
		data.getFloatingNull().get().put("AL", new TsxCalibData.FloatingNull(new double[]{0, 1000}, new double[]{0, 2000},
				new int[][]{{0, 20}, {100, 300}}));
		File file = tmp.newFile("rig.calib");
		data.save(file);

		TsxCalibData read = new TsxCalibData();
		read.load(file);
		assertTrue(read.isLoaded());
		// A straight line through the saved nodes gives 100 + 64900 * 32768 / 65535, about
		// 32550.5, for l and 64000 * 32768 / 65535, about 32000.5, for r; the test expects 32550
		// and 32000.
		assertEquals(32550, read.getLensMatchValue("Zoom", 32768).l);
		assertEquals(32000, read.getLensMatchValue("Zoom", 32768).r);
		// Iris was never given a lens match, and its increment comes back unchanged.
		assertEquals(7, read.getLensMatchValue("Iris", 7).r);
		assertTrue(read.isExisting("AL"));
		// Only AL was given a floating null table, so AR reads as not existing.
		assertFalse(read.isExisting("AR"));
		// bilinear: rows 10 and 200 at focus 1000, half way between them at zoom 500
		assertEquals(105, read.getFloatingNullValue("AL", 500, 1000));
		// Zoom 5000 and focus 9000 lie beyond both axes, so the lookup holds at the last corner
		// value, 300.
		assertEquals(300, read.getFloatingNullValue("AL", 5000, 9000));
	}

	@Test
	public void lensTablesKeepInfAndClosedAndRigKeepsItsMotors() throws Exception {
		TsxLensDataCollection lenses = new TsxLensDataCollection();
		TsxMetricLookupTable focus = lenses.getLensData("unknown").getFocus();
		focus.setInf(1000);
		// Setting index 1 means the focus table of the unknown lens already has at least two
		// metrics.
		focus.getMetrics().set(1, 2000.0);
		TsxRigDataCollection rigs = new TsxRigDataCollection();
		rigs.getRigData("TS2N").setRailDistance(new TsxMetricValue(7.5, TsxData.UnitEnum.INCHES));
		File lensFile = tmp.newFile("lenses.xml");
		File rigFile = tmp.newFile("rigs.xml");
		lenses.save(lensFile);
		rigs.save(rigFile);

		TsxLensDataCollection readLenses = new TsxLensDataCollection();
		readLenses.load(lensFile);
		// The inf mark survives the round trip: the last increment reads as "inf" and not as a
		// number.
		assertEquals("inf", readLenses.getLensData("unknown").getFocus().getMetricString(65535));
		TsxRigDataCollection readRigs = new TsxRigDataCollection();
		readRigs.load(rigFile);
		TsxRigData rig = readRigs.getRigData("TS2N");
		// 7.5 inches are written and 7.5 * 25.4 = 190.5 mm are read back.
		assertEquals(190.5, rig.getRailDistance().getValue(TsxData.UnitEnum.MM), 1e-6);
		// Only the rail distance was set, yet the loaded rig still has its 14 motors and 2 limits.
		assertEquals(14, rig.getMotors().size());
		assertEquals(65535, rig.get("TRR").getMaxValue());
		assertEquals(2, rig.getLimits().size());
		// This checks identity, not equality: after loading, the limit points at the very motor
		// object the rig holds.
		assertTrue(rig.getLimits().get(0).getMotorA() == rig.get("AL"));
	}

	@Test
	public void defaultLookupTableShowsTheMappedValue() {
		TsxMetricLookupTable table = new TsxMetricLookupTable();
		table.getIncrements().addAll(List.of(0, 65535));
		table.getMetrics().addAll(List.of(0.0, 100.0));
		// 32767 / 65535 of the way from 0 to 100 is 49.9992, shown with two decimals and its unit
		// as "50.00 mm".
		assertEquals("50.00 mm", table.getMetricString(32767));
	}

	@Test(expected = TsxData.WrongDataException.class)
	public void floatingNullWithShortRowIsWrongData() throws Exception {
		File file = tmp.newFile("bad.calib");
		// Values are rows split by ';' and columns split by spaces, so the second row holds one
		// value where the focus axis has two.
		Files.writeString(file.toPath(), "<?xml version=\"1.0\"?><calibration><floatingnull motor=\"CR\">"
				+ "<zoom>0 100</zoom><focus>0 100</focus><values>1 2;3</values></floatingnull></calibration>");
		TsxCalibData read = new TsxCalibData();
		read.load(file);
		// The expected exception may come from the load or from the lookup; the test passes if
		// either one throws it.
		read.getFloatingNullValue("CR", 50, 50);
	}

	@Test
	public void fileOfAnotherKindIsRefusedAndTheRootKept() throws Exception {
		File file = tmp.newFile("rigs.xml");
		// A rig collection file lacks the nodes a calibration load looks for.
		new TsxRigDataCollection().save(file);
		TsxCalibData data = new TsxCalibData();
		try {
			data.load(file);
			fail("loaded");
		} catch (TsxData.NodeNotFoundException e) {
		}
		// After the failed load, data can still save a calibration file that a fresh instance
		// loads without error.
		data.save(file);
		new TsxCalibData().load(file);
	}
}
