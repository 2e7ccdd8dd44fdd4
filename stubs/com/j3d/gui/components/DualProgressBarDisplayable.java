// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

/**
 * Shows two progress lines: the main progress between minimum and maximum, and the progress of
 * the current sub-task in percent, each with a severity and a text.
 */
public interface DualProgressBarDisplayable extends ProgressBarDisplayableDefs {
	void setMinimum(int min);
	void setMaximum(int max);
	void setProgress(Message.SeverityEnum severity, int value, String text);
	void setProgress(Message.SeverityEnum severity, int value, String text, Message.SeverityEnum subSeverity, int subValue, String subText);
	void setSubProgress(Message.SeverityEnum severity, int value, String text);
}
