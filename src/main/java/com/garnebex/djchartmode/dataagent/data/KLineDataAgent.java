/*
 * Holds the K-line source for the chart: historical QuoteRecords, real-time KLineItems, a combined
 * list, and the inherited mObjects list of KLineItems from which getBarRange builds PriceBars.
 * Setters copy incoming lists and store request flags such as the ack date, segment flag and
 * server update range, and the constructor tags the converter as a K-line converter.
 * setConvertReady and checkAckDate report true without checking anything, and reset returns every
 * field to its empty, 0 or -1 state.
 */
package com.garnebex.djchartmode.dataagent.data;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;
import com.garnebex.djcore.data.model.QuoteRecord;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KLine資料，合併了歷史和即時資料。
 * 依據接收到的資料建立所需資料集合，並提供資料查詢。
 */
public class KLineDataAgent extends DataConverter {

    private static final Logger logger = LoggerFactory.getLogger(KLineDataAgent.class);

    protected ArrayList<QuoteRecord> mHistItems = new ArrayList<>();

    protected ArrayList<KLineItem> mRTItems = new ArrayList<>();

    protected ArrayList<KLineItem> mCombineItems = null;

    protected String mAckDate = "";
    protected long mSegFlag = 0;
    protected long mCloseOnly = 1;
    protected boolean mbHistDataFinished = false;
    protected double mdQuoteVolumePrice = 0;

    protected boolean mbTADataDBMerged = false;

    /**
     * MACDDataAgent's incremental pass reads this value and subtracts its last converted real-time
     * count to decide how many zero slots to pad at the front of its arrays. It is -1 after reset.
     */
    protected int mLastUpdateFirstHistItemPosition = -1;
    protected int mServerRTItemUpdateRange_Start = -1;
    protected int mServerRTItemUpdateRange_End = -1;
    protected int mInternalSkipTickCount = 0;
    protected boolean mbRTInfoExistInDB = false;

    protected boolean mIsDataNotReady = false;

    protected boolean mNeedResetList = false;

    public KLineDataAgent() {
        mObjects = new ArrayList<>();
        mCombineItems = new ArrayList<>();
        setConverterType(ConverterType.CONVERTER_KLINE);
    }

    /**
     * Copies the elements into the agent's own list, so later changes to the caller's list do not
     * show up here, while the QuoteRecord objects themselves are shared.
     */
    public void setHistItems(ArrayList<QuoteRecord> listHistItem) {
        mHistItems.clear();
        mHistItems.addAll(listHistItem);
    }

    public void setRTItems(ArrayList<KLineItem> listRTItem) {
        mRTItems.clear();
        mRTItems.addAll(listRTItem);
    }

    /**
     * Returns the live internal list rather than a copy, so callers that modify it change the
     * agent's data.
     */
    public ArrayList<QuoteRecord> getHistItems() {
        return mHistItems;
    }

    public ArrayList<KLineItem> getRTItems() {
        return mRTItems;
    }

    public ArrayList<KLineItem> getCombineItems() {
        return mCombineItems;
    }

    /**
     * Both bounds are inclusive and must lie inside mObjects, otherwise the result is empty. With
     * 10 objects, 2..4 yields 3 bars and 5..10 yields none, and nStart greater than nEnd also
     * yields none because the loop never runs.
     */
    public ArrayList<PriceBar> getBarRange(IndicatorType mid, int nStart, int nEnd) {
        ArrayList<PriceBar> list = new ArrayList<>();
        if (!mid.isKLine()) {
            return list;
        }

        if (mObjects != null) {
            if (nStart < 0 || nStart >= mObjects.size() || nEnd < 0 || nEnd >= mObjects.size()) {
                return list;
            }

            for (int i = nStart; i <= nEnd; i++) {
                list.add(getBar(mid, i));
            }
            return list;
        }
        return list;
    }

    public void setAckDate(String ackDate) {
        this.mAckDate = ackDate;
    }

    public void setSegFlag(long segFlag) {
        this.mSegFlag = segFlag;
    }

    public void setHistDataFinished(boolean bHistDataFinished) {
        this.mbHistDataFinished = bHistDataFinished;
    }

    public void setQuoteVolumePrice(double dQuoteVolumePrice) {
        this.mdQuoteVolumePrice = dQuoteVolumePrice;
    }

    public double getQuoteVolumePrice() {
        return this.mdQuoteVolumePrice;
    }

    public void setTADataDBMerged(boolean bMerged) {
        this.mbTADataDBMerged = bMerged;
    }

    public boolean isTADataDBMerged() {
        return this.mbTADataDBMerged;
    }

    /**
     * Stores the server's real-time update range and skip count; reset puts both bounds back to -1
     * and the count to 0.
     */
    public void setServerRTItemUpdateRange(int nStart, int nEnd, int nInternalSkipTickCount) {
        this.mServerRTItemUpdateRange_Start = nStart;
        this.mServerRTItemUpdateRange_End = nEnd;
        this.mInternalSkipTickCount = nInternalSkipTickCount;
    }

    public int getRTItemCount() {
        return mRTItems.size();
    }


    public boolean isRTInfoExistInDB() {
        return mbRTInfoExistInDB;
    }

    public int getLastUpdateFirstHistItemPosition() {
        return mLastUpdateFirstHistItemPosition;
    }

    /**
     * Falls back to PriceBar.Empty for a non-K-line type, a null slot, or any exception while
     * reading, such as an index out of range or an element that is not a KLineItem. A failure is
     * logged at info level.
     */
    private PriceBar getBar(IndicatorType mid, int index) {
        if (!mid.isKLine()) {
            return PriceBar.Empty;
        }
        try {
            final KLineItem item = (KLineItem) mObjects.get(index);
            if (item == null) {
                return PriceBar.Empty;
            }
            return new PriceBar(item.mDate, item.mOpen, item.mHigh, item.mLow, item.mClose, item.mVolume);
        } catch (Exception e) {
            logger.info("<TA> HistData2:mObjects get fail, return Empty. msg:{}", e.getMessage());
            return PriceBar.Empty;
        }
    }

    @Override
    public boolean setConvertReady() {
        return true;
    }

    public boolean checkAckDate(String ackDate) {
        return true;
    }

    @Override
    public void reset() {
        super.reset();
        mHistItems.clear();
        mRTItems.clear();
        if (mCombineItems != null) {
            mCombineItems.clear();
        }
        mAckDate = "";
        mSegFlag = 0;
        mCloseOnly = 0;
        mbHistDataFinished = false;
        mLastUpdateFirstHistItemPosition = -1;
        mServerRTItemUpdateRange_Start = -1;
        mServerRTItemUpdateRange_End = -1;
        mInternalSkipTickCount = 0;
        mbRTInfoExistInDB = false;
        mbTADataDBMerged = false;
        mNeedResetList = false;
        mIsDataNotReady = false;
    }


}
