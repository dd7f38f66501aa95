/*
 * Tests processors that rewrite individual field values: capitalising, date formatting and
 * parsing, decoding, deduplicating, number parsing, highlighting, link and mention markup,
 * localising and replacing. Values carry an actual and a display, and most assertions check that
 * one of them changes while the other stays put. The static helpers here build single-field
 * results and flatten values for comparison, and FieldStructureProcessorsTest imports them as
 * well.
 */
package renretia.search.processors.response;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.search.processors.ProcessorTest;

public class FieldValueProcessorsTest extends ProcessorTest<String> {

    /**
     * Each array becomes one Result holding a single field with those values. No Query is set, so
     * tests that need one add it themselves.
     */
    static Response response(String name, Serializable[]... fieldValues) {
        Response response = new Response();
        for (Serializable[] values : fieldValues) {
            Result result = new Result();
            result.addField(new Field(name, values));
            response.addResult(result);
        }
        return response;
    }

    static Field field(Response response, int index, String name) {
        return response.getResults().get(index).getFields().get(name);
    }

    /**
     * Every field value is cast to Value, so a field holding anything else would fail here with
     * ClassCastException.
     */
    static List<Object> actuals(Field field) {
        List<Object> out = new ArrayList<>();
        for (Object value : field.getValues()) {
            out.add(((Value) value).getActual());
        }
        return out;
    }

    static List<String> displays(Field field) {
        List<String> out = new ArrayList<>();
        for (Object value : field.getValues()) {
            out.add(((Value) value).getDisplay());
        }
        return out;
    }

    /**
     * The month is 1-based here and converted to Calendar's 0-based month, so date(2020, 1, 15) is
     * midnight on 15 January 2020 in the default time zone.
     */
    static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void capitalisesDisplayOfNamedFieldsOnly() {
        // Only "foo" is listed. Its display gets each word capitalised while its actual stays
        // lower case, and bar's display is untouched.
        CapitaliseFieldValuesProcessor processor = new CapitaliseFieldValuesProcessor();
        processor.setParameter(new Parameter("fields", "foo"));
        Response response = processorService.run(createResponse(), processor);
        assertEquals("Foo 3 Result", field(response, 3, "foo").getValue().getDisplay());
        assertEquals("foo 3 result", field(response, 3, "foo").getValue().getActual());
        assertEquals("bar 3 result", field(response, 3, "bar").getValue().getDisplay());
    }

    @Test
    public void formatsDateDisplays() {
        DateFormatProcessor processor = new DateFormatProcessor();
        processor.setParameter(new Parameter("format", "dd/MM/yyyy"));
        Date first = date(2020, 1, 15);
        // "soon" is not a Date, so its display passes through. The actual keeps the original Date
        // object.
        Response response = processorService.run(response("d", new Serializable[]{first, date(2021, 6, 30), "soon"}), processor);
        assertEquals(Arrays.asList("15/01/2020", "30/06/2021", "soon"), displays(field(response, 0, "d")));
        assertEquals(first, field(response, 0, "d").getValue().getActual());
    }

    @Test
    public void extractsDatePartAsActual() {
        DatePartExtractor processor = new DatePartExtractor();
        processor.setParameter(new Parameter("pattern", "yyyy"));
        // The year becomes the actual as a String. Non-Date values such as "soon" are left as they
        // are.
        Response response = processorService.run(response("d", new Serializable[]{date(2020, 1, 15), "soon"},
                new Serializable[]{date(1999, 12, 31)}), processor);
        assertEquals(Arrays.asList("2020", "soon"), actuals(field(response, 0, "d")));
        assertEquals(Arrays.asList("1999"), actuals(field(response, 1, "d")));
    }

    @Test
    public void decodesUrlEncodedActualAndDisplay() {
        // With no parameters, decoding is URL decoding: "+" becomes a space and "%2B" a literal
        // plus. Actual and display are decoded separately, which the custom display on the second
        // value proves.
        Response response = response("q", new Serializable[]{"caf%C3%A9%20au%20lait%2B1", "x+y"});
        ((Value) field(response, 0, "q").getValues().get(1)).setDisplay("shown%3Dyes");
        processorService.run(response, new DecodeFieldValueProcessor());
        assertEquals(Arrays.asList("caf\u00e9 au lait+1", "x y"), actuals(field(response, 0, "q")));
        assertEquals(Arrays.asList("caf\u00e9 au lait+1", "shown=yes"), displays(field(response, 0, "q")));
    }

