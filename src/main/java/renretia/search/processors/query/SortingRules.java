package renretia.search.processors.query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Query;
import renretia.model.Sort;
import renretia.processor.QueryProcessor;

/**
 * <p>Default Sorting Processor for a Query<br />
 * <p>Checks if there is a default query and if no sort has been defined by the user. 
 * If true, applies the default Sort given in the whenDefaultQuery parameter
 */
public class SortingRules extends QueryProcessor {

    private static final Logger logger = LoggerFactory.getLogger(SortingRules.class);

    public static final String PARAM_WHEN_DEFAULT_QUERY = "whenDefaultQuery";

    @Override
    public Query change(Query query) {

        // No sort has been defined by the user
        if (query.getSorts() == null || query.getSorts().isEmpty()) {
            logger.trace("No explicit sorting is being applied");

            // The query is empty
            if (!query.hasValue()) {
                logger.trace("Default query is being used");

                // We add the associated default sort
                if (hasParameter(PARAM_WHEN_DEFAULT_QUERY)) {
                    // The parameter string is parsed with Sort.parse.
                    query.addSort(Sort.parse(getParameterStringValue(PARAM_WHEN_DEFAULT_QUERY)));
                    // The check skips reading the parameter again when tracing is off.
                    if (logger.isTraceEnabled()) {
                        logger.trace("Adding sort: {}", getParameterStringValue(PARAM_WHEN_DEFAULT_QUERY));
                    }
                }
            }
        }

        return query;
    }
}
