package renretia.platform;

import renretia.model.Content;
import renretia.model.Query;
import renretia.model.Response;

/**
 * A connection to a search engine: it answers queries and takes content.
 */
public interface Platform {

    Response search(Query query) throws PlatformException;

    void store(Content... contents) throws PlatformException;

    void update(Content... contents) throws PlatformException;

    String getName();

    /**
     * Lets a caller check for a parameter before reading its text.
     */
    boolean hasParameter(String name);

    String getParameterStringValue(String name);
}
