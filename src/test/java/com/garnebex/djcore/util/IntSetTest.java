/*
 * IntSet.EMPTY must reject add with UnsupportedOperationException and still report 7 absent, so
 * that indexOf gives -1.
 */
package com.garnebex.djcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The shared empty set stays empty for every user.
 */
public class IntSetTest {

    @Test
    public void theSharedEmptySetTakesNoValue() {
        try {
            IntSet.EMPTY.add(7);
            fail("a value was added to the shared empty set");
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(-1, IntSet.EMPTY.indexOf(7));
    }
}
