/*
 * Checks ObjectFormatter.defaultInstance: format appends arguments the template has no slot for,
 * and toPrettyString writes arrays and object fields over indented lines.
 */
package com.valtator.ahlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ObjectFormatterTest {
    private final ObjectFormatter formatter = ObjectFormatter.defaultInstance;

    private static Object point() {
        return new Object() {
            final int x = 1;
        };
    }

    @Test
    public void formatFillsTheTemplateWithItsArguments() {
        assertEquals("values: 1 a", formatter.format("values: %s", 1, "a"));
    }

    @Test
    public void valuesAreWrittenOutUnlessTheyContainThemselves() {
        assertEquals("[\n    1, \n    2\n]", formatter.toPrettyString(new int[]{1, 2}));
        assertEquals("[]{\n    x:1\n}", formatter.toPrettyString(point()));
        List<Integer> one = List.of(1);
        // The same list appearing twice is a shared value and not a cycle, so only a list that
        // contains itself is marked as a circle ref.
        assertFalse(formatter.toPrettyString(List.of(one, one, List.of(1))).contains("circle ref"));
        List<Object> loop = new ArrayList<>();
        loop.add(loop);
        assertTrue(formatter.toPrettyString(loop).contains("circle ref"));
    }
}
