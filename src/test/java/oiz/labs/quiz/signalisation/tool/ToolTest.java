/*
 * Unit tests for Tool's text normalizer and its static map from family name to sign ids.
 */
package oiz.labs.quiz.signalisation.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class ToolTest {

    @Test
    public void normalizerLowersAndStripsAccents() {
        // The result is lower case with accents removed, and each space becomes the NUL character.
        assertEquals("cedez\0le\0passage", Tool.formatStringNormalizer("Cédez le PASSAGE"));
        assertEquals("aeiouc", Tool.formatStringNormalizer("ÂËÏÔÙç"));
        // Above the table: a space; digits stay.
        assertEquals("c ur5", Tool.formatStringNormalizer("cœur5"));
    }

    @Test
    public void familyMapKeepsOrderAndGroupsIds() {
        // The family map is static, so it is cleared first to keep other tests' entries out.
        Tool.removeFamilyMap();
        Tool.putFamily("Obligation", 0);
        Tool.putFamily("Danger", 1);
        Tool.putFamily("Obligation", 2);
        // Families are kept in the order of their first put. A repeated name adds its id to the
        // existing group instead of a new entry.
        assertEquals(Arrays.asList("Obligation", "Danger"), Tool.getFamilyList());
        assertEquals(Arrays.asList(0, 2), Tool.getFamilyMap().get("Obligation"));
        Tool.removeFamilyMap();
        assertTrue(Tool.getFamilyList().isEmpty());
    }
}
