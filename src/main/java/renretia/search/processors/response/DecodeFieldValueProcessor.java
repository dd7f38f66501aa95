/*
 * Decodes URL- or HTML-encoded text in the display part, the actual part or both parts of field
 * values. The constructor registers the defaults "both" and "url". init reads them into fields,
 * and processValue applies the chosen decoder to each value it receives, so init must run before
 * any value is processed.
 */
package renretia.search.processors.response;

import renretia.model.Parameter;
import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;
import renretia.util.ESAPIEncoder;
import renretia.util.Encoder;

public class DecodeFieldValueProcessor extends AbstractNamedFieldValueProcessor<String> {

  public static String PARAMETER_VALUES = "values";
  public static String PARAMETER_ENCODING = "encoding";

  public enum Encoding {
    URL, HTML;

    /**
     * Only "HTML", in any letter case, selects HTML; any other text, including null, falls back to
     * URL.
     */
    public static Encoding fromString(String encoding){
      if ("HTML".equalsIgnoreCase(encoding))
        return HTML;
      return URL;
    }

  }

  private Encoding encoding;
  private String values;

  private Encoder encoder = new ESAPIEncoder();

  public DecodeFieldValueProcessor() {
    setParameter(new Parameter(PARAMETER_VALUES, "both"));
    setParameter(new Parameter(PARAMETER_ENCODING, "url"));
  }

  @Override
  public void init() {
    values = getParameterStringValue(PARAMETER_VALUES);
    encoding = Encoding.fromString(getParameterStringValue(PARAMETER_ENCODING));
  }


  @Override
  public Value<String> processValue(Value<String> value) {
    // A values setting of "both" or "display" decodes the display text; any other setting leaves
    // the display text as it was.
    if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("display"))
      switch (encoding) {
        case URL:
          value.setDisplay(encoder.decodeFromURL(value.getDisplay()));
          break;
        case HTML:
          value.setDisplay(encoder.decodeFromHTML(value.getDisplay()));
          break;
      }

    // The actual is read as a string and replaced by the decoded string; a setting such as "none"
    // decodes neither part.
    if (values.equalsIgnoreCase("both") || values.equalsIgnoreCase("actual"))
      switch (encoding) {
        case URL:
          value.setActual(encoder.decodeFromURL(value.getActualAsString()));
          break;
        case HTML:
          value.setActual(encoder.decodeFromHTML(value.getActualAsString()));
          break;
      }
    return value;
  }

}
