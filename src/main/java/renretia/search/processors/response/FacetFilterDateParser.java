/*
 * Converts each handled facet filter's value into a Date by parsing its actual text with a
 * SimpleDateFormat built from the pattern parameter. init builds the format only when a pattern is
 * set. Without a pattern, every filter is left unchanged and a warning is logged for each one.
 */
package renretia.search.processors.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.FacetFilter;
import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class FacetFilterDateParser extends AbstractNamedFacetFiltersProcessor {

  private static final Logger logger = LoggerFactory.getLogger(FacetFilterDateParser.class);

  public static final String PARAMETER_PATTERN = "pattern";

  private SimpleDateFormat format;

  public FacetFilterDateParser() {
    setParameter(new Parameter(PARAMETER_PATTERN));
  }

  @Override
  public void init() {
    if (hasParameter(PARAMETER_PATTERN)) format = new SimpleDateFormat(getParameterStringValue(PARAMETER_PATTERN));
  }

  @Override
  public void processFilter(FacetFilter filter) {
    if (format != null) {
      try {
        Value value = filter.getValue();
        logger.trace("Parsing [{}] with format: {}", value.getActualAsString(), format.toPattern());
        // On ParseException the filter keeps its original value; only a successful parse replaces
        // it with a new Value wrapping the Date.
        Date date = format.parse(value.getActualAsString());
        filter.setValue(new Value(date));
      }
      catch (ParseException e) {
        logger.warn("Parsing filter value for date failed", e);
      }
    } else logger.warn("No format specified");
  }

}
