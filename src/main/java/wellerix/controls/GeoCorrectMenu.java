package wellerix.controls;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.cola.CoLaInstruction;
import com.j3d.comm.defs.GeoCorrectMode;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menu of the geometry correction modes of one SIP, its current mode selected. Choosing a mode
 * sends it to the SIP over CoLa ("[%GCM n]", n the mode's number); a failure is shown in a
 * message placed at pos within the frame.
 */
public class GeoCorrectMenu extends JMenu {

	private final JFrame frame;
	private final TeeBeeTwoDeviceDescriptor sip;
	private final Point pos;

	public GeoCorrectMenu(JFrame frame, TeeBeeTwoDeviceDescriptor sip, Point pos) {
		super("Geometry Correction");
		this.frame = frame;
		this.sip = sip;
		this.pos = pos;
		ButtonGroup group = new ButtonGroup();
		for (GeoCorrectMode mode : GeoCorrectMode.values()) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(mode.name(), mode == sip.getGeoMode());
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setMode(mode);
				}
			});
			group.add(item);
			add(item);
		}
	}

	private void setMode(GeoCorrectMode mode) {
		String error = sendMode(sip.getIPString(), mode);
		if (error != null) {
			JDialog dialog = new JOptionPane(error, JOptionPane.ERROR_MESSAGE).createDialog(frame, "Geometry Correction");
			if (frame != null)
				dialog.setLocation(frame.getX() + pos.x, frame.getY() + pos.y);
			dialog.setVisible(true);
		}
	}

	/** Sends the mode to the SIP at ip. @return null when the SIP took it, else what went wrong */
	static String sendMode(String ip, GeoCorrectMode mode) {
		CoLaConnection cola = new CoLaConnection(ip);
		if (!cola.connect())
			return "Could not set the geometry mode! No CoLa connection to " + ip + ".";
		try {
			cola.sendOrder("[%GCM " + mode.ordinal() + "]");
			CoLaInstruction answer = cola.readAnswer();
			return answer.param == null ? "The device " + ip + " refused the geometry mode " + mode + "." : null;
		} catch (IOException ex) {
			return "Could not set the geometry mode! " + ex.getMessage();
		} finally {
			cola.disconnect();
		}
	}
}
