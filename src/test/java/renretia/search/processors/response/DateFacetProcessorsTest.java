/*
 * Runs the date-related facet processors on facets built through the shared base helpers and
 * checks the displays, actual values, counts and facts they leave. Dates are built in UTC, or
 * relative to the current clock where the processor counts by age.
 */
package renretia.search.processors.response;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.junit.Test;

import renretia.model.Facet;
import renretia.model.Field;
import renretia.model.Response;
import renretia.model.Result;
import renretia.model.values.Range;

public class DateFacetProcessorsTest extends FacetTestBase {

    @Test
    public void formatsRangesByDynamicGapInUtc() {
        Facet f = facet("date", filter(new Range<>(utc("2024-03-01T00:00:00Z"), utc("2024-04-01T00:00:00Z")), 1),
                filter(new Range<>(utc("2024-04-01T00:00:00Z"), utc("2024-05-01T00:00:00Z")), 1),
                filter(new Range<>(utc("2024-05-01T00:00:00Z"), null), 1));
        Response response = response(f);
        response.getQuery().addCustomParameter("f.date.facet.range.gap", "+1MONTH");
        run(response, new ApplyDynamicSolrDateFormattingResponseProcessor());
        // A one-month gap formats each range by its start month, and a range with no end is shown
        // with "> ".
        assertEquals(asList("03-2024", "04-2024", "> 05-2024"), displays(f));
        // The gap unit is recorded in the facet's facts for later use.
        assertEquals("MONTH", f.getFacts().getParameterStringValue("gap"));
        Facet days = facet("date", filter(utc("2024-03-01T10:00:00Z"), 1));
        response = response(days);
        response.getQuery().addCustomParameter("f.date.facet.range.gap", "+100DAYS");
        run(response, new ApplyDynamicSolrDateFormattingResponseProcessor());
        // A gap counted in days formats single dates with day, month and year.
        assertEquals(asList("01-03-2024"), displays(days));
        assertEquals("DAY", days.getFacts().getParameterStringValue("gap"));
    }

    @Test
    public void fillsYearlyGapsWithZeroCountsInOrder() {
        Facet f = facet("year", filter("2004", 3), filter("2001", 5));
        run(response(f), new DateFacetIntervalProcessor(), "facetName", "year", "inputFormat", "yyyy",
                "outputFormat", "'Y'yy");
        // The missing years 2002 and 2003 are filled in and all four are put in ascending order.
        assertEquals(asList("2001", "2002", "2003", "2004"), actuals(f));
        // Filled-in years carry a count of zero, and the given counts follow their years.
        assertEquals(asList(5L, 0L, 0L, 3L), counts(f));
        // The quoted letter is kept, so 2002 shows as "Y02".
        assertEquals("Y02", displays(f).get(1));
    }

    @Test
    public void formatsDatesAndRangesFromSourceFormat() {
        Facet f = facet("d", filter("20240301", 1), filter(new Range<>("20240101", "20240201"), 1),
                filter(new Range<>(null, "20230101"), 1));
        run(response(f), new DateFacetValueFormatter(), "sourceFormat", "yyyyMMdd", "format", "dd/MM/yyyy");
        // A closed range joins its two ends with " - ", and a range with no start is shown with "<
        // ".
        assertEquals(asList("01/03/2024", "01/01/2024 - 01/02/2024", "< 01/01/2023"), displays(f));
    }

    @Test
    public void countsResultDatesIntoNineRanges() {
        // Labels of the older ranges are built from the current year, so the expected text is too.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Response response = response();
        for (Date date : new Date[]{DateTime.now().minusDays(2).toDate(), DateTime.now().minusDays(20).toDate(),
                DateTime.now().minusDays(100).toDate(), new GregorianCalendar(year - 2, 5, 15).getTime(),
                new GregorianCalendar(year - 10, 5, 15).getTime()}) {
            Result result = new Result();
            result.addField(new Field("when", date));
            response.addResult(result);
        }
        run(response, new DateRangeFacetProcessor(), "field", "when");
        Facet f = response.getFacet("when-date-ranges");
        assertEquals(9, f.getFilters().size());
        // The first four counts rise 1, 2, 2, 3 as the widening ranges take in the dates 2, 20 and
        // 100 days old.
        assertEquals(asList(1L, 2L, 2L, 3L), counts(f).subList(0, 4));
        // The two-year-old date lands in the seventh range and the ten-year-old one in the last,
        // open-ended range.
        assertEquals(asList(1L, 0L, 1L), counts(f).subList(6, 9));
        // The last range covers four years back and older.
        assertEquals((year - 4) + " and older", displays(f).get(8));
    }

    @Test
    public void parsesFilterValuesIntoDates() {
        Facet f = facet("d", filter("2024-03-01", 1), filter("2023-12-31", 1));
        run(response(f), new FacetFilterDateParser(), "pattern", "yyyy-MM-dd");
        // GregorianCalendar counts months from zero, so 2 is March and 11 is December.
        assertEquals(asList(new GregorianCalendar(2024, 2, 1).getTime(), new GregorianCalendar(2023, 11, 31).getTime()),
                actuals(f));
    }
}
