/*
 * Tells whether any filter in the list names exactly the given field, by string equality; an empty
 * list gives false.
 */
package renretia.util.query;

import java.util.List;

import renretia.model.Filter;

public final class QueryUtils {

    private QueryUtils() {
    }

    public static boolean hasFiltersForField(List<Filter> filters, String field) {
        return filters.stream().anyMatch(filter -> field.equals(filter.getField()));
    }
}
