/*
 * Holds one rig's mechanical data: motors by name, pairs of motors that limit each other, the rail
 * distance and the minimum convergence distance. The default constructor builds one motor per
 * MotorEnum and MotorTypeEnum combination, plus a slope limit per eye. read replaces all of this
 * from a rig element, and writeTo emits the same attributes, with metric values written as text
 * that carries a unit. Limit pairs hold the motor objects from the motors map, so motors must
 * exist before limits are built. load notifies observers only after a successful read.
 */
package tsx.calibration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import tsx.control.MotorIdentifier;
import tsx.control.TsxMotorLimitPair;
import tsx.control.TsxMotorValue;

/**
 * Mechanical data of one rig: its motors (keyed by motor name such as "AL"), the motor pairs that
 * limit each other, the rail distance and the minimum convergence distance.
 *
 * <pre>
 * &lt;rig name="TS2N" raildistance="200.00 mm" minconvergence="1000.00 mm"&gt;
 *   &lt;motor name="AL" velocity="0" min="0" max="65535" minmetric="0.00 mm" maxmetric="50.00 mm"/&gt;
 *   &lt;limit a="AL" b="CL" mode="MAXIMUM_SLOPE" ablow="14000" abhigh="51535" balow="14000" bahigh="51535" hpfactor="6.33" hpoffset="8232.67"/&gt;
 * &lt;/rig&gt;
 * </pre>
 */
public class TsxRigData extends TsxXmlData {
	private String name;
	/**
	 * Insertion order is kept, so writeTo emits motors in the order they were built or read.
	 */
	private Map<String, TsxMotorValue> motors;
	/**
	 * Each pair holds motor objects taken from motors, not motor names.
	 */
	private List<TsxMotorLimitPair> limits;
	private TsxMetricValue railDistance;
	private TsxMetricValue minConvergence;

	public TsxRigData() {
		this(RIG_VERSION_UNKNOWN);
	}

	/**
	 * A rig with all fourteen motors over the full range, no metric travel, and a
	 * DEFAULT_LIMIT slope limit between front and back 3D rail of each eye.
	 */
	public TsxRigData(String name) {
		super("rig");
		this.name = name;
		motors = new LinkedHashMap<>();
		limits = new ArrayList<>();
		railDistance = new TsxMetricValue(0.0, UnitEnum.MM);
		minConvergence = new TsxMetricValue(0.0, UnitEnum.MM);
		// One motor per rail and eye, keyed by its identifier's name. Each starts at
		// DEFAULT_MINIMUM, spans up to DEFAULT_MAXIMUM, and has both metric ends at 0.
		for (MotorEnum rail : MotorEnum.values()) {
			for (MotorTypeEnum eye : MotorTypeEnum.values()) {
				MotorIdentifier id = new MotorIdentifier(rail, eye);
				motors.put(id.getName(), new TsxMotorValue(id, DEFAULT_VELOCITY, DEFAULT_MINIMUM, DEFAULT_MINIMUM, DEFAULT_MAXIMUM, 0.0, 0.0, null));
			}
		}
		// All motors exist by this point, so the Front3D and Back3D motors of each eye can be
		// looked up by their default names.
		for (MotorTypeEnum eye : MotorTypeEnum.values()) {
			limits.add(new TsxMotorLimitPair(get(MotorIdentifier.getDefaultName(MotorEnum.Front3D, eye)),
					get(MotorIdentifier.getDefaultName(MotorEnum.Back3D, eye)), DEFAULT_LIMIT));
		}
	}

	public String getName() {
		return name;
	}

	public TsxMotorValue get(String motor) {
		return motors.get(motor);
	}

	public Map<String, TsxMotorValue> getMotors() {
		return motors;
	}

	public List<TsxMotorLimitPair> getLimits() {
		return limits;
	}

	public TsxMetricValue getRailDistance() {
		return railDistance;
	}

	public void setRailDistance(TsxMetricValue railDistance) {
		this.railDistance = railDistance;
	}

	public TsxMetricValue getMinConvergence() {
		return minConvergence;
	}

