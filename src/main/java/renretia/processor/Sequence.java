package renretia.processor;

import java.util.ArrayList;
import java.util.List;

/**
 * Processors that run one after the other, in the order they were added.
 */
public class Sequence<T> {

    private final String id;
    /**
     * Keeps insertion order and lets the same processor be added more than once.
     */
    private final List<Processor<T>> processors = new ArrayList<>();

    public Sequence(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void add(Processor<T> processor) {
        processors.add(processor);
    }

    public List<Processor<T>> getProcessors() {
        return processors;
    }
}
