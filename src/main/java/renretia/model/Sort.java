package renretia.model;

import java.io.Serializable;

/**
 * The order of results or facets by one field.
 */
public class Sort implements Serializable {

    public enum Order {
        ASCENDING, DESCENDING
    }

    private final String field;
    private final Order order;

    public Sort(String field, Order order) {
        this.field = field;
        this.order = order;
    }

    /**
     * Reads "field" or "field order", the two parts separated by spaces or a colon; an order that
     * starts with "desc", in any case, is descending and anything else ascending.
     */
    public static Sort parse(String sort) {
        // Trimming first stops leading spaces from making an empty first part; " price:DESC "
        // gives price descending, and parts past the second are ignored.
        String[] parts = sort.trim().split("[\\s:]+");
        boolean descending = parts.length > 1 && parts[1].toLowerCase().startsWith("desc");
        return new Sort(parts[0], descending ? Order.DESCENDING : Order.ASCENDING);
    }

    public String getField() {
        return field;
    }

    public Order getOrder() {
        return order;
    }
}
