package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

/**
 * This processor removes all matching facet filters. For example,
 * this can be used to remove numbers from a facet display which is
 * made up of alphabetical characters.
 *
 * This processor can be applied to a facet.
 *
 * {@property.required pattern}
 * Regular expression used to match facet filters for removal
 */

public class RemoveFacetFiltersByRegex extends AbstractNamedFacetFiltersProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoveFacetFiltersByRegex.class);

    public static final String PARAMETER_PATTERN = "pattern";

    /**
     * Matching filters are collected while iterating and removed only in done(), so the facet's
     * filter list is not changed during iteration.
     */
    private List<RemoveSet> filtersToRemove;

    public RemoveFacetFiltersByRegex() {
        setParameter(new Parameter(PARAMETER_PATTERN, ""));
    }

    @Override
    public void init() {
        // The list is reset before super.init(), so each run starts empty.
        filtersToRemove = new ArrayList<>();
        super.init();
    }

    @Override
    public void processFilter(FacetFilter filter) {
        // matches() needs the whole display to match the pattern, not just part of it. The pattern
        // is recompiled for every filter.
        if (filter.getValue().getDisplay().matches(getParameterStringValue(PARAMETER_PATTERN))) {
          filtersToRemove.add(new RemoveSet(getFacet().getId(), filter));
        }
    }

    @Override
    public void done() {
      for (RemoveSet r : filtersToRemove) {
        if (logger.isDebugEnabled()) logger.debug("Removing filter [" + r.getFilter() + "] (" + r.getFilter().getCount() + ")");

        // The facet is looked up again by id because filters from several facets may be queued.
        Facet f = getResponse().getFacets().get(r.getId());
        f.removeFilter(r.getFilter());
      }

      super.done();
    }

    public void shutdown() {
        logger.info("Shutting down...");
    }

    private class RemoveSet {

        private String id;
        private FacetFilter filter;

        public RemoveSet(String id, FacetFilter filter) {
            this.id = id;
            this.filter = filter;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public FacetFilter getFilter() {
            return filter;
        }

        public void setFilter(FacetFilter filter) {
            this.filter = filter;
        }
    }
}
