/*
 * Merges facet filters in the response facet named by facetName. Each filter named in the
 * pipe-separated from parameter is removed, and its count is added to the filter named by to,
 * which is created with count taken from the FacetFilter default when it does not exist. The
 * target filter is then added to the facet.
 */
package renretia.search.processors.response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Response;
import renretia.model.Value;
import renretia.processor.ResponseProcessor;

public class RenameFacetFilterProcessor extends ResponseProcessor {

	private static final Logger logger = LoggerFactory.getLogger(RenameFacetFilterProcessor.class);

	public static final String FACET_NAME = "facetName";
	public static final String FROM = "from";
	public static final String TO = "to";

	@Override
	public Response change(Response response) {
		String facetName = getParameterStringValue(FACET_NAME);
		if (response.getFacets().containsKey(facetName)) {
			Facet facet = response.getFacets().get(facetName);

			String fromValues = getParameterStringValue(FROM);
			String toValue = getParameterStringValue(TO);

			// An existing target filter keeps its own count, and merged counts add to it; e.g. to
			// at 5 with from filters at 3 and 2 ends at 10.
			FacetFilter to = facet.getFilter(toValue);
			if (to == null) {
				to = new FacetFilter();
				to.setValue(new Value(toValue));
			}

			if (fromValues != null) {
				// The split is on a literal pipe, so from "a|b" merges the filters a and b; names
				// absent from the facet are skipped.
				for (String fromValue : fromValues.split("\\|")) {
					FacetFilter from = facet.getFilter(fromValue);

					if (from != null) {
						facet.removeFilter(from);

						to.setCount(to.getCount() + from.getCount());

						logger.trace("Copying {} => {} in facet {} (count: {})", fromValue, toValue, facetName, to.getCount());
					}
				}
			}

			facet.addFilter(to);
		}

		return response;
	}
}
