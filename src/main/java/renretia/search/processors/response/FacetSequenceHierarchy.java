package renretia.search.processors.response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.search.processors.AbstractNamedFacetProcessor;
import renretia.ui.jsp.util.Functions;

/**
 * Links the selected filter of each facet to the selected filter of the next facet, building a
 * chain for nested rendering.
 */
public class FacetSequenceHierarchy extends AbstractNamedFacetProcessor {

    private static final Logger logger = LoggerFactory.getLogger(FacetSequenceHierarchy.class);

    /**
     * Kept across the facets of one run, so their processing order defines the hierarchy levels;
     * init clears it before each run.
     */
    private FacetFilter lastParent;

    @Override
    public void processFacet(final Facet facet) {

        if (getResponse().getQuery().hasFiltersForField(facet.getField())) {

            // Only the first query filter on this field counts as the selection.
            String selectedValue = Functions.getFiltersFromQueryByField(getResponse().getQuery(), facet.getField())[0].getValue().getActualAsString();

            logger.debug("Facet: [{}] has filter applied: {}", facet.getId(), selectedValue);

            for (FacetFilter selectedFilter : facet.getFilters()) {
                if (selectedFilter.getValue().getActualAsString().equals(selectedValue)) {
                    if (lastParent != null) {
                        lastParent.addRelatedFilter(selectedFilter);
                    }
                    lastParent = selectedFilter; // we found the facet filter matching the selected filter, so let's keep track of this
                    break;
                }
            }

        } else {

            // if we have a last parent, then this facet must be for the next level down
            if (lastParent != null && !lastParent.hasRelatedFilters()) {
                logger.debug("Adding filters from facet [{}] as related for: {}:", facet.getId(), lastParent.getField(), lastParent.getValue().getActualAsString());
                lastParent.setRelatedFilters(facet.getFilters());
            }
        }

        // tell client rendering we will render these manually
        facet.setParameterValue("shallow", true);
    }

    @Override
    public void init() {
        super.init();
        lastParent = null;
    }

    @Override
    public void done() {
        super.done();
    }
}
