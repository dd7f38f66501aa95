/*
 * Test base that provides a ProcessorService running a processor without injection, wrapping each
 * run in setup and shutdown, plus builders for sample responses.
 */
package renretia.search.processors;

import java.io.Serializable;
import java.util.List;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.processor.Processor;
import renretia.processor.ProcessorService;
import renretia.processor.ProcessorServiceImpl;

public abstract class ProcessorTest<T extends Serializable> {

    /**
     * The provider is null and getProcessor is overridden to throw, so processors must be
     * constructed directly and passed to run.
     */
    protected final ProcessorService processorService = new ProcessorServiceImpl(null) {
        @Override
        public <T> T run(T payload, Processor<T> processor) {
            // Setup runs before each run and shutdown after it, matching the lifecycle
            // ConfiguredProcessorProvider and WorkflowModule apply to configured processors;
            // running the same processor twice repeats the full cycle.
            processor.setup();
            payload = super.run(payload, processor);
            processor.shutdown();
            return payload;
        }

        @Override
        public <T> Processor<T> getProcessor(String name, List<Parameter> parameters) throws Exception {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    };

    /**
     * Builds count results, each holding one field with the same name and value; for example
     * ("url", "x", 3) gives three results with url = "x", and a count of 0 gives no results.
     */
    protected static Response getTestResult(String field, Serializable value, int count) {
        Response response = new Response();
        for (int i = 0; i < count; i++) {
            Result result = new Result();
            result.addField(new Field(field, value));
            response.getResults().add(result);
        }
        return response;
    }

    /**
     * Fixed sample: ten results with ids result_0 to result_9, each with "foo" and "bar" fields
     * such as "foo 3 result", plus facets foo and bar, each with ten filters "foo 0 filter" to
     * "foo 9 filter" whose counts run 0 to 9.
     */
    protected static Response createResponse() {
        Response response = new Response();
        for (int i = 0; i < 10; i++) {
            Result result = new Result();
            result.setId(String.format("result_%d", i));
            result.addField(new Field("foo", String.format("foo %d result", i)));
            result.addField(new Field("bar", String.format("bar %d result", i)));
            response.addResult(result);
        }
        for (String name : new String[]{"foo", "bar"}) {
            Facet facet = new Facet();
            facet.setId(name);
            facet.setField(name);
            for (int i = 0; i < 10; i++) {
                FacetFilter filter = new FacetFilter();
                filter.setField(name);
                filter.setValue(new Value(String.format("%s %d filter", name, i)));
                filter.setCount(i);
                facet.addFilter(filter);
            }
            response.addFacet(facet);
        }
        return response;
    }

}
