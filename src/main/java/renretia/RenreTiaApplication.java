package renretia;

import com.google.common.eventbus.EventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.fig.Fig;
import renretia.search.QueryFactory;
import renretia.util.QueryFactoryImpl;

/**
 * The application. The container starts it as a context listener: it loads the configuration
 * "renretia.json" from the class path, builds the injector from its own bindings and the modules
 * that the context parameter "modules" names, and puts the configured platforms into application
 * scope as "platforms". When the context stops, each module is destroyed.
 */
public class RenreTiaApplication implements ServletContextListener {

    private static final Logger logger = LoggerFactory.getLogger(RenreTiaApplication.class);

    public static final String CONFIGURATION = "renretia.json";
    public static final String MODULES = "modules";
    public static final String PLATFORMS = "platforms";

    private static RenreTiaApplication instance;

    private Injector injector;
    private final List<AbstractRenreTiaModule> modules = new ArrayList<>();

    /**
     * Returns the running application.
     */
    public static RenreTiaApplication getInstance() {
        return instance;
    }

    public Injector getInjector() {
        return injector;
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        try {
            // Any failure, such as a missing configuration, an unknown module class, a class that
            // is not a module or an injector error, is rethrown unchecked, so "platforms" is never
            // set for a context that did not start.
            start(Fig.load(CONFIGURATION), context.getInitParameter(MODULES));
        } catch (Exception e) {
            throw new IllegalStateException("The application failed to start", e);
        }
        // Reached only after start succeeded; before that the injector is null.
        context.setAttribute(PLATFORMS, injector.getInstance(ConfiguredPlatformProvider.class));
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        stop();
    }

    /**
     * Builds the injector from the configuration and the modules named, separated by commas, and
     * makes this the running application.
     */
    public void start(final Fig fig, String moduleNames) throws ReflectiveOperationException {
        if (moduleNames != null) {
            // Each name is trimmed and blank ones are skipped, so "a.B, ,c.D," loads two modules.
            // Each class needs a no-argument constructor and must extend AbstractRenreTiaModule,
            // or the cast fails.
            for (String name : moduleNames.split(",")) {
                if (!name.trim().isEmpty()) {
                    modules.add((AbstractRenreTiaModule) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                }
            }
        }
        List<AbstractModule> all = new ArrayList<>(modules);
        // The application's own bindings; the one EventBus instance is shared by everything the
        // injector builds.
        all.add(0, new AbstractModule() {
            @Override
            protected void configure() {
                bind(Fig.class).toInstance(fig);
                bind(EventBus.class).toInstance(new EventBus());
                bind(QueryFactory.class).to(QueryFactoryImpl.class);
            }
        });
        injector = Guice.createInjector(all);
        // Set only once the injector exists, so getInstance returns null before start and after a
        // failed start.
        instance = this;
        logger.info("Started with modules {}", moduleNames);
    }

    /**
     * Destroys each module, in the order they were named.
     */
    public void stop() {
        // Only the named modules are held here; the built-in bindings module has nothing to
        // destroy.
        for (AbstractRenreTiaModule module : modules) {
            module.destroy();
        }
        logger.info("Stopped");
    }
}
