package renretia.util.parser;

import java.util.Date;

/**
 * Reads dates written relative to now.
 */
public interface DateExpressionParser {

    /**
     * @throws IllegalArgumentException for text that is not an expression
     */
    Date parse(String expression);
}
