/*
 * Marks a facet as shallow and prunes its filter tree against the current query. processFacet
 * gathers the actual values of the query's filters on the facet's field, then
 * processRelatedFilters walks the facet's filters. A filter with a selected value is recursed
 * into, and every other filter loses its related filters. The facet's filter collections are
 * changed in place.
 */
package renretia.search.processors.response;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Filter;
import renretia.model.Query;
import renretia.search.processors.AbstractNamedFacetProcessor;
import renretia.ui.jsp.util.Functions;

/**
 * 
 * @id ShallowHierarchicalFacetProcessor
 * @name Shallow Hierarchical Facet Processor
 * @description Disables the related filters in shallow hierarchical facets
 */
public class ShallowHierarchicalFacetProcessor extends AbstractNamedFacetProcessor {

  private static final Logger logger = LoggerFactory.getLogger(ShallowHierarchicalFacetProcessor.class);

  @SuppressWarnings("unchecked")
  @Override
  public void processFacet(Facet facet) {

    Query query = getResponse().getQuery();

    //the filters attached on the fields this facet uses
    List<Filter> markedFilters = Arrays.asList(Functions.getFiltersFromQueryByField(query, facet.getField()));

    // Duplicate filter values collapse into one key, and lookups rely on equals of the actual
    // values.
    Set markedFilterKeys = new HashSet(markedFilters.size());
    for (Filter f : markedFilters) {
      logger.trace("Adding marked filter [" + f.getValue().getActual() + "]");
      markedFilterKeys.add(f.getValue().getActual());
    }

    facet.setParameterValue("shallow", true);

    //clear the related filters of the filters not in the current query
    processRelatedFilters(facet.getFilters(), markedFilterKeys);

  }

  /**
   * If the query selects "A" and "B", and B is related to A, then A keeps its related filters and
   * B keeps its own. An unselected sibling C has its related filters cleared and is never
   * descended into.
   */
  private void processRelatedFilters(Collection<FacetFilter> filters, Set markedFilterKeys) {

    for (FacetFilter filter : filters) {

      if (markedFilterKeys.contains(filter.getValue().getActual())) {
        logger.trace("Filter [" + filter.getValue().getActual() + "] was marked - let's look at its related filters");
        processRelatedFilters(filter.getRelatedFilters(), markedFilterKeys);
      } else {
        logger.trace("Filter [" + filter.getValue().getActual() + "] was NOT marked - CLEARING its related filters");
        filter.getRelatedFilters().clear();
      }

    }

  }

}
