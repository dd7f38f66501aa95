package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.List;

import renretia.model.Facet;
import renretia.search.processors.AbstractNamedFacetProcessor;

/**
 * Remove a facet or set of facets
 *
 * {@property.required facetName}
 * A valid facet ID for a facet that should be removed from the response
 */

public class RemoveFacetsProcessor extends AbstractNamedFacetProcessor {
  private List<String> facetsToRemove;

  @Override
  public void init() {
    super.init();
    facetsToRemove = new ArrayList<>();
  }

  @Override
  public void processFacet(Facet facet) {
    // Ids are only collected here. Removal waits until done(), after the facets have been walked.
    facetsToRemove.add(facet.getId());
  }

  @Override
  public void done() {
    // super.done() runs before the removal, unlike in RemoveFacetFiltersByRegex.
    super.done();

    for(String facetToRemove : facetsToRemove) {
      getResponse().getFacets().remove(facetToRemove);
    }
  }
}
