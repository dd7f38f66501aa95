/*
 * Builds one filter from configured parameters and adds it to the query on every change call. A
 * Filter object passed in the filter parameter is used as the base and modified in place;
 * otherwise a new empty filter is used.
 */
package renretia.search.processors.query;

import java.io.Serializable;

import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Value;
import renretia.processor.QueryProcessor;

public class AddFilterProcessor extends QueryProcessor {

	public static final String PARAMETER_FILTER = "filter";
	public static final String PARAMETER_FIELD = "field";
	public static final String PARAMETER_ACTUAL = "actualValue";
	public static final String PARAMETER_DISPLAY = "displayValue";
	public static final String PARAMETER_HIDDEN = "hidden";
	public static final String PARAMETER_EXCLUDE = "exclude";

	@Override
	public Query change(Query query) {
		query.addFilter(createFilter());
		return query;
	}

	protected Filter createFilter() {
		Filter f = new Filter();

		if (hasParameter(PARAMETER_FILTER)
				&& getParameterValue(PARAMETER_FILTER) instanceof Filter) {
			f = (Filter) getParameterValue(PARAMETER_FILTER);
		}

		if (hasParameter(PARAMETER_FIELD))
			f.setField(getParameterStringValue(PARAMETER_FIELD));
		if (hasParameter(PARAMETER_EXCLUDE))
			f.setExclude(getParameterBooleanValue(PARAMETER_EXCLUDE));
		if (hasParameter(PARAMETER_HIDDEN))
			f.setHidden(getParameterBooleanValue(PARAMETER_HIDDEN));
		// A value object is ensured here so the actual and display settings below never act on a
		// null value.
		if (f.getValue() == null)
		{
			f.setValue(new Value());
		}
		// The actual value is cast to Serializable, so a parameter value that is not serializable
		// throws ClassCastException.
		if (hasParameter(PARAMETER_ACTUAL))
			f.getValue().setActual(
					(Serializable) getParameterValue(PARAMETER_ACTUAL));
		if (hasParameter(PARAMETER_DISPLAY))
			f.getValue().setDisplay(getParameterStringValue(PARAMETER_DISPLAY));
		return f;
	}
}
