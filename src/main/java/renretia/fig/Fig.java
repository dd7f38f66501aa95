package renretia.fig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The application's configuration: a JSON object with one section per kind of configured object
 * ("platforms", "processors", "sequences"), each holding its entries by name.
 */
public class Fig {

    private final JsonObject root;

    public Fig(Reader reader) {
        // A document whose top level is not an object throws IllegalStateException.
        root = JsonParser.parseReader(reader).getAsJsonObject();
    }

    /**
     * Reads the configuration from a resource on the class path.
     */
    public static Fig load(String resource) throws IOException {
        // getResourceAsStream gives null for a missing resource; it becomes an IOException that
        // names the resource.
        InputStream in = Fig.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException("Configuration not found on the class path: " + resource);
        }
        // Closing the reader also closes the stream.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Fig(reader);
        }
    }

    /**
     * Returns the entry of that name in the section, or null if there is none.
     */
    public Config get(String section, String name) {
        JsonElement entries = root.get(section);
        // A missing section or one that is not an object gives null. So does an entry that is not
        // an object, such as a string, which the providers report as not configured.
        JsonElement entry = entries != null && entries.isJsonObject() ? entries.getAsJsonObject().get(name) : null;
        return entry != null && entry.isJsonObject() ? new Config(entry.getAsJsonObject()) : null;
    }
}
