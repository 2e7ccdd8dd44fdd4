package tsx.luts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tsx.calibration.Spc7kTwoWayLut;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;
import tsx.calibration.TsxTwoWayLut;
import zennotra.math.LutInterpolator;

/**
 * Two-way lens LUT (.mzlut, .milut, .mflut): the measured lens curve of each eye when the motor
 * moves forward and when it moves backward. Lines "LF x y", "LB x y", "RF x y", "RB x y" give
 * the nodes (eye L/R, direction F/B, motor x and lens y in 0..65535), "backlash N" a fixed
 * backlash and "backoff P" a fixed backoff in percent of the range; without them both are found
 * from the curves. An SPC-7000 gets Spc7kTwoWayLut's matching and backlash tables, an older SPC
 * TsxTwoWayLut's mean and half-difference tables; each eye also gets its end points and backlash.
 */
public class LutTwoWay extends Lut {
    private final boolean spc7k;
    private final MotorEnum lens;

    public LutTwoWay(boolean clip, boolean spc7k, MotorEnum lens) {
        super(clip);
        this.spc7k = spc7k;
        this.lens = lens;
    }

    @Override
    public String getUploadText() {
        return lens.name() + " Lut";
    }

    @Override
    public void loadFile(String file, boolean gui) throws Exception {
        Map<String, List<double[]>> curves = new LinkedHashMap<>();
        double backlash = 0, backoff = 0;
        int backlashMode = Spc7kTwoWayLut.BACKOFF_MODE_AUTO, backoffMode = Spc7kTwoWayLut.BACKOFF_MODE_AUTO;
        for (String[] line : readLines(file)) {
            String key = line[0].toUpperCase();
            if (key.equals("BACKLASH") && line.length == 2) {
                backlash = number(line, 1);
                backlashMode = Spc7kTwoWayLut.BACKOFF_MODE_FIXED;
            } else if (key.equals("BACKOFF") && line.length == 2) {
                backoff = number(line, 1);
                backoffMode = Spc7kTwoWayLut.BACKOFF_MODE_FIXED;
            } else if (key.matches("[LR][FB]") && line.length == 3) {
                if (!curves.containsKey(key)) {
                    curves.put(key, new ArrayList<>());
                }
                curves.get(key).add(new double[]{number(line, 1), number(line, 2)});
            } else {
                throw new IOException(file + ": cannot read line \"" + String.join(" ", line) + "\"");
            }
        }
        Map<String, int[]> result = new LinkedHashMap<>();
        for (MotorTypeEnum eye : MotorTypeEnum.values()) {
            List<double[]> fw = curves.get(eye + "F");
            List<double[]> bw = curves.get(eye + "B");
            if (fw == null && bw == null) {
                continue;
            }
            if (fw == null || bw == null || fw.size() < 2 || bw.size() < 2) {
                throw new IOException(file + ": eye " + eye + " needs at least two forward and two backward nodes");
            }
            LutInterpolator f = curve(fw), b = curve(bw);
            double xmin = Math.max(fw.get(0)[0], bw.get(0)[0]);
            double xmax = Math.min(fw.get(fw.size() - 1)[0], bw.get(bw.size() - 1)[0]);
            String name = lens.name().toLowerCase() + "." + eye;
            if (spc7k) {
                Spc7kTwoWayLut t = new Spc7kTwoWayLut();
                t.applyLut(f, b, xmin, xmax, backoff, backoffMode, (int) backlash, backlashMode);
                put(result, name + ".matching", t.matchingLut);
                put(result, name + ".backlash", t.backlashLut);
                result.put(name + ".endpoints", new int[]{t.epabsLW, t.epabsLT, t.epabsRW, t.epabsRT, (int) Math.round(t.backlash)});
            } else {
                TsxTwoWayLut t = new TsxTwoWayLut();
                t.applyLut(f, b, xmin, xmax, backoff, backoffMode, (int) backlash, backlashMode);
                put(result, name + ".mean", t.mean);
                put(result, name + ".halfdiff", t.halfDiff);
                result.put(name + ".endpoints", new int[]{t.epabsLW, t.epabsLT, t.epabsRW, t.epabsRT, (int) Math.round(t.backlash)});
            }
        }
        if (result.isEmpty()) {
            throw new IOException(file + ": no LF/LB or RF/RB nodes");
        }
        tables = result;
    }

    private static LutInterpolator curve(List<double[]> nodes) throws IOException {
        double[] x = new double[nodes.size()];
        double[] y = new double[nodes.size()];
        for (int i = 0; i < x.length; i++) {
            x[i] = nodes.get(i)[0];
            y[i] = nodes.get(i)[1];
        }
        checkAxis(x, "Motor");
        return new LutInterpolator(x, y);
    }

    private void put(Map<String, int[]> result, String name, int[] values) throws IOException {
        int[] table = new int[values.length];
        for (int i = 0; i < table.length; i++) {
            table[i] = entry(values[i], name);
        }
        result.put(name, table);
    }
}
