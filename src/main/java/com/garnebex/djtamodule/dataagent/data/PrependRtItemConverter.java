package com.garnebex.djtamodule.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts a copy of the first real-time item in front of the combined items.
 */

public class PrependRtItemConverter extends RealTimeMergeConverter {
    private final static Logger logger = LoggerFactory.getLogger(PrependRtItemConverter.class);

    @Override
    public boolean fullConvert() {
        // Throws if there are no real-time items, since get(0) has nothing to return.
        KLineItem rtItem = mRTItems.get(0);

        /*
        String date, double open, double high, double low, double close, double volume
         */
        KLineItem kLine = new KLineItem("" + rtItem.mDate, rtItem.mOpen, rtItem.mHigh, rtItem.mLow, rtItem.mClose, rtItem.mVolume);
        mCombineItems.add(0, kLine);

        return true;
    }
}
