package renretia.platform;

/**
 * A failure of a platform, with its kind; the message names the platform it came from.
 */
public class PlatformException extends RuntimeException {

    public enum Type {
        INVALID_CONFIGURATION
    }

    private final Type type;

    public PlatformException(Type type, Platform source, Throwable cause, String message) {
        // A null source leaves the message as given; otherwise "bad url" becomes "bad url
        // (platform main)".
        super(source != null ? message + " (platform " + source.getName() + ")" : message, cause);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
