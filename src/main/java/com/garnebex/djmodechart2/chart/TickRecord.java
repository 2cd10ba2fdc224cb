/*
 * Holds one tick-detail snapshot for the time-sharing chart: in/out sizes, bid/ask and make
 * totals, average price, tick and match counts, and XL/L/S order volumes, all parsed from a
 * QuoteData row. Both constructors first set every value field to its sentinel. The QuoteData
 * constructor then requires the time field, folds times at or past 240000 back into the day, and
 * overwrites each other field only when the row supplies it. No field is rescaled here, unlike the
 * minute-bar records. getMinuteOfDay derives minutes since midnight from the stored HHmmss time,
 * and copy duplicates every field except the dummy flag.
 */
package com.garnebex.djmodechart2.chart;

import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.util.tradetime.TimeOfDay;

/**
 * 分時走勢明細資料Item
 */
public class TickRecord {

    /**
     * Keys passed to QuoteData.getValue. Each constant selects one field of the incoming row.
     */
    public static final int Time = 47;
    public static final int MinDeltaTime = 508; //分線與前分線相差分鐘
    public static final int InSize = 14;
    public static final int OutSize = 15;
    public static final int TotalBidContract = 40;
    public static final int TotalBidSize = 41;
    public static final int TotalAskContract = 42;
    public static final int TotalAskSize = 43;
    public static final int TotalMakeContract = 97;
    public static final int TotalMakeSize = 98;
    public static final int AvgPrice = 77;
    public static final int TotalInTicks = 722;
    public static final int TotalOutTicks = 723;
    public static final int TotalBidMatchTx = 122;
    public static final int TotalAskMatchTx = 123;
    public static final int XLOrderOutVolume = 794;
    public static final int XLOrderInVolume = 795;
    public static final int LOrderOutVolume = 796;
    public static final int LOrderInVolume = 797;
    public static final int SOrderOutVolume = 800;
    public static final int SOrderInVolume = 801;

    public static final int INVALID_INT_VALUE = Integer.MIN_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, not a negative value, so absent fields
     * read as a tiny positive number. Compare against this constant to detect them.
     */
    public static final Double INVALID_VALUE = Double.MIN_VALUE;

