package renretia.conf;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.model.Parameters;

/**
 * Builds the objects of one type that the configuration names, and keeps each in a registry under
 * its name. The type picks the section: Platform reads "platforms", Processor "processors" and
 * Sequence "sequences".
 *
 * @param <T> the type of the objects built
 */
public abstract class AbstractConfigurationProvider<T> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractConfigurationProvider.class);

    public static final String CLASS_NAME = "className";

    private final Injector injector;
    private final Fig fig;
    private final Class<T> type;
    private final String section;
    private final Map<String, T> registry = new ConcurrentHashMap<>();

    protected AbstractConfigurationProvider(Injector injector, Fig fig, Class<T> type) {
        this.injector = injector;
        this.fig = fig;
        this.type = type;
        // Platform gives "platforms" and Processor gives "processors".
        this.section = type.getSimpleName().toLowerCase() + "s";
    }

    /**
     * Returns the object configured under the name, built on the first call and kept for later
     * ones, or null if the configuration has no such entry.
     */
    public T get(String name) {
        // A null result is not stored, so a missing entry is looked up again on every call. The
        // build runs inside computeIfAbsent, so it must not call get on this same provider, which
        // ConcurrentHashMap does not allow.
        return registry.computeIfAbsent(name, key -> getConfigured(key, fig.get(section, key)));
    }

    /**
     * Builds the class named by "className" through the injector and gives it every other setting
     * as a parameter, a list as one parameter with several values. Returns null for a missing
     * entry or one without a class name.
     */
    @SuppressWarnings("unchecked")
    protected T getConfigured(String name, Config config) {
        if (config == null || !config.has(CLASS_NAME)) {
            logger.warn("No {} configured under the name {}", type.getSimpleName(), name);
            return null;
        }
        // The cast is unchecked; a configured class of the wrong type fails only where the object
        // is used as T. A className given as a list is joined with ",".
        T instance = (T) getImplementation(config.value(CLASS_NAME).as_string(), false);
        if (instance instanceof Parameters) {
            // Each setting is stored as a list of its text; a scalar becomes a list of one.
            for (String key : config.keys()) {
                if (!key.equals(CLASS_NAME)) {
                    ((Parameters) instance).put(key, new ArrayList<>(config.value(key).as_list()));
                }
            }
        }
        return instance;
    }

    /**
     * Gets an instance from the injector. With annotation true the name is that of a binding
     * annotation on the type; otherwise it is a class name, taken from the binding named after it
     * when there is one, as for the processors that WorkflowModule binds.
     */
    @SuppressWarnings("unchecked")
    protected Object getImplementation(String name, boolean annotation) {
        try {
            if (annotation) {
                return injector.getInstance(Key.get(type, (Class<? extends Annotation>) Class.forName(name)));
            }
            // getExistingBinding gives null when there is no such binding and creates no
            // just-in-time one.
            Binding<T> named = injector.getExistingBinding(Key.get(type, Names.named(name)));
            // Without a named binding the class is built just in time, as a new object unless it
            // is scoped.
            return named != null ? named.getProvider().get() : injector.getInstance(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown class " + name + " configured for a " + type.getSimpleName(), e);
        }
    }

    public Map<String, T> getRegistry() {
        return registry;
    }
}
