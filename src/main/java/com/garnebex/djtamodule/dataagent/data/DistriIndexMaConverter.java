/*
 * Builds two chart lines from TA items. The first is a difference line, the sell value minus the
 * buy value for each item. The second is a moving average of that difference over mDay items.
 * fullConvert3 rebuilds both lines from scratch: it computes the first average window directly
 * with calculateAverage, then shifts the window one item at a time with slideAverage.
 * isConvertReady and paramChanged compare the current parameter with the last one, so a changed
 * period reports not ready. addEmptyFirstItems prepends INVALID_VALUE placeholders to both lines,
 * which live in the inherited mLineMap under INDEX_DIFF and INDEX_MA.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_DistriIndex;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistriIndexMaConverter extends TADataConverter {
    private final static Logger logger = LoggerFactory.getLogger(DistriIndexMaConverter.class);
    
    
    
    
    
    /**
     * Positions of the buy and sell values inside each TA item's values list.
     */
    protected int INDEX_BUY = 0;
    protected int INDEX_SELL = 1;

    /**
     * Keys of the two output lines in mLineMap; the diff line is filled first because the MA line
     * is computed from it.
     */
    protected int INDEX_DIFF = 0;
    protected int INDEX_MA = 1;



    public DistriIndexMaConverter() {
        super();
    }
    
    
    
    
    
    @Override
    protected boolean fullConvert3() {
        
        // Fails when the parameter asks for more lines than mLineMap holds, so both line lookups
        // below have a slot to read.
        if( mParam.getLineCount() > mLineMap.size() ) {
            if(AppDebug.isDebuggable())
                logger.debug("fullConvert: check line count error.");
            
            return false;
        }
        
        
        
        int nCount = mTAItems.size();
        // No items is not an error: the call succeeds but leaves the converter marked not ready.
        if(0==nCount) {
            mbIsConvertReady = false;
            return true;
        }
        
        
        
        ArrayList arrayDiff = mLineMap.get(INDEX_DIFF);
        ArrayList arrayMA = mLineMap.get(INDEX_MA);

        if(  null==arrayDiff   || null==arrayMA   ) {
            if(AppDebug.isDebuggable())
                logger.debug("fullConvert:arrayDiff or arrayMA is invalid");
            
            return false;
        }
        
        
        
        arrayDiff.clear();
        
        Double buyValue,sellValue, diffValue;
        // Walks items from last to first and inserts each diff at index 0, so arrayDiff ends in
        // the same order as mTAItems; e.g. buy 3 and sell 5 give diff 2.
        for(int i=mTAItems.size()-1;i>=0;i--) {
            buyValue = mTAItems.get(i).values.get(INDEX_BUY).doubleValue();
            
            sellValue = mTAItems.get(i).values.get(INDEX_SELL).doubleValue();
            
            diffValue = sellValue-buyValue;
            
            arrayDiff.add(0, diffValue);
        }
        
        
        
        
        // build ma
        arrayMA.clear();

        int maFreq = ((TAParam_DistriIndex)mParam).mDay;

        // Number of full maFreq windows that fit in the diff series; e.g. 5 diffs with maFreq 3
        // give 3 MA slots, where slot i averages diff[i..i+2]. When maFreq exceeds the length this
        // is zero or negative, padZeros adds nothing and the loop below does not run.
        int nMA_Start = arrayDiff.size()-maFreq+1;
        
        
        
        
        
        // prepend zeros  
        
        int nValidMA_Mark = nMA_Start-1;
        
        
        Double dVal;
        Double dCalculateMA;
        
        
        // The cleared MA line gets nMA_Start zeros first, so each slot can then be overwritten by
        // index.
        padZeros(INDEX_MA, nMA_Start);
        
        
        
        Double dDiffOut;
        Double dDiffIn;
         
        
        
        
        // Trace for 5 diffs and maFreq 3: i=2 averages diff[2..4], i=1 takes MA[2] and swaps
        // diff[4] out for diff[1], and i=0 swaps diff[3] out for diff[0].
        for(int i=nValidMA_Mark; i>=0; i--) {
            if(nValidMA_Mark==i) {
                dCalculateMA = calculateAverage(maFreq, arrayDiff, i);
            } else {
                dCalculateMA = (Double)arrayMA.get(i+1);
                dDiffOut = (Double)arrayDiff.get(i+maFreq);
                dDiffIn = (Double)arrayDiff.get(i);

                dCalculateMA = slideAverage(maFreq, dCalculateMA, dDiffOut, dDiffIn);
            }
            
            // A null result leaves the padded zero in that slot.
            if(null==dCalculateMA) {
                continue;
            }
            
            dVal = dCalculateMA;
            
            
            // Overwrites the padded zero instead of inserting, so the MA line keeps exactly
            // nMA_Start entries.
            arrayMA.remove(i);
            arrayMA.add(i, dVal);
        }
        
        
        
        
        mbIsConvertReady = true;
        
        return true;
    }

    /**
     * Inserts count zeros at the front of the given line; zero or negative counts do nothing.
     */
    private void padZeros(int lineIndex, int count) {
        if(count<=0)
            return;

        ArrayList arrays = mLineMap.get(lineIndex);
        Double zero = 0.0;

        for(int i=0;i<count;i++)
            arrays.add(0, zero);
    }
    
    
    
    
    /**
     * Averages maFreq consecutive values starting at nStartIndex. Returns ERROR_VALUE for a null
     * or empty list, a non-positive maFreq, or a window that runs past the end; e.g. start 3 with
     * maFreq 3 on 5 values would need index 5 and fails.
     */
    public Double calculateAverage(int maFreq, ArrayList<Double> srcArray, int nStartIndex) {
        if(null==srcArray || srcArray.size()==0) {
            if(AppDebug.isDebuggable())
                logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        
        
        int arraySize = srcArray.size();
        
        if(maFreq<=0) {
            if(AppDebug.isDebuggable())
                logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        
        int nExpectIndex = nStartIndex+maFreq;

        if(nExpectIndex>arraySize) {
            if(AppDebug.isDebuggable())
                logger.debug("calculateAverage-srcArray not enough data");
            
            return ERROR_VALUE;
        }
        
        
        
        
        Double dSum = 0.0;
        
        for(int i=nStartIndex;i<nExpectIndex;i++) {
            dSum = dSum + srcArray.get(i);
        }
        
        dSum = dSum/maFreq;
        
        return dSum;
    }
    
    
    
    
    /**
     * Shifts a window average by one position without summing again: it subtracts the leaving
     * value and adds the entering one, each divided by maFreq. E.g. previous 4, out 6, in 3 and
     * maFreq 3 give 4 − 1 = 3.
     */
    public Double slideAverage(int maFreq, Double dPreResultValue, Double dOutValue, Double dInValue) {
        
        Double dResultValue = dPreResultValue-( (dOutValue-dInValue)/maFreq);
        
        return dResultValue;
    }
        
    
    
    
    @Override
    public boolean isConvertReady() {
        // Returns true only when the last conversion succeeded and the parameter has not changed
        // since.
        if(!mbIsConvertReady)
            return mbIsConvertReady;
        
        return !paramChanged();
    }

    
    
    
    
    /**
     * Counts as changed when no last parameter was recorded; otherwise only the period mDay is
     * compared, so other parameter fields do not make the conversion stale.
     */
    protected boolean paramChanged() {
        
        if(null==mLastParam) {
            return true;
        }
        
        TAParam_DistriIndex curParam = (TAParam_DistriIndex)mParam;
        TAParam_DistriIndex preParam = (TAParam_DistriIndex)mLastParam;
        
        if(curParam.mDay != preParam.mDay) {
            return true;
        }
        
        return false;
    }
    
    
    
    
    
    /**
     * Prepends count INVALID_VALUE entries to both lines so they stay aligned with items added at
     * the front; a count of zero returns early and a negative count inserts nothing.
     */
    @Override
    protected boolean addEmptyFirstItems(int count) {
        if(count==0)
            return true;
        
        ArrayList arrayDiff = mLineMap.get(INDEX_DIFF);
        ArrayList arrayMA = mLineMap.get(INDEX_MA);

        if(  null==arrayDiff   || null==arrayMA   ) {
            if(AppDebug.isDebuggable())
                logger.debug("addEmptyFirstItem:arrayDiff or arrayMA is invalid");
            
            return false;
        }
        
        
        Double emptyVal = DataConstants.INVALID_VALUE;
        
        for(int i=0; i<count; i++) {
            arrayDiff.add(0, emptyVal);
            arrayMA.add(0, emptyVal);
        }
        
        return true;
    }
    
    
}
