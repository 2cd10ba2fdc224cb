/*
 * Holds one trading day for a chart: day figures from DayInfo and a Vector of TimePoints. The
 * constructor fills the vector relative to mStart. copyFrom overlays another day's points at their
 * absolute positions, and copy duplicates the whole day. Gaps hold the shared TimePoint.Empty
 * while slots never written hold null, and toString and copy tell the two apart by identity.
 */
package app.chart.data;

import com.garnebex.djcore.util.tradetime.TradeSchedule;
import com.garnebex.djcoreview.chart.data.model.BarPoint;
import com.garnebex.djcoreview.chart.data.model.DayInfo;

import java.util.ArrayList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeDay {
    private  static final Logger logger = LoggerFactory.getLogger(TradeDay.class);

    public TradeSchedule mTradeTime;
    public double mUpLimit;
    public double mDownLimit;
    public double mPreClose;
    public double mOpenPrice;
    public String mHighPrice;
    public String mLowPrice;
    public int mHighPriceIndex;
    public int mLowPriceIndex;
    public int mHighHHMM;
    public int mLowHHMM;
    public double mVolumeFactor;
    public int mVolumeFS;
    public String mVolumeUnit;

    public int mBarCount;
    public int mStart;
    public int mEnd;
    public Vector<TimePoint> mData;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public TradeDay(){

    }

    /**
     * srcInfo must not be null. When the range is valid, listData must not be null and no longer
     * than iEnd - iStart + 1, because Vector.set past the size throws.
     */
    public TradeDay(DayInfo srcInfo, int iStart, int iEnd, int Size, ArrayList<BarPoint> listData){
        mTradeTime = srcInfo.getTradeTime();
        mUpLimit = srcInfo.getUpLimit();
        mDownLimit = srcInfo.getDownLimit();
        mPreClose = srcInfo.getPreClose();
        mOpenPrice = srcInfo.getOpenPrice();
        mHighPrice = srcInfo.getHighPrice();
        mLowPrice = srcInfo.getLowPrice();
        mHighPriceIndex = srcInfo.getHighPriceIndex();
        mLowPriceIndex = srcInfo.getLowPriceIndex();
        mHighHHMM = srcInfo.getHighHHMMSS();
        mLowHHMM = srcInfo.getLowHHMMSS();
        mVolumeFactor = srcInfo.getVolumeFactor();
        mVolumeFS = srcInfo.getVolumeStyle();
        mVolumeUnit = srcInfo.getVolumeUnit();

        mBarCount = Size;
        mStart = iStart;
        mEnd = iEnd;
        mData = new Vector<>();

        if(mBarCount > 0 && iEnd != -1 && iStart != -1) {
            mData.setSize(iEnd - iStart + 1);   //default null

            if (mBarCount > 0) {
                for (int i = 0; i < listData.size(); ++i) {
                    BarPoint srcData = listData.get(i);

                    TimePoint data;

                    // BarPoint.Empty rows map to the shared TimePoint.Empty rather than a new
                    // point, so later identity checks find gaps. Example: with iStart 5, row 3
                    // goes to slot 3 with mIndex 8.
                    if (srcData == BarPoint.Empty) {
                        data = TimePoint.Empty;
                    } else {
                        data = new TimePoint(srcData, i + iStart);
                    }

                    mData.set(i, data);
                }
            }
        }
    }

    /**
     * mData must already be non-null, which the no-argument constructor does not give. mHighHHMM,
     * mLowHHMM, mVolumeFS and mVolumeUnit are not assigned here and keep this object's values.
     * mTradeTime and the points are shared by reference.
     */
    public void copyFrom(TradeDay other){
        // copy mTradeTime
        mTradeTime = other.mTradeTime;
        mUpLimit = other.mUpLimit;
        mDownLimit = other.mDownLimit;
        mPreClose = other.mPreClose;
        mOpenPrice = other.mOpenPrice;
        mHighPrice = other.mHighPrice;
        mLowPrice = other.mLowPrice;
        mHighPriceIndex = other.mHighPriceIndex;
        mLowPriceIndex = other.mLowPriceIndex;
        mVolumeFactor = other.mVolumeFactor;
        // modify   mStart ~ mEnd
        mBarCount = other.mBarCount;
        mStart = other.mStart;
        mEnd = other.mEnd;

        int oldSize = mData.size();
        // Shrinking drops the tail. Growing adds null slots, which the loop turns into
        // TimePoint.Empty so each new position reads as a gap; size 3 grown to 5 fills slots 3 and
        // 4.
        mData.setSize(mBarCount);
        if(mBarCount > oldSize){
            for(int i = oldSize; i < mBarCount; ++i){
                mData.set(i, TimePoint.Empty);
            }
        }
        //compress data
        if (other.mData.size() == other.mEnd - other.mStart + 1 && other.mEnd != -1 && other.mStart != -1){
            // Runs only when other's vector has exactly one slot per index from mStart to mEnd.
            // Each point then moves to slot mStart + i, so mStart 2 and mEnd 4 fill slots 2 to 4,
            // and mEnd must be below mBarCount.
            for(int i = 0; i < other.mData.size(); ++i){
                TimePoint srcData = other.mData.get(i);
                mData.set(other.mStart + i, srcData);
            }
        }
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("size = " + mData.size());
        sb.append("open: " + mOpenPrice + " preclose: " + mPreClose);
        for(int i = 0; i < mData.size(); ++i){
            TimePoint tp = mData.get(i);
            // Empty is checked by identity before null, and those rows get no trailing separator.
            if(tp == TimePoint.Empty){
                sb.append("row " + i + ": Empty");
            }else if(tp == null){
                sb.append("row " + i + ": null");
            } else{
                sb.append("row " + i + ": " + tp.mPrice + " "+  tp.mTimeValue + " || ");
            }
        }

        return sb.toString();
    }

    /**
     * Deep copy that duplicates mTradeTime and every point; the Empty sentinel is kept by
     * identity, so == checks still match on the copy.
     */
    public TradeDay copy(){
        TradeDay daysCopy = new TradeDay();

        // A null schedule stays null in the copy; otherwise it is taken through its own copy().
        if(this.mTradeTime != null)
            daysCopy.mTradeTime = this.mTradeTime.copy();
        daysCopy.mUpLimit = this.mUpLimit;
        daysCopy.mDownLimit = this.mDownLimit;
        daysCopy.mPreClose = this.mPreClose;
        daysCopy.mOpenPrice = this.mOpenPrice;
        daysCopy.mHighPrice = this.mHighPrice;
        daysCopy.mLowPrice = this.mLowPrice;
        daysCopy.mHighPriceIndex = this.mHighPriceIndex;
        daysCopy.mLowPriceIndex = this.mLowPriceIndex;
        daysCopy.mHighHHMM = this.mHighHHMM;
        daysCopy.mLowHHMM = this.mLowHHMM;
        daysCopy.mVolumeFactor = this.mVolumeFactor;
        daysCopy.mVolumeFS = this.mVolumeFS;
        daysCopy.mVolumeUnit = this.mVolumeUnit;

        daysCopy.mBarCount = this.mBarCount;
        daysCopy.mStart = this.mStart;
        daysCopy.mEnd = this.mEnd;

        // A null mData leaves the copy's mData null too, as in an object from the no-argument
        // constructor.
        if(this.mData != null){
            daysCopy.mData = new Vector<>();
            for(int i = 0; i < this.mData.size(); ++i){
                // slots never filled stay null
                TimePoint point = this.mData.get(i);
                daysCopy.mData.add(point == null || point == TimePoint.Empty ? point : point.copy());
            }
        }

        return daysCopy;
    }


}
