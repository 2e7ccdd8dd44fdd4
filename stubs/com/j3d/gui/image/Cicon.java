// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.image;

import javax.swing.ImageIcon;

/** Common icons: connection states and message severities. Every icon of this stand-in is the blank placeholder blank.png kept beside it. */
public enum Cicon {
	Connected, Connecting, Disconnected, Disconnecting, NetworkConn, NetworkDisconn, NetworkDisconnS, SeverityWarning, SeverityError;

	private ImageIcon icon;

	public synchronized ImageIcon getIcon() {
		if (icon == null)
			icon = new ImageIcon(Cicon.class.getResource("blank.png"));
		return icon;
	}
}
