/*
 * Tests date-range helpers: choosing the finest date unit for a range, intersecting the date
 * ranges held by several filters, and the Joda parser for relative date expressions.
 */
package renretia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Test;

import renretia.model.Filter;
import renretia.model.Value;
import renretia.model.values.Range;
import renretia.search.processors.ProcessorTest;
import renretia.util.parser.JodaDateExpressionParser;

public class DateUtilitiesTest extends ProcessorTest<String> {

    private static Date day(int d) {
        // Gives d whole days after a fixed midnight UTC, counting 86400 seconds per day.
        return Date.from(Instant.parse("2020-01-01T00:00:00Z").plusSeconds(86400L * d));
    }

    private static Filter range(Date from, Date to) {
        return new Filter("date", new Value(new Range<>(from, to)));
    }

    @Test
    public void smallestDateUnitIsFinestWithinMaxDataPoints() {
        Range<Date> tenDays = new Range<>(day(0), day(10));
        // Ten days fit within 30 day-sized points, so DAY comes back; with only one point allowed,
        // DAY no longer fits and MONTH is returned.
        assertEquals(DateUnit.DAY, DateRangeUtils.smallestDateUnit(tenDays, 30, DateUnit.YEAR));
        assertEquals(DateUnit.MONTH, DateRangeUtils.smallestDateUnit(tenDays, 1, DateUnit.MONTH));
    }

    @Test
    public void intersectingIntervalTakesLatestStartAndEarliestEnd() {
        // Null ends are open. The latest start is max(0, 30) = 30 and the earliest end is min(100,
        // 60) = 60, and the filter whose value is "x" rather than a Range is ignored.
        Range<Date> both = DateRangeUtils.getIntersectingInterval(Arrays.asList(range(day(0), day(100)),
                range(day(30), null), range(null, day(60)), new Filter("date", new Value("x"))));
        assertEquals(Arrays.asList(day(30), day(60)), Arrays.asList(both.getFrom(), both.getTo()));
        // With every end open, the start is the later of 5 and 9, and the end stays null.
        Range<Date> open = DateRangeUtils.getIntersectingInterval(Arrays.asList(range(day(5), null), range(day(9), null)));
        assertEquals(day(9), open.getFrom());
        assertNull(open.getTo());
    }

    @Test
    public void jodaParserReadsRelativeExpressions() {
        JodaDateExpressionParser parser = new JodaDateExpressionParser();
        // The 5000 ms tolerance covers the time between the two now() calls; "d" counts days and
        // "M" months, while a plain-English phrase is rejected.
        assertEquals(DateTime.now().minusDays(7).getMillis(), parser.parse("-7d").getTime(), 5000);
        assertEquals(DateTime.now().minusMonths(3).getMillis(), parser.parse("-3M").getTime(), 5000);
        assertThrows(IllegalArgumentException.class, () -> parser.parse("7 days ago"));
    }
}
