package renretia.ui.jsp.tag;

/**
 * Thrown by a processor to stop the rendering of the page, as after a redirect.
 */
public class HaltTagExecutionException extends RuntimeException {
}
