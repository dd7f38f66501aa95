package renretia.search.processors;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;

/**
 * An abstract response processor that iterates all named facets and extracts filters for
 * further processing.
 *
 */
public abstract class AbstractNamedFacetFiltersProcessor extends AbstractNamedFacetProcessor {

    private static final Logger logger = LoggerFactory.getLogger(AbstractNamedFacetFiltersProcessor.class);

    @Override
    public void processFacet(Facet facet) {
        logger.trace("Processing facet: {}", facet.getId());

        // The filters are iterated over a copy, so processFilter can add or remove filters on the
        // facet without disturbing this loop.
        List<FacetFilter> filters = new ArrayList<>(facet.getFilters());

        for (FacetFilter filter : filters) {
            processFilter(filter);
        }

    }

    /**
     * Abstract method called for each facet filter.  Implementing classes should implement the specific
     * processing operation here.
     *
     * @param filter the facet filter that must be processed
     */
    public abstract void processFilter(FacetFilter filter);
}
