/*
 * Tests response processors that reshape a response's facets: copying, creating, parameterising,
 * chaining, sorting, gap-filling, re-querying, tree building, removing, logging, choosing,
 * generating and pruning. Each test builds a Response with the FacetTestBase builders or the
 * inherited createResponse, runs one processor through run with alternating name and value
 * parameters, and then checks facet key order, filter displays, counts and parameters. The keySet
 * assertions treat the order of the response's facet map as the order a caller sees, so a
 * processor that appends, removes or reorders facets is judged by that order.
 */
package renretia.search.processors.response;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import org.junit.Test;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Value;
import renretia.platform.AbstractPlatform;
import renretia.search.QueryFactory;
import renretia.util.QueryFactoryImpl;

public class FacetStructureProcessorsTest extends FacetTestBase {

    @Test
    public void copiesFacetWithIndependentFilters() {
        // The copy "baz" must be appended after the existing facets, not placed next to its source
        // "foo".
        Response response = run(createResponse(), new CopyFacetProcessor(), "from", "foo", "to", "baz");
        Facet foo = response.getFacet("foo");
        Facet baz = response.getFacet("baz");
        assertEquals(asList("foo", "bar", "baz"), new ArrayList<>(response.getFacets().keySet()));
        assertEquals(displays(foo), displays(baz));
        // Distinct filter objects, plus the display change on the copy leaving "foo 3 filter"
        // intact, show that the copy is deep and does not share filters or values with its source.
        assertNotSame(foo.getFilters().get(3), baz.getFilters().get(3));
        baz.getFilters().get(3).getValue().setDisplay("changed");
        assertEquals("foo 3 filter", foo.getFilters().get(3).getValue().getDisplay());
    }

    @Test
    public void createsOnlyMissingFacets() {
        // Of "a,foo,b", only a and b are missing. foo keeps its 10 filters, so an existing facet
        // is never replaced. The new facets follow the existing ones in parameter order, and each
        // uses its own name as its field.
        Response response = run(createResponse(), new CreateFacetProcessor(), "facetNames", "a,foo,b");
        assertEquals(asList("foo", "bar", "a", "b"), new ArrayList<>(response.getFacets().keySet()));
        assertEquals(10, response.getFacet("foo").getFilters().size());
        assertEquals("b", response.getFacet("b").getField());
    }

    @Test
    public void setsParameterOnEveryFacet() {
        // With no facetNames parameter, the parameter is set on every facet.
        Response response = run(createResponse(), new FacetParameterProcessor(), "parameter", "rank", "value", 3);
        assertEquals(3, response.getFacet("foo").getParameters().getParameterValue("rank"));
        assertEquals(3, response.getFacet("bar").getParameters().getParameterValue("rank"));
    }

    @Test
    public void missingFacetNameIsSkipped() {
        // "nope" names no facet, so the run must neither fail nor touch foo. Only facets that are
        // both listed and present receive the parameter.
        Response response = run(createResponse(), new FacetParameterProcessor(), "facetNames", "nope,bar",
                "parameter", "rank", "value", 3);
        assertEquals(3, response.getFacet("bar").getParameters().getParameterValue("rank"));
        assertEquals(false, response.getFacet("foo").getParameters().hasParameter("rank"));
    }

    @Test
    public void chainsSelectedFilterToNextFacet() {
        // uk is the selected country in the query, so the hierarchy should hang the city facet's
        // filters under uk and mark both facets shallow.
        FacetFilter uk = filter("uk", 4);
        Facet city = facet("city", filter("london", 3), filter("leeds", 1));
        Response response = response(facet("country", filter("fr", 2), uk), city);
        response.getQuery().addFilter(new Filter("country", new Value("uk")));
        FacetSequenceHierarchy hierarchy = new FacetSequenceHierarchy();
        run(response, hierarchy, "facetNames", "country,city");
        assertEquals(city.getFilters(), uk.getRelatedFilters());
        assertEquals(true, city.getParameters().getParameterValue("shallow"));
        assertEquals(true, response.getFacet("country").getParameters().getParameterValue("shallow"));
        // A second run of the same instance starts a chain of its own.
        Response next = response(facet("country", filter("fr", 2)), facet("city", filter("paris", 2)));
        next.getQuery().addFilter(new Filter("country", new Value("fr")));
        run(next, hierarchy);
        // The second run reuses the facetNames from the first run on the same instance. uk belongs
        // to the first response and must still hold london and leeds, so the second run only
        // changes filters of the response it is given.
        assertEquals(asList("london", "leeds"), map(uk.getRelatedFilters(), f -> f.getValue().getActual()));
    }

