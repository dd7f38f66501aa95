package renretia.search.processors.response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.Query;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;
import renretia.util.query.QueryUtils;

/**
 * 
 * @id SequentialFacetChoiceProcessor
 * @name Facet chooser by sequence
 * @description Picks the facet by which to drill down from a given sequence, making sure no filter has been applied on that facet
 */
public class SequentialFacetChoiceProcessor extends ResponseProcessor {

  private static final Logger logger = LoggerFactory.getLogger(SequentialFacetChoiceProcessor.class);

  public static final String FACET_NAMES = "facetSequence";
  public static final String TARGET_FACET = "target";
  public static final String FACET_NAME_SEPARATOR = "separator";

  private String[] facetSequence;
  private String target;
  private String separator;

  @Override
  public void init() {
    // A missing parameter gives an empty sequence, so change() then adds no target facet and
    // removes nothing. Names are split on "," without trimming, so surrounding spaces stay part of
    // each name.
    this.facetSequence =
        hasParameter(FACET_NAMES) ? getParameterStringValue(FACET_NAMES).split(",") : new String[0];
    this.target =
        hasParameter(TARGET_FACET) ? getParameterStringValue(TARGET_FACET) : "targetFacet";
    this.separator =
        hasParameter(FACET_NAME_SEPARATOR) ? getParameterStringValue(FACET_NAME_SEPARATOR) : "&nbsp;&#9656;&nbsp;";
  }

  @Override
  public Response change(Response response) {
    Query query = response.getQuery();
    StringBuffer displayName = new StringBuffer();
    boolean foundFacetInList = false;
    Facet lastOneThatExists =  null;

    // Order matters: the display name collects every existing facet up to the chosen one, joined
    // by the separator, e.g. "A", then "A", separator, "B".
    for (String facetName : this.facetSequence) {
      Facet existing = response.getFacet(facetName);

      if (existing != null) {

        lastOneThatExists = existing;

        if (displayName.length() > 0) {
          displayName.append(separator);
        }
        displayName.append(existing.getDisplayName());

        // The first existing facet with no filter on its field becomes the target, and the loop
        // stops there.
        if (!QueryUtils.hasFiltersForField(query.getFilters(), facetName)) {
          Facet facet = existing.copy();
          facet.setId(this.target);
          facet.setDisplayName(displayName.toString());
          response.addFacet(facet);

          logger.trace("Adding facet {} = {}", response.getFacets().get(target).getId(), response.getFacets().get(target).getDisplayName());
          foundFacetInList = true;
          break;
        }
      }
    }

    // Reached only when every existing facet in the sequence is filtered. The last one is used,
    // and its display name spans all of them.
    if (!foundFacetInList && lastOneThatExists != null) {
      //filters on ALL the existing fields whose names were in the list

      //then we create a facet anyway with lastOneThatExists that our query has a filter on

      logger.trace("Filters on all fields - show the last facet that comes up {}", lastOneThatExists.getId());
      Facet facet = lastOneThatExists.copy();
      facet.setId(this.target);
      facet.setDisplayName(displayName.toString());
      response.addFacet(facet);
      logger.trace("Adding facet {} = {}", response.getFacets().get(target).getId(), response.getFacets().get(target).getDisplayName());
    }

    //remove all the facets except the one that we mapped
    for (String facetName : this.facetSequence) {
      // This runs after the target is added, so a target id equal to a sequence name is removed as
      // well.
      response.getFacets().remove(facetName);
    }

    return response;
  }
}