    @Test
    public void decodesHtmlEntities() {
        DecodeFieldValueProcessor processor = new DecodeFieldValueProcessor();
        // values "actual" limits decoding to actuals, so the display stays HTML-encoded.
        processor.setParameter(new Parameter("encoding", "html"));
        processor.setParameter(new Parameter("values", "actual"));
        Response response = response("t", new Serializable[]{"Tom &amp; Jerry", "&lt;b&gt;"});
        field(response, 0, "t").getValue().setDisplay("T &amp; J");
        processorService.run(response, processor);
        assertEquals(Arrays.asList("Tom & Jerry", "<b>"), actuals(field(response, 0, "t")));
        assertEquals("T &amp; J", field(response, 0, "t").getValue().getDisplay());
    }

    @Test
    public void removesDuplicateValuesKeepingOrder() {
        // Later duplicates are removed and the first occurrence of each value keeps its place.
        Response response = processorService.run(response("tag", new Serializable[]{"a", "b", "a", "c", "b"}),
                new DeduplicateFieldValueProcessor());
        assertEquals(Arrays.asList("a", "b", "c"), actuals(field(response, 0, "tag")));
    }

    @Test
    public void parsesStringsIntoDates() {
        FieldDateParser processor = new FieldDateParser();
        processor.setParameter(new Parameter("pattern", "yyyy-MM-dd"));
        // "soon" cannot be parsed with the pattern, so it stays a String instead of failing the
        // run.
        Response response = processorService.run(response("d", new Serializable[]{"2020-01-15", "2021-06-30", "soon"}), processor);
        assertEquals(Arrays.asList(date(2020, 1, 15), date(2021, 6, 30), "soon"), actuals(field(response, 0, "d")));
    }

    @Test
    public void dateParserWithoutPatternLeavesValues() {
        // Without a pattern, no value is parsed.
        Response response = processorService.run(response("d", new Serializable[]{"2020-01-15", "2021-06-30"}), new FieldDateParser());
        assertEquals(Arrays.asList("2020-01-15", "2021-06-30"), actuals(field(response, 0, "d")));
    }

    @Test
    public void parsesNumbersAndBooleans() {
        Result result = new Result();
        // Field order follows insertion, which the forEach on the fields map relies on. "42"
        // becomes Long, "3.5" Double and "TRUE" Boolean ignoring case, while "7up" stays a String
        // because it is not wholly numeric.
        for (String[] pair : new String[][]{{"count", "42"}, {"price", "3.5"}, {"flag", "TRUE"}, {"name", "7up"}}) {
            result.addField(new Field(pair[0], pair[1]));
        }
        FieldValueParser processor = new FieldValueParser();
        processor.setParameter(new Parameter("fields", "count,price,flag,name"));
        Response response = new Response();
        response.addResult(result);
        processorService.run(response, processor);
        List<Object> parsed = new ArrayList<>();
        result.getFields().values().forEach(f -> parsed.add(f.getValue().getActual()));
        assertEquals(Arrays.asList(42L, 3.5d, true, "7up"), parsed);
    }

    @Test
    public void highlightsQueryTerms() {
        // Result 1 shows that the display is HTML-escaped before highlighting, with "/" escaped as
        // &#x2F;, so existing tags are neutralised while the em markup is added. "lazy dog" holds
        // no query term and is unchanged.
        Response response = response("text", new Serializable[]{"The quick brown fox", "lazy dog"},
                new Serializable[]{"<b>quick</b> & fox", "<i>lazy</i>"});
        response.setQuery(new renretia.model.Query());
        response.getQuery().getValue().setActual("quick fox");
        processorService.run(response, new HighlightFieldValuesProcessor());
        String em = "<em class=\"renretia-highlighted-term\">";
        assertEquals(Arrays.asList("The " + em + "quick</em> brown " + em + "fox</em>", "lazy dog"),
                displays(field(response, 0, "text")));
        assertEquals(Arrays.asList("&lt;b&gt;" + em + "quick</em>&lt;&#x2F;b&gt; &amp; " + em + "fox</em>",
                "&lt;i&gt;lazy&lt;&#x2F;i&gt;"), displays(field(response, 1, "text")));
    }

