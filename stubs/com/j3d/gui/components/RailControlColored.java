// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A rail control: a slider with a spinner for the exact value and a label for the unit. The
 * slider track can show a sub-range in colour. Every change of the value, by the user or by
 * setValue, fires the property "valueChange" with the old and new value.
 */
public class RailControlColored extends JPanel {

	public static final String PROP_VALUE_CHANGE = "valueChange";
	private static final Color SUB_RANGE_COLOR = new Color(0, 160, 0, 90);
	private static final int TRACK_INSET = 8;
	private static final Color SPINNER_COLOR = new Color(0, 70, 160);

	private final JSlider slider = new JSlider(0, 1000, 0) {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (showSubRange && getMaximum() > getMinimum()) {
				int x1 = xOf(Math.max(subRangeMin, getMinimum()));
				int x2 = xOf(Math.min(subRangeMax, getMaximum()));
				g.setColor(SUB_RANGE_COLOR);
				g.fillRect(Math.min(x1, x2), getHeight() / 2 - 3, Math.abs(x2 - x1), 6);
			}
		}

		private int xOf(int v) {
			int left = getInsets().left + TRACK_INSET;
			int w = getWidth() - left - getInsets().right - TRACK_INSET;
			return left + (int) ((long) (v - getMinimum()) * w / (getMaximum() - getMinimum()));
		}
	};
	private final SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0, 0, 1000, 1);
	private final JSpinner spinner = new JSpinner(spinnerModel);
	private final JLabel infoLabel = new JLabel();
	private int value;
	private boolean showSubRange;
	private int subRangeMin;
	private int subRangeMax;

	public RailControlColored() {
		super(new BorderLayout(4, 0));
		add(slider, BorderLayout.CENTER);
		JPanel east = new JPanel(new BorderLayout(2, 0));
		east.setOpaque(false);
		east.add(spinner, BorderLayout.CENTER);
		east.add(infoLabel, BorderLayout.EAST);
		add(east, BorderLayout.EAST);
		setUseBlackSpinner(true);
		slider.addChangeListener(e -> setValue(slider.getValue()));
		spinner.addChangeListener(e -> setValue((Integer) spinner.getValue()));
	}

	public int getValue() {
		return value;
	}

	/** Sets the value, limited to the range, and fires "valueChange" when it changed. */
	public void setValue(int newValue) {
		newValue = Math.max(slider.getMinimum(), Math.min(slider.getMaximum(), newValue));
		int old = value;
		value = newValue;
		slider.setValue(newValue);
		spinner.setValue(newValue);
		firePropertyChange(PROP_VALUE_CHANGE, old, newValue);
	}

	public void setMin(int min) {
		slider.setMinimum(min);
		spinnerModel.setMinimum(min);
		setValue(value);
	}

	public void setMax(int max) {
		slider.setMaximum(max);
		spinnerModel.setMaximum(max);
		setValue(value);
	}

	public void setStepSize(double step) {
		spinnerModel.setStepSize(Math.max(1, (int) Math.round(step)));
	}

	public void setInfo(String info) {
		infoLabel.setText(info);
	}

	public void setShowinfo(boolean show) {
		infoLabel.setVisible(show);
	}

	public void setUseSlider(boolean use) {
		slider.setVisible(use);
	}

	/** Black spinner text, or the control's blue. */
	public void setUseBlackSpinner(boolean black) {
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setForeground(black ? Color.BLACK : SPINNER_COLOR);
	}

	public void setShowSubRange(boolean show) {
		showSubRange = show;
		slider.repaint();
	}

	public void setSubRangeMin(int min) {
		subRangeMin = min;
		slider.repaint();
	}

	public void setSubRangeMax(int max) {
		subRangeMax = max;
		slider.repaint();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
		spinner.setEnabled(enabled);
		infoLabel.setEnabled(enabled);
	}
}
