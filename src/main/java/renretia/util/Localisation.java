package renretia.util;

import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Localisation {

    private static final Logger logger = LoggerFactory.getLogger(Localisation.class);

    private Localisation() {
    }

    /**
     * Returns the bundle, or null, with a logged error, when there is none of that name.
     */
    public static ResourceBundle getBundle(String name, Locale locale) {
        try {
            // A missing bundle throws MissingResourceException, and a null name or locale throws
            // NullPointerException; both are RuntimeExceptions, caught below.
            return ResourceBundle.getBundle(name, locale);
        } catch (RuntimeException e) {
            logger.error("Unable to load the resource bundle {}", name, e);
            return null;
        }
    }

    /**
     * Returns the bundle's text for the key, or the key itself when the bundle has none.
     */
    public static String localize(ResourceBundle bundle, String key) {
        // A null bundle or key also falls back to the key, so a null key returns null.
        return bundle != null && key != null && bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
