/*
 * Tags results by regular expression. Each match of the pattern parameter in a named field's
 * actual value is added as a value of the result's classification field, which is created if the
 * result lacks it. Match texts already present are skipped, so the field collects the match texts
 * without repeats.
 */
package renretia.search.processors.response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class RegExFieldValueTaggerProcessor extends AbstractNamedFieldValueProcessor<String> {

    private static final Logger logger = LoggerFactory.getLogger(RegExFieldValueTaggerProcessor.class);

    public static final String PARAMETER_CLASSIFICATION_FIELD = "classificationField";
    public static final String PARAMETER_PATTERN = "pattern";

    private Pattern pattern;

    public RegExFieldValueTaggerProcessor() {
        // Both parameters are declared without defaults; init compiles the pattern, so an invalid
        // pattern throws PatternSyntaxException from init.
        setParameter(new Parameter(PARAMETER_CLASSIFICATION_FIELD));
        setParameter(new Parameter(PARAMETER_PATTERN));
    }

    @Override
    public void init() {
        pattern = Pattern.compile(getParameterStringValue(PARAMETER_PATTERN));

        logger.trace("Pattern: {}", pattern.toString());
    }

    @Override
    public Value<String> processValue(Value<String> value) {
        // Fetched before matching, so the classification field is added to the result even when
        // nothing matches.
        Field classificationField = getClassificationField();
        Matcher matcher = pattern.matcher(value.getActualAsString());

        logger.trace("Source text: {}", value.getActualAsString());

        // find scans left to right for non-overlapping matches; with pattern [A-Z]{3} and the text
        // "ABC and XYZ ABC" it yields ABC, XYZ and ABC in turn.
        while (matcher.find()) {
            String match = matcher.group();

            logger.trace("Match: {}", match);

            // The repeat check uses contains, which relies on Value's equals method.
            if (!classificationField.getValues().contains(new Value(match))) {
                classificationField.addValue(new Value(match));
            }
        }

        // The input value is returned as it came in; only the classification field changes.
        return value;
    }

    /**
     * Looks the field up on the current result by the classificationField parameter and adds a
     * new, empty field under that name when it is absent.
     */
    private Field getClassificationField() {
        Field classificationField;

        if (getResult().getFields().containsKey(getParameterStringValue(PARAMETER_CLASSIFICATION_FIELD))) {
            classificationField = getResult().getFields().get(getParameterStringValue(PARAMETER_CLASSIFICATION_FIELD));
        } else {
            classificationField = new Field(getParameterStringValue(PARAMETER_CLASSIFICATION_FIELD));
            getResult().addField(classificationField);
        }

        return classificationField;
    }
}
