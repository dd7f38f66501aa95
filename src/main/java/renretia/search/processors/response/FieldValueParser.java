/*
 * Replaces each handled field's value with what StringUtils.parse makes of the field's actual
 * value.
 */
package renretia.search.processors.response;

import renretia.model.Field;
import renretia.search.processors.AbstractNamedFieldProcessor;
import renretia.util.StringUtils;

public class FieldValueParser extends AbstractNamedFieldProcessor {

    @Override
    public void process(Field field) {
        field.setValue(StringUtils.parse(field.getValue().getActual()));
    }
}
