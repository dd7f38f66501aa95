/*
 * Base response processor that visits each result in list order, passing its index and the result
 * to processResult, and keeps the response and current result in fields readable through the
 * getters.
 */
package renretia.search.processors;

import renretia.model.Response;
import renretia.model.Result;
import renretia.processor.ResponseProcessor;

public abstract class AbstractResultProcessor extends ResponseProcessor {

    private Response response;
    private Result result;

    @Override
    public void process(Response response) {
        this.response = response;
        for (int i = 0; i < response.getResults().size(); i++) {
            // After the loop, result holds the last result visited, or stays unchanged when there
            // are none.
            result = response.getResults().get(i);
            processResult(i, result);
        }
    }

    public abstract void processResult(int index, Result result);

    public Response getResponse() {
        return response;
    }

    public Result getResult() {
        return result;
    }
}
