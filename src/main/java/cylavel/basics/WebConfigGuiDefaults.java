/*
 * Constants for the web-config panels' look: the group title font, the panel name color and the
 * minimum group box size.
 */
package cylavel.basics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Look of the web-config panels.
 */
public class WebConfigGuiDefaults {

	public static final Font GROUP_TITLE_FONT = new Font("Dialog", Font.BOLD, 12);
	public static final Color PANEL_NAME_COLOR = new Color(53, 53, 123);
	public static final Dimension MIN_GROUPBOX_SIZE = new Dimension(200, 60);
}
