// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.components;

import java.io.PrintStream;

import com.j3d.generics.message.Message;

/** Writes each progress report as a line "[severity] id value/max text" to a stream. */
public class StdOutProgressDisplayer implements DualProgressBarDisplayable {

	private final PrintStream out;
	private int min;
	private int max = 100;

	public StdOutProgressDisplayer(PrintStream out) {
		this.out = out;
	}

	@Override
	public void setMinimum(int min) {
		this.min = min;
	}

	@Override
	public void setMaximum(int max) {
		this.max = max;
	}

	@Override
	public void setProgress(Message.SeverityEnum severity, int value, String text) {
		print(severity, value - min, max - min, text);
	}

	@Override
	public void setProgress(Message.SeverityEnum severity, int value, String text, Message.SeverityEnum subSeverity, int subValue, String subText) {
		setProgress(severity, value, text);
		setSubProgress(subSeverity, subValue, subText);
	}

	@Override
	public void setSubProgress(Message.SeverityEnum severity, int value, String text) {
		print(severity, value, 100, text);
	}

	private synchronized void print(Message.SeverityEnum severity, int value, int of, String text) {
		int i = text.indexOf(ID_SEPARATOR);
		String id = i < 0 ? "" : text.substring(0, i) + " ";
		out.println("[" + severity + "] " + id + value + "/" + of + " " + text.substring(i < 0 ? 0 : i + ID_SEPARATOR.length()));
	}
}
