package tsx.intelleCal.gui.helpers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.utility.LutFileInfo;

/**
 * Loads the LUT files that the IntelleCal PC has ready over its binary file port (TCP; setting
 * [intelleCal] lutfileport). The request is the file type's name and a line feed; the answer is the
 * number of files (int), then per file its extension (UTF) and its length (int) followed by its
 * UTF-8 bytes.
 */
public class BinaryClientLoader {
	public enum FileType {
		LutB_Old, LutB
	}

	private static final int DefaultPort = 30800;
	private static final int TimeoutMillis = 10000;

	private final Component parent;
	private final CmdPortDeviceInfo info;
	private final List<ActionListener> finishListeners = new ArrayList<>();
	private final List<LutFileInfo> lutInfos = new ArrayList<>();

	public BinaryClientLoader(Component parent, CmdPortDeviceInfo info) {
		this.parent = parent;
		this.info = info;
	}

	public void addActionListenerForFinish(ActionListener l) {
		finishListeners.add(l);
	}

	/**
	 * Loads the files with a progress dialog titled title and tells the finish listeners when done,
	 * also after an error.
	 */
	public void loadFile(String title, FileType type) {
		int port = (Integer) GlobalSettings.getValue("[intelleCal]", "lutfileport", DefaultPort);
		ProgressMonitor monitor = new ProgressMonitor(parent, title, info.getIpString() + ":" + port, 0, 1);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(info.getIpString(), port), TimeoutMillis);
			socket.setSoTimeout(TimeoutMillis);
			OutputStream out = socket.getOutputStream();
			out.write((type.name() + "\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			int count = in.readInt();
			monitor.setMaximum(count);
			for (int i = 0; i < count; i++) {
				String ext = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				lutInfos.add(new LutFileInfo(ext, new String(data, StandardCharsets.UTF_8)));
				monitor.setNote(ext);
				monitor.setProgress(i + 1);
			}
		} catch (IOException ex) {
			System.err.println("Loading LUT files from " + info.getIpString() + ":" + port + " failed: " + ex.getMessage());
		} finally {
			monitor.close();
			for (ActionListener l : finishListeners)
				l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "finished"));
		}
	}

	/** The files loaded so far. */
	public LutFileInfo[] getLutInfos() {
		return lutInfos.toArray(new LutFileInfo[0]);
	}
}
