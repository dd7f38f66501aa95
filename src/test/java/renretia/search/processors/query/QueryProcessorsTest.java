/*
 * Runs each query processor on a small hand-built query or response and checks the filters,
 * parameters, text, sorts or log line that result. The helpers build queries with filters, render
 * filters as "field:actual/display" with exclude and hidden flags, and read custom parameters by
 * name.
 */
package renretia.search.processors.query;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Sort;
import renretia.model.Value;
import renretia.model.messages.Message;
import renretia.model.values.Range;
import renretia.search.processors.ProcessorTest;

public class QueryProcessorsTest extends ProcessorTest<String> {

    private static Query query(String text, Filter... filters) {
        Query query = new Query();
        query.getValue().setActual(text);
        Arrays.stream(filters).forEach(query::addFilter);
        return query;
    }

    /**
     * A null display lets the value fall back to showing its actual value, as the rendered
     * "lang:en/en" shows.
     */
    private static Filter filter(String field, Object actual, String display) {
        return new Filter(field, new Value((java.io.Serializable) actual, display));
    }

    private static List<String> texts(List<Filter> filters) {
        return filters.stream().map(f -> f.getField() + ":" + f.getValue().getActual() + "/" + f.getValue().getDisplay()
                + (f.isExclude() ? "/exclude" : "") + (f.isHidden() ? "/hidden" : "")).collect(Collectors.toList());
    }

    @Test
    public void addCustomParameterAppendsValue() {
        AddCustomParameter p = new AddCustomParameter();
        p.setParameter(new Parameter("key", "fq"));
        p.setParameterValue("value", "type:book");
        Query query = query("red");
        query.addCustomParameter("fq", "lang:en");
        // The new value is appended after the existing one, joined by a comma.
        assertEquals("lang:en,type:book", processorService.run(query, p).getCustomParameters().getParameterStringValue("fq"));
    }

    @Test
    public void addFilterBuildsFilterFromParameters() {
        AddFilterProcessor p = new AddFilterProcessor();
        p.setParameterValue("field", "type");
        p.setParameterValue("actualValue", "book");
        p.setParameterValue("displayValue", "Books");
        p.setParameterValue("exclude", "true");
        p.setParameterValue("hidden", true);
        Query query = processorService.run(query("red", filter("lang", "en", null)), p);
        // The existing filter stays first; "exclude" given as the text "true" and "hidden" given
        // as a boolean both take effect.
        assertEquals(List.of("lang:en/en", "type:book/Books/exclude/hidden"), texts(query.getFilters()));
    }

    @Test
    public void addOtherParameterAppendsValue() {
        AddOtherParameter p = new AddOtherParameter();
        p.setParameterValue("key", "tab");
        p.setParameterValue("value", "news");
        Query query = query("red");
        query.addOtherParameter("tab", "all");
        // Other parameters join the same way as custom ones, old value first.
        assertEquals("all,news", processorService.run(query, p).getOtherParameters().getParameterStringValue("tab"));
    }

    @Test
    public void addQueryFactsAddsEveryParameter() {
        AddQueryFacts p = new AddQueryFacts();
        p.setParameterValue("source", "web");
        p.setParameterValue("lang", "en");
        Parameters facts = processorService.run(query("red"), p).getFacts();
        // Every processor parameter becomes a fact, each held as a list of values.
        assertEquals(Map.of("source", List.of("web"), "lang", List.of("en")), facts);
    }

    @Test
    public void compositeFieldExpandsCompositeTerms() {
        CompositeFieldProcessor p = new CompositeFieldProcessor();
        p.setParameterValue("fieldNames", "title,body");
        p.setParameterValue("compositeField", "all");
        Value value = processorService.run(query("all:red shoes all:(big boots)"), p).getValue();
        // Each "all:" term becomes an OR over the listed fields; a bracketed term keeps its
        // brackets, and the display keeps the text as typed.
        assertEquals("( title:red OR body:red) shoes ( title:(big boots) OR body:(big boots))", value.getActual());
        assertEquals("all:red shoes all:(big boots)", value.getDisplay());
    }

    @Test
    public void compositeFieldWithoutCompositeSearchesWholeText() {
        CompositeFieldProcessor p = new CompositeFieldProcessor();
        p.setParameterValue("fieldNames", "title,body");
        Value value = processorService.run(query("red shoes"), p).getValue();
        // Without a composite field the whole text is searched in every listed field.
        assertEquals("( title:red shoes OR body:red shoes)", value.getActual());
        assertEquals("red shoes", value.getDisplay());
    }

    /**
     * Builds the date-range processor with defaults of five years ago to now.
     */
    private static DynamicSolrDateRangeQueryProcessor dateRange(String fields) {
        DynamicSolrDateRangeQueryProcessor p = new DynamicSolrDateRangeQueryProcessor();
        p.setParameterValue("fields", fields);
        p.setParameterValue("default-start-date", "NOW-5YEARS");
        p.setParameterValue("default-end-date", "NOW");
        return p;
    }

