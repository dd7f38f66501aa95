/*
 * Replaces the display text of facet filters using a lookup table read from processor parameters.
 * init builds the table from the mappings parameter, split by configurable pair and key-value
 * separators. processFilter then swaps any filter display that is a key in the table for its
 * value. processFilter needs init to have run first, since the table is only created there.
 */
package renretia.search.processors.response;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class FacetFilterValueMappingProcessor extends AbstractNamedFacetFiltersProcessor {

    private static final Logger logger = LoggerFactory.getLogger(FacetFilterValueMappingProcessor.class);
    public static final String PARAMETER_MAPPINGS = "mappings";
    public static final String PARAMETER_SEPARATOR = "separator";
    public static final String PARAMETER_KEY_VALUE_SEPARATOR = "key-value-separator";
    private Map<String, String> mappings;

    /**
     * Registers an empty mappings parameter as the default when the processor is configured
     * without one.
     */
    public FacetFilterValueMappingProcessor() {
        this.setParameter(new Parameter(PARAMETER_MAPPINGS, ""));
    }

    @Override
    public void init() {

        super.init();

        // The table is rebuilt on each init, so it starts empty and stays empty when no mappings
        // parameter exists.
        mappings = new HashMap<String, String>();

        if (hasParameter(PARAMETER_MAPPINGS)) {

            if (logger.isTraceEnabled()) {
                logger.trace("Loading mappings");
            }

            // Pairs are split on "," and keys from values on "=", unless the separator parameters
            // give other strings.
            final String pairSeparator = hasParameter(PARAMETER_SEPARATOR) ? getParameterStringValue(PARAMETER_SEPARATOR) : ",";
            final String keyValueSeparator = hasParameter(PARAMETER_KEY_VALUE_SEPARATOR) ? getParameterStringValue(PARAMETER_KEY_VALUE_SEPARATOR) : "=";
            mappings = getParameterAsKeyValuePairs(PARAMETER_MAPPINGS, pairSeparator, keyValueSeparator);

            if (logger.isTraceEnabled()) {
                logger.trace(mappings.size() + " mappings loaded!");
            }

        } else {
            logger.warn("No mappings defined!");
        }

    }

    @Override
    public void processFilter(FacetFilter filter) {

        if (logger.isTraceEnabled()) {
            logger.trace("Processing Filter: " + filter);
        }

        // The lookup is an exact, case-sensitive match on the current display text; the filter
        // must have a value, and displays with no mapping are left as they are.
        if (mappings.containsKey(filter.getValue().getDisplay())) {

            if (logger.isTraceEnabled()) {
                logger.trace("Found a mapping for " + filter.getValue().getDisplay());
            }

            filter.getValue().setDisplay(mappings.get(filter.getValue().getDisplay()));
        }

    }

}
