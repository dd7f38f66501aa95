package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A restriction of a query to the results whose field holds the value. In a hierarchy of values a
 * filter leads to the related filters of the level below.
 */
public class Filter implements Serializable {

    /**
     * How a filter joins the others on its field.
     */
    public enum Optional {
        /**
         * A result needs to match only one of the optional values on the field.
         */
        VALUE
    }

    private String field;
    /**
     * The value is held raw, with no type checked.
     */
    private Value value;
    private boolean exclude;
    private boolean hidden;
    /**
     * Null, the default, means the filter is not optional.
     */
    private Optional optional;
    private List<FacetFilter> relatedFilters = new ArrayList<>();

    public Filter() {
    }

    public Filter(String field, Value value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * An excluding filter keeps the results that do not match it.
     */
    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * A hidden filter applies to the search but is not shown to the user.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Optional getOptional() {
        return optional;
    }

    public void setOptional(Optional optional) {
        this.optional = optional;
    }

    public boolean hasRelatedFilters() {
        return !relatedFilters.isEmpty();
    }

    public List<FacetFilter> getRelatedFilters() {
        return relatedFilters;
    }

    public void setRelatedFilters(List<FacetFilter> relatedFilters) {
        // The list is kept as given, not copied.
        this.relatedFilters = relatedFilters;
    }

    public void addRelatedFilter(FacetFilter filter) {
        relatedFilters.add(filter);
    }
}
