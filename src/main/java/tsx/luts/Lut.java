package tsx.luts;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;

/**
 * A LUT read from a plain text file and turned into the named 256-entry tables the SPC takes.
 * Table entries are signed 16-bit values; with clip, entries beyond that range are clipped,
 * otherwise they fail the file.
 */
public abstract class Lut {
    /** Number of entries of a table over the control range 0..65535. */
    public static final int TABLE_SIZE = 256;
    public static final double CONTROL_MAX = 65535;

    protected final boolean clip;
    protected Map<String, int[]> tables = new LinkedHashMap<>();

    protected Lut(boolean clip) {
        this.clip = clip;
    }

    /** What the upload shows, e.g. "Tracking Lut". */
    public abstract String getUploadText();

    /**
     * Reads the file and computes the tables.
     *
     * @param gui whether the uploader shows its window; the plain-text formats read the same
     */
    public abstract void loadFile(String file, boolean gui) throws Exception;

    public Map<String, int[]> getTables() {
        return tables;
    }

    /**
     * Sends the tables to the rig's SPC in the background and waits for the upload to end; a failed
     * upload is thrown. The load listener hears the worker's "state", the progress listener its
     * "progress" and "error" events.
     */
    public void loadToRig(TsxInfoCollection info, PropertyChangeListener loadListener, PropertyChangeListener progressListener, boolean ignoreErrors) throws IOException, InterruptedException {
        if (tables.isEmpty()) {
            throw new IllegalStateException("No " + getUploadText() + " loaded");
        }
        SpcLoadSwingWorker worker = new SpcLoadSwingWorker(info, getUploadText(), tables, ignoreErrors);
        worker.addPropertyChangeListener(progressListener);
        worker.addPropertyChangeListener(loadListener);
        worker.execute();
        try {
            worker.get();
        } catch (ExecutionException e) {
            throw new IOException(e.getCause().getMessage(), e.getCause());
        }
    }

    /**
     * The non-empty lines of a file without '#' comments, split at white space.
     */
    protected static List<String[]> readLines(String file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.replaceAll("#.*", "").trim();
                if (!line.isEmpty()) {
                    lines.add(line.split("\\s+"));
                }
            }
        }
        if (lines.isEmpty()) {
            throw new IOException("Empty LUT file: " + file);
        }
        return lines;
    }

    protected static double number(String[] line, int index) throws IOException {
        try {
            return Double.parseDouble(line[index]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("Not a number in line \"" + String.join(" ", line) + "\"");
        }
    }

    /** Checks that the values rise within 0..65535. */
    protected static void checkAxis(double[] x, String what) throws IOException {
        for (int i = 0; i < x.length; i++) {
            if (x[i] < 0 || x[i] > CONTROL_MAX || (i > 0 && x[i] <= x[i - 1])) {
                throw new IOException(what + " values must rise within 0..65535");
            }
        }
    }

    /** Rounds a value into a table entry, clipping or failing beyond the 16-bit range. */
    protected int entry(double value, String table) throws IOException {
        long v = Math.round(value);
        if (v < Short.MIN_VALUE || v > Short.MAX_VALUE) {
            if (!clip) {
                throw new IOException("Value " + v + " of " + table + " out of range");
            }
            v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
        return (int) v;
    }
}
