/*
 * Builds a fixed set of date-range filters for one configured field and counts how many results
 * fall in each. process takes the current time once and creates the facet with its display name.
 * It then fills the facet with rolling windows and calendar-year ranges, adds it to the response
 * and only then counts over the response's results. The field parameter is read for the facet, for
 * every filter and for the lookup in each result, so all of them use the same field name. Counts,
 * maximum, minimum and sum are written onto the facet and its filters.
 */
package renretia.search.processors.response;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Field;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.Value;
import renretia.model.values.Range;
import renretia.processor.ResponseProcessor;
import renretia.util.DateRangeUtils;
import renretia.util.parser.DateExpressionParser;
import renretia.util.parser.JodaDateExpressionParser;
import renretia.util.parser.RelativeDate;

public class DateRangeFacetProcessor extends ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(DateRangeFacetProcessor.class);

    public static final String PARAMETER_FIELD = "field";
    public static final String PARAMETER_DISPLAY_NAME = "displayName";
    public static final String FACET_TYPE = "type";
    public static final String DEFAULT_DISPLAY_NAME = "date";
    public static final String FACET_TYPE_DATE = "date";

    @Override
    public void process(Response response) {

        // Taken once, so the four rolling windows built in addFilters all share this same upper
        // bound.
        RelativeDate now = new RelativeDate(new Date(), ""); //NON-NLS

        Facet facet = constructFacet();
        addFilters(facet, now, response);

        response.addFacet(facet);

        logger.debug("Adding date-range facet {} [{}] to response", facet.getField(), facet.getDisplayName());

        // Counting needs the filters built by addFilters, so it has to run after them.
        setFilterCounts(response, facet);

    }

    /**
     * Adds nine filters in a fixed order. First come four rolling windows that end at now (7 days,
     * 30 days, 3 months, 6 months). Then come the current calendar year, the three years before it
     * and an open-ended bucket for the fourth year back and earlier. The rolling windows overlap
     * each other and the year ranges, so one date can fall into several filters.
     */
    protected void addFilters(Facet facet, RelativeDate now, Response response) {

        // Uses the default time zone and locale; its year only drives the year labels below.
        Calendar calendar = new GregorianCalendar();
        DateExpressionParser parser = new JodaDateExpressionParser();
        facet.setField(getParameterStringValue(PARAMETER_FIELD));

        //the id is derived from the field name
        facet.setId(getParameterStringValue(PARAMETER_FIELD) + "-date-ranges");
        facet.setParameterValue(FACET_TYPE, FACET_TYPE_DATE);

        // 7 days
        FacetFilter last7 = new FacetFilter();
        last7.setField(getParameterStringValue(PARAMETER_FIELD));
        // The lower bound comes from parsing a relative expression against the parser's idea of
        // the present; the upper bound is the shared now.
        last7.setValue(new Value(new Range(parser.parse("-7d"), now)));
        last7.getValue().setDisplay("Last 7 days");
        facet.addFilter(last7);

        // 30 days
        FacetFilter last30 = new FacetFilter();
        last30.setField(getParameterStringValue(PARAMETER_FIELD));
        last30.setValue(new Value(new Range(parser.parse("-30d"), now)));
        last30.getValue().setDisplay("Last 30 days");
        facet.addFilter(last30);

        // 3 months
        FacetFilter last3Months = new FacetFilter();
        last3Months.setField(getParameterStringValue(PARAMETER_FIELD));
        last3Months.setValue(new Value(new Range(parser.parse("-3M"), now)));
        last3Months.getValue().setDisplay("Last 3 months");
        facet.addFilter(last3Months);

        // 6 months
        FacetFilter last6Months = new FacetFilter();
        last6Months.setField(getParameterStringValue(PARAMETER_FIELD));
        last6Months.setValue(new Value(new Range(parser.parse("-6M"), now)));
        last6Months.getValue().setDisplay("Last 6 months");
        facet.addFilter(last6Months);


        // With current year Y, the labels become Y, Y-1, Y-2, Y-3 and finally "Y-4 and older", as
        // the counter is decremented before each later filter.
        int yearToDisplay = calendar.get(Calendar.YEAR);

        FacetFilter thisYear = new FacetFilter();
        thisYear.setField(getParameterStringValue(PARAMETER_FIELD));
        // The range comes from DateRangeUtils while the label comes from the calendar above; the
        // two are obtained separately.
        thisYear.setValue(new Value(DateRangeUtils.getThisYear()));
        thisYear.getValue().setDisplay(Integer.toString(yearToDisplay));
        facet.addFilter(thisYear);

        yearToDisplay--;

        //filters for the previous years
        FacetFilter yearBefore1 = new FacetFilter();
        yearBefore1.setField(getParameterStringValue(PARAMETER_FIELD));
        yearBefore1.setValue(new Value(DateRangeUtils.getYear(yearToDisplay)));
        yearBefore1.getValue().setDisplay(Integer.toString(yearToDisplay));
        facet.addFilter(yearBefore1);

        yearToDisplay--;

        FacetFilter yearBefore2 = new FacetFilter();
        yearBefore2.setField(getParameterStringValue(PARAMETER_FIELD));
        yearBefore2.setValue(new Value(DateRangeUtils.getYear(yearToDisplay)));
        yearBefore2.getValue().setDisplay(Integer.toString(yearToDisplay));
        facet.addFilter(yearBefore2);

        yearToDisplay--;

        FacetFilter yearBefore3 = new FacetFilter();
        yearBefore3.setField(getParameterStringValue(PARAMETER_FIELD));
        yearBefore3.setValue(new Value(DateRangeUtils.getYear(yearToDisplay)));
        yearBefore3.getValue().setDisplay(Integer.toString(yearToDisplay));
        facet.addFilter(yearBefore3);

        yearToDisplay--;

        FacetFilter older = new FacetFilter();
        older.setField(getParameterStringValue(PARAMETER_FIELD));
        Range<Date> olderValue = DateRangeUtils.getYear(yearToDisplay);
        // Clearing the lower bound makes this bucket open below, and setFilterCounts treats a null
        // bound as no limit.
        olderValue.setFrom(null);
        older.setValue(new Value(olderValue));
        older.getValue().setDisplay(yearToDisplay + " and older");
        facet.addFilter(older);


    }

    /**
     * Uses the displayName parameter when it is set, otherwise the default name "date".
     */
    protected Facet constructFacet() {
        Facet facet = new Facet();
        if (hasParameter(PARAMETER_DISPLAY_NAME)) {
            facet.setDisplayName(getParameterStringValue(PARAMETER_DISPLAY_NAME));
        } else {
            facet.setDisplayName(DEFAULT_DISPLAY_NAME);
        }
        return facet;
    }

    /**
     * For every result and every filter, reads the configured field. If its actual value is a Date
     * inside the filter's range, it increments that filter's count, raises the facet maximum if
     * needed and adds one to the facet sum. Results without the field, or with a non-Date value,
     * add nothing. Because the ranges overlap, the sum can exceed the number of results.
     */
    protected void setFilterCounts(Response response, Facet facet) {

        for (Result r : response.getResults()) {
            for (FacetFilter<Range<Date>> f : facet.getFilters()) {
                Field field = r.getFields().get(getParameterStringValue(PARAMETER_FIELD));
                if (field != null && field.getValue().getActual() instanceof Date) {
                    logger.trace("Field {} contains a date {}", field.getName(), field.getValue().getDisplay());
                    Range<Date> range = f.getValue().getActual();
                    Date fieldDate = ((Date) field.getValue().getActual());
                    // Both bounds are exclusive, so a date exactly equal to from or to is not
                    // counted; a null bound imposes no limit on that side.
                    if ((range.getFrom() == null || fieldDate.after(range.getFrom())) &&
                        (range.getTo() == null || fieldDate.before(range.getTo()))) {
                        logger.trace("Increasing facet count for {}", f.getValue().getDisplay());
                        f.setCount(f.getCount() + 1);
                        // Max follows each filter's running count after every increment.
                        facet.setMaxCount(Math.max(f.getCount(), facet.getMaxCount()));
                        facet.setSumOfCounts(facet.getSumOfCounts() + 1);
                    }
                }
            }
        }
        // Min is the smallest final count among the filters that were counted.
        for (FacetFilter<Range<Date>> f : facet.getFilters()) {
            // A minimum of 0 is treated as unset, and filters with count 0 are skipped, so final
            // counts 3, 0, 5 give a minimum of 3.
            if (f.getCount() > 0 && (facet.getMinCount() == 0 || f.getCount() < facet.getMinCount())) {
                facet.setMinCount(f.getCount());
            }
        }
    }

}
