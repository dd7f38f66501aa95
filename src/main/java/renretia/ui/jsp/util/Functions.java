package renretia.ui.jsp.util;

import renretia.model.Filter;
import renretia.model.Query;

/**
 * Functions for pages, declared in the tag library.
 */
public final class Functions {

    private Functions() {
    }

    /**
     * Returns the query's filters on the field, in the query's order; empty when there are none.
     */
    public static Filter[] getFiltersFromQueryByField(Query query, String field) {
        // The field must not be null; filters whose own field is null never match.
        return query.getFilters().stream().filter(filter -> field.equals(filter.getField())).toArray(Filter[]::new);
    }
}
