package renretia.model.messages;

import renretia.model.Query;

/**
 * A message that suggests another query to run.
 */
public class QuerySuggestion extends Message {

    private Query query;
    /**
     * False unless set, so a suggestion is only offered until marked as already run.
     */
    private boolean autoCorrected;

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * True when the suggested query has already been run in place of the one asked for.
     */
    public void setAutoCorrected(boolean autoCorrected) {
        this.autoCorrected = autoCorrected;
    }
}
