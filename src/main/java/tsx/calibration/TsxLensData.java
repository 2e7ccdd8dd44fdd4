/*
 * Holds one lens's three lookup tables, for focus, iris and zoom. Each table maps control
 * increments to metric values and carries a unit plus inf and closed thresholds. read fills the
 * tables from a lens element in TABLES order, and writeTo emits the same structure at any depth,
 * so a collection can embed lenses in its own file. load and save do the same for a file holding a
 * single lens, and load notifies observers after a successful read.
 */
package tsx.calibration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Lookup tables of one lens from control increments to focus distance, iris and focal length.
 *
 * <pre>
 * &lt;lens name="unknown"&gt;
 *   &lt;focus unit="ft" inf="Infinity" closed="Infinity"&gt;&lt;increments&gt;0 65535&lt;/increments&gt;&lt;metrics&gt;2.0 inf&lt;/metrics&gt;&lt;/focus&gt;
 *   &lt;iris ...&gt; &lt;zoom ...&gt;
 * &lt;/lens&gt;
 * </pre>
 * The metrics "inf" and "closed" stand for the table's inf and closed thresholds.
 */
public class TsxLensData extends TsxXmlData {
	/**
	 * The element names in table order. getFocus, getIris and getZoom index tables by this order,
	 * so both must change together.
	 */
	private static final String[] TABLES = {"focus", "iris", "zoom"};

	private String name;
	private TsxMetricLookupTable[] tables;

	public TsxLensData() {
		this("unknown");
	}

	/** A lens whose tables pass the increments 0..65535 through unchanged, without unit. */
	public TsxLensData(String name) {
		super("lens");
		this.name = name;
		tables = new TsxMetricLookupTable[TABLES.length];
		for (int i = 0; i < tables.length; i++) {
			// Each default table has two nodes, mapping DEFAULT_MINIMUM and DEFAULT_MAXIMUM each
			// to itself.
			tables[i] = new TsxMetricLookupTable(UnitEnum.NONE, new ArrayList<>(Arrays.asList(DEFAULT_MINIMUM, DEFAULT_MAXIMUM)),
					new ArrayList<>(Arrays.asList((double) DEFAULT_MINIMUM, (double) DEFAULT_MAXIMUM)));
		}
	}

	public String getName() {
		return name;
	}

	public TsxMetricLookupTable getFocus() {
		return tables[0];
	}

	public TsxMetricLookupTable getIris() {
		return tables[1];
	}

	public TsxMetricLookupTable getZoom() {
		return tables[2];
	}

	void read(Element lens) throws Exception {
		name = attr(lens, "name");
		for (int i = 0; i < TABLES.length; i++) {
			Element t = child(lens, TABLES[i]);
			// The thresholds are parsed first so that the words inf and closed in the metrics can
			// be replaced by them.
			double inf = Double.parseDouble(attr(t, "inf"));
			double closed = Double.parseDouble(attr(t, "closed"));
			List<Double> metrics = new ArrayList<>();
			for (String m : child(t, "metrics").getTextContent().trim().split("\\s+")) {
				metrics.add(m.equals("inf") ? inf : m.equals("closed") ? closed : Double.parseDouble(m));
			}
			// Increments may be separated by the column delimiter or by commas; metrics are split
			// on whitespace only.
			List<Integer> increments = parseIntegerList(child(t, "increments").getTextContent(), DELIMITER_COL + ",");
			// Every increment needs a metric. A failure aborts the read, but tables read before
			// it, and the name, stay replaced.
			if (increments.isEmpty() || increments.size() != metrics.size()) {
				throw new WrongDataException(name + "/" + TABLES[i]);
			}
			tables[i] = new TsxMetricLookupTable(attr(t, "unit"), inf, closed, increments, metrics);
		}
	}

	void writeTo(TsxXmlData out, int depth) throws Exception {
		out.start(depth, "lens", "name", name);
		for (int i = 0; i < TABLES.length; i++) {
			TsxMetricLookupTable t = tables[i];
			out.start(depth + 1, TABLES[i], "unit", t.getUnitString(), "inf", String.valueOf(t.getInf()), "closed", String.valueOf(t.getClosed()));
			out.element(depth + 2, "increments", t.getIncrementsString());
			out.element(depth + 2, "metrics", t.getMetricsString());
			out.end(depth + 1, TABLES[i], true);
		}
		out.end(depth, "lens", true);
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
				writeTo(TsxLensData.this, 0);
			}
		});
	}
}
