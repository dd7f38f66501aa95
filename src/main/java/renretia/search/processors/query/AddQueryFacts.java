/*
 * Copies every configured parameter onto the query as a fact, using each parameter's name and
 * value, and returns the same query.
 */
package renretia.search.processors.query;

import renretia.model.Parameter;
import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class AddQueryFacts extends QueryProcessor {

    @Override
    public Query change(Query payload) {
        for (Parameter param : getParameterList()) {
            payload.addFact(param.getName(), param.getValue());
        }
        return payload;
    }

}
