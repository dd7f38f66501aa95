/*
 * Base result processor that rewrites field values one at a time through processValue. For each
 * result it chooses fields from the "fields" parameter, which defaults to "*" meaning every field,
 * then replaces a single value directly or walks a multivalued field's list and sets each
 * processed value back. Subclasses supply processValue and may override processField to change how
 * lists are handled.
 */
package renretia.search.processors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Result;
import renretia.model.Value;
import renretia.util.AttributeUtils;

/**
 * An abstract response processor that iterates results and process single- and multivalued fields.
 *
 */
public abstract class AbstractNamedFieldValueProcessor<T extends Serializable> extends AbstractResultProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AbstractNamedFieldValueProcessor.class);
    public static final String PARAMETER_FIELDS = "fields";
    public static final String SEPARATOR = ",";
    private List<String> fieldsToProcess;

    public AbstractNamedFieldValueProcessor() {
        setParameter(new Parameter(PARAMETER_FIELDS, "*"));
    }

    @Override
    public void processResult(int index, Result result) {

        // Null, empty or "*" selects every field key of the result; any other value is resolved by
        // AttributeUtils against that result's own keys, so the list is recomputed for each
        // result.
        if (getParameterStringValue(PARAMETER_FIELDS) != null && getParameterStringValue(PARAMETER_FIELDS).length() > 0 && !getParameterStringValue(PARAMETER_FIELDS).equals("*")) {
            fieldsToProcess = new AttributeUtils().namedListFromStringCollection(getParameterStringValue(PARAMETER_FIELDS), result.getFields().keySet());
        } else {
            fieldsToProcess = new ArrayList<>(result.getFields().keySet());
        }

        for (String fieldName : fieldsToProcess) {

            logger.trace("Attempting to process field: {}", fieldName);

            // Names that resolve to no field are skipped without logging.
            Field field = result.getFields().get(fieldName);

            if (field != null) {

                if (field.isMultiValued()) {
                    processField(field);
                } else {
                    try {
                        // The generic cast is unchecked at runtime; a ClassCastException raised
                        // while processValue uses the value as T is caught and ignored, leaving
                        // that field's value unchanged.
                        field.setValue(processValue((Value<T>) field.getValue()));
                    } catch (ClassCastException cce) {
                    }
                }
            }
        }
    }

    public void processField(Field field) {
        // ListIterator.set replaces the element last returned by next, so values keep their
        // positions: [a, b, c] becomes [p(a), p(b), p(c)], written through the list returned by
        // getValues.
        ListIterator<Value<T>> v = field.getValues().listIterator();
        while (v.hasNext()) {
            v.set(processValue(v.next()));
        }
    }

    /**
     * Abstract method called for each value.  Implementing classes should implement the specific
     * processing operation here.
     *
     * @param value of type {@link Value}
     * @return the processed value
     */
    public abstract Value<T> processValue(Value<T> value);

}
