package renretia.platform;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.model.Content;
import renretia.model.Parameter;
import renretia.model.Parameters;
import renretia.model.Query;
import renretia.model.Response;
import renretia.processor.ContentProcessor;
import renretia.processor.Processor;
import renretia.processor.ProcessorService;
import renretia.processor.QueryProcessor;
import renretia.processor.ResponseProcessor;
import renretia.processor.Sequence;
import renretia.util.TypeIterator;

@Workflow
public class WorkflowPlatform extends AbstractPlatform implements WrapperPlatform {

    private static final Logger logger = LoggerFactory.getLogger(WorkflowPlatform.class);

    public static final String PLATFORM = "platform";
    public static final String WORKFLOW = "workflow";

    private Platform platform;
    private ProcessorService processorService;
    private ConfiguredPlatformProvider platformProvider;

    private List<Processor> workflow;

    @Inject
    public WorkflowPlatform(final ProcessorService processorService, final ConfiguredPlatformProvider platformProvider,
            final EventBus eventBus) {
        super(eventBus, false);
        this.processorService = processorService;
        this.platformProvider = platformProvider;
        this.workflow = new ArrayList<Processor>();
    }

    /**
     * Setter used to define the target platform.
     */
    public void setPlatform(final Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        if (platform == null && super.hasParameter(PLATFORM)) {
            // The target is looked up lazily by its configured name and cached, so a platform
            // passed to setPlatform takes precedence over the parameter.
            setPlatform(platformProvider.get(getParameterStringValue(PLATFORM)));
        }
        return platform;
    }

    /**
     * Returns a list of the configured processors for this platform.
     */
    public List<Processor> getWorkflow() {
        return workflow;
    }

    /**
     * Setter for the list of processors.
     */
    public void setWorkflow(final List<Processor> workflow) {
        this.workflow = workflow;
    }

    /**
     * Adds a processor instance to this platform proxy's workflow.
     */
    public void addProcessor(final Processor processor) {
        workflow.add(processor);
    }

    /**
     * Runs the query through the query processors, passes it to the underlying platform instance and runs the
     * response through the response processors.
     */
    @Override
    public Response search(Query query) throws PlatformException {
        // Resolving the target first means a missing platform fails before any processor is built.
        final Platform platform = getPlatform();

        // collect list of dynamic parameters
        final List<Parameter> queryParameters = query.getOtherParameters().getParameterList();

        // issuing a log message (if level is debug) could be expensive if we have lots of
        // dynamic parameters, so test if we have the correct logging level first
        if (logger.isDebugEnabled()) {
            logger.debug("Instantiating processors with {} dynamic parameters", queryParameters.size());
        }

        // Query processors run before the target platform is called, and response processors run
        // on its result, both using the same dynamic parameter list read from the original query.
        query = runQueryProcessors(queryParameters, query);

        Response response = platform.search(query);
        // The response is pointed back at this wrapper rather than the target platform, so later
        // lookups through the response see the workflow.
        response.setPlatform(this);

        // run the response through response processors
        response = runResponseProcessors(queryParameters, response);

        return response;
    }

    /**
     * Runs a query through the configured query processors.
     */
    private Query runQueryProcessors(final List<Parameter> parameters, final Query query) {
        return runProcessors(getWorkflow(parameters, QueryProcessor.class), query);
    }

