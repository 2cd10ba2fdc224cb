package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_PercentB;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bollinger %b.
 * 
 */
public class PercentBDataAgent extends BBandAgent
{
	private static final Logger logger = LoggerFactory.getLogger(PercentBDataAgent.class);
	
    /**
     * Positions of the %b line and its moving-average line within mLineMap.
     */
    protected int INDEX_PERCENTB    = 0;
    protected int INDEX_PERCENTBMA  = 0+1;
    
	/**
	 * When true, padding and averaging cover only the first iBandCount-m_maFreq+1 moving-average
	 * slots; while false they cover the whole band length.
	 */
	private boolean mbShowSMA_ShowAfterPercentB = false;
	
	@Override
	public boolean setConvertReady()
	{
		return super.setConvertReady();
	}

	@Override
	protected void resetConvertState()
	{
		super.resetConvertState();
		
	}
	
	
	
	// Calculate Hist MA, Band, MemSQ
	@Override
	protected boolean calculateBands()
	{
		if (!super.calculateBands())
			return false;
		
		return true;
	}

	// Calculate Hist %b	
	@Override
	protected boolean calculateBandWidth()
	{
	    TAParam_PercentB param = (TAParam_PercentB)mParam;
	    ArrayList<Double>   maLine   	  = mBBand_Info_Map.get(INDEX_MA);
	    ArrayList<Double>   upper1Line    = mBBand_Info_Map.get(INDEX_UB1);
	    ArrayList<Double>   lower1Line    = mBBand_Info_Map.get(INDEX_LB1);
	    ArrayList<Double>   percentLine   = mLineMap.get(INDEX_PERCENTB);
	    ArrayList<Double>   percentMaLine = mLineMap.get(INDEX_PERCENTBMA);
	    ArrayList<Double>	closeArray	  = extractCloses((ArrayList<KLineItem>) mKLineInfo.getObjects());
		
		// The loop length comes from the MA line, so the close list and the upper and lower lines
		// must hold at least as many entries.
		int iBandCount 	= maLine.size();
		
        /* %b calculation */
        int iLoopEnd = iBandCount-1;
		
        // %b Hist
        percentLine.clear();
        prependZeros(INDEX_PERCENTB, iBandCount);
        for (int i=0; i<=iLoopEnd; ++i)
        {
        	double fToday     = closeArray.get(i);
        	double fUpperBand = upper1Line.get(i);
        	double fLowerBand = lower1Line.get(i);
        	double fBandWidth = fUpperBand-fLowerBand;
        	Double percentA;
        	
        	// A zero band width, where upper equals lower, would divide by zero, so %b is set to
        	// 0. Otherwise close 105 with bands 100 and 110 gives (105-100)*100/10 = 50, and
        	// closes outside the bands give values below 0 or above 100.
        	if (0 == fBandWidth)
        		percentA = 0.0;
        	else
        		percentA = (fToday-fLowerBand)*100.0/fBandWidth;
        	
        	// Replaces the padded slot in place, keeping the line's length equal to the band
        	// count.
        	percentLine.remove(i);
        	percentLine.add(i, percentA);
        }

        // %ba
        percentMaLine.clear();
        int iPadSMACount=0;
        if (mbShowSMA_ShowAfterPercentB)
        	iPadSMACount = iBandCount-param.m_maFreq+1;
        else
        	iPadSMACount = iBandCount;
        
        prependZeros(INDEX_PERCENTBMA, iPadSMACount);
        // Must run after the %b loop, because every average reads the %b values just written.
        fillMovingAverage(percentLine, percentMaLine, param.m_maFreq, 0, iPadSMACount-1);
        
	    return true;
	}

	// Calculate Hist %b(Count)
	@Override
	protected boolean updateHistCount(int iAddHistCount)
	{
		// Added history bars get no incremental %b here; the convert state is reset instead, and
		// the method reports success.
		resetConvertState();
		return true;
	}

	// Calculate Realtime MA, Band 	
	@Override
	protected boolean updateRealtime()
	{
		super.updateRealtime();
		
		return true;
	}

	// Calculate Realtime MA, Band	
	@Override
	protected boolean calculateRealtimeBands()
	{
		super.calculateRealtimeBands();
		
		return true;
	}
	
