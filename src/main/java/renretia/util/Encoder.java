/*
 * Declares how URL-encoded and HTML-escaped text is turned back into plain text.
 */
package renretia.util;

/**
 * Decodes encoded text.
 */
public interface Encoder {

    String decodeFromURL(String text);

    String decodeFromHTML(String text);
}
