package renretia.util;

import renretia.model.Facet;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.search.QueryFactory;

public final class ParallelFilterUtils {

    private ParallelFilterUtils() {
    }

    /**
     * When the response's query filters on the facet's field, searches the platform again with a
     * copy of the query that lacks those filters and asks for that facet alone, and gives the
     * facet the filters of that search; a selected facet so still offers its other values. Other
     * facets are left as they are.
     */
    public static void process(Platform platform, QueryFactory queryFactory, Response response, Facet facet) {
        Query query = response.getQuery();
        if (query != null && query.hasFiltersForField(facet.getField())) {
            // Searching a copy leaves the response's query as it is; each filtered facet costs one
            // more search.
            Query parallel = queryFactory.clone(query);
            parallel.getFilters().removeIf(filter -> facet.getField().equals(filter.getField()));
            parallel.setFacets(facet.getField());
            Facet unfiltered = platform.search(parallel).getFacet(facet.getId());
            // When the second response lacks the facet, the facet keeps the filters it has.
            if (unfiltered != null) {
                facet.setFilters(unfiltered.getFilters());
            }
        }
    }
}
