/*
 * Hands out increasing sequence numbers and tracks which ones are outstanding; release reports
 * when the last outstanding one comes back.
 */
package com.garnebex.djcoretrade.request;

import java.util.HashSet;

public class SeqTracker {

    protected int m_seqNo = 0;
    protected HashSet<Integer> m_set = new HashSet<Integer>();

    /*
    SeqTracker in multi-thread environment
     */
    public synchronized void clear() {
        m_set.clear();
    }

    public synchronized int nextSeq() {
        m_seqNo++;
        m_set.add(m_seqNo);
        return m_seqNo;
    }

    /**
     * For example, after nextSeq gives 1 and 2, release(1) returns false and release(2) true.
     * Releasing an unknown number just reports whether any remain.
     */
    public synchronized boolean release(int seq) {
        m_set.remove(seq);

        if (m_set.isEmpty()) {
            return true;
        }

        return false;
    }
}
