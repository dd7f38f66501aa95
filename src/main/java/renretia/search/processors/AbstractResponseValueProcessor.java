/*
 * Base response processor that applies process(Value) to the values of result fields and facet
 * filters, optionally limited to the comma-separated "fieldNames" parameter read in setup. Result
 * fields are matched by their name and facets by the field they cover. process returns nothing, so
 * subclasses must change values in place; change returns the same response.
 */
package renretia.search.processors;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.Field;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.processor.ResponseProcessor;

public abstract class AbstractResponseValueProcessor extends ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AbstractResponseValueProcessor.class);

    public static final String PARAMETER_FIELDS_NAMES = "fieldNames";
    protected List<String> fieldsToProcess = null;

    public void setup() {
        // fieldsToProcess stays null unless the parameter is a non-empty string other than "*",
        // and null means no filtering; if setup never runs, everything is processed. Entries are
        // not trimmed, so "a, b" yields "a" and " b".
        if (getParameterStringValue(PARAMETER_FIELDS_NAMES) != null && getParameterStringValue(PARAMETER_FIELDS_NAMES).length() > 0 && !getParameterStringValue(PARAMETER_FIELDS_NAMES).equals("*")) {
            fieldsToProcess = Arrays.asList(getParameterStringValue(PARAMETER_FIELDS_NAMES).split(","));
        }
    }

    @Override
    public Response change(Response response) {

        // Results are processed before facets; a facet's filter values are visited only when its
        // field passes the same name filter.
        response.getResults().forEach(this::process);

        response.getFacets().values().stream().
                filter(f -> (fieldsToProcess == null || fieldsToProcess.contains(f.getField()))).forEach(this::process);

        return response;
    }

    private void process(Result result) {
        result.getFields().values().stream().
                filter(f -> (fieldsToProcess == null || fieldsToProcess.contains(f.getName()))).map(Field::getValues).forEach(this::process);
    }

    private void process(Facet facet) {
        facet.getFilters().forEach(f -> process(f.getValue()));
    }

    public void process(List<Value> values) {
        values.forEach(this::process);
    }

    public abstract void process(Value value);

}