	// Calculate Realtime %b	
	@Override
	protected boolean finishRealtimeBands()
	{
		int iStartIndex = mKLineInfo.getRTUpdateStart();
		int iEndIndex   = mKLineInfo.getRTUpdateEnd();
		if (-1 == iStartIndex || -1 == iEndIndex)
			return true;

		TAParam_PercentB param = (TAParam_PercentB)mParam;
        
        mKLineInfo.getObjectCount();
        // Number of real-time bars added since the last conversion; both lines gain that many
        // leading slots so existing indices shift along with the price list.
        int iRTAppendCount  = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        ArrayList<Double>   priceArray    = extractCloses((ArrayList<KLineItem>) mKLineInfo.getObjects());
	    ArrayList<Double>   maLine   	  = mBBand_Info_Map.get(INDEX_MA);
	    ArrayList<Double>   upper1Line    = mBBand_Info_Map.get(INDEX_UB1);
	    ArrayList<Double>   lower1Line    = mBBand_Info_Map.get(INDEX_LB1);
	    ArrayList<Double>   percentLine   = mLineMap.get(INDEX_PERCENTB);
	    ArrayList<Double>   percentMaLine = mLineMap.get(INDEX_PERCENTBMA);
        
    	int iMAArrayCount    = maLine.size();
        
        int iEndDefPivot    = iMAArrayCount - param.m_period + 1;

        // %b Real-time
        prependZeros(INDEX_PERCENTB, iRTAppendCount);
        
        // Stops at the smaller of one past the update end and iEndDefPivot-1; for example, 100 MA
        // entries with m_period 20 give a limit of 80, so bars without a full band period behind
        // them are left untouched.
        int iLoopEnd = Math.min(iEndIndex+1, iEndDefPivot-1);
        
        for (int i=iStartIndex; i<=iLoopEnd; ++i)
        {
        	double fToday     = priceArray.get(i);
        	double fUpperBand = upper1Line.get(i);
        	double fLowerBand = lower1Line.get(i);
        	double fBandWidth = fUpperBand-fLowerBand;
        	Double percentA;
        	
        	if (0 == fBandWidth)
        		percentA = 0.0;
        	else
        		percentA = (fToday-fLowerBand)*100.0/fBandWidth;
        	
        	percentLine.remove(i);
        	percentLine.add(i, percentA);
        }
        
        // %ba Real-time
        prependZeros(INDEX_PERCENTBMA, iRTAppendCount);
        // Only the same index window is re-averaged; the averages beyond it are left unchanged and
        // serve as rolling pivots.
        fillMovingAverage(percentLine, percentMaLine, param.m_maFreq, iStartIndex, iLoopEnd);
        
		return true;
	}
	
	// Clear MA, Band, %b
	@Override
	protected void clearBandMap()
	{
		// Clears the base band data and then every derived line, so %b and its average are never
		// left behind from earlier bands.
		super.clearBandMap();
		if (mLineMap != null)
		{
			int m_iLineCount = mLineMap.size();
	        for (int i=0; i<m_iLineCount; ++i)
	        {
	        	ArrayList<Double> lineMemSQ = mLineMap.get(i);
	        	lineMemSQ.clear();
	        }
		}
		
	}

	// No extra calculation needed
	@Override
	protected boolean calculateHistBandsFrom()
	{
		return true;
	}

	// No extra calculation needed
	protected boolean calculateRealtimeBandsFrom()
	{
		return true;
	}

	/**
	 * Writes averages of srcLine into the existing slots of dstLine for iStartIndex..iEndIndex,
	 * with the end clipped to the last source index; an empty range leaves dstLine unchanged.
	 * Going from high to low index lets each rolling step read the average already written at
	 * idx+1.
	 */
	protected boolean fillMovingAverage(ArrayList<Double> srcLine, ArrayList<Double> dstLine, int iMaFreq, int iStartIndex, int iEndIndex)
	{
    	int iMaxEndIndex = srcLine.size() - 1;
    	iEndIndex        = Math.min(iEndIndex, iMaxEndIndex);
    	
    	if (iStartIndex > iEndIndex)
    		return true;
        
    	double m_dblSMMA        = ERROR_VALUE;
    	
        for (int idx=(iEndIndex); idx>=(iStartIndex); --idx)
        {
            // With 10 values (last index 9) and iMaFreq 3, indices 7 to 9 use calcSpecialAverage
            // and index 6 gets a direct calculateSMA. Indices 0 to 5 roll from the value at idx+1,
            // dropping srcLine[idx+3] and adding srcLine[idx].
            if( idx > (iMaxEndIndex-iMaFreq) )
            {
                Double specialEMAItem = calcSpecialAverage(iMaFreq, srcLine, idx );

                dstLine.remove(idx);
                dstLine.add(idx, specialEMAItem);
            }
            else if ( (iMaxEndIndex-iMaFreq) == idx )
            {
                double sma = calculateSMA(iMaFreq, srcLine, idx);

                dstLine.remove(idx);
                dstLine.add(idx, sma);
            }
            else
            {
                // When Data Refresh and RT SMA recalc from (idx>=end)
                double maPivot = ( (idx+1) >= dstLine.size() )
                		? calculateSMA(iMaFreq, srcLine, idx)
                		: dstLine.get(idx+1);
                
                double sma = updateSMA(iMaFreq, maPivot, srcLine.get( idx+iMaFreq ), srcLine.get(idx));

                dstLine.remove(idx);
                dstLine.add(idx, sma);
            }
        }
        
        return true;
	}
	
    /**
     * Sums up to iMafreq values from iStartIndex, stopping at the list end, and divides by iMafreq
     * rather than by the number summed; for index 8 of 10 values with iMafreq 3 this gives
     * (v8+v9)/3. A null or empty list returns ERROR_VALUE.
     */
    public Double calcSpecialAverage(int iMafreq, ArrayList<Double> srcArray, int iStartIndex)
    {
        if (null == srcArray || 0 == srcArray.size())
        {
            logger.debug("calculateSpecialAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int iCount = srcArray.size();
        
        int index    = iStartIndex;
        int idxCount = 0;
        Double totalValue = 0.0;
        for (; index < iCount; ++index)
        {
        	if (iStartIndex+iMafreq<index+1)
				break;
				
        	totalValue += srcArray.get(index);
        	++idxCount;
        }
        
        return (totalValue/iMafreq);
    }
    
}
