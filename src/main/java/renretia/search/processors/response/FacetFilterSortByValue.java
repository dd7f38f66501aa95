/*
 * Sorts the filters of selected facets by their values. The comparison is chosen by the type
 * parameter, or, when type is GENERIC, by the class of the first filter's actual value. Strings
 * use a collator built in the constructor, numbers and dates use their values, and other objects
 * use Comparable or the collator. The direction parameter reverses the order only when it equals
 * exactly "descending". An empty, missing or "*" facetNames value selects all facets.
 */
package renretia.search.processors.response;

import java.text.CollationKey;
import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.processor.ResponseProcessor;

/**
 * Note that this sort implementation will also sort hierarchical facets, but it does not take the hierarchy itself
 * into account when sorting.
 */
public class FacetFilterSortByValue extends ResponseProcessor {

  private static final Logger logger = LoggerFactory.getLogger(FacetFilterSortByValue.class);

  /**
   * Tolerance under which two numeric values compare as equal in the number sort.
   */
  private static final double DELTA = 1e-8;

  public static final String PARAMETER_FACET_NAMES = "facetNames";
  public static final String PARAMETER_TYPE = "type";
  public static final String PARAMETER_DIRECTION = "direction";
  public static final String SEPARATOR = ",";

  public static final String SORT = "sort";

  private List<String> facetsToProcess;

  protected enum Type {

    NUMBER, STRING, DATE, GENERIC;

    /**
     * Null or any unlisted text yields GENERIC, which leaves the choice to the first filter's
     * value.
     */
    public static final Type getType(String value) {
      if (value == null)
        return GENERIC;

      if (value.equalsIgnoreCase("number"))
        return NUMBER;
      else if (value.equalsIgnoreCase("string"))
        return STRING;
      else if (value.equalsIgnoreCase("date"))
        return DATE;
      else
        return GENERIC;
    }

  }

  private Type type = Type.GENERIC;
  private RuleBasedCollator collator;