    private static List<String> values(Query query, String... names) {
        return Arrays.stream(names).map(query.getCustomParameters()::getParameterStringValue).collect(Collectors.toList());
    }

    @Test
    public void dateRangeWithoutFilterUsesDefaults() {
        Query query = query("red");
        query.addCustomParameter("f.date.facet.range.gap", "+1MONTH");
        processorService.run(query, dateRange("date,created"));
        // With no date filter the defaults are rounded to the year, the existing one-month gap is
        // replaced by one year, and each field gets its own tag and an "other" of "all".
        assertEquals(List.of("{!tag=date}date,{!tag=created}created", "NOW-5YEARS/YEAR", "NOW/YEAR", "+1YEAR", "all", "all"),
                values(query, "facet.range", "f.date.facet.range.start", "f.date.facet.range.end",
                        "f.date.facet.range.gap", "f.date.facet.range.other", "f.created.facet.range.other"));
    }

    @Test
    public void dateRangeWithFilterUsesItsBoundsInDays() {
        Date jan1 = Date.from(Instant.parse("2024-01-01T00:00:00Z")), feb1 = Date.from(Instant.parse("2024-02-01T00:00:00Z"));
        Date jan11 = Date.from(Instant.parse("2024-01-11T00:00:00Z")), jan31 = Date.from(Instant.parse("2024-01-31T00:00:00Z"));
        Query query = query("red", filter("date", new Range<>(jan1, jan31), null), filter("type", "book", null),
                filter("date", new Range<>(jan11, feb1), null));
        processorService.run(query, dateRange("date"));
        // The bounds are the overlap of the two ranges, 1 to 31 January with 11 January to 1
        // February giving 11 to 31 January, rounded to the day with a one-day gap.
        assertEquals(List.of("2024-01-11T00:00:00Z/DAY", "2024-01-31T00:00:00Z/DAY", "+1DAY"),
                values(query, "f.date.facet.range.start", "f.date.facet.range.end", "f.date.facet.range.gap"));
        // Once a filter sets the bounds, no "other" parameter is added.
        assertFalse(query.getCustomParameters().containsKey("f.date.facet.range.other"));
    }

    @Test
    public void queryLoggingWritesCsvLine() {
        QueryLoggingProcessor p = new QueryLoggingProcessor();
        p.setParameterValue("app", "shop");
        Filter hidden = filter("secret", "x", null);
        hidden.setHidden(true);
        Response response = new Response();
        response.setQuery(query("red shoes", filter("type", "book", "Books"), hidden, filter("lang", "en", null)));
        response.setHits(42);
        response.setQueryTime(7);
        Message message = new Message();
        message.setType("spelling");
        message.setLabel("red shoe");
        response.addMessage(message);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The processor writes its line to standard output, so output is captured and restored in
        // the finally block even if the run fails.
        System.setOut(new PrintStream(out, true));
        try {
            processorService.run(response, p);
        } finally {
            System.setOut(stdout);
        }
        // The hidden filter is left out and numbering skips it, so the lang filter is filter_2;
        // the query and the spelling label are quoted and the empty user is left blank.
        assertTrue(out.toString(), out.toString().contains("app=[shop],user=,query=\"red shoes\",hits=42,queryTime=7,page=1,"
                + "filter_1=type:book,filter_2=lang:en,spellingSuggestion=\"red shoe\"" + System.lineSeparator()));
    }

    @Test
    public void replaceFilterValueRewritesActualAndDisplay() {
        ReplaceFilterValue p = new ReplaceFilterValue();
        p.setParameterValue("replace", "book");
        p.setParameterValue("with", "novel");
        p.setParameterValue("ignoreCase", "true");
        Query query = query("red", filter("type", "Book", "Books"), filter("type", "audiobook", null), filter("id", 5L, "book 5"));
        processorService.run(query, p);
        // With case ignored, "Book" and "Books" become "novel" and "novels", "audiobook" becomes
        // "audionovel" in both parts, and the numeric actual 5 is left alone while its display
        // changes.
        assertEquals(List.of("type:novel/novels", "type:audionovel/audionovel", "id:5/novel 5"), texts(query.getFilters()));
    }

    @Test
    public void sortingRulesSortsOnlyEmptyUnsortedQuery() {
        SortingRules p = new SortingRules();
        p.setParameterValue("whenDefaultQuery", "date desc");
        Query sorted = query("");
        sorted.addSort(Sort.parse("title"));
        List<List<String>> sorts = Arrays.asList(query(""), query("red"), sorted).stream()
                .map(q -> processorService.run(q, p).getSorts().stream().map(s -> s.getField() + " " + s.getOrder())
                .collect(Collectors.toList())).collect(Collectors.toList());
        // The default sort applies only to the empty query without a sort; text, or a sort already
        // present, leaves the sorts as they were.
        assertEquals(List.of(List.of("date DESCENDING"), List.of(), List.of("title ASCENDING")), sorts);
    }
}
