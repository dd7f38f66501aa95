package renretia.util.alias;

import java.util.HashMap;
import java.util.Map;

import renretia.platform.Platform;

/**
 * Maps field names to and from the aliases that a platform gives them in its parameter "aliases",
 * as "field=alias" pairs separated by commas.
 */
public class AliasParameterMapper {

    public static final String ALIASES = "aliases";

    public enum Direction {
        /**
         * From an alias to its field.
         */
        FROM_ALIASED
    }

    private final Map<String, String> names = new HashMap<>();

    /**
     * @param platform the platform whose aliases apply; with none, every name maps to itself
     */
    public AliasParameterMapper(Platform platform, Direction direction) {
        if (platform != null && platform.hasParameter(ALIASES)) {
            for (String pair : platform.getParameterStringValue(ALIASES).split(",")) {
                // A pair without exactly one "=", such as "a" or "a=b=c", is skipped.
                String[] fieldAndAlias = pair.split("=");
                if (fieldAndAlias.length == 2 && direction == Direction.FROM_ALIASED) {
                    // "title=t" makes map("t") return "title"; when an alias repeats, the last
                    // pair wins.
                    names.put(fieldAndAlias[1].trim(), fieldAndAlias[0].trim());
                }
            }
        }
    }

    /**
     * Returns the name mapped, or the name itself when it has no alias.
     */
    public String map(String name) {
        return names.getOrDefault(name, name);
    }
}
