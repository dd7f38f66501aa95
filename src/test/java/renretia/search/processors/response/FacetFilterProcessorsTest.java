/*
 * Runs facet filter processors on facets built through the shared base helpers and checks the
 * displays, actual values and counts they leave, in order. One processor adds suggestion messages
 * to the response instead, each carrying a copy of the query with a single filter.
 */
package renretia.search.processors.response;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Response;
import renretia.model.messages.QuerySuggestion;

public class FacetFilterProcessorsTest extends FacetTestBase {

    @Test
    public void capitalisesFilterDisplays() {
        Facet f = facet("f", filter("red apple", 1), filter("GREEN pear", 2));
        run(response(f), new CapitaliseFilterValuesProcessor());
        // Each word gets an upper-case first letter and lower-case rest, so "GREEN" becomes
        // "Green".
        assertEquals(asList("Red Apple", "Green Pear"), displays(f));
    }

    @Test
    public void sortsFiltersAndRelatedFiltersByCountDescending() {
        FacetFilter b = filter("b", 3);
        b.addRelatedFilter(filter("x", 1));
        b.addRelatedFilter(filter("y", 5));
        Facet f = facet("f", filter("a", 1), b, filter("c", 2));
        run(response(f), new FacetFilterSortByCount());
        assertEquals(asList(3L, 2L, 1L), counts(f));
        // Related filters are sorted by count too, so y with 5 moves ahead of x with 1.
        assertEquals(asList("y", "x"), map(b.getRelatedFilters(), r -> r.getValue().getDisplay()));
    }

    @Test
    public void sortsStringsNumbersAndDatesByValue() {
        Facet s = facet("s", filter("pear", 1), filter("Apple", 1), filter("banana", 1));
        Facet n = facet("n", filter(10, 1), filter(2, 1), filter(33, 1));
        Facet d = facet("d", filter(utc("2000-01-01T00:00:00Z"), 1), filter(utc("1990-01-01T00:00:00Z"), 1),
                filter(utc("2010-01-01T00:00:00Z"), 1));
        run(response(s, n, d), new FacetFilterSortByValue());
        // Strings sort ignoring case, so "Apple" comes before "banana".
        assertEquals(asList("Apple", "banana", "pear"), displays(s));
        // Numbers sort by value, so 2 comes before 10.
        assertEquals(asList(2, 10, 33), actuals(n));
        assertEquals(asList(utc("1990-01-01T00:00:00Z"), utc("2000-01-01T00:00:00Z"), utc("2010-01-01T00:00:00Z")),
                actuals(d));
    }

    @Test
    public void suggestsPreferredFiltersOnClonedQueries() {
        Response response = response(facet("f", filter("a", 2), filter("b", 3), filter("c", 1)));
        response.setHits(10);
        run(response, new FacetFilterSuggestionProcessor(), "preferred", "a=Label A,b=Label B");
        List<QuerySuggestion> suggestions = response.getMessages("filter").stream()
                .map(QuerySuggestion.class::cast).collect(Collectors.toList());
        // Only the preferred filters a and b give suggestions, labelled as mapped; c is not
        // listed.
        assertEquals(asList("Label A", "Label B"), suggestions.stream().map(QuerySuggestion::getLabel).collect(Collectors.toList()));
        // Each suggestion's query holds just its own filter.
        assertEquals(asList("a"), suggestions.get(0).getQuery().getFilters().stream()
                .map(q -> q.getValue().getActual()).collect(Collectors.toList()));
        assertEquals(asList("b"), suggestions.get(1).getQuery().getFilters().stream()
                .map(q -> q.getValue().getActual()).collect(Collectors.toList()));
        // The response's own query gains no filters, so the suggestions work on copies.
        assertEquals(asList(), response.getQuery().getFilters());
    }

    @Test
    public void mapsFilterDisplays() {
        Facet f = facet("f", filter("a", 1), filter("b", 1), filter("c", 1));
        run(response(f), new FacetFilterValueMappingProcessor(), "mappings", "a=Apple,b=Banana");
        // A value with no mapping keeps its display.
        assertEquals(asList("Apple", "Banana", "c"), displays(f));
    }

    @Test
    public void removesFiltersMatchingRegex() {
        Facet f = facet("f", filter("12", 1), filter("abc", 1), filter("7", 1));
        run(response(f), new RemoveFacetFiltersByRegex(), "pattern", "\\d+");
        // Values made only of digits, "12" and "7", are removed.
        assertEquals(asList("abc"), displays(f));
    }

    @Test
    public void renamesFiltersMergingCounts() {
        Facet f = facet("f", filter("x", 2), filter("w", 1), filter("y", 3));
        run(response(f), new RenameFacetFilterProcessor(), "facetName", "f", "from", "x|y", "to", "z");
        // x and y both match the pattern and merge into one filter z, placed after w.
        assertEquals(asList("w", "z"), displays(f));
        // The merged count is the sum, 2 + 3 = 5.
        assertEquals(asList(1L, 5L), counts(f));
    }

    @Test
    public void replacesInFilterActualAndDisplay() {
        Facet f = facet("f", filter("a_b", 1), filter("c_d_e", 1));
        // The display is set apart from the actual value so the two replacements can be seen
        // separately.
        f.getFilters().get(0).getValue().setDisplay("x_y");
        run(response(f), new ReplaceFilterValue(), "replace", "_", "with", " ");
        assertEquals(asList("a b", "c d e"), actuals(f));
        // Every underscore is replaced, in the actual value and in the display alike.
        assertEquals(asList("x y", "c d e"), displays(f));
    }
}
