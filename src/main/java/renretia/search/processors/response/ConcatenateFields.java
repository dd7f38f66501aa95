/*
 * Builds a new field on each result by filling a template expression with that result's own field
 * values, each placeholder written as a field name inside double braces.
 */
package renretia.search.processors.response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renretia.model.Field;
import renretia.model.Result;
import renretia.search.processors.AbstractResultProcessor;

public class ConcatenateFields extends AbstractResultProcessor {

    public static final String EXPRESSION = "expression";
    public static final String TARGET = "target";

    @Override
    public void processResult(int index, Result result) {
        // The lazy match keeps placeholders apart, so "{{a}}-{{b}}" yields the two names a and b
        // rather than one spanning both.
        Pattern p = Pattern.compile("\\{\\{(.*?)\\}\\}");
        if (hasParameter(EXPRESSION) && hasParameter(TARGET)) {
            Matcher m = p.matcher(getParameterStringValue(EXPRESSION));
            StringBuffer s = new StringBuffer();
            while (m.find()) {
                String field = m.group(1);
                // A field missing from the result becomes empty text, so "{{a}}-{{b}}" with only a
                // = 1 gives "1-".
                String value = result.getFields().containsKey(field) ? result.getFields().get(field).getValue().getActualAsString() : "";

                // The value is quoted, so a "$" or "\" in it is kept as it is.
                m.appendReplacement(s, value != null ? Matcher.quoteReplacement(value) : "") ;
            }
            m.appendTail(s);

            if (s.length() > 0) {
                result.addField(new Field(getParameterStringValue(TARGET), s.toString()));
            }
        }
    }
}
