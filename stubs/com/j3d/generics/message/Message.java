// Stand-in for the maker's com.j3d library (not available): written from its callers in this code.
package com.j3d.generics.message;

/** A message with a severity, a short text and a detailed text. */
public class Message {

	/** Severity of a message; code() is its number, higher for worse (used as exit code). */
	public enum SeverityEnum {
		Info(0), Warning(1), Error(2);

		private final int code;

		SeverityEnum(int code) {
			this.code = code;
		}

		public int code() {
			return code;
		}
	}

	private final SeverityEnum severity;
	private final String message;
	private final String detailedMessage;

	public Message(SeverityEnum severity, String message, String detailedMessage) {
		this.severity = severity;
		this.message = message;
		this.detailedMessage = detailedMessage;
	}

	public SeverityEnum getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}
}