    /**
     * Shared mutable instance: time 0, null TimeOfDay, every value at its sentinel. setTime on it
     * changes what every holder sees.
     */
    public static final TickRecord Empty = new TickRecord();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns copy(), which never throws, so CloneNotSupportedException cannot come from here
        // even though Cloneable is not implemented.
        return copy();
    }

    /**
     * Written only by setDummyItem; copy does not carry it over.
     */
    private boolean mbDummyItem = false;
    /**
     * Time as an HHmmss integer, e.g. 93000 for 09:30:00. The QuoteData constructor keeps it below
     * 240000, but setTime does not.
     */
    private int m_time = 0;
    private TimeOfDay mTimeValue;
    private int mMinDeltaTime = INVALID_INT_VALUE;
    private double mInSize = INVALID_VALUE;
    private double mOutSize = INVALID_VALUE;
    private double mTotalBidContract = INVALID_VALUE;
    private double mTotalBidSize = INVALID_VALUE;
    private double mTotalAskContract = INVALID_VALUE;
    private double mTotalAskSize = INVALID_VALUE;
    private double mTotalMakeContract = INVALID_VALUE;
    private double mTotalMakeSize = INVALID_VALUE;
    private double mAvgPrice = INVALID_VALUE;
    private double mTotalInTicks = INVALID_VALUE;
    private double mTotalOutTicks = INVALID_VALUE;
    private double mTotalBidMatchTx = INVALID_VALUE;
    private double mTotalAskMatchTx = INVALID_VALUE;
    private double mXLOrderOutVolume = INVALID_VALUE;
    private double mXLOrderInVolume = INVALID_VALUE;
    private double mLOrderOutVolume = INVALID_VALUE;
    private double mLOrderInVolume = INVALID_VALUE;
    private double mSOrderOutVolume = INVALID_VALUE;
    private double mSOrderInVolume = INVALID_VALUE;

    public TickRecord() {
        // Repeats the field initializers, so each value starts at its sentinel whichever
        // constructor runs.
        mMinDeltaTime = INVALID_INT_VALUE;
        mInSize = INVALID_VALUE;
        mOutSize = INVALID_VALUE;
        mTotalBidContract = INVALID_VALUE;
        mTotalBidSize = INVALID_VALUE;
        mTotalAskContract = INVALID_VALUE;
        mTotalAskSize = INVALID_VALUE;
        mTotalMakeContract = INVALID_VALUE;
        mTotalMakeSize = INVALID_VALUE;
        mAvgPrice = INVALID_VALUE;
        mTotalInTicks = INVALID_VALUE;
        mTotalOutTicks = INVALID_VALUE;
        mTotalBidMatchTx = INVALID_VALUE;
        mTotalAskMatchTx = INVALID_VALUE;
        mXLOrderOutVolume = INVALID_VALUE;
        mXLOrderInVolume = INVALID_VALUE;
        mLOrderOutVolume = INVALID_VALUE;
        mLOrderInVolume = INVALID_VALUE;
        mSOrderOutVolume = INVALID_VALUE;
        mSOrderInVolume = INVALID_VALUE;
    }


    public TickRecord(QuoteData nlp) {

        // Same reset as the no-arg constructor. The parsing below overwrites only the fields the
        // row supplies, so an absent field keeps its sentinel.
        mMinDeltaTime = INVALID_INT_VALUE;
        mInSize = INVALID_VALUE;
        mOutSize = INVALID_VALUE;
        mTotalBidContract = INVALID_VALUE;
        mTotalBidSize = INVALID_VALUE;
        mTotalAskContract = INVALID_VALUE;
        mTotalAskSize = INVALID_VALUE;
        mTotalMakeContract = INVALID_VALUE;
        mTotalMakeSize = INVALID_VALUE;
        mAvgPrice = INVALID_VALUE;
        mTotalInTicks = INVALID_VALUE;
        mTotalOutTicks = INVALID_VALUE;
        mTotalBidMatchTx = INVALID_VALUE;
        mTotalAskMatchTx = INVALID_VALUE;
        mXLOrderOutVolume = INVALID_VALUE;
        mXLOrderInVolume = INVALID_VALUE;
        mLOrderOutVolume = INVALID_VALUE;
        mLOrderInVolume = INVALID_VALUE;
        mSOrderOutVolume = INVALID_VALUE;
        mSOrderInVolume = INVALID_VALUE;


        // Time is read without a null check and parsed with Integer.parseInt, so the row must
        // carry it as an integer string; e.g. "240130" becomes 130.
        m_time = normalizeTime(Integer.parseInt(nlp.getValue(Time).toString()));
        mTimeValue = new TimeOfDay(String.valueOf(m_time));
        // Delta minutes use the int sentinel Integer.MIN_VALUE when missing. A non-integer string
        // throws NumberFormatException.
        mMinDeltaTime = (nlp.getValue(MinDeltaTime) != null) ? Integer.parseInt(nlp.getValue(MinDeltaTime).toString()) : INVALID_INT_VALUE;
        // Each value is parsed as received, with no decimal scaling. Any text Double.parseDouble
        // rejects throws NumberFormatException and aborts the whole construction.
        mInSize = (nlp.getValue(InSize) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(InSize).toString());
        mOutSize = (nlp.getValue(OutSize) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(OutSize).toString());
        mTotalBidContract = (nlp.getValue(TotalBidContract) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalBidContract).toString());
        mTotalBidSize = (nlp.getValue(TotalBidSize) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalBidSize).toString());
        mTotalAskContract = (nlp.getValue(TotalAskContract) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalAskContract).toString());
        mTotalAskSize = (nlp.getValue(TotalAskSize) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalAskSize).toString());
        mTotalMakeContract = (nlp.getValue(TotalMakeContract) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalMakeContract).toString());
        mTotalMakeSize = (nlp.getValue(TotalMakeSize) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalMakeSize).toString());
        mAvgPrice = (nlp.getValue(AvgPrice) == null) ? INVALID_VALUE : Double.parseDouble(nlp.getValue(AvgPrice).toString());
        // Tick and match-transaction counts are stored as doubles like the volumes, and follow the
        // same null-to-sentinel rule.
        mTotalInTicks = nlp.getValue(TotalInTicks) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalInTicks).toString());
        mTotalOutTicks = nlp.getValue(TotalOutTicks) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalOutTicks).toString());
        mTotalBidMatchTx = nlp.getValue(TotalBidMatchTx) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalBidMatchTx).toString());
        mTotalAskMatchTx = nlp.getValue(TotalAskMatchTx) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(TotalAskMatchTx).toString());

        // The XL, L and S volume pairs are each null-checked on their own, so a row may fill some
        // pairs and leave others at the sentinel.
        mXLOrderOutVolume = nlp.getValue(XLOrderOutVolume) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(XLOrderOutVolume).toString());
        mXLOrderInVolume = nlp.getValue(XLOrderInVolume) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(XLOrderInVolume).toString());
        mLOrderOutVolume = nlp.getValue(LOrderOutVolume) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(LOrderOutVolume).toString());
        mLOrderInVolume = nlp.getValue(LOrderInVolume) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(LOrderInVolume).toString());
        mSOrderOutVolume = nlp.getValue(SOrderOutVolume) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(SOrderOutVolume).toString());
        mSOrderInVolume = nlp.getValue(SOrderInVolume) == null ? INVALID_VALUE : Double.parseDouble(nlp.getValue(SOrderInVolume).toString());
    }

    public void setTime(int value) {
        // Only m_time changes. mTimeValue keeps the TimeOfDay built by the QuoteData constructor,
        // or null for the no-arg constructor, so getTime and getTimeValue can disagree after this
        // call.
        m_time = value;
    }


    public int getTime() {
        return this.m_time;
    }

    public TimeOfDay getTimeValue() {
        // Null for records made by the no-arg constructor, including Empty and every copy of such
        // a record.
        return this.mTimeValue;
    }

    public double getInSize() {
        return mInSize;
    }

    public double getOutSize() {
        return mOutSize;
    }

    public double getTotalBidContract() {
        return mTotalBidContract;
    }

    public double getTotalBidSize() {
        return mTotalBidSize;
    }

    public double getTotalAskContract() {
        return mTotalAskContract;
    }

    public double getTotalAskSize() {
        return mTotalAskSize;
    }

    public double getTotalMakeContract() {
        return mTotalMakeContract;
    }

    public double getAvgPrice() {
        return mAvgPrice;
    }

    public double getTotalBidMatchTx() {
        return mTotalBidMatchTx;
    }

    public double getTotalAskMatchTx() {
        return mTotalAskMatchTx;
    }

    public double getXLOrderOutVolume() {
        return mXLOrderOutVolume;
    }

    public double getXLOrderInVolume() {
        return mXLOrderInVolume;
    }

    public double getLOrderOutVolume() {
        return mLOrderOutVolume;
    }

    public double getLOrderInVolume() {
        return mLOrderInVolume;
    }

    public double getSOrderOutVolume() {
        return mSOrderOutVolume;
    }

    public double getSOrderInVolume() {
        return mSOrderInVolume;
    }

    public void setDummyItem(boolean value) {
        mbDummyItem = value;
    }

    /**
     * Reads m_time as an HHmmss number and converts it to minutes, e.g. 130500 gives 13*60+5 =
     * 785. The seconds part is dropped.
     */
    public int getMinuteOfDay() {
        // A no-arg record with time 0 gives 0. A time stored through setTime at 250000 gives 1500,
        // beyond one day's 1440 minutes.
        return (m_time / 10000) * 60 + (m_time / 100) % 100;
    }

    public TickRecord copy() {
        // The no-arg constructor sets every sentinel, and the assignments below then overwrite all
        // of them. The TimeOfDay reference is shared and mbDummyItem keeps false.
        TickRecord clone = new TickRecord();
        clone.m_time = m_time;
        clone.mTimeValue = mTimeValue;
        clone.mMinDeltaTime = mMinDeltaTime;
        clone.mInSize = mInSize;
        clone.mOutSize = mOutSize;
        clone.mTotalBidContract = mTotalBidContract;
        clone.mTotalBidSize = mTotalBidSize;
        clone.mTotalAskContract = mTotalAskContract;
        clone.mTotalAskSize = mTotalAskSize;
        clone.mTotalMakeContract = mTotalMakeContract;
        clone.mTotalMakeSize = mTotalMakeSize;
        clone.mAvgPrice = mAvgPrice;
        clone.mTotalInTicks = mTotalInTicks;
        clone.mTotalOutTicks = mTotalOutTicks;
        clone.mTotalBidMatchTx = mTotalBidMatchTx;
        clone.mTotalAskMatchTx = mTotalAskMatchTx;
        clone.mXLOrderOutVolume = mXLOrderOutVolume;
        clone.mXLOrderInVolume = mXLOrderInVolume;
        clone.mLOrderOutVolume = mLOrderOutVolume;
        clone.mLOrderInVolume = mLOrderInVolume;
        clone.mSOrderOutVolume = mSOrderOutVolume;
        clone.mSOrderInVolume = mSOrderInVolume;

        return clone;
    }

    /**
     * 將時刻正規化至 24小時制間
     */
    private int normalizeTime(int time) {
        // Subtracts 240000 a single time: 263000 becomes 23000, while 490000 becomes 250000 and
        // stays past the day.
        if (time >= 240000) {
            return (time - 240000);
        }
        return time;
    }

    @Override
    public String toString() {
        return "";
    }
}
