package renretia.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Decodes with the JDK's URL decoder, as UTF-8, and with commons-lang's HTML unescaping.
 */
public class JavaEncoder implements Encoder {

    @Override
    public String decodeFromURL(String text) {
        // A plus becomes a space; a malformed escape such as "%zz" throws
        // IllegalArgumentException.
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String decodeFromHTML(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
