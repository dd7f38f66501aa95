package renretia.search.processors.response;

import org.apache.commons.lang3.text.WordUtils;

import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

/**
 * Capitalises all the values on the named field.
 *
 * <pre>
 * {@code
 * "capitalise-field-values": {
 *    "fields": ["common_name","binomial_name"]
 * },
 * }
 * </pre>
 */
public class CapitaliseFieldValuesProcessor extends AbstractNamedFieldValueProcessor<String> {

    @Override
    public Value<String> processValue(Value<String> value) {
        // capitalizeFully lower-cases the rest of each word, so "AFRICAN elephant" becomes
        // "African Elephant".
        value.setDisplay(WordUtils.capitalizeFully(value.getDisplay()));
        return value;
    }
}
