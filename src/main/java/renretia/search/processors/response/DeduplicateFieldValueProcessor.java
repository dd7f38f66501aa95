/*
 * Removes repeated values from a field, keeping the first occurrence of each in its original
 * order, with equality taken from Value's equals and hashCode. processValue returns each value
 * unchanged because the work is done per field.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import renretia.model.Field;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class DeduplicateFieldValueProcessor extends AbstractNamedFieldValueProcessor<String> {

  @Override
  public void processField(Field field) {
    field.setValues(new ArrayList(new LinkedHashSet(field.getValues())));
  }

  @Override
  public Value<String> processValue(Value<String> value) {
    return value;
  }

}
