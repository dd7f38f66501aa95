/*
 * Checks how processor parameters read when declared without a value, set to null or missing, and
 * how repeated values join and split into key-value maps.
 */
package renretia.model;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import renretia.search.processors.ProcessorTest;
import renretia.search.processors.query.AddQueryFacts;

public class ParametersTest extends ProcessorTest<String> {

    @Test
    public void declaredAbsentAndNullParameters() {
        AddQueryFacts p = new AddQueryFacts();
        p.setParameter(new Parameter("declared"));
        p.setParameterValue("nothing", null);
        // A parameter declared with no value counts as not present, yet reads as an empty string.
        assertFalse(p.hasParameter("declared"));
        assertEquals("", p.getParameterStringValue("declared"));
        // A parameter never set reads as null as text and false as a boolean.
        assertNull(p.getParameterStringValue("absent"));
        assertFalse(p.getParameterBooleanValue("absent"));
        // Setting a null value still makes the parameter present.
        assertTrue(p.hasParameter("nothing"));
    }

    @Test
    public void valuesJoinedAndReadAsPairs() {
        AddQueryFacts p = new AddQueryFacts();
        p.addValue("map", "a=Apple");
        p.addValue("map", "b=Banana");
        p.setParameterValue("custom", "a->Apple|b->Banana|c");
        // Repeated values under one name join with commas.
        assertEquals("a=Apple,b=Banana", p.getParameterStringValue("map"));
        assertEquals(Map.of("a", "Apple", "b", "Banana"), p.getParameterAsKeyValuePairs("map"));
        // With custom separators, an entry with no key separator maps to itself, so "c" gives c to
        // c.
        assertEquals(Map.of("a", "Apple", "b", "Banana", "c", "c"), p.getParameterAsKeyValuePairs("custom", "|", "->"));
    }
}
