/*
 * Holds an index-addressed series of TimePoint values in a Vector sized to the total count.
 * updateRange resizes the Vector and copies incoming points into their slots, and merge reuses it
 * to copy another series' stored range into this one. getItems reads a clamped range back, and
 * getItem returns null for an empty or missing slot.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.a;

import app.chart.data.TimePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataSeries {

    protected int mTotal = 0;
    protected int mStartIndex;
    protected int mEndIndex;

    protected Vector<TimePoint> mDataVector = new Vector<TimePoint>();

    @SuppressWarnings("unused")
    private DataSeries() {}

    public DataSeries(int total, int startIndex, int endIndex, List<TimePoint> pointArray) {

        this();

        mStartIndex     = startIndex;
        mEndIndex       = endIndex;

        updateRange(total, startIndex, endIndex, pointArray);
    }

    public void setTotal(int total) {

        mTotal = total;

        // setSize pads new slots with null or drops the slots beyond total, so shrinking discards
        // stored points.
        mDataVector.setSize(total);
    }

    public <T extends TimePoint> void updateRange(int total, int startIndex, int endIndex, List<T> pointArray) {

        // A total of zero or less leaves the size unchanged and, through the check below, copies
        // nothing.
        if (total > 0) {
            setTotal(total);
        }

        if (total > 0 && startIndex >= 0 && endIndex >= 0) {

            if (startIndex < mStartIndex) {
                mStartIndex = startIndex;
            }
            if (endIndex > mEndIndex) {
                mEndIndex = endIndex;
            }

            int i, j;

            // Copying runs from slot endIndex up to slot startIndex, reading pointArray from
            // position 0. With endIndex 2 and startIndex 4, slots 2, 3 and 4 receive items 0, 1
            // and 2; nothing is written when endIndex exceeds startIndex.
            for(i=0, j=endIndex; j<=startIndex; ++i, ++j) {
                mDataVector.set(j, pointArray.get(i));
            }
        }
    }

    public void merge(DataSeries ds) {

        int total       = ds.mTotal;
        int startIndex  = ds.mStartIndex;
        int endIndex    = ds.mEndIndex;

        updateRange(total, startIndex, endIndex, ds.getItems(startIndex, endIndex));
    }

    public ArrayList<TimePoint> getItems(final int startIndex, final int endIndex) {

        if (startIndex >= 0 && endIndex >= 0) {

            int start = startIndex, end = endIndex;

            if (start > end) {
                start   = endIndex;
                end     = startIndex;
            }

            if (start < 0) {
                start = 0;
            }
            // The arguments have already been put into ascending order, and here end is capped at
            // the last slot, so the copy spans start through end inclusive.
            if (end >= mDataVector.size() - 1) {
                end = mDataVector.size() - 1;
            }

            return new ArrayList<TimePoint>(mDataVector.subList(start, end + 1));
        }

        return new ArrayList<TimePoint>();
    }

    public TimePoint getItem(int index) {

        TimePoint timePoint = null;

        try {
            timePoint = mDataVector.get(index);
        }
        catch(IndexOutOfBoundsException e) {
        }

        return timePoint;
    }

    public int getTotal() {
        return mTotal;
    }
}
