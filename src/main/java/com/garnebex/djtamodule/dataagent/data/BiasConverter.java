/*
 * Computes one BIAS line per configured period: the percent distance of each close from the moving
 * average of closes over that period, with INVALID_VALUE where the average is zero. The averages
 * themselves are kept in mBIAS_Info_Map next to each line. New entries can then be derived from a
 * neighbour's average by a rolling update instead of summing a whole window. markConvertReady does
 * either a full rebuild, or an append of new history, a real-time refresh and a rebuild of lines
 * whose period changed, in that order. initBiasInfo must run before any computation; clear3
 * releases the stored averages.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Bias;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiasConverter extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(BiasConverter.class);

    /**
     * One map per line, built by initBiasInfo, with three average lists under keys INDEX_MA0 to
     * INDEX_MA2. The computations read and write only the list whose key equals the line's own
     * index.
     */
    protected HashMap[] mBIAS_Info_Map = null;
    protected int INDEX_MA0 = 0;
    protected int INDEX_MA1 = 1;
    protected int INDEX_MA2 = 2;

    @Override
    public boolean markConvertReady() {
        if (!isInputValid())
            return false;
        // The average store must exist before any path below reads it.
        initBiasInfo();
        super.markConvertReady();

        // Also taken when real-time data was absent from the database last time but is present
        // now.
        if (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0 ||
                (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {

            //first time init the whole BIAS
            calculateAllBias();
            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            boolean bIsRTExistInDB = mKLineInfo.isRTInfoExistInDB();
            // A real-time set that is already stored in the database is recorded as 0 converted
            // real-time items.
            if (true == bIsRTExistInDB) {
                mLastConvertRTItemCount = 0;
            }
            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
            mbIsConvertReady = true;
            mLastConvertRTExistInDB = bIsRTExistInDB;
            mLastParam = mParam.copy();

            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size()-1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;

            return true;
        }

        //check if any new history items appended
        int nCurrentHistItemCount = mKLineInfo.getHistItems().size();
        // Only growth of the history count triggers an append; an equal or smaller count changes
        // nothing here.
        if (nCurrentHistItemCount > mLastConvertHistItemCount)
        {
            appendBias();
            mLastConvertHistItemCount = nCurrentHistItemCount;
        }

        //add,replace,remove real time K items
        if (!mLastConvertRTExistInDB) {
            int nConvStart = mKLineInfo.getRTUpdateStart();
            int nConvEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != nConvStart && -1 != nConvEnd) {
                updateRealTimeBias();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //check if any UI parameters changed
        boolean bIsAnyParamsChanged = false;
        // This loop must run before mLastParam is overwritten, because isLineChanged compares each
        // period against it. Each changed line is rebuilt from scratch by calculateBias.
        if (mLastParam != null) {
            int nLineCount = mParam.getLineCount();
            for (int i = 0; i < nLineCount; i++) {
                if (true == isLineChanged(i)) {
                    calculateBias(i);
                    bIsAnyParamsChanged =true;
                }
            }
        }
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        // A period change marks the whole item range as updated, replacing the incremental ranges
        // set just above.
        if(true==bIsAnyParamsChanged){
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size()-1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }
        mbIsConvertReady = true;

        return true;
    }

    /**
     * 计算所有的BIAS线
     */
    private boolean calculateAllBias()
    {
        TAParam_Bias ParamObj = (TAParam_Bias) mParam;

        int nItemCount = mKLineInfo.getItemCount();
        ArrayList<KLineItem> abKLineItems = mKLineInfo.getObjects();

        int nLineCount = ParamObj.getLineCount();
        for (int iLine = 0; iLine < nLineCount; ++iLine) {

            //当前这条对应的BIAS曲线的天数
            int nLineDatNum = ParamObj.mBIASs[iLine];
            // A non-positive period returns false at once and leaves the remaining lines
            // unprocessed.
            if (nLineDatNum <= 0)
                return false;

            // With too few items for one window, this line is skipped and its old values are not
            // cleared.
            if (nItemCount < nLineDatNum)
                continue;

            ArrayList<Object> abROCCurveValues = (ArrayList<Object>) mLineMap.get(iLine);
            ArrayList<Object> refBIAS_Array_Obj = (ArrayList) mBIAS_Info_Map[iLine].get(iLine);
            abROCCurveValues.clear();
            refBIAS_Array_Obj.clear();

            int nBiasCurveSrcItemCount = refBIAS_Array_Obj.size();
            // After the clears the source count is 0, so this is item count minus period plus one:
            // one entry per full window.
            int nToAppendItem = nItemCount - nBiasCurveSrcItemCount - nLineDatNum + 1;
            for(int iItem = nBiasCurveSrcItemCount;iItem<nBiasCurveSrcItemCount + nToAppendItem;iItem++)
            {
                Double dAvgOut = 0.0d;
                if(iItem==0){
                    dAvgOut =  calculateSimpleAverage(nLineDatNum,abKLineItems,iItem);
                }
                else{
                    // Rolling update: the window moves from iItem-1..iItem+n-2 to
                    // iItem..iItem+n-1, so updateAverage receives the leaving close (iItem-1)
                    // third and the entering close fourth. With closes 10, 12, 14 and period 2,
                    // the first average is 11 and the next is 11 - (10 - 14) / 2 = 13.
                    Double dPreAverage = (Double) refBIAS_Array_Obj.get(iItem-1);
                    Double dAtIndex  = (Double) abKLineItems.get(iItem -1).mClose;
                    Double dAtIndexPlus  = (Double) abKLineItems.get(iItem + nLineDatNum - 1).mClose;
                    dAvgOut = updateAverage(nLineDatNum,dPreAverage,dAtIndex,dAtIndexPlus);
                    // Averages below 1e-7, negatives included, are stored as 0, and the BIAS value
                    // then becomes INVALID_VALUE.
                    if (dAvgOut < 0.0000001) {
                        dAvgOut = 0.0d;
                    }

                }
                refBIAS_Array_Obj.add(dAvgOut);
                if(0.0d==dAvgOut) {
                    abROCCurveValues.add(DataConstants.INVALID_VALUE);
                }else
                {
                    // BIAS in percent: close 10 against average 11 gives (10 - 11) * 100 / 11,
                    // about -9.09.
                    Double dValue = (abKLineItems.get(iItem).mClose - dAvgOut ) * 100 / dAvgOut;
                    abROCCurveValues.add(dValue);
                }
            }
        }

        return true;
    }

    /**
     * 计算BIAS线（根据指定的线条）
     * @param nBIASCurveIdx 指定的BIAS线
     */
    private boolean calculateBias(int nBIASCurveIdx)
    {
        TAParam_Bias ParamObj = (TAParam_Bias) mParam;

        int nItemCount = mKLineInfo.getItemCount();
        ArrayList<KLineItem> abKLineItems = mKLineInfo.getObjects();

        int nLineCount = ParamObj.getLineCount();
        // An out-of-range line index returns false before anything is changed.
        if(nBIASCurveIdx<0 || nBIASCurveIdx>=nLineCount)
            return false;

        int nLineDatNum = ParamObj.mBIASs[nBIASCurveIdx];
        if (nLineDatNum <= 0)
            return false;
        ArrayList<Object> abROCCurveValues = (ArrayList<Object>) mLineMap.get(nBIASCurveIdx);

        ArrayList<Object> refBIAS_Array_Obj = (ArrayList) mBIAS_Info_Map[nBIASCurveIdx].get(nBIASCurveIdx);
        // Both lists are cleared before the item-count check. A line with fewer items than its
        // period therefore ends up empty, unlike in calculateAllBias.
        abROCCurveValues.clear();
        refBIAS_Array_Obj.clear();
        if (nItemCount < nLineDatNum)
            return true;

        int nBiasCurveSrcItemCount = refBIAS_Array_Obj.size();
        int nToAppendItem = nItemCount - nBiasCurveSrcItemCount - nLineDatNum + 1;
        for(int iItem = nBiasCurveSrcItemCount;iItem<nBiasCurveSrcItemCount + nToAppendItem;iItem++)
        {
            Double dAvgOut = 0.0d;
            if(iItem==0){
                dAvgOut =  calculateSimpleAverage(nLineDatNum,abKLineItems,iItem);
            }
            else{
                Double dPreAverage = (Double) refBIAS_Array_Obj.get(iItem-1);
                Double dAtIndex  = (Double) abKLineItems.get(iItem -1).mClose;
                Double dAtIndexPlus  = (Double) abKLineItems.get(iItem + nLineDatNum - 1).mClose;
                dAvgOut = updateAverage(nLineDatNum,dPreAverage,dAtIndex,dAtIndexPlus);
                if (dAvgOut < 0.0000001) {
                    dAvgOut = 0.0d;
                }
            }
            refBIAS_Array_Obj.add(dAvgOut);
            if(0.0d==dAvgOut) {
                abROCCurveValues.add(DataConstants.INVALID_VALUE);
            }else
            {
                Double dValue = (abKLineItems.get(iItem).mClose - dAvgOut ) * 100 / dAvgOut;
                abROCCurveValues.add(dValue);
            }
        }

        return true;
    }

    /**
     * 追加BIAS线（新增数据的情况）
     */
    private boolean appendBias()
    {
        TAParam_Bias ParamObj = (TAParam_Bias) mParam;

        // Only history items are counted here, since updateRealTimeBias inserts the real-time
        // entries at the front.
        int nItemCount = mKLineInfo.getItemCount() - mKLineInfo.getRTItemCount();
        ArrayList<KLineItem> abKLineItems = mKLineInfo.getObjects();

        int nLineCount = ParamObj.getLineCount();
        for (int iLine = 0; iLine < nLineCount; ++iLine)
        {
            if (true == isLineChanged(iLine)) {
                continue;  //it will be recalculated in the parameter check, ignore
            }
            int nLineDatNum = ParamObj.mBIASs[iLine];
            if (nLineDatNum <= 0)
                return false;
            if (nItemCount < nLineDatNum)
                continue;

            ArrayList<Object> abROCCurveValues = (ArrayList<Object>) mLineMap.get(iLine);
            ArrayList<Object> refBIAS_Array_Obj = (ArrayList) mBIAS_Info_Map[iLine].get(iLine);

            //需要追加的第一条BIAS曲线的数据的Index值
            int nToAppendStartIndex = refBIAS_Array_Obj.size() - mKLineInfo.getRTItemCount();

            // The history averages already stored are the list size minus the real-time count, and
            // new entries continue after the existing list. For example, 2 real-time items, 10
            // stored averages and 15 history items at period 5 give 15 - 8 - 5 + 1 = 3 entries, at
            // indices 10 to 12.
            int nToAppendItem = nItemCount - nToAppendStartIndex - nLineDatNum + 1;
            for(int iItem = nToAppendStartIndex + mKLineInfo.getRTItemCount(),iCount = 0;iCount < nToAppendItem;iCount ++,iItem ++)
            {
                Double dbValue2 = 0.0;
                if(iItem==0){
                    dbValue2 =  calculateSimpleAverage(nLineDatNum,abKLineItems,iItem);
                }
                else{
                    Double dPreAverage = (Double) refBIAS_Array_Obj.get(iItem-1);
                    Double dAtIndex  = (Double) abKLineItems.get(iItem -1).mClose;
                    Double dAtIndexPlus  = (Double) abKLineItems.get(iItem + nLineDatNum - 1).mClose;
                    dbValue2 = updateAverage(nLineDatNum,dPreAverage,dAtIndex,dAtIndexPlus);
                    if (dbValue2 < 0.0000001) {
                        dbValue2 = 0.0d;
                    }
                }
                refBIAS_Array_Obj.add(dbValue2);
                if(0.0d==dbValue2) {
                    abROCCurveValues.add(DataConstants.INVALID_VALUE);
                }else
                {
                    Double dValue = (abKLineItems.get(iItem).mClose - dbValue2 ) * 100 / dbValue2;
                    abROCCurveValues.add(dValue);
                }
            }
        }

        return true;
    }

    /**
     * 更新即时BIAS线（更新即时K线的情况）
     */
    private boolean updateRealTimeBias()
    {
        int nConvStart = mKLineInfo.getRTUpdateStart();
        int nConvEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nConvStart || -1 == nConvEnd)
            return true;

        TAParam_Bias ParamObj = (TAParam_Bias) mParam;

        int nItemCount = mKLineInfo.getItemCount();
        // Growth of the real-time count since the last conversion; zero or a negative value
        // inserts nothing below.
        int nToAppendItemCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        ArrayList<KLineItem> abKLineItems = mKLineInfo.getObjects();
        int nLineCount = ParamObj.getLineCount();
        for (int iLine = 0; iLine < nLineCount; ++iLine)
        {
            if (true == isLineChanged(iLine)) {
                continue;  //it will be recalculated in the parameter check, ignore
            }

            int nLineDatNum = ParamObj.mBIASs[iLine];
            if (nLineDatNum <= 0)
                return false;
            if (nItemCount < nLineDatNum)
                continue;

            ArrayList<Object> abROCCurveValues = (ArrayList<Object>) mLineMap.get(iLine);
            ArrayList<Object> refBIAS_Array_Obj = (ArrayList) mBIAS_Info_Map[iLine].get(iLine);

            // New real-time slots go to the front of both lists as 0.0, and the backward pass
            // below fills them.
            for(int i = 0;i<nToAppendItemCount;i++)
            {
                abROCCurveValues.add(0,0.0d);
                refBIAS_Array_Obj.add(0,0.0d);
            }

            // The pass starts one entry past the update range, clamped to the last index, so the
            // neighbour that the range's top entry rolls from is recomputed first.
            int iItem = nConvEnd + 1;
            if (iItem >= refBIAS_Array_Obj.size()) {
                iItem = refBIAS_Array_Obj.size() - 1;
            }
            for(;iItem >= nConvStart;iItem --)
            {
                Double dbValue2 = 0.0;
                boolean bUsePrePrice = true;
                // The last entry of the list has no neighbour above it, so its average is summed
                // in full.
                if(iItem+1>=refBIAS_Array_Obj.size()) {
                    bUsePrePrice = false;
                }
                if(false==bUsePrePrice){
                    dbValue2 =  calculateSimpleAverage(nLineDatNum,abKLineItems,iItem);
                }
                else{
                    // The window moves from iItem+1..iItem+n to iItem..iItem+n-1: close iItem+n
                    // leaves and close iItem enters. With closes 10, 12, 14, period 2 and average
                    // 13 at index 1, index 0 gets 13 - (14 - 10) / 2 = 11.
                    Double dPreAverage = (Double) refBIAS_Array_Obj.get(iItem+1);
                    Double dAtIndexPlus  = (Double) abKLineItems.get(iItem + nLineDatNum).mClose;
                    Double dAtIndex  = (Double) abKLineItems.get(iItem).mClose;
                    dbValue2 = updateAverage(nLineDatNum,dPreAverage,dAtIndexPlus,dAtIndex);
                }
                if (dbValue2 < 0.0000001) {
                    dbValue2 = 0.0d;
                }
                // Each value is replaced in place, so both lists keep their length and stay
                // index-aligned with the items.
                refBIAS_Array_Obj.remove(iItem);
                refBIAS_Array_Obj.add(iItem,dbValue2);

                abROCCurveValues.remove(iItem);
                if(0.0d==dbValue2) {
                    abROCCurveValues.add(iItem, DataConstants.INVALID_VALUE);
                }
                else{
                    Double dValue = (abKLineItems.get(iItem).mClose - dbValue2 ) * 100 / dbValue2;
                    abROCCurveValues.add(iItem,dValue);
                }
            }
        }

        return true;
    }

    /**
     * (x1+x2+..+xn)/n，从nAtIndex开始取nDayFreq个收盘价
     */
    public Double calculateSimpleAverage(int nDayFreq,ArrayList<KLineItem> abKLineItems,int nAtIndex)
    {
        // Returns ERROR_VALUE for a null or empty list, a non-positive period, or a window that
        // runs past the end. Otherwise it returns the mean of closes nAtIndex..nAtIndex+n-1; for
        // example, closes 10 and 12 from index 0 with period 2 give 11.
        Double result;

        if ((abKLineItems == null) || (abKLineItems.size() == 0)) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nItemCount = abKLineItems.size();

        if (nDayFreq <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        } else if (nAtIndex + nDayFreq > nItemCount) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double dbSum = 0.0;
        int nEndIndex = nAtIndex + nDayFreq;
        for (; nAtIndex < nEndIndex; nAtIndex++) {
            dbSum += abKLineItems.get(nAtIndex).mClose;
        }

        result = dbSum / nDayFreq;

        return result;
    }

    /**
     * 更新平均值
     */
    public Double updateAverage(int nDayFreq,Double dPreAverage,Double dAtIndexPlus,Double dAtIndex)
    {
        // Callers pass the close leaving the window third and the close entering it fourth, so the
        // previous average shifts by their difference divided by the period.
        Double result = dPreAverage - (dAtIndexPlus - dAtIndex) / nDayFreq;

        return result;
    }

    protected boolean isLineChanged(int nCurveIndex){
        // With no previous parameters, every line counts as changed. Otherwise a line has changed
        // when its period differs from the one in mLastParam.
        if(mLastParam==null){
            return true;
        }
        TAParam_Bias ParamObj = (TAParam_Bias) mParam;
        TAParam_Bias OldParamObj = (TAParam_Bias) mLastParam;
        return ParamObj.mBIASs[nCurveIndex]!=OldParamObj.mBIASs[nCurveIndex];
    }

    /**
     * Builds the store only while it is null, sized by the line count at that moment. Later calls
     * keep the existing maps even if the line count has changed.
     */
    private void initBiasInfo()
    {
        if(mBIAS_Info_Map == null)
        {
            int nLineCount = mParam.getLineCount();

            mBIAS_Info_Map = new HashMap[nLineCount];

            for(int iCurve = 0;iCurve<nLineCount;iCurve++)
            {
                HashMap<Integer,ArrayList<Object>> new_diff_info_obj_map = new HashMap<>();
                for(int iFreq = INDEX_MA0;iFreq<=INDEX_MA2;iFreq++)
                {
                    ArrayList<Object> new_item = new ArrayList<>();
                    new_diff_info_obj_map.put(iFreq,new_item);
                }
                mBIAS_Info_Map[iCurve] = new_diff_info_obj_map;
            }
        }
    }

    @Override
    public void clear3()
    {
        // Empties and removes every average list before dropping the maps, then clears the base
        // class. The next markConvertReady rebuilds the store through initBiasInfo.
        if(mBIAS_Info_Map!=null)
        {
            int nLineCount = mParam.getLineCount();

            for(int iCurve = 0;iCurve<nLineCount;iCurve++)
            {
                for(int iFreq = INDEX_MA0;iFreq<=INDEX_MA2;iFreq++)
                {
                    ArrayList<Object> ref_diff_array_obj = (ArrayList) mBIAS_Info_Map[iCurve].get(iFreq);
                    ref_diff_array_obj.clear();
                }
                for(int iFreq = INDEX_MA0;iFreq<=INDEX_MA2;iFreq++)
                {
                    mBIAS_Info_Map[iCurve].remove(iFreq);
                }
            }

            for(int iCurve = 0;iCurve<nLineCount;iCurve++)
            {
                mBIAS_Info_Map[iCurve] = null;
            }

            mBIAS_Info_Map = null;
        }

        super.clear3();
    }

}
