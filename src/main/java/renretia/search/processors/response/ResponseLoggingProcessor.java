/*
 * Builds one comma-separated key=value line describing a response and writes it to the trace log.
 * The line starts with every processor parameter. When the response has a query, it goes on with
 * the user id, query text, hits, query time, page, each query filter and each spelling suggestion.
 * init creates the buffer and done discards it, so process is meant to run between the two.
 */
package renretia.search.processors.response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Filter;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.messages.Message;
import renretia.processor.ResponseProcessor;

public class ResponseLoggingProcessor extends ResponseProcessor {

    private static final Logger logger = LoggerFactory.getLogger(ResponseLoggingProcessor.class);

    private StringBuffer buf;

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
        // All processor parameters come first, then the response details, in a cleared buffer.
        buf.setLength(0);
        for (Parameter p : getParameterList()) {
            add(p.getName(), p.getValues());
        }

        if (response != null && response.getQuery() != null) {

            // A query without a user logs an empty user value.
            add("user", (response.getQuery().getUser() != null ? response.getQuery().getUser().getId() : ""));
            add("query", response.getQuery().getValue().getActualAsString());
            add("hits", response.getHits());
            add("queryTime", response.getQueryTime());
            add("page", response.getPage());

            // Filters are numbered from 1 as filter_1, filter_2 and so on, each written as
            // field:value.
            int i = 0;
            for (Filter f : response.getQuery().getFilters(false)) {
                add("filter_" + (++i), f.getField() + ":" + f.getValue());
            }

            for (Message m : response.getMessages("spelling")) {
                add("spellingSuggestion", m.getLabel());
            }
        }

        write();
    }

    private void add(String key, Object value) {

        // A comma goes before every pair but the first; build clears the buffer before adding.
        if (buf.length() > 0) {
            buf.append(",");
        }

        buf.append(key);
        buf.append("=");

        // Only String values containing a space are quoted, with any double quotes inside turned
        // into single quotes; e.g. the query a "b" c becomes query="a 'b' c". Other values are
        // appended unquoted through their string form.
        boolean hasSpaces = value instanceof String && ((String) value).contains(" ");
        if (hasSpaces) {
            buf.append("\"");
        }

        if (hasSpaces) {
            buf.append(value.toString().replaceAll("\"", "'"));
        } else {
            buf.append(value);
        }

        if (hasSpaces) {
            buf.append("\"");
        }
    }

    private void write() {
        // Written only at trace level.
        logger.trace(buf.toString());
    }
}