    /**
     * Returns a list of processors given the type (e.g. query, response, content processor), this method is used to
     * invoke processors at certain points in a search result operation.
     */
    @SuppressWarnings("unchecked")
    private <T> Sequence<T> getWorkflow(final List<Parameter> parameters,
            final Class<? extends Processor<T>> processorClass) {
        // check if we have a processor list configured
        if (workflow.isEmpty() && hasParameter(WORKFLOW)) {
            // if we have a register processor list we instantiate
            // them to be available for this request
            final String[] processorNames = getParameterStringValue(WORKFLOW).split(",");
            // The configured list replaces the field, so processors are built once, using the
            // dynamic parameters of the first request that reaches this point, and are reused by
            // later requests. An explicitly added processor leaves the list non-empty and disables
            // the configured list entirely.
            workflow = new ArrayList<Processor>(processorNames.length);
            for (final String name : processorNames) {
                try {
                    logger.debug("Adding processor {} to workflow", name);
                    // Any failure to build a processor, including an unknown name, is rethrown as
                    // an invalid configuration. Names are split on commas only, so surrounding
                    // spaces stay part of each name.
                    workflow.add(processorService.getProcessor(name, parameters));
                } catch (final Exception e) {
                    throw new PlatformException(PlatformException.Type.INVALID_CONFIGURATION, this, e,
                            "Unable to instantiate processor named " + name);
                }
            }
        }
        // Only processors that are instances of the requested type are kept, in workflow order, so
        // one list can mix query, response and content processors.
        final TypeIterator<? extends Processor<T>> processors = new TypeIterator<>(workflow, processorClass);
        final Sequence<T> workflowProcessors = new Sequence<T>(processorClass.getSimpleName());
        while (processors.hasNext()) {
            workflowProcessors.add(processors.next());
        }
        return workflowProcessors;
    }

    private <T> T runProcessors(final Sequence<T> sequence, final T payload) {
        return processorService.run(sequence, payload);
    }

    /**
     * Passes the response through response processors for this platform.
     */
    private Response runResponseProcessors(final List<Parameter> parameters, final Response response) {
        return runProcessors(getWorkflow(parameters, ResponseProcessor.class), response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void store(final Content... contents) throws PlatformException {
        // Content processors receive no dynamic parameters here. If they return more items than
        // were passed in, toArray allocates a larger array.
        getPlatform().store(
                runContentProcessors(null, Arrays.asList(contents)).toArray(new Content[contents.length]));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final Content... contents) throws PlatformException {
        getPlatform().update(
                runContentProcessors(null, Arrays.asList(contents)).toArray(new Content[contents.length]));
    }

    /**
     * Runs a list of content through the registered content processors.
     */
    private List<Content> runContentProcessors(final List<Parameter> parameters, final List<Content> contents) {
        return runProcessors(getWorkflow(parameters, ContentProcessor.class), contents);
    }

    @Override
    public String getName() {
        if (name == null) {
            // Reads the field directly, so a target that is only configured by parameter and not
            // yet resolved falls back to the superclass name.
            return platform != null ? platform.getName() : super.getName();
        } else {
            return name;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkflowPlatform)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final WorkflowPlatform that = (WorkflowPlatform) o;

        if (platform != null ? !platform.equals(that.platform) : that.platform != null) {
            return false;
        }
        if (processorService != null ? !processorService.equals(that.processorService)
                : that.processorService != null) {
            return false;
        }
        if (platformProvider != null ? !platformProvider.equals(that.platformProvider)
                : that.platformProvider != null) {
            return false;
        }
        // Equality covers the target and the processor list, both of which change after
        // construction, so a hash taken earlier may no longer match.
        return workflow != null ? workflow.equals(that.workflow) : that.workflow == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (platform != null ? platform.hashCode() : 0);
        result = 31 * result + (processorService != null ? processorService.hashCode() : 0);
        result = 31 * result + (platformProvider != null ? platformProvider.hashCode() : 0);
        result = 31 * result + (workflow != null ? workflow.hashCode() : 0);
        return result;
    }

    @Override
    public boolean hasParameter(String name) {
        // Falls back to the target platform, which getPlatform may resolve here. If no target is
        // set or configured, this throws on a name this platform lacks.
        return super.hasParameter(name) || getPlatform().hasParameter(name);
    }

    @Override
    public List<Object> get(Object name) {
        // Values held by the target platform act as the default when this platform has no value of
        // its own for the name.
        List<Object> defaultValues = platform instanceof Parameters && ((Parameters) platform).containsKey(name)
                ? ((Parameters) platform).get(name) : null;
        return getOrDefault(name, defaultValues);
    }
}
