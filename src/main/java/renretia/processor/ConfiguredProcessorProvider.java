/*
 * Supplies named Processor instances through the inherited configuration lookup, calling setup on
 * each non-null result before returning it, and on destroy shuts down every entry in the inherited
 * registry and then empties it. ConfiguredSequenceProvider and ProcessorServiceImpl obtain
 * processors through get, so setup runs on every successful lookup, not only the first.
 */
package renretia.processor;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.AbstractConfigurationProvider;
import renretia.fig.Fig;

@Singleton
public class ConfiguredProcessorProvider extends AbstractConfigurationProvider<Processor> {

    private static final Logger logger = LoggerFactory.getLogger(ConfiguredProcessorProvider.class);

    @Inject
    public ConfiguredProcessorProvider(Injector injector, Fig fig) {
        super(injector, fig, Processor.class);
    }

    @Override
    public Processor get(String name) {
        // A null from the inherited lookup is returned as is, without calling setup.
        Processor processor = super.get(name);
        if (processor != null) {
            processor.setup();
            return processor;
        }
        return null;
    }

    public void destroy() {
        // The keys are copied first so the loop does not iterate the live key set while each
        // processor shuts down; the registry is cleared only after every shutdown call.
        List<String> processorList = new ArrayList<>(getRegistry().keySet());
        for (String name : processorList) {
            Processor processor = getRegistry().get(name);
            logger.debug("Shutting down [{}]", name);
            processor.shutdown();
        }
        getRegistry().clear();
    }
}
