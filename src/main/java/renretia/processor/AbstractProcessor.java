package renretia.processor;

import renretia.model.Parameters;

/**
 * The base of every processor: it holds the processor's parameters and splits a run into hooks.
 * {@link #before(Object)} calls {@link #init()} and returns true, {@link #change(Object)} calls
 * {@link #process(Object)} and returns the payload, and {@link #after(Object)} calls
 * {@link #done()}. Every hook does nothing until a subclass overrides it.
 *
 * @param <T> the payload type
 */
public abstract class AbstractProcessor<T> extends Parameters implements Processor<T> {

    @Override
    public boolean before(T payload) {
        init();
        // Always true, so change runs unless a subclass overrides before.
        return true;
    }

    @Override
    public T change(T payload) {
        // process returns nothing, so a subclass changes the payload in place and cannot swap it
        // for another object.
        process(payload);
        return payload;
    }

    @Override
    public void after(T payload) {
        done();
    }

    /**
     * Runs before each change, so state read from the parameters is fresh for every run.
     */
    public void init() {
    }

    public void process(T payload) {
    }

    /**
     * Runs after each change.
     */
    public void done() {
    }

    @Override
    public void setup() {
    }

    @Override
    public void shutdown() {
    }
}
