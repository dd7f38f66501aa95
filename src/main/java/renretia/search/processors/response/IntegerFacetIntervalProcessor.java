/*
 * Fills gaps in an integer facet so that each step from its smallest to largest value has a
 * filter. init reads the facet name, step and optional bounds; change finds the range from the
 * bounds and the existing filter values, adds zero-count filters for missing steps, keeps the
 * existing ones, and stores them sorted by value.
 */
package renretia.search.processors.response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Facet;
import renretia.model.FacetFilter;
import renretia.model.Response;
import renretia.model.Value;
import renretia.processor.ResponseProcessor;

public class IntegerFacetIntervalProcessor extends ResponseProcessor {

	private static final Logger logger = LoggerFactory
			.getLogger(IntegerFacetIntervalProcessor.class);

	public static final String FACET_NAME = "facetName";
	public static final String STEP = "step";
	public static final String MAX = "max";
	public static final String MIN = "min";

	private String facetName;
	private int step;
	private int defaultMax;
	private int defaultMin;

	@Override
	public void init() {
		facetName = getParameterStringValue(FACET_NAME);
		step = (this.hasParameter(STEP) ? getParameterIntegerValue(STEP) : 1);
		// Defaults are inverted extremes so that any filter value replaces them; set bounds only
		// widen the range, since a filter outside them still moves min or max.
		defaultMax = (this.hasParameter(MAX) ? getParameterIntegerValue(MAX)
				: Integer.MIN_VALUE);
		defaultMin = (this.hasParameter(MIN) ? getParameterIntegerValue(MIN)
				: Integer.MAX_VALUE);
	}

	@Override
	public Response change(Response response) {

		if (facetName != null) {

			Facet facet = response.getFacet(facetName);

			if (facet != null) {

				List<FacetFilter> facetFilters = new ArrayList<FacetFilter>();
				int min = defaultMin;
				int max = defaultMax;
				// With no filters and no bounds, min stays above max, the loop below never runs
				// and the facet ends with no filters.
				for (FacetFilter filter : facet.getFilters()) {
					try {
						int filterValue = Integer.parseInt(filter.getValue()
								.getActualAsString());
						if (filterValue < min) {
							min = filterValue;
						}
						if (filterValue > max) {
							max = filterValue;
						}
					} catch (Exception e) {
						logger.error(
								"Facet {} contains a filter {} which is not an integer",
								facet.getId(), filter.getValue()
										.getActualAsString());
						// One non-integer filter value leaves the facet untouched.
						return response;
					}
				}
				logger.trace(
						"Filling in integer values in interval from {} to {} in steps of {}",
						min, max, step);
				// Steps from min, so with min 1, max 10, step 4 the values are 1, 5, 9, and
				// existing filters off that grid are kept beside them. A max near
				// Integer.MAX_VALUE can overflow and loop forever, and a step of zero or less never
				// terminates.
				for (int current = min; current <= max; current = current
						+ step) {
					String next = String.valueOf(current);
					logger.trace("Next integer: {}", next);
					if (!facet.hasFilter(next)) {
						FacetFilter<String> filter = new FacetFilter<String>();
						filter.setField(facet.getField());
						filter.setCount(0L);
						filter.setValue(new Value<String>(next));
						facetFilters.add(filter);
						logger.trace("Adding facet filter {}", filter.getValue()
								.getActual());
					} else {
						facetFilters.add(facet.getFilter(next));
					}
				}
				// Existing filters off the step grid are appended here and the sort below puts
				// them in place; filters 2 and 7 with step 2 give 2, 4, 6 from the loop, then 7.
				for (FacetFilter filter : facet.getFilters()) {
					if (!facetFilters.contains(filter)) {
						facetFilters.add(filter);
					}
				}
				// Every value is an integer at this point, either checked above or produced by the
				// loop.
				Collections.sort(facetFilters,
						(FacetFilter o1, FacetFilter o2) -> Integer.valueOf(o1
								.getValue().getActualAsString()).compareTo(Integer.valueOf(o2
								.getValue().getActualAsString())));
				facet.setFilters(facetFilters);
			}
		} else {
			logger.warn("Missing arguments to processor");
		}

		return response;
	}
}
