/*
 * Computes Bollinger-style bands over the close prices of the objects in mKLineInfo. For each
 * window of m_period consecutive objects it stores three values in parallel lists in
 * mBBand_Info_Map: a simple moving average, an upper band (average plus m_upPercent times the
 * population standard deviation) and a lower band (average minus m_downPercent times it).
 * markConvertReady is the entry point: it either rebuilds everything (fullConvert), appends new
 * historical windows at the list tail (appendHist), or prepends new realtime slots at the head and
 * recomputes a reported range in place (updateRealtime). It then records counts, parameters and
 * update ranges for the next call. Each path runs a band step and then an "Extra" hook, so
 * subclasses can derive further lines from the same lists.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BBandOneGroupBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BBandCalc extends ConverterBase {

    private static final Logger logger = LoggerFactory.getLogger(BBandCalc.class);

    /**
     * Keys INDEX_MA, INDEX_UB1 and INDEX_LB1 map to lists aligned slot for slot, where slot i
     * holds the values for the window of objects i..i+m_period-1. initBandMap creates the map only
     * when it is null and never replaces it.
     */
    protected HashMap<Integer, ArrayList> mBBand_Info_Map = null;

    /**
     * The keys must stay 0, 1 and 2, because initBandMap, clearBandLists, prependBandSlots and
     * removeBandSlot walk integer keys from 0 up to the map size.
     */
    protected int INDEX_MA = 0;
    protected int INDEX_UB1 = 1;
    protected int INDEX_LB1 = 2;



    public BBandCalc()
    {

    }

    @Override
    public boolean markConvertReady()
    {
        if(!isInputValid())
            return false;

        initBandMap();
        super.markConvertReady();

        // do/while(false) lets the append and realtime branches fall through to the bookkeeping
        // below. The two full-convert branches return early because fullConvert records its own
        // state.
        do{
            //Data Convert的第一次計算
            if(mLastConvertRTItemCount==0 && mLastConvertHistItemCount==0 ||
                    !mLastConvertRTExistInDB && true==mKLineInfo.isRTInfoExistInDB()){
                // This branch is taken when nothing has been converted yet, or when the realtime
                // data was not in the database at the last convert but is now. && binds tighter
                // than ||, so these are two alternatives.
                fullConvert();
                return true;
            }


            // A different parameter set, or none recorded yet, invalidates every stored window, so
            // the bands are rebuilt.
            if(true==paramChanged()){
                fullConvert();
                return true;
            }

            //有更多的Hist Items
            int rHisItemCount = mKLineInfo.getHistItems().size();
            // Only growth is handled here. appendHist stores the new count as
            // mLastConvertHistItemCount.
            if(rHisItemCount > mLastConvertHistItemCount)
            {
                appendHist(rHisItemCount);
            }

            //處理 RTItems
            if(!mLastConvertRTExistInDB)
            {
                // The realtime recompute runs only if the realtime data was not in the database at
                // the last convert, and only if both ends of the reported range are set (-1 means
                // no range).
                int rtUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
                int rtUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

                if(-1!=rtUpdateIndex_Start && -1!=rtUpdateIndex_End)
                {
                    //執行RT更新作業.
                    updateRealtime();

                }
            }
        }
        while(false);

        // These snapshots let the next call detect parameter changes, and they expose the ranges
        // touched by this pass.
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;
        return true;
    }

    /**
     * Rebuilds the bands and the extra lines, then records the counts used by markConvertReady on
     * its next call. The reported history range covers every object (0 to size-1), and the
     * realtime range is reset to -1.
     */
    protected void fullConvert()
    {
        calcBBand();
        calcExtra();

        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean rtInDB = mKLineInfo.isRTInfoExistInDB();
        // A realtime count of 0 is recorded whenever the realtime info is in the database.
        if(true==rtInDB)
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = rtInDB;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size()-1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }
    /**
     * 依m_period計算各筆SMA與標準差，並產生上下軌.
     */
    protected boolean calcBBand()
    {
        TAParam_BBandOneGroupBase taParam_BBandSet = (TAParam_BBandOneGroupBase)mParam;
        int rHistItemCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> dataSrcArray = mKLineInfo.getObjects();

        //step1:驗證呼叫者傳入的參數值是否有問題
        //N的值有無設定?
        int intN = taParam_BBandSet.m_period;
        // A period of 0 or less returns false before the lists are cleared, so the previous values
        // remain.
        if(intN<=0)
        {
            return false;
        }
        //資料不足以算出結果?
        clearBandLists();
        // The lists are already empty here, so fewer objects than N leaves no bands at all.
        if(rHistItemCount<intN)
            return false;

        float floatUpperBound = taParam_BBandSet.m_upPercent;
        float floatLowerBound = taParam_BBandSet.m_downPercent;
        Double doubleMa = 0d;
        Double doubleRtBand = 0d;
        float floatMultiplier = 1;
        ArrayList list_MA = mBBand_Info_Map.get(INDEX_MA);
        int iMAList_CurrentDataSize = list_MA.size();
        // The MA list was just cleared, so the start is 0 and iMA = objects - N + 1 windows. For
        // example, 10 objects with N=3 give 8 windows in slots 0..7, and the last one covers
        // objects 7..9.
        int iMA = rHistItemCount - iMAList_CurrentDataSize - intN + 1;
        for(int iIndex=iMAList_CurrentDataSize; iIndex<iMAList_CurrentDataSize+iMA;iIndex++){
            // Window 0 is summed directly. Each later window slides by one object: it drops
            // close[i-1] and adds close[i+N-1]. For example, with N=3 and closes 1,2,3,4: MA0 = 2
            // and MA1 = 2 - (1-4)/3 = 3.
            if(0==iIndex)
                doubleMa = calculateAverage(intN, extractCloses(dataSrcArray), iIndex);
            else
                doubleMa = updateAverage(intN, (Double) list_MA.get(iIndex - 1)
                        , dataSrcArray.get(iIndex - 1).mClose
                        , dataSrcArray.get(iIndex + intN - 1).mClose);
            if(null!=doubleMa)
            {
                list_MA.add(doubleMa);
                Double doubleMsd = calculateStdDev(intN, doubleMa, dataSrcArray, iIndex);
                if(null!=doubleMsd)
                {
                    // The loop visits UB1 and then LB1. floatMultiplier is reset to 1 each time,
                    // so upper = MA + m_upPercent*sd and lower = MA - m_downPercent*sd. For
                    // example, MA 10, sd 2 and both percents 2 give 14 and 6.
                    for(int iBandIndex=INDEX_UB1;iBandIndex<=INDEX_LB1;iBandIndex++)
                    {
                        floatMultiplier = (float)1;
                        // process UpperBound
                        if (iBandIndex == INDEX_UB1)
                        {
                            doubleRtBand = (floatUpperBound * Double.valueOf(doubleMsd.toString()) * Double.valueOf(floatMultiplier) );
                            mBBand_Info_Map.get(iBandIndex).add((Number)(doubleMa+doubleRtBand));
                        }
                        // process LowerBound
                        if(iBandIndex==INDEX_LB1){

                            doubleRtBand = (floatLowerBound * Double.valueOf(doubleMsd.toString()) * Double.valueOf(floatMultiplier * -1));
                            mBBand_Info_Map.get(iBandIndex).add((Number)(doubleMa+doubleRtBand));
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Hook run after calcBBand by fullConvert; here it does nothing and returns true.
     */
    protected boolean calcExtra()
    {
        //Subclass
        return true;
    }

    /**
     * Appends windows for the new history items, then stores the object count passed in by
     * markConvertReady.
     */
    protected boolean appendHist(int iObjectCountAfterAddedHist)
    {
        appendBand();
        appendExtra();

        mLastConvertHistItemCount = iObjectCountAfterAddedHist;
        return true;
    }

    protected boolean appendBand()
    {
        TAParam_BBandOneGroupBase taParam_BBandSet = (TAParam_BBandOneGroupBase)mParam;
        int rHistItemCount = mKLineInfo.getObjectCount();
        // Subtracting the first history position leaves the realtime slots at the head out of the
        // window count.
        rHistItemCount -= mKLineInfo.getLastUpdateFirstHistItemPosition();
        ArrayList<KLineItem> dataSrcArray = mKLineInfo.getObjects();

        //step1:驗證呼叫者傳入的參數值是否有問題
        //N的值有無設定?
        int intN = taParam_BBandSet.m_period;
        // A period of 0 or less returns false, while too few history objects returns true and
        // leaves the lists unchanged.
        if(intN<=0)
        {
            return false;
        }
        //資料不足以算出結果?
        if(rHistItemCount<intN)
            return true;

        float floatUpperBound = taParam_BBandSet.m_upPercent;
        float floatLowerBound = taParam_BBandSet.m_downPercent;
        Double doubleMa = 0d;
        Double doubleRtBand = 0d;
        float floatMultiplier = 1;

        {
            ArrayList list_MA = mBBand_Info_Map.get(INDEX_MA);
            int iFirstHistPosition = mKLineInfo.getLastUpdateFirstHistItemPosition();
            int iMAList_CurrentDataSize = list_MA.size() - iFirstHistPosition;
            // For example, with N=3: 12 objects, first history position 2 and an MA list of 7 give
            // 10 history objects and 5 existing history slots. So iCount = 10-5-3+1 = 3, and slots
            // 7, 8 and 9 are appended; the last covers objects 9..11.
            int iCount = rHistItemCount - iMAList_CurrentDataSize - intN + 1;
            int iTemp = iMAList_CurrentDataSize + iFirstHistPosition;
            for(int iIndex=iTemp; iIndex<iTemp+iCount; iIndex++){
                // Uses the same sliding step as calcBBand, but appends at the tail so existing
                // slots keep their indices.
                if(0==iIndex)
                    doubleMa = calculateAverage(intN, extractCloses(dataSrcArray), iIndex);
                else
                    doubleMa = updateAverage(intN, (Double) list_MA.get(iIndex - 1)
                            , dataSrcArray.get(iIndex - 1).mClose
                            , dataSrcArray.get(iIndex + intN - 1).mClose);
                if(null!=doubleMa)
                {
                    list_MA.add(doubleMa);
                }
                Double doubleMsd = calculateStdDev(intN, doubleMa, dataSrcArray, iIndex);
                if(null!=doubleMsd)
                {
                    for(int iBandIndex=INDEX_UB1;iBandIndex<=INDEX_LB1;iBandIndex++)
                    {
                        floatMultiplier = (float)1;
                        // process UpperBound
                        if (iBandIndex == INDEX_UB1)
                        {
                            doubleRtBand = (floatUpperBound * Double.valueOf(doubleMsd.toString()) * Double.valueOf(floatMultiplier) );
                            mBBand_Info_Map.get(iBandIndex).add((Number)(doubleMa+doubleRtBand));
                        }
                        // process LowerBound
                        if(iBandIndex==INDEX_LB1){

                            doubleRtBand = (floatLowerBound * Double.valueOf(doubleMsd.toString()) * Double.valueOf(floatMultiplier * -1));
                            mBBand_Info_Map.get(iBandIndex).add((Number)(doubleMa+doubleRtBand));
                        }
                    }
                }
            }
        }
        return true;
    }

    protected boolean appendExtra()
    {
        //Subclass
        return true;
    }

    /**
     * The band and extra steps both derive the number of new head slots from the old
     * mLastConvertRTItemCount, so they must run before it is updated.
     */
    protected boolean updateRealtime()
    {
        updateRealtimeBand();
        updateRealtimeExtra();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        return true;
    }

    protected boolean updateRealtimeBand()
    {
        int iRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        int iRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if(-1==iRTUpdateIndex_Start || -1==iRTUpdateIndex_End)
            return true;

        TAParam_BBandOneGroupBase taParam_BBandSet = (TAParam_BBandOneGroupBase)mParam;
        int rHistItemCount = mKLineInfo.getObjectCount();
        // New head slots = current first history position minus the realtime count at the last
        // convert. For example, 3 now and 1 before gives 2 prepended slots.
        int iNewSlotCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
        ArrayList<KLineItem> dataSrcArray = mKLineInfo.getObjects();

        //step1:驗證呼叫者傳入的參數值是否有問題
        //N的值有無設定?
        int intN = taParam_BBandSet.m_period;
        if(intN<=0)
        {
            return false;
        }
        //資料不足以算出結果?
        if(rHistItemCount<intN)
            return true;

        float floatUpperBound = taParam_BBandSet.m_upPercent;
        float floatLowerBound = taParam_BBandSet.m_downPercent;
        Double doubleMa = 0d;
        Double doubleRtBand = 0d;
        float floatMultiplier = 1;
        int iBandIndex;

        {
            ArrayList list_MA = mBBand_Info_Map.get(INDEX_MA);
            // Inserting zeros at index 0 of every band list shifts the old slots so they line up
            // with the objects again.
            prependBandSlots(iNewSlotCount);//List 內增加0的值
            // Recomputes one slot past the reported end, clamped to the last MA slot.
            int iUpdateEnd = iRTUpdateIndex_End + 1;
            if(iUpdateEnd >= list_MA.size())
                iUpdateEnd = list_MA.size() - 1;
            // Walks downward because each slot's average is derived from the slot at iIndex+1,
            // which must already be recomputed. Only a slot with no slot above it is summed
            // directly.
            for(int iIndex=iUpdateEnd; iIndex>=iRTUpdateIndex_Start; iIndex--)
            {
                // Window iIndex covers objects iIndex..iIndex+N-1. So, starting from window
                // iIndex+1, it drops close[iIndex+N] and adds close[iIndex].
                if((iIndex+1) >= list_MA.size())
                    doubleMa = calculateAverage(intN, extractCloses(dataSrcArray), iIndex);
                else
                    doubleMa = updateAverage(intN, (Double) list_MA.get(iIndex+1)
                            , dataSrcArray.get(iIndex + intN).mClose
                            , dataSrcArray.get(iIndex).mClose);
                // The slot is removed from all three lists and then reinserted at the same index,
                // so it is replaced, not duplicated. A null average is stored as
                // DataConstants.INVALID_VALUE to keep the MA list length.
                removeBandSlot(iIndex);//移除此位置的舊值
                if(null!=doubleMa)
                {
                    list_MA.add(iIndex, doubleMa);
                }
                else
                {
                    list_MA.add(iIndex, DataConstants.INVALID_VALUE);
                }
                Double doubleMsd = calculateStdDev(intN, doubleMa, dataSrcArray, iIndex);
                if(null!=doubleMsd)
                {
                    for(iBandIndex=INDEX_UB1;iBandIndex<=INDEX_LB1;iBandIndex++)
                    {
                        floatMultiplier = (float)1;
                        // process UpperBound
                        if (iBandIndex == INDEX_UB1)
                        {
                            doubleRtBand = (doubleMsd.doubleValue() * floatUpperBound * Double.valueOf(floatMultiplier));
                            mBBand_Info_Map.get(iBandIndex).add(iIndex, (Number)(doubleMa+doubleRtBand));
                        }
                        // process LowerBound
                        if(iBandIndex==INDEX_LB1){

                            doubleRtBand = (doubleMsd.doubleValue() * floatLowerBound * Double.valueOf(floatMultiplier * -1));
                            mBBand_Info_Map.get(iBandIndex).add(iIndex, (Number)(doubleMa+doubleRtBand));
                        }
                    }
                }
            }
        }
        return true;
    }

    protected boolean updateRealtimeExtra()
    {
        //Subclass
        return true;
    }

    /**
     * Builds the map once, with an empty list under each key from INDEX_MA to INDEX_LB1. Later
     * calls keep the same lists.
     */
    private void initBandMap()
    {
        if(mBBand_Info_Map==null)
        {
            mBBand_Info_Map = new HashMap();
            for(int iIndex=INDEX_MA;iIndex<=INDEX_LB1;iIndex++)
            {
                ArrayList list = new ArrayList();
                mBBand_Info_Map.put(iIndex, list);
            }
        }
    }

    /**
     * Population standard deviation (dividing by maFreq) of the closes in [iFirstIndex,
     * iFirstIndex+maFreq) around avgValue. It returns ERROR_VALUE for an empty source, maFreq of 0
     * or less, or a window past the end. For example, closes 1,2,3 with average 2 give sqrt(2/3) ≈
     * 0.816.
     */
    public Double calculateStdDev(int maFreq, Double avgValue,ArrayList<KLineItem> srcArray,int iFirstIndex)
    {
        if(null==srcArray || srcArray.size()==0)
        {
            logger.debug("calculateMSD-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int iSrcArraySize = srcArray.size();
        if(maFreq<=0)
        {
            logger.debug("calculateMSD:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        int iLastIndex = iFirstIndex+maFreq;
        if(iLastIndex>iSrcArraySize)
        {
            logger.debug("calculateMSD-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double doubleTotal = 0d;
        Double doubleCurrentClose=0d;
        int i = iFirstIndex;
        while(i<iLastIndex)
        {
            doubleCurrentClose = srcArray.get(i).mClose;
            doubleTotal += ((doubleCurrentClose-avgValue)*(doubleCurrentClose-avgValue));
            i++;
        }
        doubleTotal = Math.sqrt(doubleTotal/maFreq);

        return doubleTotal;
    }


    /**
     * True when no parameter has been recorded yet, or when the current one is not equal to it by
     * TAParam_BBandOneGroupBase.equals.
     */
    private boolean paramChanged()
    {
        if(mLastParam==null)
            return true;
        if(!((TAParam_BBandOneGroupBase)mParam).equals((TAParam_BBandOneGroupBase)mLastParam)){
            return true;
        }else{
            return false;
        }
    }

    //清空bband參數的內部集合
    protected void clearBandLists()
    {
        // Lists are emptied in place, and the map keeps its keys and list objects.
        if(null!=mBBand_Info_Map)
        {
            int iSize = mBBand_Info_Map.size();
            for(int iIndex=0;iIndex<iSize;iIndex++)
            {
                ArrayList list = mBBand_Info_Map.get(iIndex);
                list.clear();
            }
        }
    }

    //補值為0
    protected void prependBandSlots(int iSlotsHead)
    {
        // Each insert at index 0 shifts the whole list, so the cost is the list length times the
        // count. Counts of 0 or less do nothing.
        if(iSlotsHead<=0)
            return;
        if(mBBand_Info_Map!=null){
            Double zeroValue = 0d;
            int iAllListSize = mBBand_Info_Map.size();
            for(int iBandIndex=0;iBandIndex<iAllListSize;iBandIndex++)
            {
                ArrayList list = mBBand_Info_Map.get(iBandIndex);
                for(int iIndex=0; iIndex<iSlotsHead; iIndex++)
                    list.add(0, zeroValue);
            }
        }
    }

    /**
     * A negative index is ignored. An index past a list's end makes ArrayList.remove throw
     * IndexOutOfBoundsException.
     */
    protected void removeBandSlot(int iIndex)
    {
        if(iIndex<0)
            return;
        if(mBBand_Info_Map!=null){
            int iAllListSize = mBBand_Info_Map.size();
            for(int iBandIndex=0;iBandIndex<iAllListSize;iBandIndex++)
            {
                ArrayList list = mBBand_Info_Map.get(iBandIndex);
                list.remove(iIndex);
            }
        }
    }

    //Line內容項目補值為0
    protected void prependLineZeros(int iLineIndex, int iSlotsHead)
    {
        // Same as prependBandSlots, but for the single mLineMap list keyed by iLineIndex.
        if(iSlotsHead<=0)
            return;

        ArrayList list = mLineMap.get(iLineIndex);
        Double zeroValue = 0d;
        for(int iIndex=0; iIndex<iSlotsHead; iIndex++){
            list.add(0, zeroValue);
        }
    }


    /**
     * Mean of srcArray[iFirstIndex..iFirstIndex+maFreq), with the same ERROR_VALUE cases as
     * calculateStdDev. For example, maFreq 3 from index 0 over 1,2,3,4 gives 2.
     */
    public Double calculateAverage(int maFreq,ArrayList<Double> srcArray, int iFirstIndex)
    {
        if(null==srcArray || srcArray.size()==0)
        {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int iSrcArraySize = srcArray.size();
        if(maFreq<=0)
        {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        int iLastIndex = iFirstIndex+maFreq;
        if(iLastIndex>iSrcArraySize)
        {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double doubleTotal = 0d;
        for(int i=iFirstIndex;i<iLastIndex;i++)
            doubleTotal += srcArray.get(i);

        return Double.valueOf(doubleTotal/maFreq);
    }


    /**
     * 以前一筆SMA值及移出、移入的值,算出新的SMA值:<br/>
     *  SMA新成員值 = preAvgValue - (oldestValue - newestValue)/maFreq;<br/>
     */
    public Double updateAverage(int maFreq,Double preAvgValue, Double oldestValue, Double newestValue)
    {
        // For example, maFreq 3, previous average 2, leaving value 1 and entering value 4 give 2 -
        // (1-4)/3 = 3. This equals re-summing the new window only when the two windows share the
        // other maFreq-1 values.
        return Double.valueOf(preAvgValue - ((oldestValue-newestValue)/maFreq));

    }

    /**
     * Returns a new list holding the mClose values in the same order; null or empty input gives an
     * empty list.
     */
    protected ArrayList<Double> extractCloses(ArrayList<KLineItem> srcArray)
    {
        ArrayList<Double> closeArray = new ArrayList<Double>();
        if(null==srcArray || srcArray.isEmpty())
        {
            return closeArray;
        }

        int iSize = srcArray.size();
        for (int i =0; i<iSize;i++){
            closeArray.add(srcArray.get(i).mClose);
        }

        return closeArray;
    }

}
