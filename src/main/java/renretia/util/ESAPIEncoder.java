package renretia.util;

import org.owasp.esapi.ESAPI;

/**
 * Decodes HTML with OWASP ESAPI's encoder, which is configured by ESAPI.properties on the class
 * path. URL-encoded text is decoded once, as UTF-8, by the JDK's URL decoder: ESAPI's own first
 * canonicalises it, reading each escaped byte as a Latin-1 character.
 */
public class ESAPIEncoder extends JavaEncoder {

    @Override
    public String decodeFromHTML(String text) {
        // Only HTML decoding goes through ESAPI; URL decoding is inherited.
        return ESAPI.encoder().decodeForHTML(text);
    }
}
