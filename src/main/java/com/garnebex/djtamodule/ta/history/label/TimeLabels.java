/*
 * Collects label rectangles in three groups, an optional start label plus bold and thin lists, so
 * they can be tested together for overlap with a candidate rectangle. clear resets all three for
 * reuse.
 */
package com.garnebex.djtamodule.ta.history.label;

import android.graphics.Rect;

import java.util.ArrayList;

public class TimeLabels {

    protected LabelText mStartTimeLocation;
    protected ArrayList<LabelText> mBoldTimeLocationList = new ArrayList<>();
    protected ArrayList<LabelText> mThinTimeLocationList = new ArrayList<>();

    public LabelText getStartLabel() {
        return mStartTimeLocation;
    }

    public ArrayList<LabelText> getBoldLabels() {
        return mBoldTimeLocationList;
    }

    public ArrayList<LabelText> getThinLabels() {
        return mThinTimeLocationList;
    }

    public void setStartLabel(LabelText startTimeLocation) {
        mStartTimeLocation = startTimeLocation;
    }

    public void addBoldLabel(LabelText timeLocation) {
        mBoldTimeLocationList.add(timeLocation);
    }

    public void addThinLabel(LabelText timeLocation) {
        mThinTimeLocationList.add(timeLocation);
    }

    /**
     * Stops at the first stored rectangle that overlaps, checking start, then bold, then thin.
     * Rect.intersects needs a positive overlap, so rectangles that only share an edge return
     * false.
     */
    public boolean hitTest(Rect rect) {
        if (mStartTimeLocation != null) {
            if (mStartTimeLocation.getLocation().intersects(rect.left, rect.top, rect.right, rect.bottom))
                return true;
        }

        for (LabelText item : mBoldTimeLocationList) {
            if (item.getLocation().intersects(rect.left, rect.top, rect.right, rect.bottom))
                return true;
        }

        for (LabelText item : mThinTimeLocationList) {
            if (item.getLocation().intersects(rect.left, rect.top, rect.right, rect.bottom))
                return true;
        }
        return false;
    }

    /**
     * The same list objects are kept, so lists returned earlier by the getters also appear empty.
     */
    public void clear() {
        mStartTimeLocation = null;
        mBoldTimeLocationList.clear();
        mThinTimeLocationList.clear();
    }
}
