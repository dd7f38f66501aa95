/*
 * Rewrites a query value into an OR over several fields. init builds the replacement template from
 * the comma-separated field list, so it must run before process.
 */
package renretia.search.processors.query;

import renretia.model.Query;
import renretia.processor.QueryProcessor;

public class CompositeFieldProcessor extends QueryProcessor {

	public static final String FIELD_NAMES = "fieldNames";
	public static final String COMPOSITE_FIELD = "compositeField";

	private String replacement;

	public void init() {
        String[] fields = getParameterStringValue(FIELD_NAMES).split(",");

        StringBuilder buf = new StringBuilder();

        // For fieldNames "title,body" the loop yields "( title:$1 OR body:$1)", where $1 is the
        // regex group that process later substitutes.
        for (String field : fields) {
            if (buf.length() == 0) {
                buf.append("( ");
            } else {
                buf.append(" OR ");
            }

            buf.append(field);
            buf.append(":");
            buf.append("$1");
        }

        buf.append(")");

        this.replacement = buf.toString();
	}

	@Override
	public void process(Query query) {
		if (query.hasValue()) {
			query.getValue().setDisplay(query.getValue().getDisplay());

            if (hasParameter(COMPOSITE_FIELD)) {
                String compField = getParameterStringValue(COMPOSITE_FIELD);
                // With compositeField "all", an actual value "all:foo bar" becomes "( title:foo OR
                // body:foo) bar"; a parenthesised group after the colon is matched whole.
                query.getValue().setActual(query.getValue().getActualAsString().replaceAll("\\b" + compField + ":((\\([^\\)]*\\))|([^ ]*))", replacement));
            } else {
                query.getValue().setActual(query.getValue().getDisplay().replaceAll("^(.*)$", replacement));
            }
		}
	}
}
