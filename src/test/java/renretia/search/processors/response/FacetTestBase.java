/*
 * Provides shared builders and a runner for the facet processor tests. filter, facet and response
 * assemble model objects, and map, displays, actuals and counts flatten a facet's filters into
 * lists that assertions can compare. run applies alternating name and value parameters to a
 * processor, then executes it through the inherited processorService.
 */
package renretia.search.processors.response;

import java.io.Serializable;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.processor.AbstractProcessor;
import renretia.model.Value;
import renretia.search.processors.ProcessorTest;

abstract class FacetTestBase extends ProcessorTest<String> {

    static FacetFilter filter(Serializable actual, long count) {
        FacetFilter filter = new FacetFilter();
        filter.setValue(new Value(actual));
        filter.setCount(count);
        return filter;
    }

    /**
     * The field is the id and the display name is the upper-cased id, which the sequence test's
     * "TYPE > BRAND" relies on. Each filter's field is also overwritten with the id.
     */
    static Facet facet(String id, FacetFilter... filters) {
        Facet facet = new Facet();
        facet.setId(id);
        facet.setField(id);
        facet.setDisplayName(id.toUpperCase());
        for (FacetFilter filter : filters) {
            filter.setField(id);
            facet.addFilter(filter);
        }
        return facet;
    }

    static Response response(Facet... facets) {
        Response response = new Response();
        // A fresh Query lets tests call getQuery().addFilter straight away.
        response.setQuery(new Query());
        for (Facet facet : facets) {
            response.addFacet(facet);
        }
        return response;
    }

    static <T> List<T> map(List<FacetFilter> filters, Function<FacetFilter, T> f) {
        return filters.stream().map(f).collect(Collectors.toList());
    }

    static List<String> displays(Facet facet) {
        return map(facet.getFilters(), f -> f.getValue().getDisplay());
    }

    static List<Object> actuals(Facet facet) {
        return map(facet.getFilters(), f -> f.getValue().getActual());
    }

    static List<Long> counts(Facet facet) {
        return map(facet.getFilters(), FacetFilter::getCount);
    }

    /**
     * Parses an ISO-8601 instant such as "2020-01-15T00:00:00Z" into a Date in UTC.
     */
    static Date utc(String iso) {
        return Date.from(Instant.parse(iso));
    }

    /**
     * Parameters alternate name and value, so ("from", "foo", "to", "baz") sets two parameters. An
     * odd count throws ArrayIndexOutOfBoundsException, and a non-String name throws
     * ClassCastException.
     */
    Response run(Response response, AbstractProcessor<Response> processor, Object... parameters) {
        for (int i = 0; i < parameters.length; i += 2) {
            processor.setParameter(new Parameter((String) parameters[i], parameters[i + 1]));
        }
        return processorService.run(response, processor);
    }
}
