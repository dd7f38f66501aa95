/*
 * Builds a Sequence for a configuration name by reading its comma-separated "processors" value and
 * resolving each entry through ConfiguredProcessorProvider, which sets up each processor before it
 * is added. Lookups depend on the field-injected processorProvider, so getConfigured must not run
 * before injection completes.
 */
package renretia.processor;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.AbstractConfigurationProvider;
import renretia.fig.Config;
import renretia.fig.Fig;

@Singleton
public class ConfiguredSequenceProvider extends AbstractConfigurationProvider<Sequence> {

    private static final Logger logger = LoggerFactory.getLogger(ConfiguredSequenceProvider.class);

    public static final String PROCESSORS = "processors";

    @Inject
    protected ConfiguredProcessorProvider processorProvider;

    @Inject
    public ConfiguredSequenceProvider(Injector injector, Fig fig) {
        super(injector, fig, Sequence.class);
    }

    @Override
    protected Sequence getConfigured(String name, Config config) {
        // A missing configuration, or one without a "processors" key, yields null rather than an
        // empty Sequence.
        if (config != null && config.has(PROCESSORS)) {
            Sequence instance = new Sequence(name);
            // Example: "a, ,b" splits into "a", " ", "b"; trimming empties the middle entry, which
            // is skipped, so only a and then b are looked up, in that order.
            String[] processorConfigurations = config.value(PROCESSORS).as_string().split(",");
            for (String configurationName : processorConfigurations) {
                configurationName = configurationName.trim();
                if (configurationName.length() > 0) {
                    Processor processor = processorProvider.get(configurationName);
                    if (processor != null) {
                        instance.add(processor);
                    } else {
                        // Unknown names are logged and skipped, so the sequence is still returned
                        // with the processors that were found.
                        logger.warn("Processor [{}] not found for sequence: {}", configurationName, name);
                    }
                }
            }
            return instance;
        }
        return null;
    }
}
