/*
 * Tracks how many history and realtime items the last conversion covered, so subclasses can tell
 * incremental updates from full rebuilds; zeroing both counters signals a rebuild. setConvertReady
 * zeroes them when history is empty or, while realtime info is not in the DB, when the realtime
 * count rises from zero. reset zeroes all three counters.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconvertBaseConverter extends LineMapConverter {
    private final static Logger logger = LoggerFactory.getLogger(ReconvertBaseConverter.class);
    protected int mLastConvertRTItemCount = 0;
    protected int mLastConvertHistItemCount = 0;
    /**
     * Realtime item count seen on the previous call; it is updated only while realtime info is not
     * in the DB.
     */
    private int mLastConvertRTSize = 0;

    public ReconvertBaseConverter() {
        super();
        setConverterType(ConverterType.CONVERTER_INDEX);
    }

    @Override
    public boolean setConvertReady() {
        // No null check on mKLineInfo here; the EMV and moving-average converters call isReady
        // before this.
        int histItemCount = mKLineInfo.getHistItems().size();
        if (0 == histItemCount) {
            mLastConvertRTItemCount = 0;
            mLastConvertHistItemCount = 0;
        }
        if (mKLineInfo.isRTInfoExistInDB() == false) {
            logger.debug("Need_ReConvert_Check:mLastConvertRTSize={}, RTSize={}", mLastConvertRTSize, mKLineInfo.getRTItemCount());
            if (0 == mLastConvertRTSize && mKLineInfo.getRTItemCount() > 0) {
                logger.debug("Need_ReConvert_Check:RT coming, re-convert.");
                mLastConvertRTItemCount = 0;
                mLastConvertHistItemCount = 0;
            }
            mLastConvertRTSize = mKLineInfo.getRTItemCount();
        }

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        mLastConvertRTItemCount = 0;
        mLastConvertHistItemCount = 0;
        mLastConvertRTSize = 0;
    }
}
