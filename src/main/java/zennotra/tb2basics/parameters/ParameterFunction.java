package zennotra.tb2basics.parameters;

/**
 * Run by a ParameterDefinition with its new value each time the value changes.
 */
public interface ParameterFunction {

	void run(Object value);
}
