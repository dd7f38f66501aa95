package renretia.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Returns a new format that writes dates as yyyy-MM-dd'T'HH:mm:ss'Z' in UTC.
     */
    public static DateFormat getDateFormatInUTC() {
        // SimpleDateFormat is not thread-safe, so each call gets its own; the Z is literal text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
