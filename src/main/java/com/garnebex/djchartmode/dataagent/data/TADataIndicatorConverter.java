/*
 * Base for converters that turn a list of data points into chart lines aligned with K-line bars.
 * setConvertReady checks readiness, lets the subclass fill the lines through fullConvert2, and
 * pads their front through addEmptyFirstItems so the first data point sits at its matching K-line
 * date. It then saves a copy of the parameter and marks every item as a history update. Both hooks
 * fail here, so a subclass must override them for a conversion to succeed.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.MarketType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TADataIndicatorConverter extends LineMapConverter {
    private static final Logger logger = LoggerFactory.getLogger(TADataIndicatorConverter.class);

    protected ArrayList<DataPoint> mTAItems = new ArrayList<>();
    protected MarketType mST = MarketType.ST_NONE;
    protected String mSymbolID = "";

    public TADataIndicatorConverter() {
        setConverterType(ConverterType.CONVERTER_DATA);
    }

    /**
     * Replaces the held items with the given list's contents, added to this converter's own list;
     * null keeps the current items.
     */
    public void setTAItems(ArrayList<DataPoint> object) {
        if (object == null) {
            return;
        }
        mTAItems.clear();
        mTAItems.addAll(object);
    }

    public void setST(MarketType mST) {
        this.mST = mST;
    }

    public void setSymbolID(String symbolID) {
        mSymbolID = symbolID;
    }

    @Override
    protected boolean isReady() {
        if (!super.isReady()) {
            return false;
        }

        if (mTAItems == null) {
            logger.debug("TAConverter_TADataIndicator:mTAItems is null");
            return false;
        }

        return true;
    }

    @Override
    public int getObjectCountAt(int nIndex) {
        // Reports at least as many objects as the K-line has, so a shorter line still spans every
        // bar.
        int count = super.getObjectCountAt(nIndex);
        int klineCount = 0;
        if (mKLineInfo != null) {
            klineCount = mKLineInfo.getObjectCount();
        }

        if (count < klineCount) {
            count = klineCount;
        }

        return count;
    }

    @Override
    public void reset() {
        super.reset();
        mST = MarketType.ST_NONE;
    }

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }

        if (!fullConvert2()) {
            return false;
        }

        if (!locateStartIndex()) {
            return false;
        }

        mLastParam = mParam.copy();

        if (mTAItems.size() == 0) {
            mHistUpdateIndex_Start = -1;
            mHistUpdateIndex_End = -1;
        } else {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mTAItems.size() - 1;
        }

        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;

        return true;
    }

    protected boolean locateStartIndex() {
        if (mKLineInfo == null || mTAItems.size() <= 0) {
            return true;
        }

        int startIndex = 0;
        // Counts the K-line bars before the first one whose mDate equals the first item's date as
        // text; with no match, every bar is counted. For dates [a, b, c] and a first item dated c,
        // two invalid values are prepended.
        String sDate = "" + mTAItems.get(0).date;
        int nItemSize = mKLineInfo.getObjects().size();
        KLineItem kItem;
        for (int i = 0; i < nItemSize; i++) {
            kItem = (KLineItem) mKLineInfo.getObjects().get(i);
            if (kItem.mDate.equals(sDate)) {
                break;
            }

            startIndex++;
        }

        return addEmptyFirstItems(startIndex);
    }

    protected boolean fullConvert2() {
        mbIsConvertReady = false;
        return false;
    }

    protected boolean addEmptyFirstItems(int count) {
        return false;
    }
}
