/*
 * Builds configured platforms as the parent provider does, but wraps one in a WorkflowPlatform
 * when it is not one already and carries a non-empty workflow parameter.
 */
package renretia.platform.conf;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import renretia.conf.ConfiguredPlatformProvider;
import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.platform.Platform;
import renretia.platform.Workflow;
import renretia.platform.WorkflowPlatform;

@Singleton
public class ConfiguredWorkflowPlatformProvider extends ConfiguredPlatformProvider {

    @Inject
    public ConfiguredWorkflowPlatformProvider(Injector injector, Fig fig) {
        super(injector, fig);
    }

    @Override
    protected Platform getConfigured(String name, Config config) {
        Platform platform = super.getConfigured(name, config);
        if (platform != null && !(platform instanceof WorkflowPlatform) && (platform.hasParameter(WorkflowPlatform.WORKFLOW) && !platform.getParameterStringValue(WorkflowPlatform.WORKFLOW).isEmpty())) {
            // The wrapper is the implementation bound under the Workflow annotation's class name,
            // and it receives the inner platform and its workflow value; any other platform, or
            // null, is returned unchanged.
            WorkflowPlatform workflowPlatform = (WorkflowPlatform) getImplementation(Workflow.class.getName(), true);
            workflowPlatform.setPlatform(platform);
            workflowPlatform.setParameterValue(WorkflowPlatform.WORKFLOW, platform.getParameterStringValue(WorkflowPlatform.WORKFLOW));
            return workflowPlatform;
        }
        return platform;
    }
}
