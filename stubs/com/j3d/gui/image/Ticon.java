// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.image;

import javax.swing.ImageIcon;

/** Icons of the rig tools: LEDs and step marks. Every icon of this stand-in is the blank placeholder blank.png kept beside it. */
public enum Ticon {
	LedBlack, LedGreen, LedGreenDark, Minus, Ok;

	private ImageIcon icon;

	public synchronized ImageIcon getIcon() {
		if (icon == null)
			icon = new ImageIcon(Ticon.class.getResource("blank.png"));
		return icon;
	}
}
