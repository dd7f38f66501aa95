package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A search: the query text, its filters and sorts, the fields to facet on, the page wanted, and
 * parameters for the platform ("custom") and for the processors ("other").
 */
public class Query implements Serializable {

    /**
     * The default text is "", so a new query has no value.
     */
    private Value<String> value = new Value<>("");
    private List<Filter> filters = new ArrayList<>();
    private List<Sort> sorts = new ArrayList<>();
    private String facets = "";
    /**
     * The default is page 1 with 10 results per page.
     */
    private long page = 1;
    private long resultsPerPage = 10;
    private long maxResults = -1;
    private Parameters customParameters = new Parameters();
    private Parameters otherParameters = new Parameters();
    private Parameters facts = new Parameters();
    private User user;

    public Query() {
    }

    /**
     * Copies a query; the copy's text, lists and parameters are its own, while the filters and sorts
     * in them are shared.
     */
    public Query(Query query) {
        // The display is carried over only where one is set.
        value = new Value<>(query.value.getActual(), query.value.hasDisplay() ? query.value.getDisplay() : null);
        // Adding a filter to the copy leaves the original unchanged, but changing a shared filter
        // changes both.
        filters = new ArrayList<>(query.filters);
        sorts = new ArrayList<>(query.sorts);
        facets = query.facets;
        page = query.page;
        resultsPerPage = query.resultsPerPage;
        maxResults = query.maxResults;
        customParameters = copy(query.customParameters);
        otherParameters = copy(query.otherParameters);
        facts = copy(query.facts);
        // The user is shared, not copied.
        user = query.user;
    }

    private static Parameters copy(Parameters parameters) {
        Parameters copy = new Parameters();
        // Each value list is copied, so addValue on the copy leaves the original unchanged, unlike
        // Facet.copy.
        parameters.forEach((name, values) -> copy.put(name, new ArrayList<>(values)));
        return copy;
    }

    public Value getValue() {
        return value;
    }

    /**
     * False when the query text is empty or blank, as in the default query.
     */
    public boolean hasValue() {
        // Actual is checked for null before its text is read.
        return value.getActual() != null && !value.getActualAsString().trim().isEmpty();
    }

    public List<Filter> getFilters() {
        // The live list, so changes made through it change the query.
        return filters;
    }

    /**
     * Returns every filter, or with false only those that are not hidden.
     */
    public List<Filter> getFilters(boolean withHidden) {
        // A new list, so adding to it does not add to the query.
        return filters.stream().filter(filter -> withHidden || !filter.isHidden()).collect(Collectors.toList());
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public boolean hasFiltersForField(String field) {
        // A null field never matches.
        return filters.stream().anyMatch(filter -> field != null && field.equals(filter.getField()));
    }

    public List<Sort> getSorts() {
        return sorts;
    }

    public void addSort(Sort sort) {
        sorts.add(sort);
    }

    /**
     * The fields to facet on, separated by commas.
     */
    public String getFacets() {
        return facets;
    }

    public void setFacets(String facets) {
        this.facets = facets;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(long resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    /**
     * The most results wanted over all pages; -1 for no limit.
     */
    public long getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(long maxResults) {
        this.maxResults = maxResults;
    }

    public Parameters getCustomParameters() {
        return customParameters;
    }

    /**
     * Appends a value to the custom parameter, which keeps any values it already holds.
     */
    public void addCustomParameter(String name, String value) {
        // Adding "a" twice gives ["a","a"].
        customParameters.addValue(name, value);
    }

    public Parameters getOtherParameters() {
        return otherParameters;
    }

    public void addOtherParameter(String name, String value) {
        otherParameters.addValue(name, value);
    }

    public Parameters getFacts() {
        return facts;
    }

    public void addFact(String name, Object value) {
        facts.addValue(name, value);
    }

    public User getUser() {
        return user;
    }
}
