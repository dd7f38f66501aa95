package renretia.model.values;

import java.io.Serializable;

/**
 * A range between two values; a null end leaves that side open.
 */
public class Range<T extends Serializable> implements Serializable {

    private T from;
    private T to;

    public Range(T from, T to) {
        this.from = from;
        this.to = to;
    }

    public T getFrom() {
        return from;
    }

    public void setFrom(T from) {
        this.from = from;
    }

    public T getTo() {
        return to;
    }

    /**
     * "from - to" for a closed range, "&gt; from" when only the start is set, "&lt; to" when only
     * the end is set, and "" for an open range.
     */
    public String getDisplay() {
        // The closed case is checked first; after that, at most one end is set.
        if (from != null && to != null) {
            return from + " - " + to;
        } else if (from != null) {
            return "> " + from;
        } else if (to != null) {
            return "< " + to;
        }
        // An open range shows as "", never null, so it can be printed directly.
        return "";
    }

    @Override
    public String toString() {
        return getDisplay();
    }
}
