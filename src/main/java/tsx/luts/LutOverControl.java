package tsx.luts;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tsx.control.MotorIdentifier;
import zennotra.math.LutInterpolator;

/**
 * A LUT of motor offsets over one control value. The file's first line names the control and
 * the motors ("zoom AL AR"), each further line holds a control value and one offset per motor.
 * Between the lines the offsets are interpolated linearly, beyond them they stay at the end value.
 */
abstract class LutOverControl extends Lut {
    private final String control;
    private final String prefix;

    LutOverControl(boolean clip, String control, String prefix) {
        super(clip);
        this.control = control;
        this.prefix = prefix;
    }

    @Override
    public void loadFile(String file, boolean gui) throws Exception {
        List<String[]> lines = readLines(file);
        String[] head = lines.get(0);
        if (!head[0].equalsIgnoreCase(control) || head.length < 2) {
            throw new IOException(file + ": first line must be \"" + control + " MOTOR ...\"");
        }
        int n = lines.size() - 1;
        double[] x = new double[n];
        double[][] y = new double[head.length - 1][n];
        for (int i = 0; i < n; i++) {
            String[] line = lines.get(i + 1);
            if (line.length != head.length) {
                throw new IOException(file + ": line \"" + String.join(" ", line) + "\" needs " + head.length + " values");
            }
            x[i] = number(line, 0);
            for (int m = 0; m < y.length; m++) {
                y[m][i] = number(line, m + 1);
            }
        }
        checkAxis(x, control);
        Map<String, int[]> result = new LinkedHashMap<>();
        for (int m = 0; m < y.length; m++) {
            MotorIdentifier id = new MotorIdentifier(head[m + 1]);
            if (id.getRail() == null || id.getEye() == null) {
                throw new IOException(file + ": unknown motor " + head[m + 1]);
            }
            String name = prefix + "." + id.getName();
            int[] table = new int[TABLE_SIZE];
            for (int i = 0; i < TABLE_SIZE; i++) {
                table[i] = entry(at(x, y[m], i * CONTROL_MAX / (TABLE_SIZE - 1)), name);
            }
            result.put(name, table);
        }
        tables = result;
    }

    private static double at(double[] x, double[] y, double v) {
        if (v <= x[0]) {
            return y[0];
        }
        return v >= x[x.length - 1] ? y[y.length - 1] : new LutInterpolator(x, y).value(v);
    }
}
