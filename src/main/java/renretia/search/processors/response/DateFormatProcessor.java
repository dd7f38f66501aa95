/*
 * Sets the display text of Date values on the named fields from a pattern in the format parameter,
 * falling back to yyyy-MM-dd when the parameter is empty.
 */
package renretia.search.processors.response;

import java.text.SimpleDateFormat;
import java.util.Date;

import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

/**
 * Formats the date value using the supplied date format string.
 *
 * <pre>
 * {@code
 * "date-format": {
 *   "fields": ["year"],
 *   "format" : "yyyy"
 * },
 * }
 * </pre>
 *
 */
public class DateFormatProcessor extends AbstractNamedFieldValueProcessor<Date> {

    public static final String DATE_FORMAT = "format";

    private SimpleDateFormat format;

    public DateFormatProcessor() {
        setParameter(new Parameter(DATE_FORMAT));
    }

    @Override
    public boolean before(Response payload) {
        // An empty format parameter selects the year-month-day pattern.
        if(getParameterStringValue(DATE_FORMAT).isEmpty()) {
            format = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            format = new SimpleDateFormat(getParameterStringValue(DATE_FORMAT));
        }
        return true;
    }

    @Override
    public Value<Date> processValue(Value value) {

        // Until before has built the pattern, values pass through unchanged. Values whose actual
        // object is not a Date are also left as they are.
        if (format != null) {
            if (value.getActual() instanceof Date) {
                value.setDisplay(format.format((Date) value.getActual()));
            }
        }

        return value;
    }
}
