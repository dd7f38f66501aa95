/*
 * Replaces a result's named field with the field FieldUtils.fromField builds from it and the
 * separator parameter, which defaults to a comma; results without the field are left alone.
 */
package renretia.search.processors.response;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Result;
import renretia.search.processors.AbstractResultProcessor;
import renretia.util.FieldUtils;

public class FieldToMultiValueFieldProcessor extends AbstractResultProcessor {

    public static final String PARAMETER_FIELD = "field";
    public static final String PARAMETER_SEPARATOR = "separator";

    public FieldToMultiValueFieldProcessor() {
        setParameter(new Parameter(PARAMETER_FIELD));
        setParameter(new Parameter(PARAMETER_SEPARATOR, ","));
    }

    @Override
    public void processResult(int index, Result result) {
        if (result.getFields().containsKey(getParameterStringValue(PARAMETER_FIELD))) {
            Field field = result.getFields().get(getParameterStringValue(PARAMETER_FIELD));
            if (field != null) {
                Field multiValueField = FieldUtils.fromField(field, getParameterStringValue(PARAMETER_SEPARATOR));
                // The new field is stored under the old field's own name, so it takes its place in
                // the result rather than being added beside it.
                result.getFields().put(field.getName(), multiValueField);
            }
        }
    }
}
