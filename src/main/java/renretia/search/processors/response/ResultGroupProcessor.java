/*
 * Replaces a response's results with one group result per distinct value of the groupBy field.
 * Each group holds that field, plus the original results sharing the value as its related results.
 * Results lacking the field are dropped from the response.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Result;
import renretia.processor.ResponseProcessor;

/**
 * Group results by a field
 *
 * {@property.required groupBy}
 * Field name to group by
 */

public class ResultGroupProcessor extends ResponseProcessor {

  public static final String PARAMETER_GROUP_BY_FIELD = "groupBy";

  /**
   * Keyed by the field's toString text. It is created in init and not cleared by process, so
   * groups carry over between process calls until the next init.
   */
  private Map<String, Result> groupedResults;

  public ResultGroupProcessor() {
    setParameter(new Parameter(PARAMETER_GROUP_BY_FIELD));
  }

  @Override
  public void init() {
    groupedResults = new HashMap<>();
  }

  @Override
  public void process(Response response) {
    if (hasParameter(PARAMETER_GROUP_BY_FIELD)) {
      List<Result> results = response.getResults();

      for (Result result : results) {
        if (result.getFields().containsKey(getParameterStringValue(PARAMETER_GROUP_BY_FIELD))) {
          Field f = result.getFields().get(getParameterStringValue(PARAMETER_GROUP_BY_FIELD));

          // Two results share a group when their fields' toString texts are equal; the group keeps
          // the Field object of the first such result.
          if (groupedResults.containsKey(f.toString())) {
            Result r = groupedResults.get(f.toString());
            r.addRelated(result);
          } else {
            Result group = new Result();
            group.addField(f);
            group.addRelated(result);
            groupedResults.put(f.toString(), group);
          }
        }
      }

      // The groups come from a HashMap, so their order does not follow the order of the original
      // results.
      response.setResults(new ArrayList<>(groupedResults.values()));
    }
  }
}
