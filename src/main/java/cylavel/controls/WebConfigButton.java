package cylavel.controls;

import javax.swing.JButton;

/**
 * A button of a web-config group (Apply, Change, Revert).
 */
public class WebConfigButton extends JButton {

	public WebConfigButton(String text) {
		super(text);
	}
}
