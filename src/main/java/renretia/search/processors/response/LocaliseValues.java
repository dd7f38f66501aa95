/*
 * Localises values across a response through a resource bundle named by the bundle parameter and
 * loaded for the JVM's default locale. The values parameter defaults to display here, so unless it
 * is set otherwise only display text is localised. Setting it to both or actual extends this to
 * the actual value.
 */
package renretia.search.processors.response;

import java.util.Locale;
import java.util.ResourceBundle;

import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractResponseValueProcessor;
import renretia.util.Localisation;

public class LocaliseValues extends AbstractResponseValueProcessor {

	public static String PARAMETER_VALUES = "values";
	public static String PARAMETER_BUNDLE = "bundle";
	
	private ResourceBundle bundle;
	private String values;
	
	public LocaliseValues() {
		setParameter(new Parameter(PARAMETER_VALUES, "display"));
	}
	
	@Override
	public void setup() {
		super.setup();
		
	    // The bundle and the mode are read once in setup rather than init, then reused for each
	    // value that process receives.
	    bundle = Localisation.getBundle(getParameterStringValue(PARAMETER_BUNDLE), Locale.getDefault());
	    values = getParameterStringValue(PARAMETER_VALUES);
	}

	@Override
	public void process(Value value) {
		// Any values setting other than both, display or actual, in any letter case, leaves the
		// value unchanged.
		if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("display")) {
			value.setDisplay(Localisation.localize(bundle, value.getDisplay()));
		}
		if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("actual")) {
			value.setActual(Localisation.localize(bundle, value.getActualAsString()));
		}
	}
}
