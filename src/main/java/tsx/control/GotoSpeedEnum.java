package tsx.control;

/**
 * How a goto command moves a motor: at its velocity parameter, or timed.
 */
public enum GotoSpeedEnum {
	GOTO_VELOCITY, GOTO_TIMED
}
