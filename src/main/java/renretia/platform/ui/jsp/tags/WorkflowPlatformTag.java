/*
 * JSP tag whose platform is an injected WorkflowPlatform; tag attributes choose the platform it
 * wraps and add processors to it.
 */
package renretia.platform.ui.jsp.tags;

import com.google.inject.Inject;

import renretia.platform.Platform;
import renretia.platform.WorkflowPlatform;
import renretia.processor.Processor;
import renretia.ui.jsp.tag.platform.GenericPlatformTag;

public class WorkflowPlatformTag extends GenericPlatformTag {

    private WorkflowPlatform workflowPlatform;

    @Inject
    public void setWorkflowPlatform(WorkflowPlatform workflowPlatform) {
        super.setPlatform(workflowPlatform);
        this.workflowPlatform = workflowPlatform;
    }

    /**
     * Both setters forward to the injected wrapper, so they work only after setWorkflowPlatform
     * has run.
     */
    public void setUsing(Platform platformToUse) {
        this.workflowPlatform.setPlatform(platformToUse);
    }

    public void addProcessor(Processor processor) {
        this.workflowPlatform.addProcessor(processor);
    }
}
