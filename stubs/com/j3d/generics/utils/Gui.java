// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.utils;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/** Window helpers. */
public class Gui {

	/** Moves the window to the middle of the screen area. */
	public static void centerOnScreen(Window w) {
		Rectangle s = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		w.setLocation(s.x + (s.width - w.getWidth()) / 2, s.y + (s.height - w.getHeight()) / 2);
	}
}
