package renretia.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The parameters of a processor, platform, facet or query: each name maps to its list of values.
 * <p/>
 * A name that holds at least one value, even an empty string or null, is present; a name declared
 * through {@code new Parameter(name)} alone is known but absent. Every getter reads through
 * {@link #get(Object)}, so a subclass that overrides it changes what all of them see.
 */
public class Parameters extends LinkedHashMap<String, List<Object>> {

    public boolean hasParameter(String name) {
        List<Object> values = get(name);
        // A name mapped to an empty list counts as absent.
        return values != null && !values.isEmpty();
    }

    /**
     * Returns null for an unknown name, "" for a name without values, and otherwise the values'
     * text joined with ",".
     */
    public String getParameterStringValue(String name) {
        List<Object> values = get(name);
        if (values == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (Object value : values) {
            if (buf.length() > 0) {
                buf.append(',');
            }
            // A null value is appended as "null", so [a, null] gives "a,null".
            buf.append(value);
        }
        return buf.toString();
    }

    /**
     * Returns the first value of the name, or null if it has none.
     */
    public Object getParameterValue(String name) {
        List<Object> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * A Boolean value is taken as it is and any other value is read from its text, so both true
     * and "true" give true. An absent name gives false.
     */
    public boolean getParameterBooleanValue(String name) {
        Object value = getParameterValue(name);
        // An absent name reads as "null" and gives false. Text matches case-insensitively after
        // trimming, so " TRUE " gives true and "yes" gives false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    /**
     * A Number is taken as it is and any other value is parsed from its text. An absent name gives 0.
     */
    public int getParameterIntegerValue(String name) {
        Object value = getParameterValue(name);
        if (value == null) {
            return 0;
        }
        // A Double 2.9 gives 2, while the text "2.9" or blank text throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    /**
     * Returns the name's values as a parameter, or null for an unknown name.
     */
    public Parameter getParameter(String name) {
        List<Object> values = get(name);
        if (values == null) {
            return null;
        }
        Parameter parameter = new Parameter(name);
        // The values are copied, so changing the parameter leaves this map unchanged.
        parameter.getValues().addAll(values);
        return parameter;
    }

    public List<Parameter> getParameterList() {
        List<Parameter> parameters = new ArrayList<>(size());
        for (String name : keySet()) {
            // Every known name gives a parameter, including names without values.
            parameters.add(getParameter(name));
        }
        return parameters;
    }

    /**
     * Reads pairs such as "a=Apple,b=Banana".
     */
    public Map<String, String> getParameterAsKeyValuePairs(String name) {
        return getParameterAsKeyValuePairs(name, ",", "=");
    }

    /**
     * Splits the value's text into pairs at pairSeparator and each pair into key and value at the
     * first keyValueSeparator; both are taken literally. Blank pairs are skipped, and a pair without
     * a separator maps the key to itself.
     */
    public Map<String, String> getParameterAsKeyValuePairs(String name, String pairSeparator, String keyValueSeparator) {
        Map<String, String> pairs = new LinkedHashMap<>();
        String text = getParameterStringValue(name);
        if (text != null) {
            // Pairs are not trimmed, so "a=1, b=2" yields the key " b". Blank pairs are skipped,
            // so "a=1,,b" gives a=1 and b=b.
            for (String pair : text.split(Pattern.quote(pairSeparator))) {
                if (!pair.trim().isEmpty()) {
                    String[] keyValue = pair.split(Pattern.quote(keyValueSeparator), 2);
                    // A later pair with the same key replaces the earlier one.
                    pairs.put(keyValue[0], keyValue.length == 2 ? keyValue[1] : keyValue[0]);
                }
            }
        }
        return pairs;
    }

    /**
     * Replaces any parameter of the same name.
     */
    public void setParameter(Parameter parameter) {
        // The values are copied, so later changes to the parameter do not reach this map.
        put(parameter.getName(), new ArrayList<>(parameter.getValues()));
    }

    /**
     * Replaces the name's values with the single value given.
     */
    public void setParameterValue(String name, Object value) {
        setParameter(new Parameter(name, value));
    }

    /**
     * Appends a value to the name's values.
     */
    public void addValue(String name, Object value) {
        // A new list is made for an unknown name.
        computeIfAbsent(name, key -> new ArrayList<>()).add(value);
    }

    public void removeParameter(String name) {
        remove(name);
    }
}
