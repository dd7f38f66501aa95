/*
 * Tags results with named entities listed as keys of a resource bundle. init joins every key into
 * one quoted regex alternation and maps keys to their non-empty bundle values; processValue finds
 * each match in the field's actual text and adds the match, or its mapped value, to a
 * classification field on the current result, creating that field when missing. The scanned value
 * itself is returned unchanged.
 */
package renretia.search.processors.response;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class FieldEntityExtractor extends AbstractNamedFieldValueProcessor<String> {

    private static final Logger logger = LoggerFactory.getLogger(FieldEntityExtractor.class);

    public static final String PARAMETER_CLASSIFICATION_FIELD = "classificationField";

    public static final String PARAMETER_BUNDLE = "bundle";

    public static final String PARAMETER_LOCALE = "locale";
    /**
     * Used when no locale parameter is set.
     */
    public static final String DEFAULT_LOCALE = Locale.ENGLISH.toString();

    private ResourceBundle bundle;

    private Pattern pattern;

    /**
     * Keys with an empty bundle value are left out, so their matches are added as the key text
     * itself.
     */
    private Map<String, String> replacements;

    public FieldEntityExtractor() {
        setParameter(new Parameter(PARAMETER_CLASSIFICATION_FIELD));
        setParameter(new Parameter(PARAMETER_BUNDLE));
    }

    @Override
    public void init() {

        replacements = new HashMap<String, String>();

        // A bundle that can't be found gives no keys, as its error is logged.
        Enumeration<String> keys = getBundle() != null ? getBundle().getKeys() : Collections.emptyEnumeration();

        StringBuilder buf = new StringBuilder();
        while (keys.hasMoreElements()) {
            if (buf.length() > 0) {
                buf.append("|");
            }
            String key = keys.nextElement();
            try {
                // Key and value are re-read by taking their ISO-8859-1 bytes and decoding them as
                // UTF-8, so the same re-decoded text is used in the pattern and as the map key.
                String entity = new String(key.getBytes("ISO-8859-1"), "UTF-8");
                buf.append(Pattern.quote(entity));
                String value = new String(getBundle().getString(key).getBytes("ISO-8859-1"), "UTF-8");
                if (value.length() > 0) {
                    replacements.put(entity, value);
                }
            } catch (UnsupportedEncodingException e) {
                logger.warn("Failed to read entity from properties file", e);
            }
        }

        // With no keys there is no pattern, and nothing is extracted.
        if (buf.length() > 0) {
            // Keys are quoted, so a key matches only its own text.
            buf.insert(0, "\\b(");
            buf.append(")\\b");
        }

        // Example: keys New York mapped to NYC and Paris with an empty value give a pattern that,
        // on "From Paris to New York", finds Paris, added as is, then New York, added as NYC.
        pattern = buf.length() > 0 ? Pattern.compile(buf.toString()) : null;

    }

    @Override
    public Value<String> processValue(Value<String> value) {

        if (pattern == null) {
            return value;
        }

        Field classificationField = getClassificationField();
        Matcher matcher = pattern.matcher(value.getActualAsString());

        logger.trace("Source text: {}", value.getActualAsString());

        // At one position the first alternative that matches wins, so with overlapping keys the
        // bundle's key enumeration order decides.
        while (matcher.find()) {
            String match = matcher.group();
            logger.trace("Match: {}", match);
            if (replacements.containsKey(match)) {
                String replacement = replacements.get(match);
                logger.trace("Replacing [{}] with: {}", match, replacement);
                match = replacement;
            }
            // A match already among the classification values, by Value equality, is not added
            // twice.
            if (!classificationField.getValues().contains(new Value(match))) {
                classificationField.addValue(new Value(match));
            }
        }

        return value;

    }

    private ResourceBundle getBundle() {
        // The bundle is cached after the first successful load; a failed load leaves it null, so
        // each later call tries again.
        if (bundle == null) {
            String locale = hasParameter(PARAMETER_LOCALE) ? getParameterStringValue(PARAMETER_LOCALE) : DEFAULT_LOCALE;
            try {
                bundle = ResourceBundle.getBundle(getParameterStringValue(PARAMETER_BUNDLE), new Locale(locale));
            } catch (Exception e) {
                logger.error("Failed to find entity extraction bundle {}", getParameterStringValue(PARAMETER_BUNDLE));
            }
        }
        return bundle;
    }

    private Field getClassificationField() {
        if (getResult().getFields().containsKey(getParameterStringValue(PARAMETER_CLASSIFICATION_FIELD))) {
            return getResult().getFields().get(getParameterStringValue(PARAMETER_CLASSIFICATION_FIELD));
        } else {
            Field classificationField = new Field(getParameterStringValue(PARAMETER_CLASSIFICATION_FIELD));
            getResult().addField(classificationField);
            return classificationField;
        }
    }
}
