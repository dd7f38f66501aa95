package renretia.search;

import renretia.model.Query;

/**
 * Makes queries.
 */
public interface QueryFactory {

    /**
     * Copies a query, so that changing the copy's text, filters, sorts or parameters leaves the
     * original alone.
     */
    Query clone(Query query);
}
