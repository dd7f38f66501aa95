/*
 * Fills gaps in a date facet by adding zero-count filters for each step between the earliest and
 * latest existing filter dates, then sorts all filters by date. init reads the facet name, step
 * unit and the input and output date patterns once. change parses each filter's actual value with
 * the input pattern to find the bounds, then walks from the earliest date in day, month or year
 * steps. Each new filter gets an actual value in the input pattern and display text in the output
 * pattern.
 */
package renretia.search.processors.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Response;
import renretia.model.Value;
import renretia.processor.ResponseProcessor;

public class DateFacetIntervalProcessor extends ResponseProcessor {

    /**
     * Step sizes for the walk. The constant is picked by its name in init; the stored key is not
     * used for that.
     */
    public enum StepUnit {
        DAY("day"),
        MONTH("month"),
        YEAR("year");

        private String key;

        StepUnit(String key) {
            this.key = key;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(DateFacetIntervalProcessor.class);

    public static final String FACET_NAME = "facetName";
    public static final String INPUT_FORMAT = "inputFormat";
    public static final String OUTPUT_FORMAT = "outputFormat";
    public static final String STEP_UNIT = "step";

    private String facetName;
    private StepUnit stepUnit;
    private SimpleDateFormat inputFormat;
    private SimpleDateFormat outputFormat;

    @Override
    public void init() {
        facetName = getParameterStringValue(FACET_NAME);
        // The step parameter is upper-cased and matched to a constant name, so "month" selects
        // MONTH, and an unknown word makes valueOf throw an IllegalArgumentException. Without the
        // parameter, the step is one year.
        stepUnit = hasParameter(STEP_UNIT) ?
                StepUnit.valueOf(getParameterStringValue(STEP_UNIT).toUpperCase()) :
                StepUnit.YEAR;
        inputFormat = hasParameter(INPUT_FORMAT) ? new SimpleDateFormat(getParameterStringValue(INPUT_FORMAT)) : null;
        outputFormat = hasParameter(OUTPUT_FORMAT) ? new SimpleDateFormat(getParameterStringValue(OUTPUT_FORMAT)) : null;
    }

    @Override
    public Response change(Response response){

        // Without a facet name or either pattern, the response is returned unchanged after a
        // warning.
        if (facetName == null || inputFormat == null || outputFormat == null) {
            logger.warn("Missing arguments to processor");
        } else {
            Facet dateFacet = response.getFacet(facetName);

            if (dateFacet != null) {

                // The bounds start at the opposite extremes, so the first parsed date replaces
                // both. If the facet has no filters, min stays after max and nothing is added.
                Date min = new Date(Long.MAX_VALUE);
                Date max = new Date(Long.MIN_VALUE);

                for (FacetFilter filter : dateFacet.getFilters()) {
                    try {
                        Date filterValue = inputFormat.parse(filter.getValue().getActualAsString());
                        if (filterValue.before(min)) min = filterValue;
                        if (filterValue.after(max)) max = filterValue;
                    } catch (Exception e) {
                        logger.error("Facet {} contains a filter {} which is not in the correct format of {} - aborting",
                                dateFacet.getId(),
                                filter.getValue().getActualAsString(),
                                inputFormat.toPattern()
                        );
                        // One unparsable filter stops the whole fill, and the response is returned
                        // with no filters added and nothing sorted.
                        return response;
                    }
                }

                logger.trace("Filling in dates in interval from {} to {} in steps of {}", min, max, stepUnit);

                DateTime current = new DateTime(min);
                // The walk starts at the earliest date, which already has a filter, and adds only
                // dates strictly before the latest. With yearly steps from 2001 to 2004, only 2002
                // and 2003 are added.
                while (current.toDate().before(max)) {
                    switch (stepUnit) {
                        case DAY:
                            current = current.plusDays(1);
                            break;
                        case MONTH:
                            current = current.plusMonths(1);
                            break;
                        case YEAR:
                            current = current.plusYears(1);
                            break;
                        default:
                            current = new DateTime(max);
                            break;
                    }

                    // A step can land on or past the latest date, so the date is checked again
                    // before a filter is made.
                    if (current.toDate().before(max)) {

                        String next = inputFormat.format(current.toDate());

                        logger.trace("Next date: {}", next);

                        // The new date is written in the input pattern, the same form the existing
                        // actual values were parsed from.
                        if (!dateFacet.hasFilter(next)) {

                            FacetFilter<String> filter = new FacetFilter();
                            filter.setField(dateFacet.getField());
                            filter.setCount(0L);
                            filter.setValue(new Value(next, outputFormat.format(current.toDate())));

                            dateFacet.addFilter(filter);

                            logger.trace("Adding facet filter {} with display of {}", filter.getValue().getActual(), filter.getValue().getDisplay());
                        }
                    }
                }

                // Added filters were appended at the end, so sorting by parsed date puts them in
                // place. A value that fails to parse compares as equal.
                Collections.sort(dateFacet.getFilters(), new Comparator<FacetFilter>() {
                    @Override
                    public int compare(FacetFilter o1, FacetFilter o2) {
                        try {
                            return inputFormat.parse(o1.getValue().getActualAsString()).compareTo(
                                    inputFormat.parse(o2.getValue().getActualAsString()));
                        } catch (ParseException pe) {
                            logger.error("Error when parsing dates on filters", pe);
                            return 0;
                        }
                    }
                });
            }
        }

        return response;
    }
}
