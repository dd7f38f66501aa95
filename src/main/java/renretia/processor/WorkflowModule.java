/*
 * Guice module that binds the processor service, the workflow platform, each Processor
 * implementation discovered by ServiceLoader, and the two configured providers, and on destroy
 * shuts down the configured processors before the inherited teardown. Each discovered class is
 * bound under a name equal to its fully qualified class name, so a Named lookup with that string
 * resolves to the class.
 */
package renretia.processor;

import com.google.inject.multibindings.OptionalBinder;
import com.google.inject.name.Names;

import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaApplication;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.platform.Platform;
import renretia.platform.Workflow;
import renretia.platform.WorkflowPlatform;
import renretia.platform.conf.ConfiguredWorkflowPlatformProvider;

/**
 * A processor module that binds the service and all processors found via the
 * {@link ServiceLoader} to guice.
 *
 */
public class WorkflowModule extends AbstractRenreTiaModule {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowModule.class);

    protected void configure() {
        bind(ProcessorService.class).to(ProcessorServiceImpl.class);

        // Bind workflow platform
        bind(Platform.class).annotatedWith(Workflow.class).to(WorkflowPlatform.class);
        bind(WorkflowPlatform.class);

        logger.info("Binding Processor classes...");

        // ServiceLoader instantiates each implementation while iterating, but only its class is
        // used for the binding, so Guice constructs the instances it hands out itself.
        for (Processor processor : ServiceLoader.load(Processor.class)) {
            logger.info("> " + processor.getClass().getName());
            // Example: a discovered class named pkg.Foo becomes a Processor bound with
            // @Named("pkg.Foo"); Guice rejects the same class appearing twice, since that would
            // repeat the binding.
            bind(Processor.class).annotatedWith(Names.named(processor.getClass().getName())).to(processor.getClass());
        }

        logger.info("Done binding Processor classes!");

        bind(ConfiguredProcessorProvider.class);
        bind(ConfiguredSequenceProvider.class);
        
        // OptionalBinder lets this module provide ConfiguredWorkflowPlatformProvider as the
        // ConfiguredPlatformProvider; setBinding takes precedence over any default set elsewhere
        // with setDefault.
        OptionalBinder.newOptionalBinder(binder(), ConfiguredPlatformProvider.class).setBinding().to(ConfiguredWorkflowPlatformProvider.class);

        logger.info("Processor Module loaded!");
    }

    @Override
    public void destroy() {
        logger.info("Shutting down...");
        // Processors are shut down through the application's injector before super.destroy runs,
        // while that injector is still available.
        RenreTiaApplication.getInstance().getInjector().getInstance(ConfiguredProcessorProvider.class).destroy();
        super.destroy();
    }

}
