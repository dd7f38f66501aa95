/*
 * Writes one comma-separated key=value line per response at trace level. init allocates the shared
 * buffer and done releases it, so process only works between those calls. build fills the buffer
 * through add, and write logs it.
 */
package renretia.search.processors.query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.messages.Message;
import renretia.processor.ResponseProcessor;

public class QueryLoggingProcessor extends ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(QueryLoggingProcessor.class);

    private StringBuffer buf = null;

    @Override
    public void process(Response payload) {
        build(payload);
    }

    @Override
    public void init() {
        super.init();
        buf = new StringBuffer();
    }

    @Override
    public void done() {
        buf = null;
        super.done();
    }

    private void build(Response response) {
        // Configured parameters come first. The buffer is cleared on each call, so each trace line
        // holds this response alone.
        buf.setLength(0);
        for (Parameter p : getParameterList()) {
            add(p.getName(), p.getValues());
        }

        if (response != null && response.getQuery() != null) {
            // An absent user is logged as an empty id rather than skipped.
            add("user", response.getQuery().getUser() != null ? response.getQuery().getUser().getId() : "");
            add("query", response.getQuery().getValue().getActualAsString());
            add("hits", response.getHits());
            add("queryTime", response.getQueryTime());
            add("page", response.getPage());

            int i = 0;
            // Filters are numbered from 1, giving keys filter_1, filter_2 and so on.
            for (Filter f : response.getQuery().getFilters(false)) {
                add("filter_" + (++i), f.getField() + ":" + f.getValue());
            }

            // Each spelling message adds its own spellingSuggestion key, so that key can repeat
            // within one line.
            for (Message m : response.getMessages("spelling")) {
                add("spellingSuggestion", m.getLabel());
            }
        }

        write();
    }

    private void add(String key, Object value) {
        if (buf.length() > 0) {
            buf.append(",");
        }

        buf.append(key);
        buf.append("=");

        // CSV needs strings with spaces to be enclosed in quotes
        boolean hasSpaces = value instanceof String && ((String) value).contains(" ");

        if (hasSpaces) {
            buf.append("\"");
        }

        // Inside quoted values, double quotes are turned into single quotes

        if (hasSpaces) {
            // For the value say "hi" there, the output is key="say 'hi' there".
            buf.append(value.toString().replaceAll("\"", "'"));
        } else {
            // Only String values are checked for spaces; other objects are appended through
            // toString without quoting, and a null value appends the text null.
            buf.append(value);
        }

        if (hasSpaces) {
            buf.append("\"");
        }
    }

    private void write() {
        logger.trace(buf.toString());
    }
}
