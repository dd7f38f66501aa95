/*
 * Turns URLs found in a named field's values into HTML links, in the actual value and, when
 * present, the display value.
 */
package renretia.search.processors.response;

import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

public class LinkMarkupProcessor extends AbstractNamedFieldValueProcessor<String> {

    @Override
    public Value<String> processValue(Value<String> value) {
        value.setActual(markup(value.getActualAsString()));

        if (value.hasDisplay()) {
            value.setDisplay(markup(value.getDisplay()));
        }

        return value;
    }

    private String markup(String string) {
        // A URL starts with http, https, ftp or feed followed by :// and runs until a space, tab,
        // line break, quote, parenthesis or angle bracket.
        return string.replaceAll("((http|https|ftp|feed)://[^ \\n\\t\\r\"'\\(\\)<>]*)", "<a href=\"$1\" class=\"external\" target=\"_blank\">$1</a>");
    }

}
