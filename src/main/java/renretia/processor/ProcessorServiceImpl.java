package renretia.processor;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Parameter;

/**
 * A processor service
 *
 */
@Singleton
public class ProcessorServiceImpl implements ProcessorService {

    private static final Logger logger = LoggerFactory.getLogger(ProcessorServiceImpl.class);

    protected static final String ID = "id";
    protected static final String CLASS_NAME = "className";
    protected static final String PARAMETERS = "parameters";

    private ConfiguredProcessorProvider processorProvider;

    @Inject
    public ProcessorServiceImpl(ConfiguredProcessorProvider processorProvider) {
        this.processorProvider = processorProvider;
    }

    @Override
    public <T> Processor<T> getProcessor(String name, List<Parameter> parameters) throws Exception {
        // A null result is returned as is, and in that case the call parameters are not applied.
        Processor processor = processorProvider.get(name);

        // Utilize any additional parameters supplied with the call.
        if (processor != null && parameters != null) {
            for (Parameter param : parameters) {
                // Call parameters are applied to the instance returned by the provider, on top of
                // whatever it already holds.
                processor.setParameter(param);
            }
        }

        return processor;
    }

    /**
     * The runner method that will invoke the {@link Processor#before(java.lang.Object)},
     * optionally {@link Processor#change(java.lang.Object)} and then invoke
     * {@link Processor#after(java.lang.Object)}.  If no {@link Processor} is supplied,
     * the payload will be returned untouched.  Likewise, if no payload is supplied, the
     * method will immediately return null.
     *
     * @param <T>
     * @param payload   the data that will be supplied to the processor
     * @param processor the processor to be run
     * @return the (possibly changed) payload
     */
    @Override
    public <T> T run(T payload, Processor<T> processor) {
        if (processor == null || payload == null) {
            return payload;
        }

        long start = 0;

        // The start time is read only when debug is enabled, but the timing is logged at trace
        // level. Since trace implies debug, the logged duration always has a real start time.
        if (logger.isDebugEnabled()) {
            start = System.currentTimeMillis();
        }

        // change runs only when before returns true, while after always runs, and it receives the
        // payload as changed or as it was.
        boolean shouldChange = processor.before(payload);

        if (shouldChange) {
            payload = processor.change(payload);
        }

        processor.after(payload);

        if (logger.isTraceEnabled()) {
            logger.trace("Processor [" + processor.getClass().getSimpleName() + "] completed in " + (System.currentTimeMillis() - start) + " ms.");
        }

        return payload;
    }

    @Override
    public <T> T run(Sequence<T> sequence, T payload) {
        // A null payload, a null sequence or an empty sequence returns the payload untouched.
        if (payload == null || sequence == null || sequence.getProcessors().size() <= 0) {
            return payload;
        }
        long start = 0;
        if (logger.isDebugEnabled()) {
            start = System.currentTimeMillis();
        }
        for (Processor<T> processor : sequence.getProcessors()) {
            // Each processor receives the previous processor's output, so the order of the
            // sequence matters.
            payload = run(payload, processor);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Sequence [" + sequence.getId() + "] completed in " + (System.currentTimeMillis() - start) + " ms.");
        }
        return payload;
    }

}
