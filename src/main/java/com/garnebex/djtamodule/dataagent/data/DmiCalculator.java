/*
 * Computes the Directional Movement Index lines DI+, DI− and ADX from the K-line items of
 * mKLineInfo. markConvertReady chooses between a full rebuild (finishFullConvert →
 * calculateFullDmi) and an update of the real-time range only (convertRealTimePart), using item
 * counts and the DB flag saved at the last conversion. Both paths run the same chain. prepareDmTr
 * fills DM+, DM− and true range, smoothSeries turns them into ADM+, ADM− and ATR, prepareDx
 * derives DI+, DI− and DX, and a final smoothSeries gives ADX. Working series live in
 * mDMI_Info_Map and output lines in mLineMap, indexed alike per item. getObjectCountFor and
 * getValueAt read the lines under mClearLock and hide the last mDay entries.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_DMI;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * DMI, Directional Movement Index.
 */

public class DmiCalculator extends ConverterBase {
    private final static Logger logger = LoggerFactory.getLogger(DmiCalculator.class);
    
    
    
    /**
     * Working series keyed by Integer 0..6 (INDEX_DM_POS through INDEX_DX). initDmiInfoMap creates
     * it lazily and clear3 sets it back to null.
     */
    protected HashMap mDMI_Info_Map = null;
    
    protected int INDEX_DM_POS = 0;
    protected int INDEX_DM_NEG = 1;
    protected int INDEX_TR = 2;
    
    protected int INDEX_ADM_POS = 3;
    protected int INDEX_ADM_NEG = 4;
    protected int INDEX_ATR = 5;
    
    protected int INDEX_DX = 6;
    
    
    /**
     * Output line keys in mLineMap; they reuse the numbers 0..2 of the working keys but address a
     * different map.
     */
    protected int INDEX_DI_POS = 0;
    protected int INDEX_DI_NEG = 1;    
    protected int INDEX_ADX = 2;
    
    
    
    
    
    /**
     * Accepted range for the period mDay; a value outside it, such as 1 or 91, makes both
     * calculation paths log and return false.
     */
    protected int LIMIT_DAY_MAX = 90;
    protected int LIMIT_DAY_MIN = 2;
    
    
    
