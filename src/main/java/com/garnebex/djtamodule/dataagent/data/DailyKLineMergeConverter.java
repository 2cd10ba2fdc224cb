/*
 * Folds the first realtime bar into the combined day-bar list kept by RealTimeMergeConverter.
 * fullConvert reads the date of the first realtime bar and of the first history item as yyyyMMdd.
 * When DateUtils reports the same year and month, it rewrites the first combined bar in place;
 * otherwise it inserts a copy of the realtime bar at the front. mRTItems and mHistItems must each
 * hold at least one item before the call.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.HistItem;
import com.garnebex.djcore.util.DateUtils;

public class DailyKLineMergeConverter extends RealTimeMergeConverter {
    private static final Logger logger = LoggerFactory.getLogger(DailyKLineMergeConverter.class);

    public DailyKLineMergeConverter() {
    }

    /**
     * 完整重組資料。
     *
     * @return 是否完成。
     */
    @Override
    public boolean fullConvert() {
        KLineItem last_hi = mRTItems.get(0);
        HistItem firtHistItemDaily = (HistItem) mHistItems.get(0);
        String hItemDate = firtHistItemDaily.date + "";

        Date dt_rt_item = new Date();
        Date dt_h_item = new Date();
        SimpleDateFormat yyyy_MMdd_sdf = DateUtils.getFormat("yyyyMMdd");

        try {
            // always format to yyyyMMdd
            dt_rt_item = yyyy_MMdd_sdf.parse(last_hi.mDate);
            dt_h_item = yyyy_MMdd_sdf.parse(hItemDate);
        } catch (Exception ex) {
            // on parse failure the dates keep their initial values.
        }

        // 若為同年同月，將即時資料合併至第一筆資料
        if (true == DateUtils.isSameYearMonth(dt_h_item, dt_rt_item)) {
            // The merged bar keeps the date and open of combined bar 0, takes the higher high, the
            // lower low, the realtime close and the summed volume. For example, bar O10 H12 L9 C11
            // V100 with realtime H13 L9.5 C12.5 V20 gives O10 H13 L9 C12.5 V120. This branch also
            // needs mCombineItems to hold at least one bar.
            String last_hi_date = mCombineItems.get(0).mDate;
            double last_hi_open = mCombineItems.get(0).mOpen;
            double last_hi_high = mCombineItems.get(0).mHigh;
            double last_hi_low = mCombineItems.get(0).mLow;
            double last_hi_close = mCombineItems.get(0).mClose;
            double last_hi_vol = mCombineItems.get(0).mVolume;

            double last_rt_hi_price = last_hi.mHigh;
            double last_rt_low_price = last_hi.mLow;
            double last_rt_close_price = last_hi.mClose;
            double last_rt_vol = last_hi.mVolume;

            // keep the higher of the realtime high and the last item high
            if (last_rt_hi_price > last_hi_high) {
            } else {
                last_rt_hi_price = last_hi_high;
            }

            // keep the lower of the realtime low and the last item low
            if (last_rt_low_price < last_hi_low) {
            } else {
                last_rt_low_price = last_hi_low;
            }

            // add the realtime volume to the last item volume
            last_hi_vol = last_rt_vol + last_hi_vol;

            last_hi = new KLineItem(last_hi_date,
                    last_hi_open,
                    last_rt_hi_price,
                    last_rt_low_price,
                    last_rt_close_price,
                    last_hi_vol);
            // Removing and then re-adding at index 0 replaces the bar without changing the size of
            // the list.
            mCombineItems.remove(0);
            mCombineItems.add(0, last_hi);

        } else {
            // In a different month the realtime bar becomes a new first bar, so the combined list
            // grows by one.
            KLineItem last_lo = new KLineItem(last_hi.mDate + "",
                    last_hi.mOpen,
                    last_hi.mHigh,
                    last_hi.mLow,
                    last_hi.mClose,
                    last_hi.mVolume);
            mCombineItems.add(0, last_lo);
        }
        return true;
    }

}
