package renretia.model;

/**
 * An item stored into a platform: an id with fields, in the same form as a result.
 */
public class Content extends Result {
}
