package renretia.search.processors;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Result;
import renretia.util.AttributeUtils;

/**
 * An abstract response processor that iterates results and process all named fields.
 *
 */
public abstract class AbstractNamedFieldProcessor extends AbstractResultProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AbstractNamedFieldProcessor.class);
    public static final String PARAMETER_FIELDS = "fields";
    public static final String SEPARATOR = ",";
    protected List<String> fieldsToProcess;

    public AbstractNamedFieldProcessor() {
        // By default only the "url" field is processed; "*" or an empty value selects every field.
        setParameter(new Parameter(PARAMETER_FIELDS, "url"));
    }

    @Override
    public void processResult(int index, Result result) {
        if (getParameterStringValue(PARAMETER_FIELDS) != null && getParameterStringValue(PARAMETER_FIELDS).length() > 0 && !getParameterStringValue(PARAMETER_FIELDS).equals("*")) {
            // The names are resolved again for each result, because every result can have a
            // different set of fields.
            fieldsToProcess = new AttributeUtils().namedListFromStringCollection(getParameterStringValue(PARAMETER_FIELDS), result.getFields().keySet());
        } else {
            fieldsToProcess = new ArrayList<>(result.getFields().keySet());
        }

        for (String fieldName : fieldsToProcess) {
            logger.trace("Attempting to process field: {}", fieldName);
            Field field = result.getFields().get(fieldName);
            // A name that resolves to no field on this result is skipped without any message.
            if (field != null) {
                process(field);
            }
        }
    }

    /**
     * Abstract method called for each named object.  Implementing classes should implement the specific
     * processing operation here.
     *
     * @param field the field to be processed
     */
    public abstract void process(Field field);
}
