package renretia.model.messages;

import java.io.Serializable;

/**
 * A message that comes with a response, such as a spelling suggestion, grouped by its type.
 */
public class Message implements Serializable {

    /**
     * Messages of the same type are grouped together in the response.
     */
    private String type;
    private String label;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
