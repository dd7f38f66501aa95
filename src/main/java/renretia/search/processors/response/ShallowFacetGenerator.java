package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Result;
import renretia.model.Value;
import renretia.search.processors.AbstractResultProcessor;

/**
 *
 *
 * @id ShallowFacetGenerator
 * @name Result Field Facet Generator
 * @description Takes the values from a record and creates facets from them.
 */
public class ShallowFacetGenerator extends AbstractResultProcessor {

  public static final String PARAMETER_FIELDS = "fields";
  public static final String SEPARATOR = ",";

  /**
   * Kept across calls so that done() knows which facets to check.
   */
  private List<String> fieldsToProcess; //we need to remember at least the keys for 'done'

  public ShallowFacetGenerator() {
    // The empty default means "all fields", the same as "*".
    this.setParameter(new Parameter(PARAMETER_FIELDS, ""));
  }

  @Override
  public void processResult(int index, Result result) {

    // An explicit list is re-split for every result. Otherwise field names are gathered from each
    // result in first-seen order, and the list grows across results.
    if (getParameterStringValue(PARAMETER_FIELDS) != null && getParameterStringValue(PARAMETER_FIELDS).length() > 0 && !getParameterStringValue(PARAMETER_FIELDS).equals("*")) {
      this.fieldsToProcess = Arrays.asList(getParameterStringValue(PARAMETER_FIELDS).split(SEPARATOR));
    } else {
      if (this.fieldsToProcess == null) {
        this.fieldsToProcess = new ArrayList<>();
      }
      //collect the field names of all results without duplicates
      for (String key : result.getFields().keySet()) {
        if (!this.fieldsToProcess.contains(key)) {
          this.fieldsToProcess.add(key);
        }
      }
    }

    //Deal with fields in this result

    for (String fieldName : fieldsToProcess) {

      //Get the field

      Field field = result.getFields().get(fieldName);

      //Get the facet for the field if it exists, if not create it

      if (field != null) {

        Facet facet;
        // Facets are keyed by field name, so results share one facet and their counts add up.
        if (getResponse().getFacets().containsKey(field.getName())) {
          facet = getResponse().getFacets().get(field.getName());
        } else {
          facet = new Facet();
          facet.setField(field.getName());
          facet.setDisplayName(field.getName());
          facet.setId(field.getName());
          getResponse().addFacet(facet);
        }

        //Remember to add each value of the field to the facet

        ListIterator<Value> values = field.getValues().listIterator();
        while (values.hasNext()) {
          addFilter(facet, values.next());
        }

      }
    }

  }

  /**
   * Adds a filter to a facet. If the filter already exists its counts is just incremented.
   *
   * @param facet
   * @param value
   */
  private void addFilter(Facet facet, Value value) {

    //TODO: We need to also allow for the value to be null/empty and handle this differently
    //      maybe NULL for facets should actually have ... no value!

    if (value != null && value.toString().trim().length() > 0) {
      //Check if the filter exists on the facet

      FacetFilter filter = facet.getFilter(value.getActual());

      //If it does then increment the count

      if (filter != null) {
        // Counts every occurrence, so a value repeated within one result counts more than once.
        filter.setCount(filter.getCount() + 1);
      } else { //Otherwise we create filter

        filter = new FacetFilter();
        filter.setValue(value);
        filter.setField(facet.getField());
        filter.setCount(1);

        //Add the filter to the facet

        facet.addFilter(filter);
      }
    }

  }

  @Override
  public void done() {
    //TODO: can we do this differently?

    if (fieldsToProcess == null) {
      // processResult never ran, so there are no facets to check.
      return;
    }

    for(String fieldName : fieldsToProcess) {

      // For example, with 40 hits and a single filter counted 40 times, the filters are cleared
      // but the facet itself stays in the response.
      Facet facet = getResponse().getFacets().get(fieldName);

      //if all records have the same value, we assume it's not a proper facet

      if (facet != null && facet.getFilters().size() == 1 && facet.getFilters().iterator().next().getCount() == getResponse().getHits().getActual()) {
        //if it happens that there's a single filter after processing all these values
        //and its count matches the total number of hits
        //it's not a real facet thus we remove all of its filters to ensure the UI
        //won't show this 'facet' as the use might apply the corresponding filer and get zero yet the facet remains
        facet.getFilters().clear();
      }
    }
  }
}
