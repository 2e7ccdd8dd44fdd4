package tsx.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tsx.calibration.TsxData.MotorEnum;

public class TsxMotorControlHeightPitchTest {

	@Test
	public void heightMovesBothMotorsAndKeepsThePitch() {
		TsxMotorControl c = new TsxMotorControl(true);
		c.setValLeft(MotorEnum.FrontHP, 101);
		c.setValLeft(MotorEnum.BackHP, 60);
		assertEquals(80, c.getHeightLeft());
		assertEquals(41, c.getPitchLeft());

		c.setHeightLeft(90);
		assertEquals(90, c.getHeightLeft());
		assertEquals(41, c.getPitchLeft());
		assertEquals(111, c.getValLeft(MotorEnum.FrontHP));
	}

	@Test
	public void heightAndPitchStopWhereTheFrontMotorEnds() {
		TsxMotorControl c = new TsxMotorControl(true);
		c.setValRight(MotorEnum.BackHP, -20);
		c.setHeightRight(40000);
		assertEquals(32767, c.getValRight(MotorEnum.FrontHP));
		assertEquals(20, c.getPitchRight());

		TsxMotorControl d = new TsxMotorControl(true);
		d.setPitchLeft(70000);
		assertEquals(32767, d.getValLeft(MotorEnum.FrontHP));
		assertEquals(-32767, d.getValLeft(MotorEnum.BackHP));
		assertEquals(0, d.getHeightLeft());
	}
}
