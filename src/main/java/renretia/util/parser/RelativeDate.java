package renretia.util.parser;

import java.util.Date;

/**
 * A date with the expression, relative to now, that it was read from.
 */
public class RelativeDate extends Date {

    private final String expression;

    /**
     * @param expression the expression, such as "-7d"; "" for now itself
     */
    public RelativeDate(Date date, String expression) {
        // Copies the milliseconds, so later changes to the given date do not reach this one.
        super(date.getTime());
        this.expression = expression;
    }
}
