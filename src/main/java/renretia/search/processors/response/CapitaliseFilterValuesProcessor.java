/*
 * Capitalises every word in the display text of each facet filter handed over by the base class,
 * leaving the filter's actual value untouched.
 */
package renretia.search.processors.response;

import org.apache.commons.lang3.text.WordUtils;

import renretia.model.FacetFilter;
import renretia.search.processors.AbstractNamedFacetFiltersProcessor;

public class CapitaliseFilterValuesProcessor extends AbstractNamedFacetFiltersProcessor {
    @Override
    public void processFilter(FacetFilter filter) {
        String displayValue = filter.getValue().getDisplay();
        // A filter without display text is left as it is.
        if (displayValue != null) {
            filter.getValue().setDisplay(WordUtils.capitalizeFully(displayValue));
        }
    }
}