    @Test
    public void sortsFacetsByIntegerParameterThenId() {
        // Sort spec "rank desc,id": b and c tie on rank 2, so ascending id puts b before c, and a
        // with rank 1 comes last.
        Facet a = facet("a"), b = facet("b"), c = facet("c");
        a.setParameterValue("rank", 1);
        b.setParameterValue("rank", 2);
        c.setParameterValue("rank", 2);
        Response response = run(response(c, a, b), new FacetSortProcessor(), "sort", "rank desc,id");
        assertEquals(asList("b", "c", "a"), new ArrayList<>(response.getFacets().keySet()));
        // Without a sort parameter, the insertion order c, a, b is left as it is.
        response = run(response(c, a, b), new FacetSortProcessor());
        assertEquals(asList("c", "a", "b"), new ArrayList<>(response.getFacets().keySet()));
    }

    @Test
    public void fillsIntegerGapsWithZeroCounts() {
        // Filters arrive as 5 then 2. The processor orders them by integer value and inserts 3 and
        // 4 with count 0.
        Facet f = facet("n", filter("5", 2), filter("2", 1));
        run(response(f), new IntegerFacetIntervalProcessor(), "facetName", "n");
        assertEquals(asList("2", "3", "4", "5"), actuals(f));
        assertEquals(asList(1L, 0L, 0L, 2L), counts(f));
        f = facet("n", filter("6", 2), filter("1", 1));
        // With step 2 from 1, the inserted points are 1, 3 and 5. The top value 6 is kept even
        // though it is off-step, which gives counts 1, 0, 0, 2.
        run(response(f), new IntegerFacetIntervalProcessor(), "facetName", "n", "step", 2);
        assertEquals(asList("1", "3", "5", "6"), actuals(f));
        assertEquals(asList(1L, 0L, 0L, 2L), counts(f));
    }

    @Test
    public void filteredFacetGetsUnfilteredFilters() {
        // A one-element array lets the anonymous platform record the query it receives, because an
        // inner class can only capture effectively final locals.
        Query[] asked = new Query[1];
        // Every search answers with a three-filter colour facet, whatever the query contains.
        AbstractPlatform platform = new AbstractPlatform(new EventBus()) {
            @Override
            public Response search(Query query) {
                asked[0] = query;
                return response(facet("colour", filter("red", 4), filter("blue", 3), filter("green", 1)));
            }
        };
        Response response = response(facet("colour", filter("red", 4)), facet("size", filter("s", 2), filter("m", 2)));
        response.getQuery().addFilter(new Filter("colour", new Value("red")));
        // Guice builds the processor so that its injected QueryFactory is bound to
        // QueryFactoryImpl.
        ParallelFilterProcessor processor = Guice.createInjector(b -> b.bind(QueryFactory.class).to(QueryFactoryImpl.class))
                .getInstance(ParallelFilterProcessor.class);
        run(response, processor, "platform", platform);
        // Filtered colour takes the filters from the extra search, while unfiltered size keeps its
        // own. The searched query lacks the colour filter but the response's query keeps it, so
        // the processor searches with a modified query and not the original.
        assertEquals(asList("red", "blue", "green"), displays(response.getFacet("colour")));
        assertEquals(asList("s", "m"), displays(response.getFacet("size")));
        assertEquals(false, asked[0].hasFiltersForField("colour"));
        assertEquals(true, response.getQuery().hasFiltersForField("colour"));
    }

    @Test
    public void buildsTreeFromPaths() {
        // Paths use a backslash separator and arrive with children before their parents. "a",
        // "a\b" and "a\b\c" must merge into one branch, leaving the roots a and d, and the facet
        // is tagged hierarchical.
        Facet f = facet("p", filter("a\\b\\c", 1), filter("d", 1), filter("a", 1), filter("a\\b", 1));
        run(response(f), new PathHierarchicalProcessor());
        assertEquals(asList("a", "d"), displays(f));
        FacetFilter b = (FacetFilter) f.getFilters().get(0).getRelatedFilters().get(0);
        assertEquals("b", b.getValue().getDisplay());
        assertEquals("c", ((FacetFilter) b.getRelatedFilters().get(0)).getValue().getDisplay());
        assertEquals("hierarchical", f.getParameters().getParameterValue("type"));
    }

