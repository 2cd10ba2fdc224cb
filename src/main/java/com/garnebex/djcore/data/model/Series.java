package com.garnebex.djcore.data.model;

/**
 * An indexed sequence of history records with start and end times and a completeness flag.
 */
public interface Series {
    int getCount();
    QuoteRecord getPoint(int index);
    long getStartTime();
    long getEndTime();
    boolean isComplete();
}
