/*
 * Starts the whole application from a test configuration and checks what its configured providers
 * hand out: platforms wrapped by workflows, processors with their settings and lifecycle, ordered
 * sequences, and a named binding for every processor in the service listing. Each test gets a
 * fresh application from the @Before method, so injector state is not shared between tests. The
 * counters in Counting are static, so the processor test resets them before counting.
 */
package renretia.conf;

import static org.junit.Assert.*;

import com.google.inject.Key;
import com.google.inject.name.Names;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import renretia.RenreTiaApplication;
import renretia.fig.Fig;
import renretia.model.Parameter;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.platform.WorkflowPlatform;
import renretia.processor.ConfiguredProcessorProvider;
import renretia.processor.ConfiguredSequenceProvider;
import renretia.processor.Processor;
import renretia.processor.ProcessorService;
import renretia.processor.ResponseProcessor;
import renretia.processor.Sequence;
import renretia.processor.WorkflowModule;
import renretia.stub.InMemoryPlatform;

public class ProvidersTest {

    /**
     * Counts lifecycle calls in static fields so the counts survive whatever instance the provider
     * builds; being static, they must be reset by any test that reads them.
     */
    public static class Counting extends ResponseProcessor {
        static int setups;
        static int shutdowns;

        @Override
        public void setup() {
            setups++;
        }

        @Override
        public void shutdown() {
            shutdowns++;
        }
    }

    private RenreTiaApplication application;

    @Before
    public void start() throws Exception {
        application = new RenreTiaApplication();
        application.start(Fig.load("test-renretia.json"), WorkflowModule.class.getName());
    }

    private <T> T get(Class<T> type) {
        return application.getInjector().getInstance(type);
    }

    @Test
    public void platformsWithAWorkflowAreWrapped() {
        ConfiguredPlatformProvider platforms = get(ConfiguredPlatformProvider.class);
        Platform news = platforms.get("news");
        assertTrue(news instanceof WorkflowPlatform);
        assertEquals("news", news.getName());
        // The workflow parameter keeps the configured list as one comma-joined string.
        assertEquals("news-only,titles", news.getParameterStringValue(WorkflowPlatform.WORKFLOW));
        assertTrue(platforms.get("documents") instanceof InMemoryPlatform);
        assertTrue(platforms.get("plain") instanceof InMemoryPlatform);
        // A name with no configured platform gives null rather than an exception.
        assertNull(platforms.get("unknown"));
    }

    @Test
    public void processorsAreBuiltWithTheirSettingsSetUpOnEachGetAndShutDownOnDestroy() throws Exception {
        // Reset here because the counters are static and would otherwise carry counts from earlier
        // runs.
        Counting.setups = 0;
        Counting.shutdowns = 0;
        ConfiguredProcessorProvider processors = get(ConfiguredProcessorProvider.class);
        Counting counting = (Counting) processors.get("counting");
        // The provider hands back one shared instance per name rather than building a new one on
        // each get.
        assertSame(counting, processors.get("counting"));
        assertEquals("title,body", counting.getParameterStringValue("fields"));
        Processor<Response> called = get(ProcessorService.class).getProcessor("counting",
                List.of(new Parameter("fields", "summary")));
        assertSame(counting, called);
        // Parameters passed at lookup override the configured "fields" value, while "mode", not
        // passed, keeps its configured "all".
        assertEquals(List.of("summary", "all"), List.of(counting.getParameterStringValue("fields"),
                counting.getParameterStringValue("mode")));
        // Three setups, one for each of the three lookups above: two provider gets and one service
        // lookup, all on the same instance.
        assertEquals(3, Counting.setups);
        processors.destroy();
        // Destroy shuts the shared instance down once, however many times it was set up.
        assertEquals(1, Counting.shutdowns);
        // Destroy also empties the registry, so later gets would build afresh.
        assertTrue(processors.getRegistry().isEmpty());
    }

    @Test
    public void sequencesKeepConfiguredOrderAndSkipBlankAndUnknownNames() {
        ConfiguredSequenceProvider sequences = get(ConfiguredSequenceProvider.class);
        Sequence both = sequences.get("both");
        List<String> classes = ((List<Processor>) both.getProcessors()).stream()
                .map(processor -> processor.getClass().getSimpleName()).collect(Collectors.toList());
        // Only the two known names survive, in the order the configuration lists them.
        assertEquals(List.of("AddFilterProcessor", "CapitaliseFieldValuesProcessor"), classes);
        // A sequence named "none" yields null.
        assertNull(sequences.get("none"));
    }

    @Test
    public void everyListedProcessorIsBoundUnderItsClassName() throws Exception {
        List<String> listed;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getClassLoader()
                .getResourceAsStream("META-INF/services/" + Processor.class.getName())))) {
            // Blank lines in the service listing are skipped so they are not looked up as class
            // names.
            listed = reader.lines().filter(line -> !line.isBlank()).collect(Collectors.toList());
        }
        // The listing must hold exactly 57 processors; adding or removing one means updating this
        // count.
        assertEquals(57, listed.size());
        for (String name : listed) {
            // Each listed class name must resolve, as a named binding, to an instance of that very
            // class.
            assertEquals(name, application.getInjector().getInstance(Key.get(Processor.class, Names.named(name)))
                    .getClass().getName());
        }
    }
}
