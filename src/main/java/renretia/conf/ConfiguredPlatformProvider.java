package renretia.conf;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.platform.AbstractPlatform;
import renretia.platform.Platform;

/**
 * Hands out the platforms of the configuration's "platforms" section by name.
 */
@Singleton
public class ConfiguredPlatformProvider extends AbstractConfigurationProvider<Platform> {

    /**
     * One instance for the injector, so the "platforms" attribute and every injected user share
     * one registry.
     */
    @Inject
    public ConfiguredPlatformProvider(Injector injector, Fig fig) {
        super(injector, fig, Platform.class);
    }

    /**
     * The platform is named after its entry.
     */
    @Override
    protected Platform getConfigured(String name, Config config) {
        Platform platform = super.getConfigured(name, config);
        // A missing entry gives null, which fails instanceof, so nothing is named.
        if (platform instanceof AbstractPlatform) {
            ((AbstractPlatform) platform).setName(name);
        }
        return platform;
    }
}
