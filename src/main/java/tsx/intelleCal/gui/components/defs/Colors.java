package tsx.intelleCal.gui.components.defs;

import java.awt.Color;

/**
 * Colours shared by the IntelleCal window parts.
 */
public class Colors {
    public static final Color DefaultBorderColor = new Color(0x99, 0x99, 0x99);
    public static final Color DefaultBorderTextColor = new Color(0x33, 0x33, 0x66);
}
