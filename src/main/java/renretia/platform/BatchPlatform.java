/*
 * Serves one query by searching a wrapped platform page after page and merging the pages into the
 * first response. It stops once the maximum is reached, the last page is passed or a page comes
 * back empty. Each page is trimmed to what is still needed, and the merged response is relabelled
 * with the caller's page. The first response is kept in a field that addResults appends to, so
 * search must run before addResults.
 */
package renretia.platform;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;

public class BatchPlatform extends AbstractPlatform {

    private static final Logger logger = LoggerFactory.getLogger(BatchPlatform.class);

    private Platform platform;

    private Response response = null;

    public BatchPlatform(Platform platform, EventBus eventBus) {
        super(eventBus);
        this.platform = platform;
    }

    @Override
    public Response search(Query query) throws PlatformException {

        logger.info("Starting Batch Platform for: {}", platform.getName());

        long max = query.getMaxResults(), rpp = query.getResultsPerPage(), page = query.getPage();
        int count = 0;

        logger.info("Fetching {} results in batches of {}", max, rpp);

        query.setResultsPerPage(rpp);
        // The cap is applied here through trimResults, so the wrapped query is sent with -1
        // instead of max.
        query.setMaxResults(-1L);

        if (page > 1) {
            // Later pages of the batched view start further along: with max 50, rpp 10 and page 3,
            // the wrapped query starts at page (50/10)*2 + 1 = 11.
            query.setPage((max / rpp) * (page - 1) + 1);
        }

        response = platform.search(query);

        logger.debug("Got results for page [{}]", query.getPage());
        onResponse(response);

        // Chop off redundant results if a max results is specified
        List<Result> results = trimResults(response.getResults(), max, count);
        // Copied because subList gives a view of the wrapped response's list; addResults then
        // appends to this separate list.
        response.setResults(new ArrayList<>(results));

        addResults(results, query.getPage());

        count += results.size();

        // The loop goes on from the wrapped page just fetched.
        long lastPage = response.getLastPage(), currentPage = query.getPage() + 1;

        while (max > count && currentPage <= lastPage) {
            query.setPage(currentPage);
            // Remove facets after the first result set
            query.setFacets("");
            results = trimResults(platform.search(query).getResults(),
                    max,
                    count);

            if (results.isEmpty()) {
                logger.debug("No results for page [{}]", query.getPage());
                break;
            } else {
                count += results.size();

                // Add results into the first response
                addResults(results, query.getPage());
                currentPage++;
                logger.debug("Got results for page [{}]", query.getPage());
            }
        }

        // Relabels the merged response for the caller as one page of up to max results at the
        // caller's original page number.
        response.getQuery().setResultsPerPage(max);
        response.getQuery().setPage(page);
        response.setPage(page);
        logger.info("Operation complete.");
        return response;
    }

    public void onResponse(Response response) {
    }

    /**
     * Keeps only what is still needed: with max 25, count 20 and ten results, remainder is 5 and
     * the first five are kept, while shorter lists pass through unchanged.
     */
    private List<Result> trimResults(List<Result> results, long max, long count) {
        long remainder = max - count;
        if (remainder < results.size()) {
            results = results.subList(0, (int) remainder);
        }
        return results;
    }

    /**
     * Appends only when page differs from the first response's page, so results that response
     * already holds are not added twice.
     */
    public void addResults(List<Result> results, long page) {
        if (response.getPage() != page) {
            response.getResults().addAll(results);
        }
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
