/*
 * Rewrites facet filter values by regular-expression replacement, for the filters of the facets
 * the base class selects. The values parameter picks display, actual or both, and ignoreCase
 * prefixes the pattern with the (?i) flag. The parameters are read once in init and reused for
 * every filter.
 */
package renretia.search.processors.response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class ReplaceFilterValue extends AbstractNamedFacetFiltersProcessor {
	  private static final Logger logger = LoggerFactory.getLogger(RemoveFacetFiltersByRegex.class);

	  public static String PARAMETER_REPLACE = "replace";
	  public static String PARAMETER_WITH = "with";
	  public static String PARAMETER_VALUES = "values";
	  public static String PARAMETER_IGNORE_CASE = "ignoreCase";

	  private String replace;
	  private String with;
	  private String values;

	  public ReplaceFilterValue() {
		  setParameter(new Parameter(PARAMETER_REPLACE, ""));
		  setParameter(new Parameter(PARAMETER_WITH, ""));
		  setParameter(new Parameter(PARAMETER_VALUES, "both"));
		  setParameter(new Parameter(PARAMETER_IGNORE_CASE, false));
	  }

	  @Override
	  public void init() {
		  replace = getParameterStringValue(PARAMETER_REPLACE);
		  with = getParameterStringValue(PARAMETER_WITH);
		  values = getParameterStringValue(PARAMETER_VALUES);

		  // The null check comes first, so a missing ignoreCase parameter counts as false.
		  boolean ignoreCase = getParameterValue(PARAMETER_IGNORE_CASE) != null
		  	&& getParameterStringValue(PARAMETER_IGNORE_CASE).equalsIgnoreCase("true");

		  if (ignoreCase) {
			  replace = "(?i)" + replace;
		  }
	  }

	  @Override
	  public void processFilter(FacetFilter filter) {
		  // The actual value is rewritten only when it holds a String, so numeric or other typed
		  // actual values keep their type. The display text is processed whenever the mode asks
		  // for it.
		  if (filter.getValue().getActual() instanceof String) {
			  if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("actual")) {
				  // replaceAll treats with as a replacement string, so a literal $ or backslash in
				  // it has to be escaped.
				  filter.getValue().setActual(filter.getValue().getActualAsString().replaceAll(replace, with));
			  }
		  }
		  if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("display")) {
			  filter.getValue().setDisplay(filter.getValue().getDisplay().replaceAll(replace, with));
		  }
	  }
}
