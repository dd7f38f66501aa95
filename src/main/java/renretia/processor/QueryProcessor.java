package renretia.processor;

import renretia.model.Query;

/**
 * A processor that changes a query before the search.
 */
public abstract class QueryProcessor extends AbstractProcessor<Query> {
}
