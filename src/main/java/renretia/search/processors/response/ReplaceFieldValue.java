/*
 * Applies a regular-expression replacement to a named field's values, on the display value, the
 * actual value or both, as the values parameter chooses. init reads the parameters once, and
 * processValue then calls String.replaceAll with them. This makes replace a regex and lets with
 * use group references such as $1.
 */
package renretia.search.processors.response;

import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class ReplaceFieldValue extends AbstractNamedFieldValueProcessor<String> {

	public static String PARAMETER_REPLACE = "replace";
	public static String PARAMETER_WITH = "with";
	public static String PARAMETER_VALUES = "values";
	public static String PARAMETER_IGNORE_CASE = "ignoreCase";

	private String replace;
	private String with;
	private String values;

	public ReplaceFieldValue() {
		setParameter(new Parameter(PARAMETER_REPLACE, ""));
		setParameter(new Parameter(PARAMETER_WITH, ""));
		setParameter(new Parameter(PARAMETER_VALUES, "both"));
		setParameter(new Parameter(PARAMETER_IGNORE_CASE, false));
	}

	@Override
	public void init() {
		replace = getParameterStringValue(PARAMETER_REPLACE);
		with = getParameterStringValue(PARAMETER_WITH);
		values = getParameterStringValue(PARAMETER_VALUES);

		// Case-insensitive matching is turned on by prefixing the embedded flag (?i); e.g. replace
		// "abc" becomes "(?i)abc" and also matches "ABC".
		boolean ignoreCase = getParameterValue(PARAMETER_IGNORE_CASE) != null
				&& getParameterStringValue(PARAMETER_IGNORE_CASE).equalsIgnoreCase("true");

		if (ignoreCase) {
			replace = "(?i)" + replace;
		}
	}

	@Override
	public Value<String> processValue(Value<String> value) {
		if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("display")) {
			// With both defaults empty, the empty pattern matches between every character but
			// inserts nothing, so the text is left as it was.
			value.setDisplay(value.getDisplay().replaceAll(replace, with));
		}

		if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("actual")) {
			value.setActual(value.getActualAsString().replaceAll(replace, with));
		}

		return value;
	}
}
