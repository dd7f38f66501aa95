package renretia.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import renretia.model.Filter;
import renretia.model.values.Range;

public final class DateRangeUtils {

    private DateRangeUtils() {
    }

    /**
     * Returns the range that all the filters' date ranges share: the latest start and the earliest
     * end. An end stays null when no filter bounds that side; filters whose value is not a range
     * are passed over.
     */
    public static Range<Date> getIntersectingInterval(List<Filter> filters) {
        Date from = null;
        Date to = null;
        for (Filter filter : filters) {
            // Filters with no value, or a value that is not a range, add nothing.
            if (filter.getValue() != null && filter.getValue().getActual() instanceof Range) {
                Range<?> range = (Range<?>) filter.getValue().getActual();
                // An end that is not a Date is ignored; of ranges starting 1 and 5 March, 5 March
                // wins.
                if (range.getFrom() instanceof Date && (from == null || ((Date) range.getFrom()).after(from))) {
                    from = (Date) range.getFrom();
                }
                if (range.getTo() instanceof Date && (to == null || ((Date) range.getTo()).before(to))) {
                    to = (Date) range.getTo();
                }
            }
        }
        // Ranges that do not overlap give a start later than the end.
        return new Range<>(from, to);
    }

    /**
     * Returns the finest unit, from start downwards, that cuts the range into no more than
     * maxDataPoints buckets; start itself when no finer unit does.
     */
    public static DateUnit smallestDateUnit(Range<Date> range, int maxDataPoints, DateUnit start) {
        // Both ends must be set, or this throws NullPointerException.
        long span = range.getTo().getTime() - range.getFrom().getTime();
        DateUnit smallest = start;
        for (DateUnit unit : DateUnit.values()) {
            // Only units finer than start are tried, and finer units only give more buckets, so
            // the first unit that gives too many ends the search.
            if (unit.ordinal() > start.ordinal()) {
                // Rounds up: a span of exactly 10 days is 10 DAY buckets, but one more millisecond
                // makes 11.
                if ((span + unit.getMillis() - 1) / unit.getMillis() > maxDataPoints) {
                    break;
                }
                smallest = unit;
            }
        }
        return smallest;
    }

    /**
     * Returns this year, in the default time zone.
     */
    public static Range<Date> getThisYear() {
        return getYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Returns the year from 1 January to 1 January of the next year, in the default time zone.
     */
    public static Range<Date> getYear(int year) {
        // The end is midnight at the start of the next year, not the last moment of this one.
        return new Range<>(new GregorianCalendar(year, Calendar.JANUARY, 1).getTime(),
                new GregorianCalendar(year + 1, Calendar.JANUARY, 1).getTime());
    }
}
