package renretia.platform;

/**
 * A platform that answers through another, target platform.
 */
public interface WrapperPlatform extends Platform {
}
