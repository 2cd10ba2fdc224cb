/*
 * Holds the K-line price data a chart reads: history quote records, real-time K-line items, a
 * combined item list and the KLineItem objects in mObjects. It also keeps flags and update ranges
 * for the latest server update. Setters copy incoming vectors into the agent's own vectors, while
 * getters hand out those live vectors. getHistData turns a range of mObjects into PriceBar values
 * for K-line indicator types. clear3 resets the vectors, flags and ranges after the superclass
 * clear.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;

import com.garnebex.djcore.data.model.QuoteRecord;

public class KLineDataAgent extends DataConverter {
    private final static Logger logger = LoggerFactory.getLogger(KLineDataAgent.class);

    protected String mAckDate = "";

    protected long mSegFlag = 0;
    protected long mCloseOnly = 0x01;

    /* TA 資料完成讀取標記 */
    protected boolean mbHistDataFinished = false;
    /* 報價資料的成交總額/欲顯示的值 */
    protected double mdQuoteVolumePrice = 0;

    protected Vector<QuoteRecord> mHistItems = new Vector<QuoteRecord>();
    protected Vector<KLineItem> mRTItems = new Vector<KLineItem>();
    protected Vector<KLineItem> mCombineItems = null;

    protected boolean mbTADataDBMerged = false;

    /*在 mServerRTItemUpdateRange_Start 與 mServerRTItemUpdateRange_End 之間的 history items 有被 update 過*/
    protected int mLastUpdateFirstHistItemPosition = -1;

    /*在 mServerRTItemUpdateRange_Start 與 mServerRTItemUpdateRange_End 之間的 ObjectCount 有被 update 過*/
    protected int mServerRTItemUpdateRange_Start = -1;
    protected int mServerRTItemUpdateRange_End = -1;

    protected int mInternalSkipTickCount = 0;

    protected boolean mbRTInfoExistInDB = false;

    protected boolean mIsDataNotReady = false;

    protected boolean mNeedResetList = false;

    public KLineDataAgent() {
        super();

        // mObjects is created as a KLineItem list, which getHistItem relies on when it casts
        // elements back; the converter type marks this agent as the K-line converter.
        mObjects = new ArrayList<KLineItem>();
        mCombineItems = new Vector<KLineItem>();

        this.setConverterType(DataConverter.ConverterType.CONVERTER_KLINE);
    }

    /**
     * Replaces the contents instead of keeping the caller's vector, so later changes to that
     * vector do not reach this agent; the records themselves are shared.
     */
    public void setHistItems(Vector<QuoteRecord> _aHistItems) {
        mHistItems.clear();
        mHistItems.addAll(_aHistItems);
    }

    public void setRTItems(Vector<KLineItem> _aRTItems) {
        mRTItems.clear();
        mRTItems.addAll(_aRTItems);
    }

    /**
     * Returns the internal vector itself, so callers see and can change the live data.
     */
    public Vector<QuoteRecord> getHistItems() {
        return mHistItems;
    }

    public Vector<KLineItem> getRTItems() {
        return mRTItems;
    }

    public Vector<KLineItem> getCombineItems() {
        return mCombineItems;
    }

    /**
     * Builds PriceBars for mObjects indices from indexFromLeft through count inclusive; with 10
     * objects, indexFromLeft 2 and count 4 give three bars. It returns an empty list for a
     * non-K-line type, a null list, or a start or count outside 0 to size-1. A start past count
     * skips the loop and also yields an empty list.
     */
    public ArrayList<PriceBar> getHistData(IndicatorType indicatorType, int indexFromLeft, int count) {
        ArrayList<PriceBar> list = new ArrayList<>();

        if(!indicatorType.isKLine()){
            return list;
        }

        if(null == this.mObjects) {
            return list;
        }

        if(indexFromLeft < 0 || indexFromLeft >= this.mObjects.size()) {
            return list;
        }

        if(count < 0 || count >= this.mObjects.size()) {
            return list;
        }

        while(indexFromLeft <= count){
            list.add(getHistItem(indicatorType,indexFromLeft));
            indexFromLeft++;
        }
        return list;
    }

    public void setAckDate(String ack) {
        mAckDate = ack;
    }

    public void setSegFlag(long flag) {
        mSegFlag = flag;
    }

    public void setHistDataFinished(boolean finish) {
        mbHistDataFinished = finish;
    }

    public void setQuoteVolumePrice(double price) {
        mdQuoteVolumePrice = price;
    }

    public double getQuoteVolumePrice(){
        return mdQuoteVolumePrice;
    }

    public void setTADataDBMerged(boolean merged) {
        mbTADataDBMerged = merged;
    }

    public boolean isTADataDBMerged() {
        return mbTADataDBMerged;
    }

    /**
     * Stores the server's updated range together with the skip tick count; clear3 resets the range
     * to -1 and the count to 0.
     */
    public void setServerRTItemUpdateRange(int start, int end, int skipTickCount) {
        mServerRTItemUpdateRange_Start = start;
        mServerRTItemUpdateRange_End = end;
        mInternalSkipTickCount = skipTickCount;
    }

    public int getRTItemCount(){
        return mRTItems.size();
    }

    public boolean isRTInfoExistInDB() {
        return mbRTInfoExistInDB;
    }

    /**
     * Accepts every time string.
     */
    public boolean checkAckDate(String time) {
        return true;
    }

    public int getLastUpdateFirstHistItemPosition() {
        return mLastUpdateFirstHistItemPosition;
    }

    /**
     * Returns PriceBar.Empty for a non-K-line type, a null item, or any exception from the lookup
     * or cast, which is logged at info level. Otherwise it copies date, open, high, low, close and
     * volume into a new PriceBar.
     */
    private PriceBar getHistItem(IndicatorType indicatorType, int indexFromLeft) {
        if(!indicatorType.isKLine()){
            return PriceBar.Empty;
        }

        try {
            KLineItem item = (KLineItem) mObjects.get(indexFromLeft);
            if(null == item) {
                return PriceBar.Empty;
            }
            return new PriceBar(item.mDate, item.mOpen, item.mHigh, item.mLow, item.mClose, item.mVolume);
        } catch (Exception e) {
            logger.info("<TA> HistData2:mObjects get fail, return Empty. msg:{}", e.getMessage());
            return PriceBar.Empty;
        }
    }

    @Override
    public void clear3() {
        // The superclass clear runs first; the hist position and the update range go back to -1,
        // the value that marks them unset, and mCombineItems is checked for null before it is
        // cleared.
        super.clear3();

        mHistItems.clear();
        mRTItems.clear();
        if(null != mCombineItems) {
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

    /**
     * Returns true without any conversion step.
     */
    @Override
    public boolean markConvertReady() {
        return true;
    }

}
