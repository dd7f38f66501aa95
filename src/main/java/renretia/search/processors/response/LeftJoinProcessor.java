/*
 * Enriches each result in a response with related results found by a second search. For every
 * result, the original query is cloned and its filters are replaced by filters built from that
 * result's values of the configured join fields. The first ten hits of that search are then
 * attached to the result. init must run before process, since process reads the join-field list
 * that init builds. One search is run, through the platform the response carries, for each result
 * holding at least one join field.
 */
package renretia.search.processors.response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Field;
import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.platform.Platform;
import renretia.processor.AbstractProcessor;
import renretia.search.QueryFactory;
import renretia.util.QueryFactoryImpl;

public class LeftJoinProcessor extends AbstractProcessor<Response> {

    private static final Logger logger = LoggerFactory.getLogger(LeftJoinProcessor.class);

    /**
     * Names a comma-separated list of field names; splitting keeps surrounding spaces, so "a, b"
     * yields the names "a" and " b".
     */
    public static final String PARAMETER_JOIN_FIELDS = "joinFields";

    /**
     * Assigned only in init and read by process, so init has to run first.
     */
    protected List<String> joinFields;

    public LeftJoinProcessor() {
        setParameter(new Parameter(PARAMETER_JOIN_FIELDS, ""));
    }

    @Override
    public void init() {
        super.init();

        if (hasParameter(PARAMETER_JOIN_FIELDS)) {
            // Arrays.asList gives a fixed-size list backed by the split array.
            joinFields = Arrays.asList(getParameterStringValue(PARAMETER_JOIN_FIELDS).split(","));
        } else {
            logger.warn("No join fields specified");
            joinFields = Collections.emptyList();
        }
    }

    @Override
    public void process(Response response) {

        if (!joinFields.isEmpty()) {

            QueryFactory queryFactory = new QueryFactoryImpl();
            Query query = response.getQuery();

            Platform platform = response.getPlatform();

            for (Result result : response.getResults()) {
                // The clone keeps the original query's text and other settings. Clearing its
                // filters means only the join filters built below restrict the related search, not
                // the user's own filters.
                Query joinQuery = queryFactory.clone(query);
                joinQuery.getFilters().clear();

                for (String fieldName : joinFields) {
                    if (result.getFields().containsKey(fieldName)) {
                        Field field = result.getFields().get(fieldName);

                        // A multi-valued field adds one filter per value, each marked with
                        // Filter.Optional.VALUE, while a single-valued field adds one plain filter
                        // from getValue.
                        if (field.isMultiValued()) {
                            List<Value> values = field.getValues();

                            for (Value val : values) {
                                Filter filter = new Filter(fieldName, val);
                                filter.setOptional(Filter.Optional.VALUE);
                                joinQuery.addFilter(filter);
                            }
                        } else {
                            joinQuery.addFilter(new Filter(fieldName, field.getValue()));
                        }
                    }
                }

                // A result with none of the join fields has nothing to join on.
                if (joinQuery.getFilters().isEmpty()) {
                    continue;
                }

                // The first ten related results, whatever page this result is on.
                joinQuery.setResultsPerPage(10);
                joinQuery.setPage(1);

                // One search runs per qualifying result, so a page of ten results can trigger up
                // to ten extra searches.
                Response joinResponse = platform.search(joinQuery);

                logger.debug("Got back {} related results for result {}", joinResponse.getHits().getActual(), result.getId());

                for (Result related : joinResponse.getResults()) {
                    // Each returned hit is attached to this result through addRelated, in the
                    // order the platform returned them.
                    result.addRelated(related);
                }
            }
        }
    }
}
