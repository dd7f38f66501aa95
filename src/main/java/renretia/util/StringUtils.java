package renretia.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Reads text that is a whole number as a Long, a decimal as a Double and true or false, in any
     * case, as a Boolean; any other value is returned as it was.
     */
    public static Object parse(Object value) {
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                // "12" gives the Long 12, and "-3.5" or ".5" a Double; "1." and "1e3" match
                // neither.
                if (text.matches("[-+]?\\d+")) {
                    return Long.valueOf(text);
                } else if (text.matches("[-+]?\\d*\\.\\d+")) {
                    return Double.valueOf(text);
                }
            } catch (NumberFormatException e) {
                // Digits beyond the range of a Long fail to parse, so the original, untrimmed
                // value is returned.
                return value;
            }
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                return Boolean.valueOf(text);
            }
        }
        // Text that matches nothing is returned untrimmed, as passed.
        return value;
    }

    /**
     * Decodes URL-encoded text as UTF-8.
     */
    public static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
