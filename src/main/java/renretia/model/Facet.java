package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The values of a field over the results of a search, each as a filter with its count.
 */
public class Facet implements Serializable {

    private String id;
    private String field;
    private String displayName;
    private List<FacetFilter> filters = new ArrayList<>();
    private Parameters parameters = new Parameters();
    private Parameters facts = new Parameters();
    /**
     * These counts are set by the caller and not computed from the filters.
     */
    private long minCount;
    private long maxCount;
    private long sumOfCounts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<FacetFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<FacetFilter> filters) {
        this.filters = filters;
    }

    /**
     * Adds the filter, in place of a filter that holds the same actual value, since a facet holds
     * each value once.
     */
    public void addFilter(FacetFilter filter) {
        // A filter without a value is always appended. Values match by text, so actual 5 replaces
        // a filter holding "5".
        FacetFilter existing = filter.getValue() == null ? null : getFilter(filter.getValue().getActual());
        if (existing != null) {
            // The replacement keeps the old filter's position.
            filters.set(filters.indexOf(existing), filter);
        } else {
            filters.add(filter);
        }
    }

    public void removeFilter(FacetFilter filter) {
        // Neither FacetFilter nor Filter overrides equals, so only that same object is removed,
        // not a copy of it.
        filters.remove(filter);
    }

    /**
     * Returns the first filter whose actual value reads as the text of the value given, or null.
     */
    public FacetFilter getFilter(Object actual) {
        for (FacetFilter filter : filters) {
            // String.valueOf(null) is "null", so getFilter(null) matches a filter whose actual
            // text is "null".
            if (filter.getValue() != null && Objects.equals(filter.getValue().getActualAsString(), String.valueOf(actual))) {
                return filter;
            }
        }
        return null;
    }

    public boolean hasFilter(String actual) {
        return getFilter(actual) != null;
    }

    /**
     * Copies the facet; the copy holds the same filters in a list of its own, and parameters and
     * facts of its own.
     */
    public Facet copy() {
        Facet copy = new Facet();
        copy.id = id;
        copy.field = field;
        copy.displayName = displayName;
        // The filters themselves are shared, so changing a filter's count through the copy changes
        // the original.
        copy.filters = new ArrayList<>(filters);
        // putAll shares each value list, so addValue on a name the copy already holds also changes
        // the original. setParameterValue replaces the list and does not.
        copy.parameters.putAll(parameters);
        copy.facts.putAll(facts);
        copy.minCount = minCount;
        copy.maxCount = maxCount;
        copy.sumOfCounts = sumOfCounts;
        return copy;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameterValue(String name, Object value) {
        parameters.setParameterValue(name, value);
    }

    public Parameters getFacts() {
        return facts;
    }

    public long getMinCount() {
        return minCount;
    }

    public void setMinCount(long minCount) {
        this.minCount = minCount;
    }

    public long getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public long getSumOfCounts() {
        return sumOfCounts;
    }

    public void setSumOfCounts(long sumOfCounts) {
        this.sumOfCounts = sumOfCounts;
    }
}
