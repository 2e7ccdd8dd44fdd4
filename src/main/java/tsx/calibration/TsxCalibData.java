/*
 * Keeps one rig's calibration: lens match curves that map a control value to left and right motor
 * values, and per-motor floating-null offset tables over zoom and focus. load parses the XML root
 * into fresh maps and swaps them in only at the end, then notifies observers. save writes both
 * maps back in insertion order. Lookups interpolate through LutInterpolator, and floating-null
 * lookups clamp at the table ends. The floating-null map sits in an AtomicReference, so each
 * reader works on one whole map per get.
 */
package tsx.calibration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Element;

import tsx.utility.StereoValues;
import zennotra.math.LutInterpolator;

/**
 * Calibration data of one rig: the lens match curves (control value to left and right motor
 * value for Focus, Iris and Zoom) and the floating-null tables (motor offset over zoom and focus,
 * keyed by motor name such as "AL").
 *
 * <pre>
 * &lt;calibration&gt;
 *   &lt;lensmatch lens="Zoom"&gt;&lt;control&gt;0 65535&lt;/control&gt;&lt;left&gt;..&lt;/left&gt;&lt;right&gt;..&lt;/right&gt;&lt;/lensmatch&gt;
 *   &lt;floatingnull motor="AL"&gt;&lt;zoom&gt;0 65535&lt;/zoom&gt;&lt;focus&gt;0 65535&lt;/focus&gt;&lt;values&gt;0 0;10 20&lt;/values&gt;&lt;/floatingnull&gt;
 * &lt;/calibration&gt;
 * </pre>
 * Each row of values (rows separated by ';') belongs to one zoom node, each column to one focus node.
 */
public class TsxCalibData extends TsxXmlData {
	/**
	 * Per lens: index 0 holds the control nodes, 1 the left values and 2 the right values.
	 */
	private Map<String, double[][]> lensMatch;
	private AtomicReference<Map<String, FloatingNull>> floatingNull;

	public TsxCalibData() {
		super("calibration");
		lensMatch = new LinkedHashMap<>();
		floatingNull = new AtomicReference<Map<String, FloatingNull>>(new LinkedHashMap<String, FloatingNull>());
	}

	/** Motor offset table over the zoom (rows) and focus (columns) nodes. */
	public static class FloatingNull {
		public final double[] zoom;
		public final double[] focus;
		public final int[][] values;

		public FloatingNull(double[] zoom, double[] focus, int[][] values) {
			this.zoom = zoom;
			this.focus = focus;
			this.values = values;
		}
	}

	public void setLensMatch(String lens, double[] control, double[] left, double[] right) {
		// The three arrays are stored as passed, with no length check.
		lensMatch.put(lens, new double[][]{control, left, right});
	}

	/** Without a curve for the lens both eyes get the control value. */
	public StereoValues getLensMatchValue(String lens, int value) {
		double[][] c = lensMatch.get(lens);
		if (c == null) {
			return new StereoValues(value, value);
		}
		// Each eye interpolates over the same control nodes and rounds to the nearest int. For
		// example, control {0,100} with left {0,50} gives left 20 for value 40.
		return new StereoValues((int) Math.round(new LutInterpolator(c[0], c[1]).value(value)),
				(int) Math.round(new LutInterpolator(c[0], c[2]).value(value)));
	}

	public AtomicReference<Map<String, FloatingNull>> getFloatingNull() {
		return floatingNull;
	}

	public boolean isExisting(String motor) {
		return floatingNull.get().containsKey(motor);
	}

