/*
 * Tests two response processors run through the processorService from ProcessorTest. The grouping
 * processor folds results into one result per value of a named field, with the results carrying
 * that value as its related list. The left-join processor searches the response's platform for the
 * values of the named join fields and attaches the hits as related results. The join test uses an
 * anonymous platform that logs each query's page and filters and returns one hit named after each
 * filter, so the assertions can read back exactly what was searched.
 */
package renretia.search.processors.response;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.google.common.eventbus.EventBus;

import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.platform.AbstractPlatform;
import renretia.search.processors.ProcessorTest;

public class ResultProcessorsTest extends ProcessorTest<String> {

    /**
     * Builds a result with the given id and, when field is not null, one field holding all the
     * given values; a null field gives a result with no fields, as for "d" and for the joined
     * hits.
     */
    private static Result result(String id, String field, String... values) {
        Result result = new Result();
        result.setId(id);
        if (field != null) {
            result.addField(new Field(field, values));
        }
        return result;
    }

    /**
     * Keeps list order, so assertions on its output check order as well as membership.
     */
    private static List<String> ids(List<Result> results) {
        List<String> ids = new ArrayList<>();
        results.forEach(r -> ids.add(r.getId()));
        return ids;
    }

    @Test
    public void groupsResultsByFieldValue() {
        ResultGroupProcessor processor = new ResultGroupProcessor();
        processor.setParameter(new Parameter("groupBy", "type"));
        Response response = new Response();
        for (Result r : new Result[]{result("a", "type", "x"), result("b", "type", "y"), result("c", "type", "x"), result("d", null)}) {
            response.addResult(r);
        }
        processorService.run(response, processor);
        // The TreeMap sorts the keys so the comparison does not depend on group order, while each
        // related-id list keeps its order, a before c.
        Map<String, List<String>> groups = new TreeMap<>();
        response.getResults().forEach(g -> groups.put(g.getFields().get("type").toString(), ids(g.getRelated())));
        assertEquals("{x=[a, c], y=[b]}", groups.toString());
    }

    @Test
    public void joinsRelatedResultsFromPlatform() {
        List<String> searched = new ArrayList<>();
        AbstractPlatform platform = new AbstractPlatform(new EventBus()) {
            @Override
            public Response search(Query query) {
                Response joined = new Response();
                searched.add("page " + query.getPage());
                for (Filter filter : query.getFilters()) {
                    // Each filter is logged as field=actual:optional, so the expected log shows
                    // both the value searched and the Optional flag the processor set.
                    String text = filter.getField() + "=" + filter.getValue().getActual() + ":" + filter.getOptional();
                    searched.add(text);
                    joined.addResult(result("hit " + text, null));
                }
                return joined;
            }
        };
        Query query = new Query();
        // The response's own query carries the filter "kept" and page 3, yet the expected log has
        // only "page 1" and no "kept=out", so the join searches use fresh queries.
        query.addFilter(new Filter("kept", new Value("out")));
        query.setPage(3);
        Response response = new Response();
        response.setQuery(query);
        response.setPlatform(platform);
        response.addResult(result("r1", "author", "ann"));
        response.addResult(result("r2", "tags", "x", "y"));
        response.addResult(result("r3", "other", "z"));
        LeftJoinProcessor processor = new LeftJoinProcessor();
        // r1 gives one search with author=ann and no Optional flag, r2 one search with both tag
        // values marked VALUE, and r3's "other" field is not listed, so it gives none: five log
        // entries from two searches.
        processor.setParameter(new Parameter("joinFields", "author,tags"));
        processorService.run(response, processor);
        assertEquals(Arrays.asList("page 1", "author=ann:null", "page 1", "tags=x:VALUE", "tags=y:VALUE"), searched);
        // Each hit goes into the related list of the result whose values made the query.
        assertEquals(Arrays.asList("hit author=ann:null"), ids(response.getResults().get(0).getRelated()));
        assertEquals(Arrays.asList("hit tags=x:VALUE", "hit tags=y:VALUE"), ids(response.getResults().get(1).getRelated()));
        // The join must leave the original query's single filter in place.
        assertEquals(1, query.getFilters().size());
        searched.clear();
        // Without a joinFields parameter the processor searches nothing.
        processorService.run(response, new LeftJoinProcessor());
        assertEquals(Arrays.asList(), searched);
    }
}
