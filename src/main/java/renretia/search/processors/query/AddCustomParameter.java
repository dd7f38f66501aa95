/*
 * Reads the configured key and value parameters as strings and, only when both and the query are
 * non-null, adds them to the query's custom parameters; the query is returned either way.
 */
package renretia.search.processors.query;

import renretia.model.Query;
import renretia.processor.QueryProcessor;

/**
 * Adds a name-value pair to query's custom parameters.
 */
public class AddCustomParameter extends QueryProcessor {

    public static final String PARAMETER_KEY = "key";
    public static final String PARAMETER_VALUE = "value";

    @Override
    public Query change(Query query) {
        String key = getParameterStringValue(PARAMETER_KEY);
        String value = getParameterStringValue(PARAMETER_VALUE);

        if (key != null && value != null && query != null) {
            query.addCustomParameter(key, value);
        }

        return query;
    }
}
