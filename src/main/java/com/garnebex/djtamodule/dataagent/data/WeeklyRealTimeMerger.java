package com.garnebex.djtamodule.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.util.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * for Weekly k Line
 * merge real time data to absorb the latest history k-line item
 *
 */
public class WeeklyRealTimeMerger extends RealTimeMergeConverter {
    private static final Logger logger = LoggerFactory.getLogger(WeeklyRealTimeMerger.class);

    @Override
    public boolean fullConvert()
    {
        //last item from real time info
        KLineItem kItemRT = mRTItems.get(0);

        //last item from history k-line item
        String strHistDate = "" + ((HistItem) mHistItems.get(0)).date;

        Date dtKItem = new Date();
        Date dtHistItem = new Date();

        SimpleDateFormat sdf = DateUtils.getFormat("yyyyMMdd");
        // A parse failure is ignored, leaving that date as the current time.
        try {
            dtKItem = sdf.parse(kItemRT.mDate);
            dtHistItem = sdf.parse(strHistDate);
        }
        catch (Exception ex) {
        }

        // Same week: the latest combined bar keeps its date and open, widens its high and low,
        // adds the volume, and takes the real-time close.
        if (true == isSameWeek(dtHistItem, dtKItem)) {
            //real time info for the same week as last history k-line item
            String strWeekDate = mCombineItems.get(0).mDate;
            double dblWeekOpen = mCombineItems.get(0).mOpen;
            double dblWeekHigh = mCombineItems.get(0).mHigh;
            double dblWeekLow = mCombineItems.get(0).mLow;
            double dblWeekClose = mCombineItems.get(0).mClose;
            double dblWeekVolume = mCombineItems.get(0).mVolume;

            double dblHigh, dblLow, dblVolume;
            dblHigh = (kItemRT.mHigh > dblWeekHigh)? kItemRT.mHigh:dblWeekHigh;
            dblLow = (kItemRT.mLow < dblWeekLow)? kItemRT.mLow:dblWeekLow;
            dblVolume = dblWeekVolume + kItemRT.mVolume;

            KLineItem kItem = new KLineItem(strWeekDate, dblWeekOpen, dblHigh, dblLow, kItemRT.mClose, dblVolume);

            mCombineItems.remove(0);
            mCombineItems.add(0, kItem);
        }
        else {
            //real time info for a new week different from the last history k-line item
            KLineItem kItem = new KLineItem("" + kItemRT.mDate, kItemRT.mOpen, kItemRT.mHigh, kItemRT.mLow, kItemRT.mClose, kItemRT.mVolume);
            // A new week starts a new bar at the front of the list.
            mCombineItems.add(0, kItem);
        }

        return true;
    }


    /**
     * The same week number in two different years counts as different weeks (DateUtils.isSameWeek).
     */
    public boolean isSameWeek(Date dtA, Date dtB)
    {
        return DateUtils.isSameWeek(dtA, dtB);
    }

}
