package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One result of a search: its fields by name, and the results related to it.
 */
public class Result implements Serializable {

    private String id;
    /**
     * A LinkedHashMap keeps fields in the order first added; replacing a field keeps its place.
     */
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final List<Result> related = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Field> getFields() {
        // Returns the map itself, so changes made through it change this result.
        return fields;
    }

    /**
     * Adds the field under its name, replacing a field of the same name.
     */
    public void addField(Field field) {
        fields.put(field.getName(), field);
    }

    public List<Result> getRelated() {
        return related;
    }

    public void addRelated(Result result) {
        related.add(result);
    }
}
