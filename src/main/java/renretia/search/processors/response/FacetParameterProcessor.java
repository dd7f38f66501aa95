/*
 * Sets one configured parameter on every facet it is given: init reads the name and value settings
 * once, and processFacet writes that pair onto each facet, so init must run before any facet is
 * processed.
 */
package renretia.search.processors.response;

import renretia.model.Facet;
import renretia.model.Parameter;
import renretia.search.processors.AbstractNamedFacetProcessor;

public class FacetParameterProcessor extends AbstractNamedFacetProcessor {

    public static final String PARAMETER_OPERATION = "operation";
    public static final String PARAMETER_NAME = "parameter";
    public static final String PARAMETER_VALUE = "value";

    private String operation;
    private String name;
    private Object value;

    public FacetParameterProcessor() {
        setParameter(new Parameter(PARAMETER_OPERATION, "set"));
        setParameter(new Parameter(PARAMETER_NAME));
        setParameter(new Parameter(PARAMETER_VALUE));
    }

    @Override
    public void init() {
        super.init();
        operation = getParameterStringValue(PARAMETER_OPERATION);
        name = getParameterStringValue(PARAMETER_NAME);
        value = getParameterValue(PARAMETER_VALUE);
    }

    @Override
    public void processFacet(Facet facet) {
        // With no name or value configured, nulls are passed through to the facet.
        facet.setParameterValue(name, value);
    }
}
