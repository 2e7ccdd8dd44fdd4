// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import com.j3d.generics.message.Message;

/**
 * A progress bar for the main progress with a thin strip along its bottom for the sub-task
 * percentage. The bar shows "main text - sub text" (ids before ID_SEPARATOR left out), in red
 * or orange while an error or warning is shown. Safe to call from any thread.
 */
public class DualProgressBar extends JProgressBar implements DualProgressBarDisplayable {

	private static final Color WARNING_COLOR = new Color(230, 140, 0);

	private Message.SeverityEnum severity = Message.SeverityEnum.Info;
	private Message.SeverityEnum subSeverity = Message.SeverityEnum.Info;
	private String text = "";
	private String subText = "";
	private int subValue;
	private final Color normalColor = getForeground();

	@Override
	public void setProgress(Message.SeverityEnum severity, int value, String text) {
		SwingUtilities.invokeLater(() -> {
			this.severity = severity;
			this.text = strip(text);
			setValue(value);
			refresh();
		});
	}

	@Override
	public void setProgress(Message.SeverityEnum severity, int value, String text, Message.SeverityEnum subSeverity, int subValue, String subText) {
		setProgress(severity, value, text);
		setSubProgress(subSeverity, subValue, subText);
	}

	@Override
	public void setSubProgress(Message.SeverityEnum severity, int value, String text) {
		SwingUtilities.invokeLater(() -> {
			this.subSeverity = severity;
			this.subValue = Math.max(0, Math.min(100, value));
			this.subText = strip(text);
			refresh();
		});
	}

	private static String strip(String s) {
		int i = s == null ? -1 : s.indexOf(ID_SEPARATOR);
		return i < 0 ? String.valueOf(s) : s.substring(i + ID_SEPARATOR.length());
	}

	private void refresh() {
		Message.SeverityEnum worst = severity.code() >= subSeverity.code() ? severity : subSeverity;
		setForeground(worst == Message.SeverityEnum.Error ? Color.RED : worst == Message.SeverityEnum.Warning ? WARNING_COLOR : normalColor);
		setString(subText.isEmpty() ? text : text + " - " + subText);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(getForeground());
		g.fillRect(0, getHeight() - 3, getWidth() * subValue / 100, 3);
	}
}
