package renretia.util.parser;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

/**
 * Reads expressions such as "-7d", "-3M" or "-1y+2w", counted from now with joda-time. Each term
 * is a signed amount with its unit: s seconds, m minutes, h hours, d days, w weeks, M months and
 * y years. An empty expression is now.
 */
public class JodaDateExpressionParser implements DateExpressionParser {

    /**
     * Units are case-sensitive: "m" is minutes and "M" is months.
     */
    private static final Pattern TERM = Pattern.compile("([+-]?\\d+)([smhdwMy])");

    @Override
    public Date parse(String expression) {
        DateTime date = new DateTime();
        Matcher matcher = TERM.matcher(expression.trim());
        int end = 0;
        // Terms must follow one another with no gap. A match found further on ends the loop, and
        // the check below then rejects the text. For example, "-1y+2w" reads "-1y" from 0 to 3 and
        // "+2w" from 3 to 6, while "-1y +2w" fails.
        while (matcher.find() && matcher.start() == end) {
            // An amount beyond int range throws NumberFormatException, which is an
            // IllegalArgumentException.
            int amount = Integer.parseInt(matcher.group(1));
            switch (matcher.group(2)) {
                case "s":
                    date = date.plusSeconds(amount);
                    break;
                case "m":
                    date = date.plusMinutes(amount);
                    break;
                case "h":
                    date = date.plusHours(amount);
                    break;
                case "d":
                    date = date.plusDays(amount);
                    break;
                case "w":
                    date = date.plusWeeks(amount);
                    break;
                case "M":
                    date = date.plusMonths(amount);
                    break;
                // Only "y" reaches here, since the pattern admits no other unit.
                default:
                    date = date.plusYears(amount);
                    break;
            }
            end = matcher.end();
        }
        // An empty or blank expression leaves end at 0 and yields now.
        if (end != expression.trim().length()) {
            throw new IllegalArgumentException("Not a date expression: " + expression);
        }
        return new RelativeDate(date.toDate(), expression);
    }
}
