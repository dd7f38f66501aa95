/*
 * Replaces each Date value on the named fields with a new value holding only the text produced by
 * the pattern parameter, such as just the year with pattern yyyy.
 */
package renretia.search.processors.response;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class DatePartExtractor extends AbstractNamedFieldValueProcessor<Date> {

    private static final Logger logger = LoggerFactory.getLogger(DatePartExtractor.class);
    public static final String PARAMETER_PATTERN = "pattern";

    private SimpleDateFormat format;

    public DatePartExtractor() {
        setParameter(new Parameter(PARAMETER_PATTERN));
    }

    @Override
    public void init() {
        if (hasParameter(PARAMETER_PATTERN)) {
            format = new SimpleDateFormat(getParameterStringValue(PARAMETER_PATTERN));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Value<Date> processValue(Value value) {
        if (format != null && value.getActual() instanceof Date) {
            // The new Value holds the formatted text, so the field's value is no longer a Date.
            // Without a pattern, or for a value that is not a Date, the value is returned as it
            // was.
            value = new Value(format.format(value.getActual()));
        }
        return value;
    }
}
