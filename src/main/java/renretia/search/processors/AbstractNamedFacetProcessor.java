/*
 * Base response processor that selects facets by the "facetNames" parameter and hands each one
 * found to processFacet. change resolves the names against the response's facet map and stores the
 * response and current facet in fields, so subclasses can read them through getResponse and
 * getFacet during processFacet; the same response object is returned. Because those fields hold
 * per-call state, one instance should not run change on two responses at once.
 */
package renretia.search.processors;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;
import renretia.util.AttributeUtils;

/**
 * An abstract response modifier that processes all named facets.
 *
 */
public abstract class AbstractNamedFacetProcessor extends ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AbstractNamedFacetProcessor.class);

    public static final String PARAMETER_FACET_NAMES = "facetNames";
    public static final String SEPARATOR = ",";

    private List<String> facetsToProcess;


    protected Response response;

    protected Facet facet;

    public AbstractNamedFacetProcessor() {
        // The default "*" is passed to AttributeUtils along with the response's facet keys; how
        // the pattern is matched is decided there.
        setParameter(new Parameter(PARAMETER_FACET_NAMES, "*"));
    }

    @Override
    public Response change(Response response) {
        // The list is rebuilt on each call so names from an earlier response never carry over.
        this.facetsToProcess = new ArrayList<String>();

        // make response available to subclasses
        this.response = response;

        // get the facet names
        if (getParameterStringValue(PARAMETER_FACET_NAMES) != null) {
            facetsToProcess = new AttributeUtils().namedListFromStringCollection(getParameterStringValue(PARAMETER_FACET_NAMES),
                    response.getFacets().keySet());
        } else {
            // Only reached when the parameter has no string value; then the id of every facet in
            // the response is used.
            for (Facet facet : response.getFacets().values()) {
                facetsToProcess.add(facet.getId());
            }
        }

        for (String f : facetsToProcess) {

            if (logger.isTraceEnabled()) {
                logger.trace("Processing facet: " + f);
            }

            // The facet field is overwritten for each name, so after change it holds the last
            // lookup, which is null if the last name was not found.
            facet = response.getFacets().get(f);

            if (facet != null) {
                processFacet(facet);
            } else {
                // Names that resolve to no facet are logged and skipped; the rest are still
                // processed.
                logger.warn("Facet not found: " + f);
            }
        }
        return this.response;
    }


    /**
     * Abstract method called for each named facet.  Implementing classes should implement the specific
     * processing operation here.
     *
     * @param facet the facet to be processed
     */
    public abstract void processFacet(Facet facet);

    public Response getResponse() {
        return response;
    }

    public Facet getFacet() {
        return facet;
    }

}
