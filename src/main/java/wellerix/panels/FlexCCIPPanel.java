package wellerix.panels;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Entry of an IPv4 address (or mask) as four number fields, e.g. "192.168.0.10".
 */
@SuppressWarnings("serial")
public class FlexCCIPPanel extends JPanel
{
	private final JTextField[] fields = new JTextField[4];

	public FlexCCIPPanel()
	{
		setOpaque(false);
		setLayout(new GridLayout(1, 0, 1, 0));
		for (int i = 0; i < 4; i++) {
			if (i > 0)
				add(new JLabel(".", SwingConstants.CENTER));
			fields[i] = new JTextField(3);
			fields[i].setHorizontalAlignment(SwingConstants.CENTER);
			add(fields[i]);
		}
	}

	public String getControlValue()
	{
		StringBuilder val = new StringBuilder(fields[0].getText().trim());
		for (int i = 1; i < 4; i++)
			val.append('.').append(fields[i].getText().trim());
		return val.toString();
	}

	/**
	 * A value that is not four dot-separated parts empties the fields.
	 */
	public void setControlValue(String value)
	{
		String[] parts = value == null ? new String[0] : value.trim().split("\\.");
		for (int i = 0; i < 4; i++)
			fields[i].setText(parts.length == 4 ? parts[i] : "");
	}

	/**
	 * True while one of the fields has the focus.
	 */
	@Override
	public boolean hasFocus()
	{
		for (Component c : getComponents())
			if (c.hasFocus())
				return true;
		return false;
	}

	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		for (JTextField f : fields)
			f.setEnabled(enable);
	}
}
