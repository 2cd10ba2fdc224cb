/*
 * Keeps a running count and total of recorded values and their integer average; each update takes
 * the object lock.
 */
package com.garnebex.djdatasvc.QuoteService;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AverageTimer {
    private AtomicInteger mCount = new AtomicInteger();
    private AtomicLong mTotalTime = new AtomicLong();
    private long mCurrentAverageTime = 0;

    public synchronized void reset() {
        mCount = new AtomicInteger();
        mTotalTime = new AtomicLong();
        mCurrentAverageTime = 0;
    }

    /**
     * Example: recording 10 and then 15 gives a total of 25 and a count of 2, so the average is 12
     * because integer division drops the remainder.
     */
    public synchronized void recordTime(long value) {
        try {
            long newTotalTime = mTotalTime.addAndGet(value);
            int newCount = mCount.incrementAndGet();
            // The average is read without locking, so concurrent callers may read a value from
            // a slightly older total.
            mCurrentAverageTime = newTotalTime / newCount;
        } catch (Exception e) {
            // Any failure in the arithmetic, such as a division by zero if the count wraps to 0,
            // clears all the statistics.
            reset();
        }
    }

    public long recordAndGetAverage(long value) {
        recordTime(value);
        return mCurrentAverageTime;
    }

    public long getCount() {
        return mCount.get();
    }
}
