package renretia.processor.ui.jsp.tags;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.JspTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Parameter;
import renretia.platform.ui.jsp.tags.WorkflowPlatformTag;
import renretia.processor.Processable;
import renretia.processor.Processor;
import renretia.processor.ProcessorService;
import renretia.ui.jsp.tag.HaltTagExecutionException;
import renretia.ui.jsp.tag.TagSupport;

/**
 * A tag that facilitates the calling of a {@link renretia.processor.Processor} on the payload of the
 * containing {@link renretia.processor.Processable} tag.  To use this tag just supply the name
 * of the {@link renretia.processor.Processor} that is to be processed and the
 * {@link renretia.processor.Processor} will be executed.  Inside a
 * {@link renretia.platform.ui.jsp.tags.WorkflowPlatformTag} the processor is added to that tag
 * instead of being run.
 * <p/>
 * Any dynamic attributes of the tag are passed to the processor as parameters.
 *
 * @see renretia.processor.Processor
 * @see renretia.processor.AbstractProcessor
 */
public class ProcessorTag extends TagSupport implements DynamicAttributes {

    private static final Logger logger = LoggerFactory.getLogger(ProcessorTag.class);
    private ProcessorService processorService;
    private Object payload;
    private String name;
    private final List<Parameter> parameters = new ArrayList<>();

    public ProcessorTag() {
        super(ProcessorTag.class);
    }

    public void execute() throws JspException, IOException {

        Processor processor = null;

        try {

            // getProcessor may return null for an unknown name, and the setParameterValue call
            // below would then fail. That failure is caught by the generic handler, which only
            // logs it.
            processor = processorService.getProcessor(name, parameters);

            // Add the request to the context.  A processor will have access
            // to the context when it is being executed.
            processor.setParameterValue("request", ((PageContext) getJspContext()).getRequest());
            processor.setParameterValue("response", ((PageContext) getJspContext()).getResponse());

            // Inside a WorkflowPlatformTag the processor is only registered with that tag, so it
            // does not run here and the payload is left unchanged.
            if (getParent() instanceof WorkflowPlatformTag) {
                WorkflowPlatformTag tag = (WorkflowPlatformTag) getParent();
                tag.addProcessor(processor);
            } else {
                payload = processorService.run(payload, processor);
                // The result is written back to a Processable parent so that the enclosing tag
                // sees the changed payload.
                if (getParent() instanceof Processable) {
                    // update the parent
                    ((Processable) getParent()).setPayload(payload);
                }
            }

        } catch (NoSuchMethodException nsme) {
            logger.warn(name + " on " + processor.getClass().getSimpleName()
                    + " does not implement required method 'process(" + payload.getClass().getSimpleName() + " payload)'");
        } catch (HaltTagExecutionException hte) {
            throw new SkipPageException("All further tag rendering halted by processor");
        } catch (Exception e) {
            logger.error("Failed to invoke Processor", e);
        }

    }

    @Override
    public void setParent(JspTag parent) {
        super.setParent(parent);

        // The payload is taken from the parent when the parent is set, which is before execute
        // runs.
        if (parent instanceof Processable) {
            payload = ((Processable) parent).getPayload();
        }
    }

    @Inject
    public void setProcessorService(ProcessorService processorService) {
        this.processorService = processorService;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The namespace URI is ignored, so every dynamic attribute becomes a parameter of the same
     * name.
     */
    public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
        addParameter(new Parameter(name, value));
    }

    public void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }
}
