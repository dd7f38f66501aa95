package renretia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads lists of names from tag and processor attributes.
 */
public class AttributeUtils {

    /**
     * Splits the names at "," and trims them, skipping blanks; "*" stands for every key. A name
     * that is not among the keys is still returned, so the caller can report it. Each name is
     * returned once, in the order first named, so "bar,*" puts bar first and does not repeat it.
     */
    public List<String> namedListFromStringCollection(String names, Collection<String> keys) {
        Set<String> list = new LinkedHashSet<>();
        // An empty string splits into one blank piece, so it gives an empty list.
        for (String name : names.split(",")) {
            name = name.trim();
            // Matched after trimming, so " * " also means every key; names already added keep
            // their place.
            if (name.equals("*")) {
                list.addAll(keys);
            } else if (!name.isEmpty()) {
                list.add(name);
            }
        }
        return new ArrayList<>(list);
    }
}
