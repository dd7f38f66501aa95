package renretia.fig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One configured entry: its settings by key.
 */
public class Config {

    private final JsonObject entry;

    Config(JsonObject entry) {
        this.entry = entry;
    }

    public boolean has(String key) {
        return entry.has(key);
    }

    public Set<String> keys() {
        return entry.keySet();
    }

    /**
     * Returns the setting under the key, or null if there is none.
     */
    public Setting value(String key) {
        // A key holding JSON null still gives a Setting, whose text is "null".
        return entry.has(key) ? new Setting(entry.get(key)) : null;
    }

    /**
     * A setting's value: a scalar, or a list of scalars.
     */
    public static class Setting {

        private final JsonElement element;

        Setting(JsonElement element) {
            this.element = element;
        }

        /**
         * A scalar as its text, and a list as its items' text joined with ",".
         */
        public String as_string() {
            // ["a","b"] gives "a,b".
            return String.join(",", as_list());
        }

        /**
         * The items of a list, or a scalar alone, each as its text.
         */
        public List<String> as_list() {
            List<String> items = new ArrayList<>();
            for (JsonElement item : element.isJsonArray() ? element.getAsJsonArray() : List.of(element)) {
                // Nested objects and arrays stay as JSON text, so {"x":1} gives "{\"x\":1}"; a
                // number 10 gives "10".
                items.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
            }
            return items;
        }
    }
}
