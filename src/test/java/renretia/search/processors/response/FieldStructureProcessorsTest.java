/*
 * Tests processors that create, copy, split or derive whole fields on results. Each test builds
 * results with the static helpers from FieldValueProcessorsTest or the inherited createResponse,
 * sets parameters directly on the processor, runs it through processorService, and reads fields
 * back by result index and field name.
 */
package renretia.search.processors.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static renretia.search.processors.response.FieldValueProcessorsTest.actuals;
import static renretia.search.processors.response.FieldValueProcessorsTest.displays;
import static renretia.search.processors.response.FieldValueProcessorsTest.field;
import static renretia.search.processors.response.FieldValueProcessorsTest.response;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.search.processors.ProcessorTest;

public class FieldStructureProcessorsTest extends ProcessorTest<String> {

    @Test
    public void concatenatesFieldsIntoTarget() {
        // Each {{name}} placeholder is replaced by that field's value. "$5" and "C:\5" hold
        // characters that are special in regex replacement strings, so they must come through
        // literally. Result 1 has no price, so its placeholder becomes empty text.
        ConcatenateFields processor = new ConcatenateFields();
        processor.setParameter(new Parameter("expression", "{{foo}} costs {{price}}"));
        processor.setParameter(new Parameter("target", "summary"));
        Response response = createResponse();
        response.getResults().get(0).addField(new Field("price", "$5"));
        response.getResults().get(2).addField(new Field("price", "C:\\5"));
        processorService.run(response, processor);
        assertEquals("foo 0 result costs $5", field(response, 0, "summary").getValue().getActual());
        assertEquals("foo 2 result costs C:\\5", field(response, 2, "summary").getValue().getActual());
        assertEquals("foo 1 result costs ", field(response, 1, "summary").getValue().getActual());
    }

    @Test
    public void deepCopiesFieldValues() {
        CopyFieldProcessor processor = new CopyFieldProcessor();
        processor.setParameter(new Parameter("from", "when"));
        processor.setParameter(new Parameter("to", "copy"));
        // With deep set to true, the copy must hold new Date objects: equal to the source values
        // but not the same instance. The custom display "first" is carried over, while the second
        // value's display is the Date's toString.
        processor.setParameter(new Parameter("deep", true));
        Date first = new Date(1000L);
        Response response = response("when", new Serializable[]{first, new Date(2000L)});
        ((Value) field(response, 0, "when").getValues().get(0)).setDisplay("first");
        processorService.run(response, processor);
        assertEquals(Arrays.asList(first, new Date(2000L)), actuals(field(response, 0, "copy")));
        assertEquals(Arrays.asList("first", new Date(2000L).toString()), displays(field(response, 0, "copy")));
        assertNotSame(first, field(response, 0, "copy").getValue().getActual());
    }

    @Test
    public void fallsBackToOtherFieldWhenBlank() {
        FallbackFieldValue processor = new FallbackFieldValue();
        processor.setParameter(new Parameter("field", "title"));
        processor.setParameter(new Parameter("fallback", "name"));
        // Result 0's title is whitespace only, which counts as blank, so it takes every value of
        // name with both actuals and displays. Result 1's "Kept" stays unchanged.
        Response response = response("title", new Serializable[]{" "}, new Serializable[]{"Kept"});
        for (Result result : response.getResults()) {
            Field name = new Field("name");
            name.addValue(new Value("a-actual", "A display"));
            name.addValue(new Value("b-actual", "B display"));
            result.addField(name);
        }
        processorService.run(response, processor);
        assertEquals(Arrays.asList("a-actual", "b-actual"), actuals(field(response, 0, "title")));
        assertEquals(Arrays.asList("A display", "B display"), displays(field(response, 0, "title")));
        assertEquals(Arrays.asList("Kept"), actuals(field(response, 1, "title")));
    }

    @Test
    public void extractsBundleEntitiesIntoClassificationField() {
        FieldEntityExtractor processor = new FieldEntityExtractor();
        processor.setParameter(new Parameter("fields", "text"));
        // The expected entities depend on the bundle's entries. Result 1 names Paris more than
        // once yet gets a single entry, so each entity is recorded at most once per result.
        processor.setParameter(new Parameter("bundle", "field-entities"));
        processor.setParameter(new Parameter("classificationField", "entities"));
        Response response = response("text", new Serializable[]{"An elephant in Paris"},
                new Serializable[]{"Paris, Paris, Parisian"});
        processorService.run(response, processor);
        assertEquals(Arrays.asList("animal", "Paris"), actuals(field(response, 0, "entities")));
        assertEquals(Arrays.asList("Paris"), actuals(field(response, 1, "entities")));
    }

    @Test
    public void splitsFieldOnSeparator() {
        FieldToMultiValueFieldProcessor processor = new FieldToMultiValueFieldProcessor();
        processor.setParameter(new Parameter("field", "tags"));
        processor.setParameter(new Parameter("separator", ";"));
        // "x,y" contains no ";", so it stays one value.
        Response response = processorService.run(response("tags", new Serializable[]{"a;b;c"}, new Serializable[]{"x,y"}), processor);
        assertEquals(Arrays.asList("a", "b", "c"), actuals(field(response, 0, "tags")));
        assertEquals(Arrays.asList("x,y"), actuals(field(response, 1, "tags")));
    }

    @Test
    public void addsSiteFieldFromUrlHost() {
        // The host becomes a new "site" field. The third address has no path but still yields its
        // host.
        Response response = response("url", new Serializable[]{"http://www.example.com/a/b"},
                new Serializable[]{"https://docs.example.org/x"}, new Serializable[]{"http://nopath"});
        processorService.run(response, new HostNameExtractor());
        assertEquals("www.example.com", field(response, 0, "site").getValue().getActual());
        assertEquals("docs.example.org", field(response, 1, "site").getValue().getActual());
        assertEquals("nopath", field(response, 2, "site").getValue().getActual());
    }

    @Test
    public void tagsRegexMatchesOncePerResult() {
        RegExFieldValueTaggerProcessor processor = new RegExFieldValueTaggerProcessor();
        processor.setParameter(new Parameter("fields", "text"));
        // Matches are gathered across every value of the field and kept once per result, so "#a",
        // found in both of result 0's values, appears only once. The source text stays unchanged.
        processor.setParameter(new Parameter("pattern", "#\\w+"));
        processor.setParameter(new Parameter("classificationField", "tags"));
        Response response = processorService.run(response("text", new Serializable[]{"#a and #b", "#a again"},
                new Serializable[]{"#c"}), processor);
        assertEquals(Arrays.asList("#a", "#b"), actuals(field(response, 0, "tags")));
        assertEquals(Arrays.asList("#c"), actuals(field(response, 1, "tags")));
        assertEquals(Arrays.asList("#a and #b", "#a again"), actuals(field(response, 0, "text")));
    }
}
