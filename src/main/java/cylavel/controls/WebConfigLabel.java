package cylavel.controls;

import javax.swing.JLabel;

/**
 * The caption of a line of a web-config group; it stays enabled when the inputs are locked.
 */
public class WebConfigLabel extends JLabel {

	public WebConfigLabel(String text) {
		super(text);
	}
}
