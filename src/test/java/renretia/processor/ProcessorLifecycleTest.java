/*
 * Checks the order in which the processor service calls a processor's hooks, and how a sequence
 * passes each processor's output on to the next.
 */
package renretia.processor;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import renretia.search.processors.ProcessorTest;

public class ProcessorLifecycleTest extends ProcessorTest<String> {

    /**
     * Records each hook call in order; proceed decides whether before lets processing go ahead.
     */
    private static class Recorder extends AbstractProcessor<String> {
        final List<String> calls = new ArrayList<>();
        final boolean proceed;

        Recorder(boolean proceed) {
            this.proceed = proceed;
        }

        @Override
        public boolean before(String payload) {
            // Keeps the base class's check and adds the constructor's choice on top.
            return super.before(payload) && proceed;
        }

        @Override
        public void init() {
            calls.add("init");
        }

        @Override
        public void process(String payload) {
            calls.add("process " + payload);
        }

        @Override
        public void done() {
            calls.add("done");
        }
    }

    @Test
    public void runCallsInitProcessDoneInOrder() {
        Recorder p = new Recorder(true);
        // The payload comes back unchanged because Recorder only records and does not change it.
        assertEquals("red", processorService.run("red", p));
        assertEquals(List.of("init", "process red", "done"), p.calls);
    }

    @Test
    public void runSkipsChangeWhenBeforeFails() {
        Recorder p = new Recorder(false);
        assertEquals("red", processorService.run("red", p));
        // When before fails, process is skipped, but init and done still run.
        assertEquals(List.of("init", "done"), p.calls);
    }

    @Test
    public void sequenceFeedsEachProcessorThePreviousOutput() {
        Sequence<String> sequence = new Sequence<>("tidy");
        // Each loop pass makes its own suffix variable, so every anonymous processor keeps its own
        // letter.
        for (String suffix : new String[]{"a", "b", "c"}) {
            sequence.add(new AbstractProcessor<String>() {
                @Override
                public String change(String payload) {
                    return payload + suffix;
                }
            });
        }
        // "x" becomes "xa", then "xab", then "xabc", in the order the processors were added.
        assertEquals("xabc", processorService.run(sequence, "x"));
    }
}
