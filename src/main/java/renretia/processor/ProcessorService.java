package renretia.processor;

import java.util.List;

import renretia.model.Parameter;

/**
 * Hands out configured processors and runs them.
 */
public interface ProcessorService {

    /**
     * Returns the processor configured under the name with the parameters given applied on top, or
     * null for a name that is not configured.
     */
    <T> Processor<T> getProcessor(String name, List<Parameter> parameters) throws Exception;

    <T> T run(T payload, Processor<T> processor);

    <T> T run(Sequence<T> sequence, T payload);
}
