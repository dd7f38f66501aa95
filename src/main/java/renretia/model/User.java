package renretia.model;

/**
 * The user a query is run for.
 */
public interface User {

    /**
     * The one thing required of a user: the id it is known by.
     */
    String getId();
}