    @Test
    public void marksUpLinks() {
        // http and ftp addresses are both wrapped in an external anchor whose text is the address.
        // The markup replaces the actual value.
        Response response = processorService.run(response("t", new Serializable[]{"see http://a.com/x now", "ftp://f.org"}),
                new LinkMarkupProcessor());
        assertEquals(Arrays.asList("see <a href=\"http://a.com/x\" class=\"external\" target=\"_blank\">http://a.com/x</a> now",
                "<a href=\"ftp://f.org\" class=\"external\" target=\"_blank\">ftp://f.org</a>"), actuals(field(response, 0, "t")));
    }

    @Test
    public void localisesFieldValues() {
        LocaliseFieldValueProcessor processor = new LocaliseFieldValueProcessor();
        // "fr" is found in the bundle and replaces both actual and display. "xx" has no entry and
        // is left as it is.
        processor.setParameter(new Parameter("fields", "lang"));
        processor.setParameter(new Parameter("bundle", "field-labels"));
        Response response = processorService.run(response("lang", new Serializable[]{"fr"}, new Serializable[]{"xx"}), processor);
        assertEquals("French", field(response, 0, "lang").getValue().getActual());
        assertEquals("French", field(response, 0, "lang").getValue().getDisplay());
        assertEquals("xx", field(response, 1, "lang").getValue().getDisplay());
    }

    @Test
    public void localisesDisplaysOfResultsAndFacets() {
        // Only displays change, and only for the named field, in results and in facet filters on
        // that field. Actuals and the "other" field keep "en".
        LocaliseValues processor = new LocaliseValues();
        processor.setParameter(new Parameter("fieldNames", "lang"));
        processor.setParameter(new Parameter("bundle", "field-labels"));
        Response response = response("lang", new Serializable[]{"en", "fr"});
        response.getResults().get(0).addField(new Field("other", "en"));
        Facet facet = new Facet();
        facet.setId("lang");
        facet.setField("lang");
        FacetFilter filter = new FacetFilter();
        filter.setValue(new Value("fr"));
        facet.addFilter(filter);
        response.addFacet(facet);
        processorService.run(response, processor);
        assertEquals(Arrays.asList("English", "French"), displays(field(response, 0, "lang")));
        assertEquals(Arrays.asList("en", "fr"), actuals(field(response, 0, "lang")));
        assertEquals("en", field(response, 0, "other").getValue().getDisplay());
        assertEquals("French", filter.getValue().getDisplay());
    }

    @Test
    public void replacesTextIgnoringCase() {
        ReplaceFieldValue processor = new ReplaceFieldValue();
        processor.setParameter(new Parameter("fields", "bar"));
        processor.setParameter(new Parameter("replace", "RESULT"));
        processor.setParameter(new Parameter("with", "hit"));
        // With ignoreCase, "RESULT" matches "result". Only bar is changed, in both actual and
        // display, while foo keeps its text.
        processor.setParameter(new Parameter("ignoreCase", true));
        Response response = processorService.run(createResponse(), processor);
        assertEquals("bar 4 hit", field(response, 4, "bar").getValue().getActual());
        assertEquals("bar 4 hit", field(response, 4, "bar").getValue().getDisplay());
        assertEquals("foo 4 result", field(response, 4, "foo").getValue().getActual());
    }

    @Test
    public void marksUpUsersAndHashtags() {
        // Mentions link to the user with "@" left outside the anchor, and hashtags link internally
        // with "#" encoded as %23. "it&#39;s" must stay unchanged even though it contains "#39".
        Response response = processorService.run(response("t", new Serializable[]{"@bob likes #java", "it&#39;s"}),
                new TweetMarkupProcessor());
        assertEquals(Arrays.asList("@<a href=\"http://twitter.com/bob\" class=\"external twitter user\" target=\"_blank\">bob</a>"
                + " likes <a href=\"?query=%23java\" class=\"internal twitter hashtag\">#java</a>", "it&#39;s"),
                actuals(field(response, 0, "t")));
    }
}
