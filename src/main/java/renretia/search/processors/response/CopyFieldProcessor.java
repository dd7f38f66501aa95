/*
 * Copies every value of one named field into a new field on each result. The copy either shares
 * the actual objects or, when deep copy is on, holds clones made by serialisation. The source
 * name, target name and copy mode are read once in init, which must run before any result is
 * processed.
 */
package renretia.search.processors.response;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

import renretia.model.Field;
import renretia.model.Result;
import renretia.model.Value;
import renretia.search.processors.AbstractResultProcessor;

/**
 * Copies an existing field to a named one.
 *
 * <pre>
 * {@code
 * "copy-field": {
 *      "from": "binomial_name",
 *      "to": "binomial-name",
 *      "deep": true
 * },
 * }
 * </pre>
 */
public class CopyFieldProcessor extends AbstractResultProcessor {

    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String DEEP = "deep";

    protected String fieldNameFrom;
    protected String fieldNameTo;
    private boolean deep = false;

    @Override
    public void init() {
        super.init();
        fieldNameFrom = getParameterStringValue(FROM);
        fieldNameTo = getParameterStringValue(TO);
        deep = getParameterBooleanValue(DEEP);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void processResult(int index, Result result){
        // Results that lack the source field get no target field.
        if (result.getFields().containsKey(fieldNameFrom)) {
            Field<Serializable> existing = result.getFields().get(fieldNameFrom);
            Field<Serializable> field = new Field(fieldNameTo);
            // Each value is rebuilt as a new Value, so changing the copy's display text leaves the
            // source alone. With deep off, though, the actual object itself is still shared by
            // both fields.
            for(Value<Serializable> value : existing.getValues()) {
                field.addValue(
                        deep ?
                                new Value(SerializationUtils.clone(value.getActual()), value.getDisplay()) :
                                new Value(value.getActual(), value.getDisplay())
                );
            }
            result.addField(field);
        }
    }
}
