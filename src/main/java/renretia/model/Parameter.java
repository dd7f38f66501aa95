package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named parameter with any number of values. A parameter declared without a value is known by
 * name but holds nothing.
 */
public class Parameter implements Serializable {

    private final String name;
    private final List<Object> values = new ArrayList<>();

    public Parameter(String name) {
        this.name = name;
    }

    /**
     * new Parameter(name, null) holds one null value, so Parameters counts the name as present
     * though getValue returns null.
     */
    public Parameter(String name, Object value) {
        this(name);
        values.add(value);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the first value, or null if the parameter holds none.
     */
    public Object getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public List<Object> getValues() {
        // The live list; Parameters.getParameter fills it in place.
        return values;
    }
}
