package tsx.intelleCal.gui.window;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The frame of an IntelleCal window. Closing asks its content pane to quit, which may refuse, so
 * the frame does not close itself; the pane disposes it.
 */
public class IntelleCalWindow extends JFrame {

	public IntelleCalWindow() {
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
}
