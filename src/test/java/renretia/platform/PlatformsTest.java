/*
 * Runs searches and writes through configured platforms, and through batch platforms over a
 * recording wrapper, checking workflow order, parameter fallback, error types and how batches page
 * through results. Each test starts a fresh application and provider; recording appends
 * "page:facets" to the shared asked list on every search so the batch tests can check the exact
 * pages requested.
 */
package renretia.platform;

import static org.junit.Assert.*;

import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import renretia.RenreTiaApplication;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.fig.Fig;
import renretia.model.Content;
import renretia.model.Field;
import renretia.model.Query;
import renretia.model.Response;
import renretia.model.Result;
import renretia.processor.WorkflowModule;

public class PlatformsTest {

    private ConfiguredPlatformProvider platforms;
    private final List<String> asked = new ArrayList<>();

    @Before
    public void start() throws Exception {
        RenreTiaApplication application = new RenreTiaApplication();
        application.start(Fig.load("test-renretia.json"), WorkflowModule.class.getName());
        platforms = application.getInjector().getInstance(ConfiguredPlatformProvider.class);
    }

    private static Query query(String text) {
        Query query = new Query();
        query.getValue().setActual(text);
        return query;
    }

    private static List<String> titles(Response response) {
        return response.getResults().stream().map(result -> result.getFields().get("title").getValue().getDisplay())
                .collect(Collectors.toList());
    }

    private static List<String> ids(Response response) {
        return response.getResults().stream().map(Result::getId).collect(Collectors.toList());
    }

    /**
     * Answers from the configured documents and records the page and facets of each search.
     */
    private Platform recording(int emptyPage) {
        Platform documents = platforms.get("documents");
        return new AbstractPlatform(new EventBus()) {
            @Override
            public Response search(Query query) {
                // Records the page number and the requested facets, which later pages should leave
                // empty.
                asked.add(query.getPage() + ":" + query.getFacets());
                Response response = documents.search(query);
                // Pages start at 1, so an emptyPage of 0 never matches and no page is emptied.
                if (query.getPage() == emptyPage) {
                    response.getResults().clear();
                }
                return response;
            }
        };
    }

    @Test
    public void workflowRunsQueryProcessorsBeforeAndResponseProcessorsAfterTheTarget() {
        Platform news = platforms.get("news");
        Response response = news.search(query(""));
        // Titles come back capitalised and reordered, which shows the workflow's processors ran
        // around the target search.
        assertEquals(List.of("Release Notes 4.2", "Release Notes 4.1", "Draft: Upcoming Features"), titles(response));
        // The response names the workflow platform itself, not the platform it wraps.
        assertSame(news, response.getPlatform());
    }

    @Test
    public void storeAndUpdateReachTheTarget() {
        Platform news = platforms.get("news");
        Content content = new Content();
        content.setId("13");
        content.addField(new Field<>("title", "fresh release"));
        content.addField(new Field<>("category", "news"));
        news.store(content);
        // The stored title comes back capitalised by the workflow's response processors.
        assertEquals(List.of("Fresh Release"), titles(news.search(query("fresh"))));
        content.getFields().get("title").setValue("stale release");
        news.update(content);
        // After the update the old title no longer matches, so the stored content was replaced
        // rather than added to.
        assertEquals(0, news.search(query("fresh")).getResults().size());
        assertEquals(List.of("Stale Release"), titles(news.search(query("stale"))));
    }

    @Test
    public void wrapperFindsItsTargetByNameAndReadsMissingParametersFromIt() {
        Platform wrapper = platforms.get("wrapper");
        assertEquals(List.of("Search Meetup"), titles(wrapper.search(query("meetup"))));
        // The wrapper has no "documents" parameter of its own and reads it from the target
        // platform it wraps.
        assertEquals("documents.json", wrapper.getParameterStringValue("documents"));
        assertEquals("titles", wrapper.getParameterStringValue("workflow"));
    }

    @Test
    public void processorThatCannotBeBuiltIsAnInvalidConfiguration() {
        try {
            platforms.get("broken").search(query(""));
            fail();
        } catch (PlatformException e) {
            // A processor the configuration names but that cannot be built surfaces only when the
            // search runs, as an invalid-configuration error.
            assertEquals(PlatformException.Type.INVALID_CONFIGURATION, e.getType());
        }
    }

    @Test
    public void batchCollectsMaxResultsOverPagesWithFacetsFromTheFirstOnly() {
        Query query = query("");
        query.setResultsPerPage(2);
        query.setMaxResults(5);
        query.setFacets("category");
        Response response = new BatchPlatform(recording(0), new EventBus()).search(query);
        assertEquals(List.of("1", "2", "3", "4", "5"), ids(response));
        // Five results at two per page need three pages (2 + 2 + 1); only page 1 asks for facets.
        assertEquals(List.of("1:category", "2:", "3:"), asked);
        assertEquals(3, response.getFacet("category").getFilters().size());
        // The merged response reports the whole batch of 5 as its page size.
        assertEquals(5, response.getQuery().getResultsPerPage());
    }

    @Test
    public void batchStopsAtAnEmptyPage() {
        Query query = query("");
        query.setResultsPerPage(2);
        query.setMaxResults(8);
        Response response = new BatchPlatform(recording(3), new EventBus()).search(query);
        // Eight results would need four pages, but page 3 comes back empty, so the batch stops
        // there with the four results from pages 1 and 2.
        assertEquals(List.of("1", "2", "3", "4"), ids(response));
        assertEquals(List.of("1:", "2:", "3:"), asked);
    }

    @Test
    public void laterBatchPagesFollowOnWithoutOverlap() {
        Query query = query("");
        query.setResultsPerPage(2);
        query.setMaxResults(4);
        query.setPage(2);
        Response response = new BatchPlatform(recording(0), new EventBus()).search(query);
        assertEquals(List.of("5", "6", "7", "8"), ids(response));
        // Batch page 2 of 4 results at 2 per page maps to underlying pages 3 and 4, giving ids 5
        // to 8.
        assertEquals(List.of("3:", "4:"), asked);
        assertEquals(2, response.getPage());
    }

    @Test
    public void batchKeepsMaxResultsBelowThePageSize() {
        Query query = query("");
        query.setResultsPerPage(5);
        query.setMaxResults(3);
        // Only three of the five results on the single page are kept.
        assertEquals(List.of("1", "2", "3"), ids(new BatchPlatform(recording(0), new EventBus()).search(query)));
    }
}