	void read(Element rig) throws Exception {
		name = attr(rig, "name");
		// Metric attributes carry the value and the unit in one string, as in "200.00 mm".
		railDistance = new TsxMetricValue(attr(rig, "raildistance"));
		minConvergence = new TsxMetricValue(attr(rig, "minconvergence"));
		// Motors and limits are rebuilt from scratch. If a later element fails, the name and both
		// distances are already overwritten.
		motors = new LinkedHashMap<>();
		for (Element m : children(rig, "motor")) {
			// As in the constructor, min fills two parameters. The metric ends are converted to
			// millimetres.
			TsxMotorValue mv = new TsxMotorValue(new MotorIdentifier(attr(m, "name")), Integer.parseInt(attr(m, "velocity")),
					Integer.parseInt(attr(m, "min")), Integer.parseInt(attr(m, "min")), Integer.parseInt(attr(m, "max")),
					new TsxMetricValue(attr(m, "minmetric")).getValue(UnitEnum.MM), new TsxMetricValue(attr(m, "maxmetric")).getValue(UnitEnum.MM), null);
			// A name that does not resolve to both a rail and an eye throws.
			if (mv.getRail() == null || mv.getType() == null) {
				throw new WrongDataException("motor " + attr(m, "name"));
			}
			motors.put(mv.getName(), mv);
		}
		limits = new ArrayList<>();
		for (Element l : children(rig, "limit")) {
			// a and b are resolved against the motors read above, so a limit naming an unknown
			// motor fails the read.
			TsxMotorValue a = motors.get(attr(l, "a"));
			TsxMotorValue b = motors.get(attr(l, "b"));
			if (a == null || b == null) {
				throw new WrongDataException("limit " + attr(l, "a") + "/" + attr(l, "b"));
			}
			TsxMotorLimitPair p = new TsxMotorLimitPair(a, b, Integer.parseInt(attr(l, "ablow")), Integer.parseInt(attr(l, "abhigh")),
					Integer.parseInt(attr(l, "balow")), Integer.parseInt(attr(l, "bahigh")));
			p.setHpFactor(Double.parseDouble(attr(l, "hpfactor")));
			p.setHpOffset(Double.parseDouble(attr(l, "hpoffset")));
			// mode must match a LimitMode constant name exactly, or valueOf throws.
			p.setLimitMode(TsxMotorLimitPair.LimitMode.valueOf(attr(l, "mode")));
			limits.add(p);
		}
	}

	void writeTo(TsxXmlData out, int depth) throws Exception {
		out.start(depth, "rig", "name", name, "raildistance", metric(railDistance), "minconvergence", metric(minConvergence));
		for (TsxMotorValue m : motors.values()) {
			// The velocity attribute is written from getGotoParam, and read passes it back as the
			// velocity argument.
			out.element(depth + 1, "motor", "", "name", m.getName(), "velocity", String.valueOf(m.getGotoParam()),
					"min", String.valueOf(m.getMinValue()), "max", String.valueOf(m.getMaxValue()),
					"minmetric", metric(m.getMinMetricValue()), "maxmetric", metric(m.getMaxMetricValue()));
		}
		for (TsxMotorLimitPair p : limits) {
			out.element(depth + 1, "limit", "", "a", p.getMotorA().getName(), "b", p.getMotorB().getName(), "mode", p.getLimitMode().name(),
					"ablow", String.valueOf(p.getAbLimitLow()), "abhigh", String.valueOf(p.getAbLimitHigh()),
					"balow", String.valueOf(p.getBaLimitLow()), "bahigh", String.valueOf(p.getBaLimitHigh()),
					"hpfactor", String.valueOf(p.getHpFactor()), "hpoffset", String.valueOf(p.getHpOffset()));
		}
		out.end(depth, "rig", true);
	}

	private static String metric(TsxMetricValue v) {
		// Keeps the value's own unit.
		return makeMetricValue(v.getValue(), v.getUnit(), DEFAULT_INT_PLACES, 6);
	}

	/**
	 * Motor metric ends are plain millimetre doubles, so they are written with MM as the unit.
	 */
	private static String metric(double mm) {
		return makeMetricValue(mm, UnitEnum.MM, DEFAULT_INT_PLACES, 6);
	}

	@Override
	public void load() throws Exception {
		loaded = false;
		// loaded stays false if read throws.
		read(readRoot());
		loaded = true;
		setChanged();
		notifyObservers();
	}

	@Override
	public void save() throws Exception {
		write(new Body() {
			@Override
			public void write() throws Exception {
				writeTo(TsxRigData.this, 0);
			}
		});
	}
}
