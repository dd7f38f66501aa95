package renretia.search.processors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renretia.processor.AbstractProcessor;

/**
 * Abstract {@link renretia.processor.Processor processor} that provides access to the active HTTP
 * request and response. Parameters of key "request" and "response" are the recommended way to pass
 * active HTTP objects.
 */
public abstract class AbstractHttpAwareProcessor<T> extends AbstractProcessor<T> {

    public static final String PARAMETER_REQUEST = "request";
    public static final String PARAMETER_RESPONSE = "response";

    /**
     * Returns the HTTP servlet request object, or null if no request parameter has been specified.
     * @return The request, or null if no {@link renretia.model.Parameter} of key "request" exists
     */
    protected HttpServletRequest getHttpRequest() {
        // A null value stored under the key still passes this check, and the method then returns
        // null.
        if (!hasParameter(PARAMETER_REQUEST)) {
            return null;
        }
        // The value is cast without a type check, so a parameter of the wrong type throws a
        // ClassCastException.
        return (HttpServletRequest) getParameter(PARAMETER_REQUEST).getValue();
    }

    /**
     * Returns the HTTP servlet response object, or null if no response parameter has been specified.
     * @return The response, or null if no {@link renretia.model.Parameter} of key "response" exists
     */
    protected HttpServletResponse getHttpResponse() {
        if (!hasParameter(PARAMETER_RESPONSE)) {
            return null;
        }
        // The same unchecked cast as for the request applies here to a "response" parameter.
        return (HttpServletResponse) getParameter(PARAMETER_RESPONSE).getValue();
    }
}
