package renretia.search.processors.response;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;

/**
 * Copies an existing facet to a named one.
 *
 * <pre>
 * {@code
 * "copy-facet": {
 *      "from": "tag_birds_eyes_view",
 *      "to": "tag"
 * },
 * }
 * </pre>
 */
public class CopyFacetProcessor extends ResponseProcessor {

    public static final String FROM = "from";
    public static final String TO = "to";

    @Override
    public Response change(Response response){

        String facetName = getParameterStringValue(FROM);

        if (response.getFacets().containsKey(facetName)) {

            Facet existing = response.getFacets().get(facetName);
            // The copied facet comes with its own filters; they are replaced below by individual
            // filter copies.
            Facet facet = existing.copy();

            facet.setId(getParameterStringValue(TO));
            facet.getFilters().clear();  /* necessary as the copy will place the filters on the facet,
                                            so we need to clear them out here */
            for (FacetFilter filter : existing.getFilters()) facet.addFilter(filter.copy());

            // Adding under the new id leaves the source facet in place.
            response.addFacet(facet);
        }

        return response;
    }
}
