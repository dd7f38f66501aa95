package renretia.search.processors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renretia.model.Query;
import renretia.model.Response;
import renretia.processor.AbstractProcessor;

/**
 * Base class for RenreTia processor that extracts parts from the query. This is useful for processors
 * that act upon a specific element identified in the query.
 *
 * @param <T> the payload type, a Query or a Response
 */
public abstract class AbstractQueryTermExtractor<T> extends AbstractProcessor<T> {

    private Pattern pattern;
    
    /**
     * Creates a new instance of type QueryTermExtractor.
     * @param terms the strings to extract from the query
     */
    public AbstractQueryTermExtractor(String... terms) {
        // Build the regular expression which all query strings must match.
        StringBuffer buf = new StringBuffer();
        // Each term is wrapped in word boundaries and joined with "|"; for example the terms "a"
        // and "b" become \ba\b|\bb\b.
        for (String term : terms) {
            if (buf.length() > 0) {
                buf.append("|");
            }
            buf.append("\\b");
            // The terms go into the pattern unescaped, so any regex characters in them take effect
            // as regex syntax.
            buf.append(term);
            buf.append("\\b");
        }
        pattern  = Pattern.compile(buf.toString(), Pattern.CASE_INSENSITIVE);
    }
    
    public T change(T payload) {

        Query query = null;

        // A payload that is neither a Query nor a Response has no query and is returned unchanged.
        if (payload instanceof Query) {
            query = (Query) payload;
        } else if (payload instanceof Response) {
            query = ((Response) payload).getQuery();
        }

        if (query != null) {

            // match the regular expression and whoop them out
            Matcher matcher = pattern.matcher(query.getValue().getActualAsString());
            StringBuffer buf = new StringBuffer();
            boolean replacements = false;
            while (matcher.find()) {
                boolean replace = term(payload, matcher.group());
                if (replace) {
                    replacements = true;
                    // Only matches that term approves are removed. Text that is skipped, including
                    // rejected matches, is copied on the next appendReplacement or by appendTail.
                    matcher.appendReplacement(buf, "");
                }
            }

            // update the query
            if (replacements) {
                matcher.appendTail(buf);
                // The result is trimmed and runs of spaces are collapsed; for example "red  shoes
                // " becomes "red shoes".
                query.getValue().setActual(buf.toString().trim().replaceAll("[ ]+", " "));
            }
        }

        return payload;
    }

    /**
     * Subclasses will step through all query terms that match the {@link Pattern} set on instantiation.
     * Implementing a non-void implementation of this method will allow specific removal of the term from
     * the query.
     *
     * @param payload of type T, a Query or Response
     * @param term the matched term from the query
     * @return True if the query should be updated with this term removed, otherwise false.
     */
    public boolean term(T payload, String term) {
        if (payload instanceof Query) {
            return term((Query) payload, term);
        }
        // Every payload that is not a Query is cast to Response here, and change routes only those
        // two types to this method.
        return term(((Response) payload).getQuery(), term);
    }

    /**
     * Subclasses will step through all query terms that match the {@link Pattern} set on instantiation.
     * Implementing a non-void implementation of this method will allow specific removal of the term from
     * the query.
     *
     * @param query the query being processed
     * @param term the matched term from the query
     * @return True if the query should be updated with this term removed, otherwise false.
     */
    public boolean term(Query query, String term) {
        // By default nothing is removed, so a subclass must override one of the term methods.
        return false;
    }
}
