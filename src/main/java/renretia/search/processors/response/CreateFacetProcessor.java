/*
 * Adds an empty facet to the response for each comma-separated name in the facetNames parameter,
 * using the name as the facet's id, field and display name.
 */
package renretia.search.processors.response;

import renretia.model.Facet;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;

/**
 * Creates a set of named facets within the response.
 *
 * <pre>
 * {@code
 * "create-facet": {
 *     "facetNames" : "facet1,facet2,others"
 *  },
 * }
 * </pre>
 */
public class CreateFacetProcessor extends ResponseProcessor {

    public static final String PARAMETER_FACET_NAMES = "facetNames";

    @Override
    public void process(Response response) {
        if (hasParameter(PARAMETER_FACET_NAMES)) {
            // Names are split on commas without trimming, so "a, b" creates facets "a" and " b".
            String[] facets = getParameterStringValue(PARAMETER_FACET_NAMES).split(",");
            for (String facet : facets) {
                // A facet already in the response is kept, not replaced.
                if (!response.getFacets().containsKey(facet)) {
                    Facet f = new Facet();
                    f.setDisplayName(facet);
                    f.setField(facet);
                    f.setId(facet);
                    response.addFacet(f);
                }
            }
        }
    }
}
