// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.image;

import javax.swing.ImageIcon;

/** Icons of the browser: windows, geometry modes, IntelleCal server states, system dump. Every icon of this stand-in is the blank placeholder blank.png kept beside it. */
public enum Bicon {
	Window_IntelleCal, Window_ControlCenter, Window_DynamicLut, IntelleCalServerBusy, IntelleCalServerReady, GeoCorrAna, GeoCorrAnaS, GeoCorrAuto, GeoCorrAutoS, GeoCorrManu, GeoCorrManuS, SysDump;

	private ImageIcon icon;

	public synchronized ImageIcon getIcon() {
		if (icon == null)
			icon = new ImageIcon(Bicon.class.getResource("blank.png"));
		return icon;
	}
}
