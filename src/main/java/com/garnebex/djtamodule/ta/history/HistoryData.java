/*
 * Keeps price bars in a Vector sized to the total count, filling slots range by range and leaving
 * unloaded slots null. mStartIndex and mEndIndex widen to the union of the loaded ranges.
 * updateData converts incoming bars into HistoryEntry objects that carry their slot index and a
 * TimeOfDay. append puts another instance's loaded range in front and renumbers every entry.
 * subList and getEntry read back with clamping, or with null when out of range.
 */
package com.garnebex.djtamodule.ta.history;

import android.util.Log;

import com.garnebex.djcore.util.tradetime.TimeOfDay;

import app.chart2.PriceBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HistoryData {
    static Logger logger = LoggerFactory.getLogger(HistoryData.class);

    /** @brief	保存路線圖細部資料
     * 路線圖資料陣列
     * index = 指定路線圖資料的索引 0, 1, 2, 3, 4....
     */
    protected int mTotal = 0;
    /**
     * These are inclusive bounds, matching updateData's start..end loop.
     */
    protected int mStartIndex = 0;
    protected int mEndIndex = 0;
    /**
     * setTotal keeps its size equal to mTotal.
     */
    protected Vector< HistoryEntry > mDataVector = new Vector< HistoryEntry >();

    private HistoryData()
    {}

    /**
     * The bounds are seeded before updateData. A null or empty list returns before setTotal,
     * leaving mTotal at 0 and the vector empty while the bounds are still set.
     */
    public HistoryData(int total, int nStartIndex, int nEndIndex, List<PriceBar> mHistoryDataArray)
    {
        this();
        mStartIndex = nStartIndex;
        mEndIndex = nEndIndex;
        updateData(total, nStartIndex, nEndIndex, mHistoryDataArray);
    }

    public void setTotal(int total)
    {
        mTotal = total;
        // setSize pads with nulls or truncates from the end, so shrinking drops the highest slots.
        mDataVector.setSize(mTotal);
    }

    public <T extends PriceBar> void updateData(int total, int start, int end, List<T> data) {
        if (data == null || data.size() == 0) return;

        // The resize runs before the range check, so total 0 empties the vector even though the
        // method then returns.
        setTotal(total);

        if (total <= 0 || start < 0 || end < 0) {
            return;
        }

        if (start < mStartIndex) mStartIndex = start;
        if (end > mEndIndex) mEndIndex = end;

        // Data position k goes to slot start+k: start=10, end=12 reads data[0..2] into slots 10 to
        // 12. data needs end-start+1 items, and end must be below total.
        int nArrayListIndex = 0;
        for (int i = start; i <= end; i++) {
            HistoryEntry histData = null;

            PriceBar dataObj = data.get(nArrayListIndex);
            // An existing HistoryEntry is stored as-is and keeps its own mIndex, which may differ
            // from i.
            if (dataObj instanceof HistoryEntry) {
                histData = (HistoryEntry)dataObj;
            }
            else {

                try {
                    // A null item, PriceBar.Empty or a bar without a date leaves histData null,
                    // and that null overwrites the slot below.
                    if (dataObj != null && dataObj != PriceBar.Empty && dataObj.getDate() != null) {
                        histData = new HistoryEntry(i, dataObj);
                    }
                } catch (Exception e) {
                    if (dataObj != null) {
                        logger.info("TAHistoryData::updateData_1 exception, do nothing. histData=[{}], exception=[{}].",
                                dataObj.toString(), e);
                    } else {
                        logger.info("TAHistoryData::updateData_2 exception, do nothing. histData is null or empty.");
                    }

                    // On a failed conversion the item is skipped and its slot keeps its previous value.
                    nArrayListIndex++;
                    continue;
                }
            }

            mDataVector.set(i, histData);
            nArrayListIndex++;
        }
    }

    public void append(HistoryData histData) {
        // Incoming bars are older data: they are inserted in front, shifting existing entries
        // right, and every mIndex is renumbered.
        // subList treats the end as inclusive, so this takes the whole loaded range.
        ArrayList< HistoryEntry > mAppendNewDataArray = histData.subList(histData.getStartIndex(), histData.getEndIndex());
        // j always equals i, so the incoming entries keep their order at the front.
        int j = 0;
        for (int i = 0; i < mAppendNewDataArray.size(); i++) {
            mDataVector.insertElementAt(mAppendNewDataArray.get(i), j++);
        }
        // Example: 100 own slots and an incoming total of 50 with 20 loaded entries move the old
        // entries to slots 20..119, and setTotal pads to 150 with nulls at the end.
        setTotal(mTotal + histData.getTotal());
        if (mAppendNewDataArray.size() > 0) {
            mStartIndex = 0;
            mEndIndex += mAppendNewDataArray.size();
        }

        // The entries are shared with the source instance because subList copies references, so
        // renumbering changes their mIndex there too.
        for (int i = 0; i < mDataVector.size(); ++i) {
            HistoryEntry histEntry = mDataVector.get(i);

            if (histEntry == null) {
                continue;
            }

            histEntry.mIndex = i;
        }
    }

    /**
     * The other instance's entries are HistoryEntry objects, so updateData stores those same
     * objects rather than copies.
     */
    public void copyFrom(HistoryData histData) {
        int start = histData.getStartIndex();
        int end = histData.getEndIndex();
        updateData(histData.getTotal(), start, end, histData.subList(start, end));
    }

    /**
     * to is inclusive, and reversed bounds are swapped. Either argument negative gives an empty
     * list. With 10 slots, from=3 and to=20 clamp to slots 3..9 (7 items).
     */
    public ArrayList< HistoryEntry > subList(int from, int to)
    {
        ArrayList< HistoryEntry > mSubDataArray = null;

        if (from >= 0 && to >= 0) {
            int nTemp = 0;
            if (from > to) {
                nTemp = from;
                from = to;
                to = nTemp;
            }
            if (from < 0) from = 0;
            if (to >= mDataVector.size() - 1) to = mDataVector.size() - 1;
            // Incrementing to makes it an exclusive end. from=12 with 10 slots gives 12 > 10, so
            // an empty list is returned.
            if (from > ++to) {
                mSubDataArray = new ArrayList< HistoryEntry >();
                Log.i("<TA>", "TAHistoryData_, sublist from(" + from + ") > to(" + to + "), return empty array.");
                return mSubDataArray;
            }
            mSubDataArray = new ArrayList< HistoryEntry >(mDataVector.subList(from, to));
        }
        else {
            mSubDataArray = new ArrayList< HistoryEntry >();
        }

        return mSubDataArray;
    }

    /**
     * Returns null both for an unloaded slot and for an index outside the vector, since Vector.get
     * throws a subclass of IndexOutOfBoundsException.
     */
    public HistoryEntry getEntry(int index)
    {
        HistoryEntry histData = null;
        try {
            histData = mDataVector.get(index);
        }
        catch (IndexOutOfBoundsException e) {
        }
        return histData;
    }

    public int getStartIndex(){
        return mStartIndex;
    }

    public int getEndIndex() {
        return mEndIndex;
    }

    public int getTotal(){
        return mTotal;
    }

    /**
     * This is a non-static inner class, so each entry is created through an owning HistoryData.
     * mIndex is its slot position, and append rewrites it.
     */
    public class HistoryEntry extends PriceBar {
        public int mIndex;
        public TimeOfDay mTimeValue;

        public HistoryEntry(int index, PriceBar data) {
            // The symbol is passed as an empty string; open, high, low, close and volume are
            // copied from the source bar.
            super("", data.getOpen(), data.getHigh(), data.getLow(), data.getClose(), data.getVolume());

            this.m_date = data.getDate();
            this.mIndex = index;
            this.mTimeValue = new TimeOfDay(m_date);
        }


        @Override
        public String toString() {
            // mTimeValue is set by the only constructor, so it is non-null here.
            return "time:" + mTimeValue.toString() + " index:" + mIndex + " " + super.toString();
        }
    }
}