	/** Bilinear in zoom and focus, clamped to the table's ends. */
	public int getFloatingNullValue(String motor, int zoom, int focus) throws WrongDataException {
		FloatingNull t = floatingNull.get().get(motor);
		// A table whose row count differs from its zoom node count throws instead of being
		// interpolated.
		if (t == null || t.values.length != t.zoom.length) {
			throw new WrongDataException("floatingnull " + motor);
		}
		// The first pass interpolates each zoom row at the focus value; the second interpolates
		// those results over zoom. Example: zoom and focus {0,100}, values {{0,0},{10,20}}, zoom
		// 50, focus 50: the rows give 0 and 15, the zoom pass gives 7.5, and the result rounds to
		// 8.
		double[] row = new double[t.zoom.length];
		for (int i = 0; i < row.length; i++) {
			if (t.values[i].length != t.focus.length) {
				throw new WrongDataException("floatingnull " + motor);
			}
			row[i] = clampedLinear(t.focus, toDouble(t.values[i]), focus);
		}
		return (int) Math.round(clampedLinear(t.zoom, row, zoom));
	}

	private static double clampedLinear(double[] x, double[] y, double v) {
		// A single node, or a value at or below the first node, gives the first y. Values are
		// never extrapolated.
		if (x.length == 1 || v <= x[0]) {
			return y[0];
		}
		if (v >= x[x.length - 1]) {
			return y[y.length - 1];
		}
		// Only reached when v lies strictly between the first and last node.
		return new LutInterpolator(x, y).value(v);
	}

	private static double[] toDouble(int[] values) {
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i];
		}
		return result;
	}

	@Override
	public void load() throws Exception {
		// If parsing throws, loaded stays false and the previous maps stay in place, because they
		// are replaced only after everything has parsed.
		loaded = false;
		Element root = readRoot();
		Map<String, double[][]> match = new LinkedHashMap<>();
		for (Element e : children(root, "lensmatch")) {
			match.put(attr(e, "lens"), new double[][]{list(e, "control"), list(e, "left"), list(e, "right")});
		}
		Map<String, FloatingNull> nulls = new LinkedHashMap<>();
		for (Element e : children(root, "floatingnull")) {
			// Rows are split on DELIMITER_ROW and columns on DELIMITER_COL. Row lengths are not
			// checked here; getFloatingNullValue checks them on use.
			StringTokenizer rows = new StringTokenizer(child(e, "values").getTextContent(), DELIMITER_ROW);
			int[][] values = new int[rows.countTokens()][];
			for (int i = 0; i < values.length; i++) {
				List<Integer> row = parseIntegerList(rows.nextToken(), DELIMITER_COL);
				values[i] = new int[row.size()];
				for (int j = 0; j < values[i].length; j++) {
					values[i][j] = row.get(j);
				}
			}
			nulls.put(attr(e, "motor"), new FloatingNull(list(e, "zoom"), list(e, "focus"), values));
		}
		lensMatch = match;
		floatingNull.set(nulls);
		loaded = true;
		// Observers are notified only after both maps and the loaded flag are set.
		setChanged();
		notifyObservers();
	}

	private double[] list(Element parent, String name) throws NodeNotFoundException {
		return toArray(parseDoubleList(child(parent, name).getTextContent(), DELIMITER_COL));
	}

	@Override
	public void save() throws Exception {
		write(new Body() {
			@Override
			public void write() throws Exception {
				start(0, typeName);
				for (Map.Entry<String, double[][]> m : lensMatch.entrySet()) {
					start(1, "lensmatch", "lens", m.getKey());
					element(2, "control", join(m.getValue()[0]));
					element(2, "left", join(m.getValue()[1]));
					element(2, "right", join(m.getValue()[2]));
					end(1, "lensmatch", true);
				}
				for (Map.Entry<String, FloatingNull> n : floatingNull.get().entrySet()) {
					FloatingNull t = n.getValue();
					StringBuilder values = new StringBuilder();
					for (int[] row : t.values) {
						// The row delimiter is added in front of a row only when the builder
						// already holds text.
						values.append(values.length() == 0 ? "" : DELIMITER_ROW).append(join(toDouble(row)));
					}
					start(1, "floatingnull", "motor", n.getKey());
					element(2, "zoom", join(t.zoom));
					element(2, "focus", join(t.focus));
					element(2, "values", values.toString());
					end(1, "floatingnull", true);
				}
				end(0, typeName, true);
			}
		});
	}
}
