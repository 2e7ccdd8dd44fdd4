package tsx.communication;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingWorker;

import tsx.control.TsxInfoCollection;

/**
 * Sends LUT tables to the rig's SPC in chunks in the background. Reports "progress" (0..100, with
 * getMessage telling what is sent) and, for each table that fails, "error" with its message; a
 * failure ends the upload, or with errors ignored fails it after the other tables are sent.
 */
public class SpcLoadSwingWorker extends SwingWorker<Void, Void> {
	/** Table entries per packet. */
	public static final int CHUNK = 8;

	private final TsxInfoCollection info;
	private final String text;
	private final Map<String, int[]> tables;
	private final boolean ignoreErrors;
	private volatile String message;

	public SpcLoadSwingWorker(TsxInfoCollection info, String text, Map<String, int[]> tables, boolean ignoreErrors) {
		this.info = info;
		this.text = text;
		this.tables = tables;
		this.ignoreErrors = ignoreErrors;
		this.message = "Initializing " + text + " upload...";
	}

	public String getMessage() {
		return message;
	}

	@Override
	protected Void doInBackground() throws Exception {
		int total = 0, sent = 0;
		String failed = null;
		for (int[] t : tables.values()) {
			total += t.length;
		}
		for (Map.Entry<String, int[]> t : tables.entrySet()) {
			int[] values = t.getValue();
			try {
				for (int offset = 0; offset < values.length; offset += CHUNK) {
					message = "Uploading " + text + ": " + t.getKey();
					int[] chunk = Arrays.copyOfRange(values, offset, Math.min(values.length, offset + CHUNK));
					info.loadTable(t.getKey(), values.length, offset, chunk);
					sent += chunk.length;
					setProgress(100 * sent / total);
				}
			} catch (Exception e) {
				String error = "Upload of " + t.getKey() + " failed: " + e.getMessage();
				firePropertyChange("error", null, error);
				if (!ignoreErrors) {
					message = error;
					throw e;
				}
				failed = failed == null ? error : failed;
			}
		}
		if (failed != null) {
			throw new IOException(failed);
		}
		message = text + " uploaded";
		return null;
	}
}
