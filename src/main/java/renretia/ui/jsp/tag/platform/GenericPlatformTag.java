package renretia.ui.jsp.tag.platform;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.processor.Processable;
import renretia.ui.jsp.tag.TagSupport;

/**
 * Searches a platform from a page. The tag builds a query from its attributes, runs its body, in
 * which nested processor tags work on that query, searches the platform with it and puts the
 * response into page scope under the name in "var".
 */
public class GenericPlatformTag extends TagSupport implements Processable {

    private Platform platform;
    private String query;
    private long page = 1;
    private long resultsPerPage = 10;
    /**
     * Zero or below means no maximum, unless the tag runs in batch.
     */
    private long maxResults = -1;
    private String facets = "";
    private String var;
    private Object payload;

    public GenericPlatformTag() {
        super(GenericPlatformTag.class);
    }

    @Override
    public void execute() throws JspException, IOException {
        execute(false);
    }

    /**
     * @param batch true when the platform gathers the results over several pages, as the batch
     *              tag's platform does; the query then always carries a maximum, which is its
     *              results per page unless maxResults is given.
     */
    protected void execute(boolean batch) throws JspException, IOException {
        Query search = new Query();
        // Without a query attribute the search runs with empty text, not null.
        search.getValue().setActual(query != null ? query : "");
        search.setPage(page);
        search.setResultsPerPage(resultsPerPage);
        search.setFacets(facets);
        if (maxResults > 0 || batch) {
            // With 10 results per page and no maxResults, a batch asks for 10; with maxResults 50
            // it asks for 50.
            search.setMaxResults(maxResults > 0 ? maxResults : resultsPerPage);
        }
        // The query is the payload of nested processor tags until the search runs.
        payload = search;
        // The body is optional; without one the query is searched as built.
        if (getJspBody() != null) {
            getJspBody().invoke(null);
        }
        // Read back from payload because nested tags may have replaced it; anything that is not a
        // Query fails with ClassCastException.
        Response response = platform.search((Query) payload);
        // Without var the search still runs, but its response is not kept.
        if (var != null) {
            getJspContext().setAttribute(var, response);
        }
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public void setResultsPerPage(long resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public void setMaxResults(long maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * The fields to facet on, separated by commas.
     */
    public void setFacets(String facets) {
        this.facets = facets;
    }

    public void setVar(String var) {
        this.var = var;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void setPayload(Object payload) {
        this.payload = payload;
    }
}
