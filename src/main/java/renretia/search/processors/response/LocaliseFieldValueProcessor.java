/*
 * Replaces a named field's value with its localised text from a resource bundle, chosen by the
 * bundle parameter and the JVM's default locale. The values parameter, defaulting to both, selects
 * whether the display value, the actual value or both are localised. Any other setting changes
 * nothing.
 */
package renretia.search.processors.response;

import java.util.Locale;
import java.util.ResourceBundle;

import renretia.model.Field;
import renretia.model.Parameter;
import renretia.search.processors.AbstractNamedFieldProcessor;
import renretia.util.Localisation;

public class LocaliseFieldValueProcessor extends AbstractNamedFieldProcessor {

	private ResourceBundle bundle;
	private String values;
	
	public static String PARAMETER_VALUES = "values";

	public LocaliseFieldValueProcessor() {
		setParameter(new Parameter(PARAMETER_VALUES, "both"));
	}
	
	@Override
	public void init() {
		super.init();
		
	    // The bundle is loaded once in init for the default locale and reused for every field
	    // processed afterwards.
	    bundle = Localisation.getBundle(getParameterStringValue("bundle"), Locale.getDefault());
	    values = getParameterStringValue(PARAMETER_VALUES);
	}

	@Override
	public void process(Field field) {
		// The comparison ignores case, so "Display" or "BOTH" work too.
		if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("display")) {
			field.getValue().setDisplay(Localisation.localize(bundle, field.getValue().getDisplay()));
		}
		if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("actual")) {
			field.getValue().setActual(Localisation.localize(bundle, field.getValue().getActualAsString()));
		}
	}
}
