/*
 * JSP tag that runs its platform through a BatchPlatform, so one search merges several pages of
 * the given platform.
 */
package renretia.platform.ui.jsp.tags;

import com.google.common.eventbus.EventBus;
import com.google.inject.Inject;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.platform.BatchPlatform;
import renretia.platform.Platform;
import renretia.ui.jsp.tag.platform.GenericPlatformTag;

public class BatchPlatformTag extends GenericPlatformTag {

    private static final Logger logger = LoggerFactory.getLogger(BatchPlatformTag.class);

    @Inject
    protected EventBus eventBus;

    public void execute() throws JspException, IOException {
        super.execute(true);
    }

    @Override
    public void setPlatform(Platform platform) {
        // Every platform set here is wrapped using the injected event bus, so injection must
        // happen before setPlatform or the wrapper gets a null bus.
        BatchPlatform batchPlatform = new BatchPlatform(platform, eventBus);

        if (logger.isDebugEnabled()) {
            logger.debug("Wrapping platform [" + platform.getName() + "] with BatchPlatform");
        }

        super.setPlatform(batchPlatform);
    }
}
