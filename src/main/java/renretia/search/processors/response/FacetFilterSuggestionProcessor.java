/*
 * Turns configured preferred filters of a facet into query suggestions. The preferred parameter
 * maps a filter key to a label. Each matching filter whose count is below the response's total
 * hits gets that label and becomes a QuerySuggestion of type "filter". Its query is a clone of the
 * response query with that filter added. Suggestions are added as response messages in the map's
 * iteration order.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Query;
import renretia.model.messages.QuerySuggestion;
import renretia.search.QueryFactory;
import renretia.search.processors.AbstractNamedFacetProcessor;
import renretia.util.JavaEncoder;
import renretia.util.QueryFactoryImpl;

public class FacetFilterSuggestionProcessor extends AbstractNamedFacetProcessor {

  private static final Logger logger = LoggerFactory.getLogger(FacetFilterSuggestionProcessor.class);

  public static final String FILTER = "filter";
  private QueryFactory queryFactory = new QueryFactoryImpl(new JavaEncoder());

  @Override
  public void processFacet(Facet facet) {
    if (hasParameter(PREFERRED)){
      Map<String, String> preferredFilterValues = getParameterAsKeyValuePairs(PREFERRED);
      List<FacetFilter> filters = new ArrayList<>(preferredFilterValues.size());
      for (Map.Entry<String, String> preferredFilterValue : preferredFilterValues.entrySet()){
        // Keys with no matching filter in this facet are skipped.
        FacetFilter filter = facet.getFilter(preferredFilterValue.getKey());
        if (filter==null)
          continue;
        // A filter matching every hit would not narrow the results; with 100 hits, a count of 100
        // is skipped while a count of 40 is kept.
        if (filter.getCount()<getResponse().getHits().getActual()) {
          if (!filter.getValue().getDisplay().equals(preferredFilterValue.getValue())){
            //Allow label substitution
            filter.getValue().setDisplay(preferredFilterValue.getValue());
          }

          filters.add(filter);
          logger.trace("Preferred filter: {}", filter);
        }
      }

      for (FacetFilter<String> filter : filters){
        QuerySuggestion qs = new QuerySuggestion();
        qs.setType(FILTER);
        qs.setLabel(filter.getValue().getDisplay());
        // Each suggestion gets its own cloned query with exactly one extra filter added.
        Query query = queryFactory.clone(getResponse().getQuery());
        query.addFilter(filter);
        qs.setQuery(query);
        qs.setAutoCorrected(false);
        getResponse().addMessage(qs);  
      }
    }

  }

  public static final String PREFERRED = "preferred";

}
