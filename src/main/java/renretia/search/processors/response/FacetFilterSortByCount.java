/*
 * Reorders the filters of selected facets so the highest counts come first, and applies the same
 * ordering recursively to related filters. The comma-separated facetNames parameter picks facets
 * by id; an empty, missing or "*" value selects every facet in the response.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;

public class FacetFilterSortByCount extends ResponseProcessor {

  public static final String PARAMETER_FACET_NAMES = "facetNames";
  public static final String SEPARATOR = ",";

  private List<String> facetsToProcess;

  public FacetFilterSortByCount(){
    setParameter(new Parameter(PARAMETER_FACET_NAMES, ""));
  }

  @Override
  public void init() {
    super.init();
    facetsToProcess = new ArrayList<>();
  }

  @Override
  public void process(Response response) {

    // The split names are not trimmed, so "a, b" looks up " b" with its leading space.
    if (getParameterStringValue(PARAMETER_FACET_NAMES) == null
        || getParameterStringValue(PARAMETER_FACET_NAMES).length() <= 0 ||
        getParameterStringValue(PARAMETER_FACET_NAMES).equals("*")) {
      facetsToProcess = new ArrayList<>(response.getFacets().keySet());
    } else {
      facetsToProcess = Arrays.asList(getParameterStringValue(PARAMETER_FACET_NAMES).split(SEPARATOR));
    }

    for (String facetId : facetsToProcess) {
      Facet facet = response.getFacets().get(facetId);
      // Facets that are absent or have fewer than two filters are left alone.
      if (facet != null
          && facet.getFilters() != null &&
          facet.getFilters().size() > 1) {
        // The copy is sorted, then the facet's list is cleared and rebuilt through addFilter in
        // the new order.
        List<FacetFilter> filters = new ArrayList<>(facet.getFilters());
        sort(filters);

        facet.getFilters().clear();
        for (FacetFilter f : filters) {
          facet.addFilter(f);
        }

      }

    }
  }

  /**
   * Sorts by count in descending order. Collections.sort is stable, so counts 5, 2, 5 become 5, 5,
   * 2, with the two 5s kept in their earlier order. Related filters are then sorted in place the
   * same way, at every depth.
   */
  private void sort(List<FacetFilter> filters) {

      Collections.sort(filters, new Comparator<FacetFilter>() {

        public int compare(FacetFilter f1, FacetFilter f2) {

          return f1.getCount() > f2.getCount() ? -1 : f1.getCount() == f2.getCount() ? 0 : 1;
        }
      });

    for (FacetFilter filter : filters){
      if (filter.hasRelatedFilters()){
        sort(filter.getRelatedFilters());
      }
    }

  }

}
