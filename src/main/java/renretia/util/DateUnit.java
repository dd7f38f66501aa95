package renretia.util;

/**
 * Units of time, from the coarsest to the finest, each with its length in milliseconds; a year,
 * quarter or month has its average length.
 */
public enum DateUnit {
    /**
     * Order matters, since smallestDateUnit compares ordinals; a year is 365.2425 days, and a
     * quarter and a month are its fourth and twelfth.
     */
    YEAR(31556952000L),
    QUARTER(7889238000L),
    MONTH(2629746000L),
    WEEK(604800000L),
    DAY(86400000L),
    HOUR(3600000L),
    MINUTE(60000L),
    SECOND(1000L);

    private final long millis;

    DateUnit(long millis) {
        this.millis = millis;
    }

    public long getMillis() {
        return millis;
    }
}
