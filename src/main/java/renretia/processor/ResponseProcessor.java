package renretia.processor;

import renretia.model.Response;

/**
 * A processor that changes a response after the search.
 */
public abstract class ResponseProcessor extends AbstractProcessor<Response> {
}
