package com.garnebex.djcore.data.model;

/**
 * An indexed sequence of DataPoint values with start and end times and a completeness flag.
 */
public interface Series {
    int getCount();
    DataPoint getPoint(int index);
    long getStartTime();
    long getEndTime();
    boolean isComplete();
}
