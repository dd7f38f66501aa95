/*
 * Rewrites the display text of each date facet filter handed over by the base class. It parses the
 * actual value with a source pattern and formats the result with a display pattern, and for a
 * range value it formats each end on its own. Both patterns are built in init; if either is
 * missing, every filter is left alone.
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
import renretia.model.values.Range;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class DateFacetValueFormatter extends AbstractNamedFacetFiltersProcessor {
    private static final Logger logger = LoggerFactory.getLogger(DateFacetValueFormatter.class);

    public static final String SOURCE_FORMAT_PARAM = "sourceFormat";
    public static final String FORMAT_PARAM = "format";

    private SimpleDateFormat sourceFormat;
    private SimpleDateFormat format;

    public DateFacetValueFormatter() {
        setParameter(new Parameter(SOURCE_FORMAT_PARAM));
        setParameter(new Parameter(FORMAT_PARAM));
    }

    @Override
    public void init() {
        if (hasParameter(FORMAT_PARAM) && hasParameter(SOURCE_FORMAT_PARAM)) {
            sourceFormat = new SimpleDateFormat(getParameterStringValue(SOURCE_FORMAT_PARAM));
            format = new SimpleDateFormat(getParameterStringValue(FORMAT_PARAM));
        } else {
            logger.warn("No format string specified");
        }
    }

    @Override
    public void processFilter(FacetFilter filter) {
        if (format != null && sourceFormat != null) {
            try {
                Value value = filter.getValue();

                if (value != null) {

                    // Either end of a range may be missing. The display is rebuilt from whichever
                    // ends are present, and with neither end the display is left unchanged.
                    if(value.getActual() instanceof Range) {

                        Range range = (Range)value.getActual();

                        Date fromDate = parseDate(range.getFrom());
                        Date toDate = parseDate(range.getTo());

                        if (fromDate != null && toDate != null) {
                            value.setDisplay(new Range(format.format(fromDate), format.format(toDate)).getDisplay());
                        } else if (fromDate != null) {
                            value.setDisplay(new Range(format.format(fromDate), null).getDisplay());
                        } else if (toDate != null) {
                            value.setDisplay(new Range(null, format.format(toDate)).getDisplay());
                        }
                    } else {

                        Date date = parseDate(value.getActual());

                        if (date != null) {
                            value.setDisplay(format.format(date));
                        }
                    }
                }
            } catch (ParseException pe) {
                // A value the source pattern cannot read stops this filter's rewrite before
                // setDisplay runs, so its earlier display text stays and only a warning is logged.
                logger.warn("Unable to parse date filter", pe);
            }
        }
    }

    /**
     * A Date is used as it is, without the source pattern. Anything else is parsed from its string
     * form, and null gives null; for example, 20150301 with source pattern yyyyMMdd parses to 1
     * March 2015.
     */
    private Date parseDate(Object val) throws ParseException {
        if (val instanceof Date) {
            return (Date) val;
        } else {
            return val != null ? sourceFormat.parse(val.toString()) : null;
        }
    }
}
