/*
 * Lays out evenly spaced bar positions between two x bounds and maps each stored TimeOfDay to its
 * x position. The width is recomputed whenever the bounds or the bar count change, so either
 * setter can be called first.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.a.b;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

import java.util.Vector;

public class BarLayout {

    public final static int START_POINT = 1;
    public final static int BOLD_POINT = 2;
    public final static int THIN_POINT = 3;

    protected int MIN_BAR_SIZE = 3;

    protected int mStartX;
    protected int mEndX;
    protected int mCurrentCount;
    protected float mCurrentBarWidth;
    protected int mBarGap;

    public Vector<TimeOfDay> mTimeValueArray = new Vector<TimeOfDay>();

    public void setBounds(int start, int end) {

        mStartX = start;
        mEndX = end;

        updateBarWidth();

        mBarGap = (int) Math.ceil(DensityUtils.scaleByDensity(1f, ThemeManager.getInstance().getDisplayMetrics().densityDpi));
    }

    protected void updateBarWidth() {

        float available = mEndX - mStartX;
        // Dividing by the count plus one leaves a width-sized margin at each end. Bounds 0 to 100
        // with four bars give width 20 and positions 20, 40, 60 and 80.
        mCurrentBarWidth = available / (mCurrentCount + 1);
    }

    public void setCurrentCount(int currentCount) {

        mTimeValueArray.setSize(currentCount);

        mCurrentCount = currentCount;

        float available = mEndX - mStartX;

        mCurrentBarWidth = available / (currentCount + 1);
    }

    public void setTimeValue(int index, TimeOfDay tv) {

        // index must be below the count last given to setCurrentCount. The vector starts empty and
        // clear() empties it again without resetting the count, so set throws until the count is
        // set again.
        mTimeValueArray.set(index, tv);
    }

    public int getPositionOf(TimeOfDay tv) {

        int index;
        // The lookup uses equals and takes the first match; a value that is not stored yields -1.
        if(mTimeValueArray.contains(tv)) {
            index = mTimeValueArray.indexOf(tv);
            return (int) (mStartX + (mCurrentBarWidth * (index+1)));
        }
        else {
            return -1;
        }

    }

    public void clear() {
        mTimeValueArray.clear();
    }

    public int getBarWidth() {
        return (int) mCurrentBarWidth;
    }

    public int getBoldPointType() {
        return BarLayout.BOLD_POINT;
    }

}
