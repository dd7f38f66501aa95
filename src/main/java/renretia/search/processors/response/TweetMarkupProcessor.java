package renretia.search.processors.response;

import renretia.model.Value;
import renretia.search.processors.AbstractNamedFieldValueProcessor;

/**
 *
 *
 * @id TweetMarkupProcessor
 * @name Text markup processor
 * @description Processes a text value and marks up user names and hashtags.
 */
public class TweetMarkupProcessor extends AbstractNamedFieldValueProcessor<String> {

  @Override
  public Value<String> processValue(Value<String> value) {

    value.setActual(markup(value.getActual()));

    // The display form gets the same markup only when it is present.
    if (value.hasDisplay()) {
      value.setDisplay(markup(value.getDisplay()));
    }

    return value;
  }

  /**
   * Marks up hashtags and user names in the given text
   *
   * @param string the text value
   * @return the text value with markup
   */
  private String markup(String string) {

    // The "*" also matches an empty name, so a lone "@" is wrapped in a link with empty text. The
    // "@" stays outside the link.
    string = string.replaceAll("@([A-Za-z0-9_]*)", "@<a href=\"http://twitter.com/$1\" class=\"external twitter user\" target=\"_blank\">$1</a>");
    // %23 is the URL-encoded "#", and $0 keeps the "#" inside the link text. A "#" after "&" starts
    // an entity such as "&#39;" and is left alone.
    string = string.replaceAll("(?<!&)#([A-Za-z0-9_]*)", "<a href=\"?query=%23$1\" class=\"internal twitter hashtag\">$0</a>");
    return string;
  }
}
