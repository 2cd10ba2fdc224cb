/*
 * Base for converters whose values arrive ready-made as DataPoint items rather than being computed
 * from K-lines. A caller supplies the items through setTAItems, then calls markConvertReady.
 * Holding mLineMapLock, markConvertReady validates input and lets the subclass fill its lines in
 * fullConvert3. It then pads the line fronts in alignToKLine and records the param copy and the
 * update ranges. Subclasses must override fullConvert3, and also addEmptyFirstItems whenever
 * K-line info is set, because the versions here return false and stop markConvertReady.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.MarketType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TADataConverter extends IndicatorConverter {
    private final static Logger logger = LoggerFactory.getLogger(TADataConverter.class);

    protected ArrayList<DataPoint> mTAItems = new ArrayList<DataPoint>();
    protected MarketType mST = MarketType.ST_NONE;
    protected String mSymbolID = "";

    public TADataConverter() {
        super();
        this.setConverterType(DataConverter.ConverterType.CONVERTER_DATA);
    }
    /**
     * A null list is ignored and the earlier items remain; otherwise the new items replace the old
     * ones in this converter's own list.
     */
    public void setTAItems(ArrayList<DataPoint> taItems){
        if ( null == taItems )
            return;
        mTAItems.clear();
        mTAItems.addAll(taItems);
    }
    public void setST(MarketType st){
        mST = st;
    }
    public void setSymbolID(String symbolID){
        mSymbolID = symbolID;
    }
    @Override
    protected boolean isInputValid() {
        boolean bResult = super.isInputValid();
        if ( false == bResult )
            return bResult;
        if ( null == mTAItems ){
            if (AppDebug.isDebuggable())
                logger.debug("TAConverter_TADataIndicator:mTAItems is null");
            return false;
        }
        return true;
    }

    @Override
    public int getObjectCountFor(int reqFlag) {
        // Returns the larger of the parent's count and the K-line item count; for example, 40 TA
        // objects against 60 K-lines gives 60.
        int nCountTA = super.getObjectCountFor(reqFlag);
        int nCountKLine = 0;
        if ( null != mKLineInfo ){
            nCountKLine = mKLineInfo.getItemCount();
        }
        if ( nCountTA < nCountKLine ) {
            return nCountKLine;
        }
        return nCountTA;
    }

    @Override
    public int getItemCountFor(int arrayKey) {
        return super.getItemCountFor(arrayKey);
    }

    protected boolean fullConvert3() {
        mbIsConvertReady = false;
        return false;
    }

    protected boolean addEmptyFirstItems(int nItemCountToAdd) {
        return false;
    }
    @Override
    public void clear3() {
        super.clear3();
        mST = MarketType.ST_NONE;
    }

    @Override
    public boolean markConvertReady() {
        synchronized (mLineMapLock){
            if ( !isInputValid() )
                return false;
            if ( !fullConvert3() )
                return false;
            if ( !alignToKLine() )
                return false;

            mLastParam = mParam.copy();
            // Empty items give no history range (-1, -1); otherwise the range spans every item, 0
            // to size minus 1. The real-time range is always cleared.
            if ( 0 == mTAItems.size() ){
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
    }
    protected boolean alignToKLine() {
        if ( null != mKLineInfo && mTAItems.size() > 0 ){
            // The first item's date is turned into a string to compare with each K-line mDate.
            String date = "" + mTAItems.get(0).date;
            int nItemCountToAdd = 0;
            int nITACount = mKLineInfo.getObjects().size();
            // Counts the K-line entries before the one whose date matches. With K-line dates D1 to
            // D5 and a first item dated D3, two placeholders are prepended. With no match, every
            // K-line entry is counted.
            for ( int nIndex = 0 ; nIndex < nITACount ; nIndex++ ){
                KLineItem taItem = (KLineItem) mKLineInfo.getObjects().get(nIndex);
                if ( taItem.mDate.equals(date) ){
                    break;
                } else {
                    nItemCountToAdd++;
                }
            }
            return addEmptyFirstItems(nItemCountToAdd);
        }
        return true;
    }
}