  public FacetFilterSortByValue() {
    setParameter(new Parameter(PARAMETER_FACET_NAMES));
    setParameter(new Parameter(PARAMETER_DIRECTION, "ascending"));
    // The appended rules extend the default locale's rules so that the listed variants of a, e, o,
    // u and i sort just after the plain letters.
    RuleBasedCollator defaultCollator = (RuleBasedCollator)RuleBasedCollator.getInstance();
    //Add more rules for alternative characters
    String rules = "&a,A < " +
      "\u00C0,\u00C1,\u00C2,\u00C3,\u00C4,\u00C5," +
      "\u00E0,\u00E1,\u00E2,\u00E3,\u00E4,\u00E5" +
      "& e,E < \u00C8,\u00C9,\u00CA,\u00CB,\u00e8,\u00e9,\u00ea,\u00eb& o,O < \u00d2,\u00d3,\u00d4,\u00d5,\u00f2,\u00f3,\u00f4,\u00f5& u,U < \u00d9,\u00da,\u00db,\u00dc,\u00f9,\u00fa,\u00fb,\u00fc"
        + "& i,I < \u00cc,\u00cd,\u00ce,\u00cf,\u00ec,\u00ed,\u00ee,\u00ef";
    try {
      collator = new RuleBasedCollator(defaultCollator.getRules() + rules);
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void init() {
    super.init();
    facetsToProcess = new ArrayList<String>();
    // Without a non-empty type parameter, type keeps its GENERIC default.
    if (getParameterStringValue(PARAMETER_TYPE) != null && getParameterStringValue(PARAMETER_TYPE).length() > 0) {
      type = Type.getType(getParameterStringValue(PARAMETER_TYPE));
    }
  }

  @Override
  public void process(Response response) {

    if (getParameterStringValue(PARAMETER_FACET_NAMES) != null
        && getParameterStringValue(PARAMETER_FACET_NAMES).length() > 0 &&
        !getParameterStringValue(PARAMETER_FACET_NAMES).equals("*")) {
      facetsToProcess = Arrays.asList(getParameterStringValue(PARAMETER_FACET_NAMES).split(SEPARATOR));
    } else {
      facetsToProcess = new ArrayList<>(response.getFacets().keySet());
    }

    for (String facetId : facetsToProcess) {
      Facet facet = response.getFacets().get(facetId);
      if (facet != null
          && facet.getFilters() != null &&
          facet.getFilters().size() > 1) {
        //need to sort
        if (type == Type.STRING || (type == Type.GENERIC &&
            facet.getFilters().get(0).getValue().getActual() instanceof String)) {

          logger.debug("Sorting {} filters in facet {} as strings",
              facet.getFilters().size(), facet.getId());

          // Each filter's collation key is computed once rather than on every comparison. The key
          // is built from the actual value when the sort parameter is "actual", otherwise from the
          // display text.
          List<FacetFilterWrapper> wrappers = new ArrayList<FacetFilterWrapper>(facet.getFilters().size());
          for (FacetFilter filter : facet.getFilters()) {
            wrappers.add(new FacetFilterWrapper(collator, filter, "actual".equals(getParameterStringValue(SORT))));
          }

          Collections.sort(wrappers, new Comparator<FacetFilterWrapper>() {

            public int compare(FacetFilterWrapper f1, FacetFilterWrapper f2) {
              int i = f1.getCollationKey().compareTo(f2.getCollationKey());
              if (getParameterStringValue(PARAMETER_DIRECTION).equals("descending")) i *= -1;
              return i;
            }
          });

          for (int i = 0; i < wrappers.size(); i++) {
            // Writing back by index replaces each slot in the facet's own list in sorted order.
            facet.getFilters().set(i, wrappers.get(i).getFilter());
          }

        } else if (type == Type.NUMBER || (type == Type.GENERIC &&
            facet.getFilters().get(0).getValue().getActual() instanceof Number)) {

          logger.debug("Sorting {} filters in facet {} as numbers",
              facet.getFilters().size(), facet.getId());

          Collections.sort(facet.getFilters(), new Comparator<FacetFilter>() {

            public int compare(FacetFilter f1, FacetFilter f2) {

              double n1 = getNumericValue(f1.getValue().getActual());
              double n2 = getNumericValue(f2.getValue().getActual());

              // Returns -1 when n1 < n2, then 0 when they differ by less than DELTA, otherwise 1;
              // for example, 2.000000001 against 2.0 gives 0.
              int i = n1 < n2 ? -1 : Math.abs(n1 - n2) < DELTA ? 0 : 1;
              if (getParameterStringValue(PARAMETER_DIRECTION).equals("descending")) i *= -1;

              logger.trace("Comparing {} and {}", f1.getValue().getActualAsString(), f2.getValue().getActualAsString());

              return i;
            }
          });

        } else if (type == Type.DATE || (type == Type.GENERIC &&
            facet.getFilters().get(0).getValue().getActual() instanceof Date)) {

          logger.debug("Sorting {} filters in facet {} as dates",
              facet.getFilters().size(), facet.getId());

          Collections.sort(facet.getFilters(), new Comparator<FacetFilter>() {

            public int compare(FacetFilter f1, FacetFilter f2) {

              Date date1 = getDateValue(f1.getValue().getActual());
              Date date2 = getDateValue(f2.getValue().getActual());

              // Non-Date actuals were mapped to the epoch instant, so they compare as that
              // instant.
              int i = date1.compareTo(date2);

              if (getParameterStringValue(PARAMETER_DIRECTION).equals("descending")) i *= -1;

              logger.trace("Comparing {} and {}", f1.getValue().getActualAsString(), f2.getValue().getActualAsString());

              return i;
            }
          });

        } else {

          logger.debug("Sorting {} filters in facet {} as generic objects",
              facet.getFilters().size(), facet.getId());

          Collections.sort(facet.getFilters(), new Comparator<FacetFilter>() {

            public int compare(FacetFilter f1, FacetFilter f2) {

              Object o1 = f1.getValue().getActual();
              Object o2 = f2.getValue().getActual();
              int i;

              // Both values must be Comparable for their own ordering to be used; otherwise the
              // collator compares them.
              if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) {

                i = ((Comparable)o1).compareTo(o2);

              } else {
                i = collator.compare(f1.getValue().getActual(), f2.getValue().getActual());
              }
              if (getParameterStringValue(PARAMETER_DIRECTION).equals("descending")) i *= -1;

              logger.trace("Comparing {} and {}", f1.getValue().getActualAsString(), f2.getValue().getActualAsString());

              return i;
            }
          });
        }
      }
    }
  }

  /**
   * Null and unparsable values map to 0, so they sort among the zeros. For example, "abc" becomes
   * 0, while the string "12.5" becomes 12.5 through parseDouble.
   */
  private double getNumericValue(Object value) {
    if (value == null) return 0;
    if (value instanceof Double) return (Double)value;
    if (value instanceof Float) return (Float)value;
    if (value instanceof Long) return (Long)value;
    if (value instanceof Integer) return (Integer)value;

    try {
      return Double.parseDouble(String.valueOf(value));
    } catch (NumberFormatException nfe) {
      return 0;
    }

  }

  /**
   * Any non-Date, including null, becomes the epoch instant.
   */
  private Date getDateValue(Object value) {
    if (value instanceof Date) return (Date)value;
    return new Date(0);
  }

  /**
   * Pairs a filter with its precomputed collation key, so the string sort compares keys instead of
   * raw text.
   */
  static class FacetFilterWrapper {

    private CollationKey collationKey;
    private FacetFilter<String> filter;

    public FacetFilterWrapper(Collator collator,  FacetFilter<String> filter, boolean sortActual) {
      this.filter = filter;
      collationKey = collator.getCollationKey(sortActual ? filter.getValue().getActual() : filter.getValue().getDisplay());
    }

    CollationKey getCollationKey() {
      return collationKey;
    }

    FacetFilter<String> getFilter() {
      return filter;
    }

  }
}
