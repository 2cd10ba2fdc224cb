/*
 * Declares a paging contract: check for more, load next, count, reset.
 */
package com.garnebex.djcore.data.pushmsg.sensorsummary;

public interface SummaryLoader {
    boolean hasMore();

    void loadNext();

    int getCount();

    void reset();
}
