/*
 * Reorders a response's facets by a comma-separated list of sorts read from the sort parameter.
 * init turns each entry into a comparator and chains them in list order; process copies the facets
 * out, sorts the copy with the chain, then clears the response's facets and adds them back in the
 * new order.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.comparators.ComparatorChain;

import renretia.model.Facet;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.model.Sort;
import renretia.processor.ResponseProcessor;

public class FacetSortProcessor extends ResponseProcessor {

    public static final String PARAMETER_SORT = "sort";
    /**
     * A later comparator in the chain only decides between facets that every earlier one ranks
     * equal.
     */
    private ComparatorChain comparators;
    private List<Sort> sorts;
    private Facet[] facets;

    public FacetSortProcessor() {
        setParameter(new Parameter(PARAMETER_SORT));
    }

    @Override
    public void init() {
        comparators = new ComparatorChain();
        String sortsString = getParameterStringValue(PARAMETER_SORT);
        if (sortsString != null && sortsString.length() > 0) {
            String[] sortArray = sortsString.split(",");
            sorts = new ArrayList<Sort>(sortArray.length);
            for (String sortAsString : sortArray) {
                sorts.add(Sort.parse(sortAsString));
            }
            for (final Sort sort : sorts) {
                // The field name id sorts on facet ids; any other name sorts on the facet
                // parameter of that name, read as an integer, and the boolean passed with each
                // comparator reverses it when the sort is descending.
                if (sort.getField().equals("id")) {
                    comparators.addComparator(new Comparator<Facet>() {
                        @Override
                        public int compare(Facet f1, Facet f2) {
                            return f1.getId().compareTo(f2.getId());
                        }
                    }, sort.getOrder() == Sort.Order.DESCENDING);
                } else {
                    comparators.addComparator(new Comparator<Facet>() {
                        @Override
                        public int compare(Facet f1, Facet f2) {
                            return f1.getParameters().getParameterIntegerValue(sort.getField()) - f2.getParameters().getParameterIntegerValue(sort.getField());
                        }
                    }, sort.getOrder() == Sort.Order.DESCENDING);
                }
            }
        }
    }

    @Override
    public void process(Response response) {
        facets = response.getFacets().values().toArray(new Facet[response.getFacets().size()]);
        // With no sort given, the facets keep their order.
        if (comparators.size() > 0) {
            // Arrays.sort on objects is stable, so facets the whole chain ranks equal keep their
            // earlier relative order.
            Arrays.sort(facets, comparators);
        }
        // Clearing and re-adding is what puts the new order into the response; the array holds the
        // facets meanwhile.
        response.getFacets().clear();
        for(Facet facet : facets) {
            response.addFacet(facet);
        }
    }
}
