/*
 * Turns a field value into a Date using a SimpleDateFormat built once in init from the pattern
 * parameter; without a pattern, or when parsing fails, the value is returned as it was and a
 * warning is logged.
 */
package renretia.search.processors.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class FieldDateParser extends AbstractNamedFieldValueProcessor<String> {

    private static final Logger logger = LoggerFactory.getLogger(FieldDateParser.class);

    public static final String PARAMETER_PATTERN = "pattern";

    private SimpleDateFormat format;

    public FieldDateParser() {
        setParameter(new Parameter(PARAMETER_PATTERN));
    }

    @Override
    public void init() {
        if (hasParameter(PARAMETER_PATTERN)) {
            // format stays null without the pattern parameter, which processValue checks on every
            // call.
            format = new SimpleDateFormat(getParameterStringValue(PARAMETER_PATTERN));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Value<String> processValue(Value value) {

        if (format != null) {

            try {

                logger.debug("Parsing [{}] with format: {}", value.getActualAsString(), format.toPattern());

                // DateFormat.parse reads from the start of the text and may not use all of it, so
                // characters after a matching date do not cause a failure.
                Date date = format.parse(value.getActualAsString());

                value = new Value(date);

            } catch (ParseException e) {

                logger.warn("Parsing field value for date failed", e);

            }

        } else {
            logger.warn("No format specified");
        }

        return value;

    }

}
