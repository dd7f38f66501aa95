package renretia.platform;

import com.google.common.eventbus.EventBus;

import renretia.model.Content;
import renretia.model.Parameters;

/**
 * The base of every platform: it is its own parameters, has the name it is configured under, and
 * knows the application's event bus.
 */
public abstract class AbstractPlatform extends Parameters implements Platform {

    /**
     * Null until setName is called; PlatformException messages include it.
     */
    protected String name;

    protected final EventBus eventBus;

    /**
     * Creates a platform that is not registered on the event bus.
     */
    protected AbstractPlatform(EventBus eventBus) {
        this(eventBus, false);
    }

    /**
     * @param register true to register the platform on the event bus, so that its subscribing
     *                 methods receive the bus's events; a platform made for a single request passes
     *                 false, since the bus would hold it for good.
     */
    protected AbstractPlatform(EventBus eventBus, boolean register) {
        this.eventBus = eventBus;
        if (register) {
            eventBus.register(this);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A platform that takes no content refuses it.
     */
    @Override
    public void store(Content... contents) throws PlatformException {
        // UnsupportedOperationException is not a PlatformException, so a caller that catches only
        // PlatformException does not catch this.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not store content");
    }

    @Override
    public void update(Content... contents) throws PlatformException {
        // Refused in the same way as store.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not update content");
    }
}
