/*
 * Reads the key and value parameters as strings and, only when both and the query are non-null,
 * adds them as one of the query's other parameters; the query is returned either way.
 */
package renretia.search.processors.query;

import renretia.model.Query;
import renretia.processor.QueryProcessor;

/**
 * Adds a name-value pair to the query's other parameters.
 */
public class AddOtherParameter extends QueryProcessor {

    public static final String PARAMETER_KEY = "key";
    public static final String PARAMETER_VALUE = "value";

    @Override
    public Query change(Query query) {
        String name = getParameterStringValue(PARAMETER_KEY);
        String value = getParameterStringValue(PARAMETER_VALUE);

        if (name != null && value != null && query != null) {
            query.addOtherParameter(name, value);
        }

        return query;
    }
}
