/*
 * Applies a regex replacement to the values of every filter on the query. The constructor sets
 * defaults, and init copies the parameters into fields for process, so init must run after
 * configuration and before process.
 */
package renretia.search.processors.query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class ReplaceFilterValue extends QueryProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ReplaceFilterValue.class);

    public static String PARAMETER_REPLACE = "replace";
    public static String PARAMETER_WITH = "with";
    public static String PARAMETER_VALUES = "values";
    public static String PARAMETER_IGNORE_CASE = "ignoreCase";

    private String replace;
    private String with;
    private String values;

    public ReplaceFilterValue() {
        setParameter(new Parameter(PARAMETER_REPLACE, ""));
        setParameter(new Parameter(PARAMETER_WITH, ""));
        setParameter(new Parameter(PARAMETER_VALUES, "both"));
        setParameter(new Parameter(PARAMETER_IGNORE_CASE, false));
    }

    public void init() {
        this.replace = getParameterStringValue(PARAMETER_REPLACE);
        this.with = getParameterStringValue(PARAMETER_WITH);
        this.values = getParameterStringValue(PARAMETER_VALUES);

        // Case-insensitivity is on only when the parameter's string form equals true, ignoring
        // case; the default false leaves it off.
        boolean ignoreCase =
            (getParameterValue(PARAMETER_IGNORE_CASE) != null) &&
            (getParameterStringValue(PARAMETER_IGNORE_CASE).equalsIgnoreCase("true"));

        if (ignoreCase) {
            // The inline (?i) flag makes the pattern case-insensitive: with replace foo and with
            // bar, a display of FOO x becomes bar x.
            this.replace = "(?i)" + replace;
        }
    }

    @Override
    public void process(Query query) {
        for (Filter filter : query.getFilters()) {
            // Actual values that are not strings are left untouched even when values asks for
            // them.
            if ((filter.getValue().getActual() instanceof String) &&
                (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("actual"))) {
                filter.getValue().setActual(filter.getValue().getActualAsString().replaceAll(replace, with));
            }
            // Any values setting other than both, actual or display changes neither value.
            if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("display")) {
                filter.getValue().setDisplay(filter.getValue().getDisplay().replaceAll(replace, with));
            }
        }
    }

}
