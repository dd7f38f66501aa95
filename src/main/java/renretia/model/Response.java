package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import renretia.model.messages.Message;
import renretia.platform.Platform;

/**
 * The answer to a query: one page of results, the facets by id in the order they were added, the
 * number of hits and the messages.
 */
public class Response implements Serializable {

    private Query query;
    /**
     * Transient, so the platform is not serialized and is null after deserialization.
     */
    private transient Platform platform;
    private List<Result> results = new ArrayList<>();
    /**
     * A LinkedHashMap keeps insertion order, so replacing the facet under an existing id keeps its
     * first position.
     */
    private final Map<String, Facet> facets = new LinkedHashMap<>();
    /**
     * Hits start at 0.
     */
    private Value<Long> hits = new Value<>(0L);
    private long queryTime;
    /**
     * Page and last page default to 1 and are not derived from the hits here.
     */
    private long page = 1;
    private long lastPage = 1;
    private final List<Message> messages = new ArrayList<>();

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * The platform that answered, as the caller sees it.
     */
    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    public void addResult(Result result) {
        results.add(result);
    }

    public Map<String, Facet> getFacets() {
        return facets;
    }

    public Facet getFacet(String id) {
        return facets.get(id);
    }

    /**
     * Adds the facet under its id, replacing a facet with the same id.
     */
    public void addFacet(Facet facet) {
        // A facet without an id is stored under the null key.
        facets.put(facet.getId(), facet);
    }

    /**
     * The number of results over all pages.
     */
    public Value<Long> getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits = new Value<>(hits);
    }

    /**
     * How long the search took, in milliseconds.
     */
    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getLastPage() {
        return lastPage;
    }

    public void setLastPage(long lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Returns the messages of the type given, in the order they were added.
     */
    public List<Message> getMessages(String type) {
        // A null type throws NullPointerException, and a message without a type never matches.
        return messages.stream().filter(message -> type.equals(message.getType())).collect(Collectors.toList());
    }

    public void addMessage(Message message) {
        messages.add(message);
    }
}
