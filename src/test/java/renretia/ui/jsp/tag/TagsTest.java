/*
 * Tests JSP tags by calling them directly with a mocked PageContext and HttpServletResponse,
 * against platforms built from the "test-renretia.json" configuration with the workflow module. A
 * platform tag's body is a mocked fragment that, when invoked, builds and runs a nested
 * ProcessorTag whose parent is that platform tag. The platform tag stores its response under the
 * page attribute "r", and run captures it from the setAttribute call. The tests cover a processor
 * that adds a filter to the tag's query, a workflow tag, batched searching and a redirecting
 * processor that ends the page.
 */
package renretia.ui.jsp.tag;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.JspTag;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import renretia.RenreTiaApplication;
import renretia.conf.ConfiguredPlatformProvider;
import renretia.fig.Fig;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.ui.jsp.tags.BatchPlatformTag;
import renretia.platform.ui.jsp.tags.WorkflowPlatformTag;
import renretia.processor.WorkflowModule;
import renretia.processor.ui.jsp.tags.ProcessorTag;
import renretia.search.processors.AbstractRedirectProcessor;
import renretia.ui.jsp.tag.platform.GenericPlatformTag;

public class TagsTest {

    /**
     * Redirects on every query; the last test expects this to reach the mocked HTTP response and
     * end the tag with SkipPageException.
     */
    public static class Halting extends AbstractRedirectProcessor<Query> {
        @Override
        public void process(Query query) {
            redirect("/elsewhere");
        }
    }

    /**
     * Page and response are created again for each test, because JUnit makes a new instance per
     * test, so each verify sees only that test's calls.
     */
    private final PageContext page = mock(PageContext.class);
    private final HttpServletResponse http = mock(HttpServletResponse.class);
    private ConfiguredPlatformProvider platforms;

    @Before
    public void start() throws Exception {
        RenreTiaApplication application = new RenreTiaApplication();
        // Each test starts its own application, so platforms from one test carry no state into the
        // next.
        application.start(Fig.load("test-renretia.json"), WorkflowModule.class.getName());
        platforms = application.getInjector().getInstance(ConfiguredPlatformProvider.class);
        // This stub is how a processor's redirect reaches the http mock verified below.
        when(page.getResponse()).thenReturn(http);
    }

    /**
     * The attributes must come in name, value pairs: an odd count makes attributes[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private ProcessorTag processor(JspTag parent, String name, String... attributes) throws Exception {
        ProcessorTag tag = new ProcessorTag();
        tag.setJspContext(page);
        tag.setParent(parent);
        tag.setName(name);
        for (int i = 0; i < attributes.length; i += 2) {
            tag.setDynamicAttribute(null, attributes[i], attributes[i + 1]);
        }
        return tag;
    }

    /**
     * Runs the tag, with a body of one processor tag when one is named, and returns the response it
     * put under "r".
     */
    private Response run(GenericPlatformTag tag, String processor, String... attributes) throws Exception {
        if (processor != null) {
            JspFragment body = mock(JspFragment.class);
            // The answer fires only when the tag invokes its body with a null writer, so the
            // nested processor runs during the platform tag's doTag with that tag as its parent.
            doAnswer(call -> {
                processor(tag, processor, attributes).doTag();
                return null;
            }).when(body).invoke(null);
            tag.setJspBody(body);
        }
        tag.setQuery("");
        tag.setVar("r");
        tag.doTag();
        ArgumentCaptor<Response> response = ArgumentCaptor.forClass(Response.class);
        // verify expects exactly one setAttribute call with "r", so a tag that stored the response
        // twice would fail here.
        verify(page).setAttribute(eq("r"), response.capture());
        return response.getValue();
    }

    private static List<String> values(Response response, String field) {
        // Throws NullPointerException if a result lacks the field.
        return response.getResults().stream().map(result -> result.getFields().get(field).getValue().getDisplay())
                .collect(Collectors.toList());
    }

    @Test
    public void platformTagRunsNestedProcessorsOnItsQueryWithTheirAttributes() throws Exception {
        GenericPlatformTag tag = new GenericPlatformTag();
        tag.setJspContext(page);
        tag.setPlatform(platforms.get("documents"));
        // Both results must have category "event", and the tag's query must hold the filter, so
        // "news-only" adds a filter built from its field and actualValue attributes before the
        // search.
        Response response = run(tag, "news-only", "field", "category", "actualValue", "event");
        assertEquals(List.of("event", "event"), values(response, "category"));
        assertEquals("event", ((Query) tag.getPayload()).getFilters().get(0).getValue().getActual());
    }

    @Test
    public void workflowTagSearchesItsTargetThroughNestedProcessors() throws Exception {
        WorkflowPlatformTag tag = new WorkflowPlatformTag();
        tag.setJspContext(page);
        tag.setUsing(platforms.get("documents"));
        tag.setResultsPerPage(2);
        Response response = run(tag, "titles");
        assertEquals(List.of("Getting Started With Search", "Facets Explained"), values(response, "title"));
        // "titles" adds no filter, and the two titles match the two results per page asked for.
        assertTrue(((Query) tag.getPayload()).getFilters().isEmpty());
    }

    @Test
    public void batchTagSearchesInBatches() throws Exception {
        BatchPlatformTag tag = new BatchPlatformTag();
        tag.setJspContext(page);
        tag.setPlatform(platforms.get("documents"));
        tag.setResultsPerPage(2);
        tag.setMaxResults(5);
        // A null processor name sets no body, so the tag searches on its own.
        Response response = run(tag, null);
        // Each page holds two results, yet five come back in id order, so the tag combines several
        // pages and stops at maxResults.
        assertEquals(List.of("1", "2", "3", "4", "5"), response.getResults().stream().map(r -> r.getId())
                .collect(Collectors.toList()));
    }

    @Test
    public void haltingProcessorSkipsTheRestOfThePage() throws Exception {
        GenericPlatformTag parent = new GenericPlatformTag();
        // The parent needs only a query payload; it has no platform and is never run.
        parent.setPayload(new Query());
        try {
            processor(parent, "halting").doTag();
            // Reached only if doTag returns instead of throwing SkipPageException.
            fail();
        } catch (SkipPageException e) {
            verify(http).sendRedirect("/elsewhere");
        }
    }
}
