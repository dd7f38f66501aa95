package renretia.search.processors.response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renretia.model.Field;
import renretia.search.processors.AbstractNamedFieldProcessor;

/**
 * Adds a "site" field holding the host part of a URL value.
 */
public class HostNameExtractor extends AbstractNamedFieldProcessor {

    private Pattern pattern;

    public HostNameExtractor() {
        // Matches lazily between "://" and the next slash, or the end of a URL without a path.
        pattern = Pattern.compile("(?<=://)(.*?)(?=/|$)");
    }

    @Override
    public void process(Field field) {
        String value = field.getValue().getActualAsString();
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            String host = matcher.group();
            getResult().addField(new Field("site", host));
        }
    }
}
