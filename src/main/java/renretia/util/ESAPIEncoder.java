package renretia.util;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * Decodes with OWASP ESAPI's encoder, which is configured by ESAPI.properties on the class path.
 */
public class ESAPIEncoder implements Encoder {

    @Override
    public String decodeFromURL(String text) {
        try {
            return ESAPI.encoder().decodeFromURL(text);
        } catch (EncodingException e) {
            throw new IllegalArgumentException("Unable to decode " + text, e);
        }
    }

    @Override
    public String decodeFromHTML(String text) {
        return ESAPI.encoder().decodeForHTML(text);
    }
}
