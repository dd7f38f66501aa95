/*
 * Fills a result's field from another field when the first one's value is blank. init reads the
 * field names, an optional regex and a mode; processResult checks the chosen parts of the field's
 * value and, when blank, replaces all the field's values with ones derived from every value of the
 * fallback field.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.model.Result;
import renretia.model.Value;
import renretia.search.processors.AbstractResultProcessor;
import renretia.util.StringUtils;

public class FallbackFieldValue extends AbstractResultProcessor {

    public static String PARAMETER_FIELD = "field";
    public static String PARAMETER_FALLBACK = "fallback";
    public static String PARAMETER_PATTERN = "pattern";
    public static String PARAMETER_VALUES = "values";
    public static String PARAMETER_DECODE = "decode";

    private String fieldName;
    private String fallbackFieldName;
    /**
     * Null when the pattern parameter is empty, which makes derivedValue copy strings as they are.
     */
    private Pattern pattern;
    private String values;
    private boolean decode;

    public FallbackFieldValue() {
        setParameter(new Parameter(PARAMETER_FIELD, ""));
        setParameter(new Parameter(PARAMETER_FALLBACK, ""));
        setParameter(new Parameter(PARAMETER_PATTERN, ""));
        setParameter(new Parameter(PARAMETER_VALUES, "either"));
        setParameter(new Parameter(PARAMETER_DECODE, false));
    }

    @Override
    public void init() {
        fieldName = getParameterStringValue(PARAMETER_FIELD);
        fallbackFieldName = getParameterStringValue(PARAMETER_FALLBACK);
        pattern = getParameterStringValue(PARAMETER_PATTERN).length() > 0 ? Pattern.compile(getParameterStringValue(PARAMETER_PATTERN)) : null;
        values = getParameterStringValue(PARAMETER_VALUES);
        decode = getParameterBooleanValue(PARAMETER_DECODE);

    }

    @Override
    public void processResult(int index, Result result) {
        if (fieldName != null && result.getFields().containsKey(fieldName)) {
            Field field = result.getFields().get(fieldName);
            Value value = field.getValue();
            boolean useFallback = false;
            // Mode either tests the actual value, then the display; actual or display tests only
            // that part; any other mode never falls back.
            if (values != null && (values.equalsIgnoreCase("either") || values.equalsIgnoreCase("actual")) && empty(value.getActualAsString())) {
                useFallback = true;
            }
            if (!useFallback && values != null && (values.equalsIgnoreCase("either") || values.equalsIgnoreCase("display")) && empty(value.getDisplay())) {
                useFallback = true;
            }
            // Without the fallback field in the result, the blank field is left as it is.
            if (useFallback && fallbackFieldName != null && result.getFields().containsKey(fallbackFieldName)) {
                Field fallback = result.getFields().get(fallbackFieldName);
                List<Value> fallbackValues = fallback.getValues();
                List<Value> replacementValues = new ArrayList<Value>(fallbackValues.size());
                for (Value v : fallbackValues) {
                    Value replacement = new Value(derivedValue(v.getActualAsString()), derivedValue(v.getDisplay()));
                    replacementValues.add(replacement);
                }
                field.setValues(replacementValues);
            }
        }
    }

    /**
     * Reduces a string to the first match of the pattern, decoded with StringUtils.decode when
     * decode is set; no match gives an empty string, and blank strings come back unchanged. For
     * pattern \d+ and "item 42 of 7" the result is "42".
     */
    private String derivedValue(String s) {
        if (pattern != null && ! empty(s)) {
            Matcher m = pattern.matcher(s);
            if (m.find()) {
                return decode ? StringUtils.decode(m.group()) : m.group();
            } else return "";
        } else {
            return s;
        }
    }


    /**
     * Blank means null or only whitespace.
     */
    private boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

}
