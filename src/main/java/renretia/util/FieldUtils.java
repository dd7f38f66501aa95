package renretia.util;

import java.util.regex.Pattern;

import renretia.model.Field;
import renretia.model.Value;

public final class FieldUtils {

    private FieldUtils() {
    }

    /**
     * Returns a field of the same name with one value for each piece of the field's text, cut at
     * the separator, which is taken literally.
     */
    @SuppressWarnings("unchecked")
    public static Field fromField(Field field, String separator) {
        Field multiValued = new Field(field.getName());
        // Pattern.quote makes "." or "|" split literally; split drops trailing empty pieces, so
        // "a,b," gives two values.
        for (String piece : field.getValue().getActualAsString().split(Pattern.quote(separator))) {
            multiValued.addValue(new Value(piece));
        }
        return multiValued;
    }
}
