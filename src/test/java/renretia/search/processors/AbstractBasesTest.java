/*
 * Exercises abstract processor bases through small anonymous or nested subclasses: a term
 * extractor, a redirecting processor, and a processor that visits facets picked by name. Each is
 * run through the processor service that the base test class provides.
 */
package renretia.search.processors;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import renretia.model.Facet;
import renretia.model.Query;
import renretia.ui.jsp.tag.HaltTagExecutionException;

public class AbstractBasesTest extends ProcessorTest<String> {

    /**
     * Redirects to a search URL built from the query text, using the response passed in as a
     * parameter.
     */
    private static class Redirect extends AbstractRedirectProcessor<Query> {
        @Override
        public void process(Query query) {
            redirect("/search?q=" + query.getValue());
        }
    }

    private static Query query(String text) {
        Query query = new Query();
        query.getValue().setActual(text);
        return query;
    }

    @Test
    public void termExtractorRemovesApprovedTermsOnly() {
        // The listed words are the candidate terms; term decides which of them are removed.
        AbstractQueryTermExtractor<Query> p = new AbstractQueryTermExtractor<Query>("red", "blue", "cheap") {
            @Override
            public boolean term(Query query, String term) {
                // Approves every candidate except "blue", so blue stays in the query.
                return !term.equals("blue");
            }
        };
        Query query = processorService.run(query("Cheap red shoes and blue  RED socks"), p);
        // Matching ignores case, so "Cheap" and "RED" go too, and the space left by each removed
        // word is collapsed.
        assertEquals("shoes and blue socks", query.getValue().getActual());
    }

    @Test
    public void redirectSendsAndHalts() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        Redirect p = new Redirect();
        p.setParameterValue("response", response);
        // After sending the redirect the processor halts the run by throwing.
        assertThrows(HaltTagExecutionException.class, () -> processorService.run(query("red"), p));
        verify(response).sendRedirect("/search?q=red");
    }

    @Test
    public void redirectWithoutResponseReturnsNormally() {
        Query query = query("red");
        // With no response parameter the redirect is skipped, and the same query comes back
        // untouched.
        assertSame(query, processorService.run(query, new Redirect()));
        assertEquals("red", query.getValue().getActual());
    }

    @Test
    public void namedFacetsResolveStarAmongNames() {
        List<String> seen = new ArrayList<>();
        AbstractNamedFacetProcessor p = new AbstractNamedFacetProcessor() {
            @Override
            public void processFacet(Facet facet) {
                seen.add(facet.getId());
            }
        };
        // The star stands for the facets not named elsewhere in the list, and "missing", absent
        // from the response, is passed over.
        p.setParameterValue("facetNames", "bar, *, missing");
        processorService.run(createResponse(), p);
        // The named facet comes first and the star's facet after it, following the list's order.
        assertEquals(List.of("bar", "foo"), seen);
    }
}
