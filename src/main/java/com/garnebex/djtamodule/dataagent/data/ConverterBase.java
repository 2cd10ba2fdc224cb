package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class ConverterBase
 * Base class of the index converters.
 */

public class ConverterBase extends IndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(ConverterBase.class);

    protected int mLastConvertRTItemCount;	// used for optimizing update of KLineInfo
    protected int mLastConvertHistItemCount;	// if history number change, force to recalculate

    /**
     * mLastConvertRTSize - used for detect if new realtime data coming: 0-> N
     */
    private int mLastConvertRTSize;

    public ConverterBase() {
        mLastConvertRTItemCount   = 0;
        mLastConvertHistItemCount = 0;
        mLastConvertRTSize        = 0;

        setConverterType(DataConverter.ConverterType.CONVERTER_INDEX);
    }

    /**
     * Resets the convert counters when history is empty or realtime data starts arriving.
     */
    @Override
    public boolean markConvertReady() {
        // Empty history resets the counters, which makes subclasses run a full conversion.
        int familyCount = mKLineInfo.getHistItems().size();
        if (0 == familyCount) {
            mLastConvertRTItemCount = 0;
            mLastConvertHistItemCount = 0;
        }

        // When new realtime data incoming, KLineInfo won't inform converters that realtime data modified!
        // So we MUST handle this case in here and recalculate ALL for indicator.
        // Detect if new realtime data coming: 0 -> N

        boolean bRTDataExistInDB = mKLineInfo.isRTInfoExistInDB();
        if ( false == bRTDataExistInDB) {
            if (AppDebug.isDebuggable()) {
                logger.debug("Need_ReConvert_Check:mLastConvertRTSize={}, RTSize={}", mLastConvertRTSize, mKLineInfo.getRTItemCount());
            }
            // The first realtime items after none resets the counters to force a full
            // recalculation, because KLineInfo does not report this change.
            if (0 == mLastConvertRTSize && mKLineInfo.getRTItemCount() > 0) {
                if (AppDebug.isDebuggable()) {
                    logger.debug("Need_ReConvert_Check:RT coming, re-convert.");
                }
                mLastConvertRTItemCount = 0;
                mLastConvertHistItemCount = 0;
            }

            // The size is tracked only while realtime data is outside the DB, so the 0-to-N check
            // applies only then.
            mLastConvertRTSize = mKLineInfo.getRTItemCount();
        }

        return true;
    }

    @Override
    public void clear3() {
        super.clear3();

        mLastConvertRTItemCount   = 0;
        mLastConvertHistItemCount = 0;
        mLastConvertRTSize        = 0;
    }

}
