package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A named field of a result, holding one or more values.
 */
public class Field<T extends Serializable> implements Serializable {

    private final String name;
    private List<Value<T>> values = new ArrayList<>();

    @SafeVarargs
    public Field(String name, T... values) {
        this.name = name;
        for (T value : values) {
            this.values.add(new Value<>(value));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first value, or null for a field without values.
     */
    public Value<T> getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Makes the value given the field's only value.
     */
    public void setValue(Value<T> value) {
        // This drops every other value of a multi-valued field.
        values.clear();
        values.add(value);
    }

    /**
     * Makes the object given the field's only value; an object that is not a Value becomes the
     * actual form of a new one.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        // The cast to T is unchecked, so a value of the wrong type fails only where it is read. A
        // null is wrapped in a new Value and not stored as null.
        setValue(value instanceof Value ? (Value<T>) value : new Value<>((T) value));
    }

    public List<Value<T>> getValues() {
        return values;
    }

    public void setValues(List<Value<T>> values) {
        // The list is kept as given, not copied, so later changes to it show in the field.
        this.values = values;
    }

    public void addValue(Value<T> value) {
        values.add(value);
    }

    public boolean isMultiValued() {
        return values.size() > 1;
    }

    /**
     * The values' text joined with ",".
     */
    @Override
    public String toString() {
        return values.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
