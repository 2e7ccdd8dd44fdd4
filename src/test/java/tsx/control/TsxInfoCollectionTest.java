/*
 * Drives a TsxInfoCollection connected through StandIn and checks that metric and motor settings
 * reach either the SPC's position status or the motor control. Each test starts StandIn, connects
 * a collection for rig TS2N with lens unknown and no calibration, waits until it reports
 * connected, and quits it afterwards. Positions are read from the chain connection's "position"
 * status model, where a rail's right motor comes right after its left one.
 */
package tsx.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Observer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandIn;
import tsx.calibration.TsxCalibData;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;
import zennotra.tb2basics.StateUpdate;

public class TsxInfoCollectionTest {
	private TsxInfoCollection info;

	@Before
	public void connect() throws Exception {
		StandIn.start();
		info = new TsxInfoCollection("127.0.0.2", "TS2N", "unknown", null, new StateUpdate("127.0.0.2"));
		info.connectAndGetAllParams(null);
		assertTrue("connected to the SPC", StandIn.waitFor(info::isConnected));
	}

	@After
	public void quit() {
		info.quit();
	}

	private int[] position() {
		return (int[]) info.getChainConnection().getStatusModel("position").getValue();
	}

	/** The left and right SPC positions of the rail once the left one has moved. */
	private int[] spcPositions(MotorEnum rail) throws Exception {
		// The left motor's number plus 6 indexes the status array, and the right motor follows at
		// l + 1.
		int l = new MotorIdentifier(rail, MotorTypeEnum.LEFT).toInt() + 6;
		// This wait can't tell a target of 0 apart from no move at all.
		StandIn.waitFor(() -> position()[l] != 0);
		return new int[]{position()[l], position()[l + 1]};
	}

	@Test
	public void metricValuesReachTheSpcAsGotos() throws Exception {
		info.getMotorControl().setZoomActive(true);
		info.getMotorControl().setFocusActive(true);
		info.getMetricControl().setZoomValue(30000);
		info.getMetricControl().setFocusValue(1234);
		// With no calibration and the unknown lens, each metric value reaches both eyes as the
		// same increment.
		assertArrayEquals(new int[]{30000, 30000}, spcPositions(MotorEnum.Zoom));
		assertArrayEquals(new int[]{1234, 1234}, spcPositions(MotorEnum.Focus));
	}

	@Test
	public void interaxialIsHeldByTheRailLimit() throws Exception {
		info.getMotorControl().setCvIoActive(true);
		info.getMetricControl().setInteraxialValue(20000);
		// the back rails stay at 0, and the default slope limit keeps the front rails within 14000 of them
		assertArrayEquals(new int[]{14000, 14000}, spcPositions(MotorEnum.Front3D));
	}

	@Test
	public void motorsFollowAgainAfterAFailedUpdateAndAnUnknownRig() {
		Observer failing = (o, arg) -> {
			throw new IllegalStateException("motor call failed");
		};
		info.getMotorControl().addObserver(failing);
		// The observer runs within setZoomValue, so its exception reaches the caller.
		assertThrows(IllegalStateException.class, () -> info.getMetricControl().setZoomValue(1000));
		info.getMotorControl().deleteObserver(failing);
		// Once the throwing observer is removed, updates go through again.
		info.getMetricControl().setZoomValue(2000);
		assertEquals(2000, info.getMotorControl().getValLeft(MotorEnum.Zoom));

		// An unknown rig must not leave the metric control unable to move motors once a known rig
		// is set again.
		info.getConfigControl().setConfiguration("no such rig", "unknown");
		// This must not throw, even while no known rig is set.
		info.getMetricControl().setZoomValue(3000);
		info.getConfigControl().setConfiguration("TS2N", "unknown");
		info.getMetricControl().setZoomValue(4000);
		assertEquals(4000, info.getMotorControl().getValLeft(MotorEnum.Zoom));
	}

	@Test
	public void aBadFloatingNullTableMovesNoRailOfItsGroup() throws Exception {
		// The calibration file is written by the test itself and removed when the JVM ends.
		File file = File.createTempFile("rig", ".calib");
		file.deleteOnExit();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><calibration>");
		// the right eye's tables lack a value in their second row
		for (String m : new String[]{"AL", "AR", "TFL", "TFR"})
			xml.append("<floatingnull motor=\"" + m + "\"><zoom>0 65535</zoom><focus>0 65535</focus><values>10 10;10"
					+ (m.endsWith("L") ? " 10" : "") + "</values></floatingnull>");
		Files.writeString(file.toPath(), xml + "</calibration>");
		TsxCalibData calib = new TsxCalibData();
		calib.load(file);
		// This collection is only built and never connected, so the checks read the motor control
		// and not the SPC positions.
		TsxInfoCollection calibrated = new TsxInfoCollection("127.0.0.2", "TS2N", "unknown", calib, new StateUpdate("127.0.0.2"));
		TsxMotorControl motors = calibrated.getMotorControl();
		// The right rails start at 5000, so any move caused by the interaxial change would show.
		motors.setValRight(MotorEnum.Front3D, 5000);
		motors.setValRight(MotorEnum.FrontHP, 5000);
		// neither the 3D nor the height/pitch rails move, not even the left ones
		calibrated.getMetricControl().setInteraxialValue(1000);
		assertEquals(5000, motors.getValRight(MotorEnum.Front3D));
		assertEquals(5000, motors.getValRight(MotorEnum.FrontHP));
	}
}
