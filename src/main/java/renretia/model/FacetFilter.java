package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A value of a facet with the number of results that hold it.
 */
public class FacetFilter<T extends Serializable> extends Filter {

    private long count;

    @Override
    @SuppressWarnings("unchecked")
    public Value<T> getValue() {
        // The cast is unchecked; nothing here checks that the value holds a T.
        return super.getValue();
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    /**
     * Copies the filter with a value of its own and its related filters in a list of its own.
     */
    public FacetFilter<T> copy() {
        FacetFilter<T> copy = new FacetFilter<>();
        copy.setField(getField());
        if (getValue() != null) {
            // The display is passed only where one is set, so the copy has a display only where
            // the original has one.
            copy.setValue(new Value<>(getValue().getActual(), getValue().hasDisplay() ? getValue().getDisplay() : null));
        }
        copy.setExclude(isExclude());
        copy.setHidden(isHidden());
        copy.setOptional(getOptional());
        copy.setCount(count);
        // The related filters themselves stay shared.
        copy.setRelatedFilters(new ArrayList<>(getRelatedFilters()));
        return copy;
    }

    /**
     * Orders filters by their display text.
     */
    public static Comparator<FacetFilter> getAlphabeticalComparator() {
        // A filter without a value throws NullPointerException here.
        return Comparator.comparing(filter -> filter.getValue().getDisplay());
    }
}
