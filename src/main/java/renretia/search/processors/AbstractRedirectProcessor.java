package renretia.search.processors;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.ui.jsp.tag.HaltTagExecutionException;

/**
 * Abstract redirect processor.
 *
 * @param <T> the payload to be processed of type Response or Query
 */
public abstract class AbstractRedirectProcessor<T> extends AbstractHttpAwareProcessor<T> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractRedirectProcessor.class);

    protected void redirect(String uri) {
        
        // Nothing to do if no URI supplied
        if (StringUtils.isBlank(uri)) { return; }
        
        HttpServletResponse response = getHttpResponse();
        
        // Processor setup problem - HTTP response object must be a parameter with key "response"
        if (response == null) {
            logger.error("Redirect will not take place as the HTTP response was null - check it has been made available to this processor");
            return;
        }
        
        // Redirect user
        try {
            response.sendRedirect(uri);
            // After a successful sendRedirect this throws a halt, which ProcessorTag turns into a
            // stop of page rendering. Only an IOException is caught here, so the halt propagates.
            throw new HaltTagExecutionException();
        } catch (IOException e) {
            logger.error("Error occurred redirecting user to uri: " + uri, e);
        }
    }
}
