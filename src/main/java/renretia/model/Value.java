package renretia.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A value in its actual form, as the platform holds it, with an optional display form. Without a
 * display of its own, the display is the actual value's text.
 */
public class Value<T extends Serializable> implements Serializable {

    private T actual;
    private String display;

    public Value() {
    }

    public Value(T actual) {
        this.actual = actual;
    }

    public Value(T actual, String display) {
        this.actual = actual;
        this.display = display;
    }

    public T getActual() {
        return actual;
    }

    public void setActual(T actual) {
        this.actual = actual;
    }

    public String getActualAsString() {
        return actual == null ? null : actual.toString();
    }

    public String getDisplay() {
        return display != null ? display : getActualAsString();
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean hasDisplay() {
        return display != null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Value)) {
            return false;
        }
        Value<?> that = (Value<?>) o;
        // Displays are compared as resolved, so Value("a") equals Value("a", "a"): a display equal
        // to the actual text counts as no display.
        return Objects.equals(actual, that.actual) && Objects.equals(getDisplay(), that.getDisplay());
    }

    @Override
    public int hashCode() {
        // Uses the same resolved display as equals, so equal values hash alike.
        return Objects.hash(actual, getDisplay());
    }

    /**
     * The actual value's text, or "" for no value.
     */
    @Override
    public String toString() {
        // Unlike getActualAsString, which gives null, no value prints as "".
        return actual == null ? "" : getActualAsString();
    }
}