    @Test
    public void removesNamedFacets() {
        Response response = run(createResponse(), new RemoveFacetsProcessor(), "facetNames", "bar");
        assertEquals(asList("foo"), new ArrayList<>(response.getFacets().keySet()));
    }

    @Test
    public void logsResponseAsCsvLine() {
        Response response = response();
        response.getQuery().getValue().setActual("red shoes");
        response.getQuery().addFilter(new Filter("colour", new Value("red")));
        response.getQuery().addFilter(new Filter("size", new Value("m")));
        response.setHits(5);
        // The processor's log line reaches System.out, so a buffer is swapped in. The finally
        // restores the real stream even if run throws, which keeps later tests' output intact.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            run(response, new ResponseLoggingProcessor());
        } finally {
            System.setOut(out);
        }
        // The logger prefix is stripped. The line shows an empty user, a quoted query, queryTime
        // 0, page 1, and the filters numbered from 1 in the order they were added to the query.
        assertEquals("user=,query=\"red shoes\",hits=5,queryTime=0,page=1,filter_1=colour:red,filter_2=size:m",
                buf.toString().trim().replaceFirst(".*ResponseLoggingProcessor - ", ""));
    }

    @Test
    public void choosesFirstUnfilteredFacetOfSequence() {
        // type is filtered, so brand is the first unfiltered facet of the sequence. All sequence
        // facets are removed and the choice reappears as "choice" after "other". Its display name
        // joins the sequence's display names up to the choice with the separator.
        Response response = response(facet("type", filter("t", 1)), facet("brand", filter("x", 1), filter("y", 1)),
                facet("model", filter("m", 1)), facet("other"));
        response.getQuery().addFilter(new Filter("type", new Value("t")));
        run(response, new SequentialFacetChoiceProcessor(), "facetSequence", "type,brand,model", "target", "choice",
                "separator", " > ");
        assertEquals(asList("other", "choice"), new ArrayList<>(response.getFacets().keySet()));
        assertEquals("TYPE > BRAND", response.getFacet("choice").getDisplayName());
        assertEquals(asList("x", "y"), displays(response.getFacet("choice")));
    }

    @Test
    public void generatesFacetsFromResultFields() {
        // The inherited helper supplies three results with a kind field. Each result then gets a
        // colour value, and red appears twice.
        Response response = getTestResult("kind", "k", 3);
        String[] colours = {"red", "blue", "red"};
        for (int i = 0; i < 3; i++) {
            response.getResults().get(i).addField(new Field("colour", colours[i]));
        }
        response.setHits(3);
        run(response, new ShallowFacetGenerator());
        // Facets appear in the order their fields are first seen. colour counts red 2 and blue 1,
        // while kind is created with no filters at all.
        assertEquals(asList("kind", "colour"), new ArrayList<>(response.getFacets().keySet()));
        assertEquals(asList("red", "blue"), displays(response.getFacet("colour")));
        assertEquals(asList(2L, 1L), counts(response.getFacet("colour")));
        assertEquals(asList(), response.getFacet("kind").getFilters());
    }

    @Test
    public void keepsRelatedFiltersOnlyUnderSelection() {
        // The tree is a → a1 → a1x and b → b1, and only a is selected in the query.
        FacetFilter a = filter("a", 2), a1 = filter("a1", 1), b = filter("b", 1);
        a1.addRelatedFilter(filter("a1x", 1));
        a.addRelatedFilter(a1);
        b.addRelatedFilter(filter("b1", 1));
        Response response = response(facet("cat", a, b));
        response.getQuery().addFilter(new Filter("cat", new Value("a")));
        run(response, new ShallowHierarchicalFacetProcessor());
        // Only one level under the selection survives: a keeps a1, but a1's child a1x is dropped,
        // and so are the children of the unselected b.
        assertEquals(asList(a1), a.getRelatedFilters());
        assertEquals(asList(), a1.getRelatedFilters());
        assertEquals(asList(), b.getRelatedFilters());
        assertEquals(true, response.getFacet("cat").getParameters().getParameterValue("shallow"));
    }
}
