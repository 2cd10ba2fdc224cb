/*
 * Holds one bar's time, price, volumes, open, high, low and index, copied from a BarPoint, plus a
 * shared Empty instance that callers compare by identity to mark gaps.
 */
package app.chart.data;

import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.chart.data.model.BarPoint;

public class TimePoint {
    public static TimePoint Empty = new TimePoint();

    public TimeOfDay mTimeValue;
    public double mPrice;
    public double mVolume;
    public double mTotalVolume;
    public int mIndex;
    public double mOpen;
    public double mHigh;
    public double mLow;

    /**
     * Does not call Object.clone; it returns copy(), so it never throws despite the declaration.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }



    /**
     * A null barPoint leaves every value at its default, null time and zeros, but still records
     * the index.
     */
    public TimePoint(BarPoint barPoint, int index){
        if(barPoint != null){
            mTimeValue = barPoint.getTimeValue();
            mPrice = barPoint.getPrice();
            mVolume = barPoint.getVolume();
            mTotalVolume = barPoint.getTotalVolume();
            mOpen = barPoint.getOpen();
            mHigh = barPoint.getHigh();
            mLow = barPoint.getLow();
        }

        mIndex = index;
    }

    public TimePoint(){

    }

    public TimePoint copy(){
        TimePoint pointCopy = new TimePoint();
        // The time is taken through TimeOfDay.copy() instead of assigning the reference; a null
        // time stays null.
        if (mTimeValue != null) {
            pointCopy.mTimeValue = mTimeValue.copy();
        }
        pointCopy.mPrice = mPrice;
        pointCopy.mVolume = mVolume;
        pointCopy.mTotalVolume = mTotalVolume;
        pointCopy.mIndex = mIndex;
        pointCopy.mOpen = mOpen;
        pointCopy.mHigh = mHigh;
        pointCopy.mLow = mLow;
        return pointCopy;
    }
}
