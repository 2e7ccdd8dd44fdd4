// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.awt.Dimension;

import javax.swing.JComponent;

/** Swing layout helpers. */
public class GuiUtils {

	/** Fixes the width of c, keeping its preferred height. */
	public static void setFixedWidth(JComponent c, int width) {
		int h = c.getPreferredSize().height;
		c.setMinimumSize(new Dimension(width, h));
		c.setPreferredSize(new Dimension(width, h));
		c.setMaximumSize(new Dimension(width, Math.max(h, c.getMaximumSize().height)));
	}
}
