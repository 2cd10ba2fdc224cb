/*
 * Atomic counter: each call to nextId returns the next number, starting at 1.
 */
package com.garnebex.djcoretrade.request;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceGenerator {
    AtomicInteger m_id = new AtomicInteger(0);

    public int nextId() {
        return m_id.addAndGet(1);
    }
}
