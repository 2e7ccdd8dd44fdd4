package cylavel.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One choice of a radio group with the control that belongs to it. All choices of the group share
 * the radio mnemo; the selected one stands for its button number. Selecting it by the user tells
 * "cvalue" + radiomnemo with the button number.
 */
public class WebConfigRadioBtnAndControlPanel extends JPanel {

	private final String radiomnemo;
	private final int btnNumber;
	private final JRadioButton radio;
	private final Component control;

	public WebConfigRadioBtnAndControlPanel(String radiomnemo, int btnNumber, String text, Component control, ButtonGroup group) {
		super(new BorderLayout());
		setOpaque(false);
		this.radiomnemo = radiomnemo;
		this.btnNumber = btnNumber;
		this.control = control;
		radio = new JRadioButton(text);
		radio.setOpaque(false);
		group.add(radio);
		radio.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					firePropertyChange("cvalue" + radiomnemo, null, btnNumber);
			}
		});
		add(radio, BorderLayout.WEST);
		if (control != null)
			add(control, BorderLayout.CENTER);
	}

	public String getRadiomnemo() {
		return radiomnemo;
	}

	public int getBtnNumber() {
		return btnNumber;
	}

	public Component getControl() {
		return control;
	}

	public boolean isRadioSelected() {
		return radio.isSelected();
	}

	public void setRadioSelected(boolean selected) {
		radio.setSelected(selected);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		radio.setEnabled(enabled);
		if (control != null)
			control.setEnabled(enabled);
	}
}
