package renretia.processor;

import renretia.model.Parameter;

/**
 * A step that works on a payload, such as a query before the search or a response after it.
 * <p/>
 * A run calls {@link #before(Object)}, then {@link #change(Object)} when before returns true, and
 * {@link #after(Object)} in any case. {@link #setup()} and {@link #shutdown()} bracket the
 * processor's life in its provider.
 *
 * @param <T> the payload type
 */
public interface Processor<T> {

    boolean before(T payload);

    /**
     * Returns the payload to carry on with, which need not be the object passed in.
     */
    T change(T payload);

    void after(T payload);

    void setup();

    void shutdown();

    void setParameter(Parameter parameter);

    void setParameterValue(String name, Object value);
}
