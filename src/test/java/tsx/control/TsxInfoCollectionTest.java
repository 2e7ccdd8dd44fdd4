package tsx.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandIn;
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
		int l = new MotorIdentifier(rail, MotorTypeEnum.LEFT).toInt() + 6;
		StandIn.waitFor(() -> position()[l] != 0);
		return new int[]{position()[l], position()[l + 1]};
	}

	@Test
	public void metricValuesReachTheSpcAsGotos() throws Exception {
		info.getMotorControl().setZoomActive(true);
		info.getMotorControl().setFocusActive(true);
		info.getMetricControl().setZoomValue(30000);
		info.getMetricControl().setFocusValue(1234);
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
}