    @Override
    public boolean markConvertReady() {        
        if(!isInputValid())
            return false;

        // Must run before either path, since every calculation step reads its lists from
        // mDMI_Info_Map.
        initDmiInfoMap();
        
        super.markConvertReady();
        
        // A full rebuild is needed when nothing has been converted yet, or when real-time data is
        // now in the DB though the last conversion recorded it as absent.
        if((mLastConvertRTItemCount==0 && mLastConvertHistItemCount==0) || (!mLastConvertRTExistInDB && true==mKLineInfo.isRTInfoExistInDB()))
        {
            finishFullConvert();
            return true;
        }
        
        
        // New historical items also force a full rebuild, because the incremental path touches
        // only the real-time range.
        if(mKLineInfo.getHistItems().size()>mLastConvertHistItemCount)
        {
            finishFullConvert();
            return true;
        }
        
        
        
        // With no new history, the real-time range is updated only while real-time data was absent
        // from the DB at the last conversion and both update bounds are set (-1 means none).
        if(!mLastConvertRTExistInDB)
        {
            int rtUpdateStart = mKLineInfo.getRTUpdateStart();
            int rtUpdateEnd           = mKLineInfo.getRTUpdateEnd();
            
            if(-1!=rtUpdateStart  &&  -1!=rtUpdateEnd)            
            {
                convertRealTimePart();
                
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }
        
        
        
        // Without a parameter no snapshot can be taken, so the call returns false even after the
        // real-time update above has run.
        if(null==mParam)
            return false; 
        
        // A copy is kept so later changes to mParam can be compared against mLastParam.
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start  = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End    = mKLineInfo.getHistUpdateEnd();
        
        mRTUpdateIndex_Start    = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End      = mKLineInfo.getRTUpdateEnd();
        
        mbIsConvertReady = true;
        
        return true;
    }    
    
    
    /**
     * Runs the full calculation, whose result is not checked, and records the counts and DB flag
     * that markConvertReady compares against next time. When real-time data is in the DB, the
     * stored real-time count is 0. The update range is set to cover all objects, with no real-time
     * range.
     */
    private void finishFullConvert() {
        calculateFullDmi();
        
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        
        boolean rtExistInDB = mKLineInfo.isRTInfoExistInDB();
        
        if(true==rtExistInDB)
            mLastConvertRTItemCount=0;
        
        
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = rtExistInDB;


        if(null==mParam)
            return;

        
        mLastParam = mParam.copy();
        
        mHistUpdateIndex_Start  = 0;
        mHistUpdateIndex_End    = mKLineInfo.getObjects().size()-1;
        
        mRTUpdateIndex_Start    = -1;
        mRTUpdateIndex_End      = -1;
    }
    
    
    /**
     * Clears and rebuilds every series from the first object to the last. With fewer items than
     * mDay it returns true without computing, and the series are left as they were.
     */
    private boolean calculateFullDmi() {
        if(null==mParam)
            return false;
        
        TAParam_DMI dmiParam = (TAParam_DMI)mParam;
        
        int itemCount = mKLineInfo.getObjectCount();

        int nDay = dmiParam.mDay;

        if(LIMIT_DAY_MIN>nDay || LIMIT_DAY_MAX<nDay)  {
            logger.debug("fullConvert, param error : maFreq = {}", nDay);
            return false;
        }
        
        if(itemCount<nDay)
            return true;
        
        
        
        ArrayList arrayDM_Pos = (ArrayList)mDMI_Info_Map.get(INDEX_DM_POS);
        ArrayList arrayDM_Neg = (ArrayList)mDMI_Info_Map.get(INDEX_DM_NEG);
        ArrayList arrayTR = (ArrayList)mDMI_Info_Map.get(INDEX_TR);
        
        arrayDM_Pos.clear();
        arrayDM_Neg.clear();
        arrayTR.clear();
        
        // The range ends at the last item, so values are inserted rather than replaced, and on the
        // cleared lists each series is built in item order.
        boolean bSuc = prepareDmTr(0, itemCount-1);
        if(false==bSuc)
            return false;
            
        
        ArrayList arrayADM_Pos = (ArrayList)mDMI_Info_Map.get(INDEX_ADM_POS); 
        ArrayList arrayADM_Neg = (ArrayList)mDMI_Info_Map.get(INDEX_ADM_NEG); 
        ArrayList arrayATR = (ArrayList)mDMI_Info_Map.get(INDEX_ATR);
        
        arrayADM_Pos.clear();
        arrayADM_Neg.clear();
        arrayATR.clear();
        
        
        // A seed of INVALID_VALUE makes each smoothed series start from the source's last value.
        smoothSeries(arrayDM_Pos, arrayADM_Pos, nDay, 0, arrayDM_Pos.size()-1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayDM_Neg, arrayADM_Neg, nDay, 0, arrayDM_Neg.size()-1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayTR, arrayATR, nDay, 0, arrayTR.size()-1, DataConstants.INVALID_VALUE);
        
        
        
        ArrayList arrayDI_Pos = mLineMap.get(INDEX_DI_POS);
        ArrayList arrayDI_Neg = mLineMap.get(INDEX_DI_NEG);
        ArrayList arrayDX     = (ArrayList)mDMI_Info_Map.get(INDEX_DX);
        
        arrayDI_Pos.clear();
        arrayDI_Neg.clear();
        arrayDX.clear();
        
        
        bSuc = prepareDx(0, arrayATR.size()-1);
        if(false==bSuc)
            return false;
        
        
        
        ArrayList arrayADX = mLineMap.get(INDEX_ADX);
        arrayADX.clear();
        
        // ADX is seeded with 20 at the last index instead of the last DX value, unlike the
        // incremental path, which passes INVALID_VALUE.
        smoothSeries(arrayDX, arrayADX, nDay, 0, arrayDX.size()-1, 20);
        
        
        
        return true;
    }
    
    
    /**
     * Reruns the full chain only over the real-time update range, passing getRTUpdateEnd()+1 as
     * the end bound to each step.
     */
    private boolean convertRealTimePart() {
        int nStartIndex_RT = mKLineInfo.getRTUpdateStart();
        int nEndIndex_RT = mKLineInfo.getRTUpdateEnd();
 
        if(-1==nStartIndex_RT || -1==nEndIndex_RT)
            return true;
                 
                 
        if(null==mParam)
            return false;
                 
                 
        TAParam_DMI dmiParam = (TAParam_DMI)mParam;
                 
                 
        int itemCount = mKLineInfo.getObjectCount();
                 
        // Real-time items added since the last conversion; e.g. 5 now and 3 then give 2, and that
        // many zeros are prepended to every series below.
        int nDiffLast_ConvertRT = mKLineInfo.getRTItemCount()-mLastConvertRTItemCount;

        int nDay = dmiParam.mDay;
        
        if(LIMIT_DAY_MIN>nDay || LIMIT_DAY_MAX<nDay) { 
            logger.debug("convertRTItemsPart, param error : maFreq = {}", nDay);
            return false;
        }

        // Too few items for one period is not an error; nothing is updated.
        if(itemCount<nDay)
            return true;


        
        ArrayList arrayDM_Pos = (ArrayList)mDMI_Info_Map.get(INDEX_DM_POS);
        ArrayList arrayDM_Neg = (ArrayList)mDMI_Info_Map.get(INDEX_DM_NEG);
        ArrayList arrayTR     = (ArrayList)mDMI_Info_Map.get(INDEX_TR);
        
        prependZeros(arrayDM_Pos, nDiffLast_ConvertRT);
        prependZeros(arrayDM_Neg, nDiffLast_ConvertRT);
        prependZeros(arrayTR, nDiffLast_ConvertRT);
        
        // Each step must succeed before the next, since it reads the lists the previous step
        // wrote.
        boolean bSuc = prepareDmTr(nStartIndex_RT, nEndIndex_RT+1);
        if(false==bSuc)
            return false;

        
        ArrayList arrayADM_Pos = (ArrayList)mDMI_Info_Map.get(INDEX_ADM_POS); 
        ArrayList arrayADM_Neg = (ArrayList)mDMI_Info_Map.get(INDEX_ADM_NEG); 
        ArrayList arrayATR = (ArrayList)mDMI_Info_Map.get(INDEX_ATR);
        
        prependZeros(arrayADM_Pos, nDiffLast_ConvertRT);
        prependZeros(arrayADM_Neg, nDiffLast_ConvertRT);
        prependZeros(arrayATR, nDiffLast_ConvertRT);
        
        
        smoothSeries(arrayDM_Pos, arrayADM_Pos, nDay, nStartIndex_RT, nEndIndex_RT+1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayDM_Neg, arrayADM_Neg, nDay, nStartIndex_RT, nEndIndex_RT+1, DataConstants.INVALID_VALUE);
        smoothSeries(arrayTR, arrayATR, nDay, nStartIndex_RT, nEndIndex_RT+1, DataConstants.INVALID_VALUE);

            
            
            
        ArrayList arrayDI_Pos = mLineMap.get(INDEX_DI_POS);
        ArrayList arrayDI_Neg = mLineMap.get(INDEX_DI_NEG);
        ArrayList arrayDX     = (ArrayList)mDMI_Info_Map.get(INDEX_DX);
        
        prependZeros(arrayDI_Pos, nDiffLast_ConvertRT);
        prependZeros(arrayDI_Neg, nDiffLast_ConvertRT);
        prependZeros(arrayDX, nDiffLast_ConvertRT);
        
        
        bSuc = prepareDx(nStartIndex_RT, nEndIndex_RT+1);
        if(false==bSuc)
            return false;
        
        
        
        ArrayList arrayADX = mLineMap.get(INDEX_ADX);
        prependZeros(arrayADX, nDiffLast_ConvertRT);
        
        smoothSeries(arrayDX, arrayADX, nDay, nStartIndex_RT, nEndIndex_RT+1, DataConstants.INVALID_VALUE);
        
             
        return true;
    }


    /**
     * Inserts nZeroCount zeros at the front of the list; zero or negative counts do nothing.
     */
    private void prependZeros(ArrayList<Double> arrays, int nZeroCount) {
        if(nZeroCount<=0)
            return;
            
        Double zero = 0.0;
        for(int i=0;i<nZeroCount;i++)
            arrays.add(0, zero);
    }
    
    
    
    /**
     * Computes DM+, DM− and TR for objects nStart..nEnd, comparing each item i with item i+1.
     * Returns false when the range is negative, reversed, or reaches past the last object.
     */
    private boolean prepareDmTr(int nStart, int nEnd) {

        ArrayList arrays = mKLineInfo.getObjects();
        int itemCount = arrays.size();
        
        if(nStart<0 || itemCount<=nEnd || nStart>nEnd)  {
            logger.debug("prepare_DM_TR-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }
        
        
        ArrayList arrayDM_Pos = (ArrayList)mDMI_Info_Map.get(INDEX_DM_POS); 
        ArrayList arrayDM_Neg = (ArrayList)mDMI_Info_Map.get(INDEX_DM_NEG); 
        ArrayList arrayTR = (ArrayList)mDMI_Info_Map.get(INDEX_TR);
        
        
        boolean bIncludeLastIndex = false;
            
        int nIndexLast = itemCount-1;
        
        if(nEnd>nIndexLast)
            nEnd = nIndexLast;
        
        // When the range includes the last item, values are inserted at nStart rather than
        // replaced. Each insert pushes the earlier one right, so index i ends up holding item i's
        // value.
        if(nEnd==nIndexLast)
            bIncludeLastIndex = true;
            
            
            
        // The item before nStart is recomputed too, because its values depend on its neighbour at
        // nStart.
        if(nStart>0)
            nStart--;
        
        
        KLineItem kLine;
        
        double dHigh_i, dHigh_iPlus,dLow_i,dLow_iPlus,dDiff_Pos,dDiff_Neg,dVal,dClose_iPlus;
        
        
        for(int i=nEnd; i>=nStart; i--) {
            
            // The last item has no i+1 neighbour, so it gets a seed instead: DM+ and DM− are
            // close/10000, and TR is five times that.
            if(i==nEnd && i==nIndexLast) {
                kLine = (KLineItem)arrays.get(arrays.size()-1);
                dVal = kLine.mClose/10000.0;
                arrayDM_Pos.add(nStart, dVal);
                arrayDM_Neg.add(nStart, dVal);
                arrayTR.add(nStart,    dVal*5.0f);
            } else {
                
            
                dHigh_i      = ((KLineItem)arrays.get(i)).mHigh;
                dHigh_iPlus  = ((KLineItem)arrays.get(i+1)).mHigh;
                dLow_i       = ((KLineItem)arrays.get(i)).mLow;
                dLow_iPlus   = ((KLineItem)arrays.get(i+1)).mLow;
                
                // DM+ = high_i − high_{i+1} and DM− = low_{i+1} − low_i, each floored at 0; only
                // the larger is kept, and a tie zeroes both. E.g. highs 12 vs 10 and lows 9 vs 8
                // give DM+ 2 and DM− −1 → 0.
                dDiff_Pos = dHigh_i-dHigh_iPlus;
                dDiff_Neg = dLow_iPlus-dLow_i;

                if(dDiff_Pos>=0f)
                    ;
                else
                    dDiff_Pos = 0f;

                
                if(dDiff_Neg>=0f)
                    ;
                else
                    dDiff_Neg = 0f;

                
                if(dDiff_Pos>dDiff_Neg) {
                    dDiff_Neg = 0f;
                } else if(dDiff_Pos<dDiff_Neg) {
                    dDiff_Pos = 0f;
                } else {
                    dDiff_Pos = 0f;
                    dDiff_Neg = 0f;
                }
                
                
                dClose_iPlus = ((KLineItem)arrays.get(i+1)).mClose;
                // True range is the largest of high−low, |high − close_{i+1}| and |low −
                // close_{i+1}|; e.g. high 12, low 9 and close_{i+1} 13 give 3, 1 and 4, so TR is
                // 4.
                double dH_Pc = Math.abs(dHigh_i-dClose_iPlus);
                double dL_Pc = Math.abs(dLow_i-dClose_iPlus);
                double dH_L = dHigh_i-dLow_i;
                
                double dda =  Math.max(dH_Pc, dH_L);
                double ddb =  Math.max(dda, dL_Pc);
                
                
                if(true==bIncludeLastIndex)  {
                    
                    arrayDM_Pos.add(nStart, dDiff_Pos);
                    arrayDM_Neg.add(nStart, dDiff_Neg);
                    arrayTR.add(nStart,    ddb);
                } else {
                    // When the last item is outside the range, values are replaced in place, so
                    // the list lengths do not change.
                    arrayDM_Pos.remove(i);
                    arrayDM_Neg.remove(i);
                    arrayTR.remove(i);
                    
                    arrayDM_Pos.add(i, dDiff_Pos);
                    arrayDM_Neg.add(i, dDiff_Neg);
                    arrayTR.add(i,    ddb);
                }
             
            }
            
        }
            

        return true;
    }
    
    
    
    
    /**
     * Computes DI+ = ADM+·100/ATR, DI− likewise and DX = 100·|DI+ − DI−|/(DI+ + DI−); e.g. ADM+ 2,
     * ADM− 1 and ATR 4 give DI+ 50, DI− 25 and DX ≈ 33.3. Bounds are checked against the ATR list,
     * and results are inserted or replaced as in prepareDmTr. Division by a zero ATR or a zero DI
     * sum yields Infinity or NaN under double arithmetic rather than an exception.
     */
    private boolean prepareDx(int nStart, int nEnd) {

        ArrayList arrayATR = (ArrayList)mDMI_Info_Map.get(INDEX_ATR);
        int atrCount = arrayATR.size();
        
        if(nStart<0 || atrCount<=nEnd || nStart>nEnd)  {
            logger.debug("prepare_DM_TR-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }
        
        
        ArrayList arrayADM_Pos = (ArrayList)mDMI_Info_Map.get(INDEX_ADM_POS); 
        ArrayList arrayADM_Neg = (ArrayList)mDMI_Info_Map.get(INDEX_ADM_NEG); 
        ArrayList arrayDX      = (ArrayList)mDMI_Info_Map.get(INDEX_DX);
        
        
        ArrayList arrayDI_Pos = mLineMap.get(INDEX_DI_POS);
        ArrayList arrayDI_Neg = mLineMap.get(INDEX_DI_NEG);
        
        
        
        boolean bIncludeLastIndex = false;
            
        int nIndexLast = atrCount-1;
        
        if(nEnd>nIndexLast)
            nEnd = nIndexLast;
        
        if(nEnd==nIndexLast)
            bIncludeLastIndex = true;
            
            
            
        if(nStart>0)
            nStart--;
        
        
        for(int i=nEnd; i>=nStart; i--) {
            double adm_pos = (Double)arrayADM_Pos.get(i);
            double adm_neg = (Double)arrayADM_Neg.get(i);
            
            double atr = (Double)arrayATR.get(i);
            
            double di_pos = (adm_pos*100)/atr;
            double di_neg = (adm_neg*100)/atr;
            
            double dX = 100*(Math.abs((di_pos - di_neg))) / (di_pos+di_neg);
            
            if(true==bIncludeLastIndex)  {
                arrayDI_Pos.add(nStart, di_pos);
                arrayDI_Neg.add(nStart, di_neg);
                
                arrayDX.add(nStart,    dX);
            } else {
                arrayDI_Pos.remove(i);
                arrayDI_Neg.remove(i);
                arrayDX.remove(i);
                
                arrayDI_Pos.add(i, di_pos);
                arrayDI_Neg.add(i, di_neg);
                arrayDX.add(i,    dX);
            }
        }
        
        return true;
    }
    
    
    
    
    
    
    
    /**
     * Smooths srcArray into destArray from nEnd down to nStart with Pt = Pt-1 + (Rt −
     * Pt-1)/maFreq; e.g. previous 10, source 16 and maFreq 3 give 12. nEnd is clamped to the
     * source's last index, and an empty range returns true.
     */
    protected boolean smoothSeries(ArrayList<Double> srcArray, ArrayList<Double> destArray, int maFreq, int nStart, int nEnd, double dPreVal) {
        /*
         * formula:
         * Pt = Pt-1+(Rt-Pt-1)/maFreq
         */
         
        
        int nIndexLast = srcArray.size()-1;       
        
        if(nEnd>nIndexLast)
            nEnd = nIndexLast;

        
        if(nStart>nEnd)
            return true;
        
        
        
        boolean bIncludeLastIndex = false;

        if(nEnd==nIndexLast)
            bIncludeLastIndex = true;
        
        
        
        // The seed at the last index is dPreVal, or the source's last value when dPreVal is
        // INVALID_VALUE, and it is stored unchanged as the last output. Inside the series the seed
        // is the smoothed value at nEnd+1, or the source value there while destArray is still
        // shorter.
        if(nEnd==nIndexLast) {
            if(DataConstants.INVALID_VALUE==dPreVal) {
                dPreVal = srcArray.get(nIndexLast);
            } 
        } else {
            int nNextKey = nEnd+1;
            if(nNextKey>=destArray.size()) {
                dPreVal = srcArray.get(nNextKey);
            } else {
                dPreVal = destArray.get(nNextKey);
            }
        }
        

        for(int i=nEnd; i>=nStart; i--) {
            if(nEnd==i && nEnd==nIndexLast) {
                destArray.add(nStart, dPreVal);
                continue;
            } 
            
            
            double dValue = dPreVal+(srcArray.get(i)-dPreVal)/maFreq;
            
            // As in prepareDmTr, a range ending at the last index inserts at nStart to build the
            // list in order, and any other range overwrites in place.
            if(true==bIncludeLastIndex)  {
                destArray.add(nStart, dValue);
            } else {
                destArray.remove(i);
                destArray.add(i, dValue);
            }
            
            dPreVal = dValue;
        }
        
        return true;
    }
   
    
    
    /**
     * Builds the map once, with an empty list for each key from INDEX_DM_POS to INDEX_DX; later
     * calls keep the existing lists.
     */
    private void initDmiInfoMap() {
        if(null==mDMI_Info_Map) {
            mDMI_Info_Map = new HashMap();
            ArrayList arrayValues; 
            for(int i=INDEX_DM_POS; i<=INDEX_DX; i++) {
                arrayValues = new ArrayList();
                mDMI_Info_Map.put(i, arrayValues);
            }
        }
    }
    
    
    
    
    /**
     * Reports the line size minus mDay, matching the cut-off in getValueAt; e.g. 30 values with
     * mDay 14 give 16. Returns 0 when there is no map, line or parameter.
     */
    @Override
    public int getObjectCountFor(int nLineIndex)  {
        synchronized(mClearLock) {        

            if(null==mLineMap) 
                return 0;

            
            ArrayList arrays = mLineMap.get(nLineIndex);
            
            
            if(null==arrays)
                return 0;

            
            if(null==mParam)
                return 0;
            
            
            int maFreq = ((TAParam_DMI)mParam).mDay;

            
            return (arrays.size()-maFreq);              
        }
    }    
    
    
    
    @Override
    public double getValueAt(int nIndex, int nLineIndex)  {
        synchronized(mClearLock) {        

            if(null==mLineMap) 
                return ERROR_VALUE;

            
            
            if(null==mParam)
                return ERROR_VALUE;
                    
            if(nLineIndex<0||nLineIndex>=mParam.getLineCount())
                return ERROR_VALUE;

            ArrayList arrays = mLineMap.get(nLineIndex);
            if(null==arrays || nIndex<0 || nIndex>=arrays.size())
                return ERROR_VALUE;
            
            if(null==mParam)
                return ERROR_VALUE;
            

            int nStartPos = ((TAParam_DMI)mParam).mDay;

            // Indices in the last mDay positions are rejected; e.g. 30 values with mDay 14 allow
            // indices 0..15.
            if(nIndex >= arrays.size()-nStartPos   )
                return ERROR_VALUE;

            // A failed cast or read returns ERROR_VALUE instead of throwing to the caller.
            try {
                return (Double)arrays.get(nIndex);
            } catch (Exception e) {
                logger.info("<TA>DMI-no need to handle. index({}), e={}", nIndex, e.toString());
                return ERROR_VALUE;
            }
            
        }
    }    
    

    
    
    
    
    
    /**
     * After the inherited clearing, empties each working list, removes keys 0..size−1 and sets the
     * map to null, so the next markConvertReady rebuilds it through initDmiInfoMap.
     */
    @Override
    public void clear3() {
        super.clear3();
        
        
        if(null!=mDMI_Info_Map) {
            int mapSize = mDMI_Info_Map.size();
            
            ArrayList a;
            for(int i=0; i<mapSize; i++) {
                a = (ArrayList)mDMI_Info_Map.get(i);                
                a.clear();
            }
            
            for(int i=0; i<mapSize; i++) {
                mDMI_Info_Map.remove(i);
            } 
            
            mDMI_Info_Map = null;
        }
        
    }
    
    
}
