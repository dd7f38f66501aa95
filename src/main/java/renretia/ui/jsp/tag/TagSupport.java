package renretia.ui.jsp.tag;

import java.io.IOException;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.RenreTiaApplication;

/**
 * The base of the application's tags. The container hands a tag its context first, so the tag's
 * members are injected there, before the container sets its attributes; the tag then does its work
 * in {@link #execute()}.
 */
public abstract class TagSupport extends SimpleTagSupport {

    private final Logger logger;

    /**
     * @param type the tag class that the tag logs as
     */
    protected TagSupport(Class<?> type) {
        this.logger = LoggerFactory.getLogger(type);
    }

    @Override
    public void setJspContext(JspContext context) {
        super.setJspContext(context);
        // Attribute setters run after this, so an attribute overrides anything injection put in
        // the same member.
        RenreTiaApplication.getInstance().getInjector().injectMembers(this);
    }

    @Override
    public void doTag() throws JspException, IOException {
        long start = System.currentTimeMillis();
        execute();
        // Only logged when execute returns normally; an exception skips this line.
        logger.debug("Tag executed in {} ms", System.currentTimeMillis() - start);
    }

    public abstract void execute() throws JspException, IOException;
}
