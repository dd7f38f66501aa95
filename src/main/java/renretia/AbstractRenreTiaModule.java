package renretia;

import com.google.inject.AbstractModule;

/**
 * A Guice module of the application, told when the application stops.
 */
public abstract class AbstractRenreTiaModule extends AbstractModule {

    /**
     * Releases what the module holds; called once when the application stops.
     */
    public void destroy() {
    }
}
