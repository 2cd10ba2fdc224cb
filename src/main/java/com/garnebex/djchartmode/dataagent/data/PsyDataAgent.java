/*
 * Builds psychological-line values. Each bar gets an up flag when its close is above the close at
 * the next higher index, and line i reports the percentage of up flags in a window of mDays[i]
 * flags. setConvertReady decides the work: a first conversion, or newly stored real-time data,
 * rebuilds the flags and all lines. Otherwise new history is appended, a reported real-time range
 * is recomputed, and any line whose day count changed is rebuilt. The flag list is shared by all
 * lines, must be filled before any line is computed, and is cleared in reset together with the
 * base state.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_Psy;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 心理線統計.
 * 
 */
public class PsyDataAgent extends ReconvertBaseConverter
{
	private static final Logger logger = LoggerFactory.getLogger(PsyDataAgent.class);
	
	/**
	 * Day counts per line must lie between 2 and 90 inclusive; outside that range the line
	 * builders return false and calcPsyValue returns ERROR_VALUE.
	 */
	private int LIMIT_FREQ_MAX_DAY = 90;
	private int LIMIT_FREQ_MIN_DAY = 2;
	
    /**
     * Flag i compares bar i with bar i+1, so the list is index-aligned with the bars and, after a
     * full fill, holds one entry fewer.
     */
    ArrayList<Boolean>          mPriceUpDownArray = new ArrayList<Boolean>();       // 紅、黑KBar陣列
    
	@Override
	public boolean setConvertReady()
	{
		// Nothing is computed until isReady passes; the base setConvertReady runs before any
		// recalculation.
		if (!isReady())
			return false;

		/* Base Reset & Set Bar Count */
		super.setConvertReady();
		
        // Full rebuild when nothing has been converted yet, or when real-time data was not in the
        // DB at the last conversion but is now.
        if (  (   0 == mLastConvertRTItemCount
               && 0 == mLastConvertHistItemCount)
           || (   !mLastConvertRTExistInDB
               && true == mKLineInfo.isRTInfoExistInDB()) )
        {
        	/* 重新計算所有價格的 心理線 統計值 */
			calcFullPsy();
			
			mLastConvertRTItemCount   = mKLineInfo.getRTItems().size();
			boolean isRTInDB      = mKLineInfo.isRTInfoExistInDB();
			// Real-time bars already stored in the DB are recorded as a count of zero.
			if (true == isRTInDB)
				mLastConvertRTItemCount = 0;
			mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        	mbIsConvertReady  	  = true;
			mLastConvertRTExistInDB = isRTInDB;
			mLastParam            = mParam.copy();
			// An update range covering the whole bar list, with -1 for real time, marks everything
			// as changed.
			mHistUpdateIndex_Start  = 0;
			mHistUpdateIndex_End    = mKLineInfo.getObjects().size()-1;
			mRTUpdateIndex_Start    = -1;
			mRTUpdateIndex_End      = -1;
        	
        	return true;
        }
        else
        {
	        /* 是否有新增歷史價格 */
			int newHistCount = mKLineInfo.getHistItems().size();
	        if (newHistCount > mLastConvertHistItemCount )
	        {
	        	/* 將新增資料計算 心理線 統計值, 並加入"所有價格的" 心理線 統計值 */
				appendHistPsy();
				mLastConvertHistItemCount = newHistCount;
	        }
	        
	        /* 是否有新增即時價格 */
	        if (!mLastConvertRTExistInDB)
	        {
		        int rtStartIndex = mKLineInfo.getRTUpdateStart();
		        int rtEndIndex   = mKLineInfo.getRTUpdateEnd();
				if ( -1 != rtStartIndex && -1 != rtEndIndex )
				{
		        	/* 將新增即時資料計算 心理線 統計值, 並加入 "所有價格的" 心理線 統計值 */
					updateRealTimePsy();
					mLastConvertRTItemCount   = mKLineInfo.getRTItems().size();
				}
	        }

			/* Parameter 是否改變, 如果改變則重算 心理線 統計值. */
	        boolean bRecalculateAll = false;
			// Each line is compared with mLastParam before it is replaced below. appendHistPsy and
			// updateRealTimePsy skipped these same lines, so calcPsyLine rebuilds them in full
			// from the updated flags.
			if (null != mLastParam)
			{
		    	int m_iLineCount = mParam.getLineCount();
		        for (int i=0; i<m_iLineCount; ++i)
		        {
		        	if (true == isLineParamChanged(i))
		        	{
			        	/* 重新計算 心理線 統計值 */
						calcPsyLine(i);
				        bRecalculateAll = true;
		        	}
		        }
			}
			// Copying only after the checks keeps isLineParamChanged comparing against the
			// previous values.
			mLastParam = mParam.copy();

			/* adjust update index */
			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
			mHistUpdateIndex_End   = mKLineInfo.getHistUpdateEnd();
			mRTUpdateIndex_Start   = mKLineInfo.getRTUpdateStart();
			mRTUpdateIndex_End     = mKLineInfo.getRTUpdateEnd();
			
			// Any rebuilt line widens the reported range to the full history, with no real-time
			// range.
			if (bRecalculateAll == true)
			{
				mHistUpdateIndex_Start = 0;
				mHistUpdateIndex_End   = mKLineInfo.getObjects().size()-1;
				mRTUpdateIndex_Start   = -1;
				mRTUpdateIndex_End     = -1;
			}
        }
		
        mbIsConvertReady = true;
		return true;
	}

    private boolean calcFullPsy()
    {
        TAParam_Psy param = (TAParam_Psy)mParam;
        int iCount 		  = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> itemArray = (ArrayList<KLineItem>) mKLineInfo.getObjects();    
        mPriceUpDownArray.clear();

        // Starting from an empty list this computes iCount-1 flags, one for every bar except the
        // last, which has no older close.
        if (!fillUpDownFlags(itemArray, 0, iCount-mPriceUpDownArray.size()-1))
            return false;
        
    	int m_iLineCount = param.getLineCount();
    	int downCount  	 = mPriceUpDownArray.size();

        for (int i=0; i<m_iLineCount; ++i)
        {
        	int iMaFreq = param.mDays[i];
        	// A day count out of range stops the whole pass with false, leaving later lines
        	// uncomputed; a line needing more flags than exist is skipped.
        	if (LIMIT_FREQ_MIN_DAY > iMaFreq || LIMIT_FREQ_MAX_DAY < iMaFreq)
        		return false;
        	else if (downCount < iMaFreq)
        		continue;
        	
            ArrayList<Double> psyArray = mLineMap.get(i); 
            
            psyArray.clear();
            int iPsyArrayCount = psyArray.size();
            int iStartIndex    = iPsyArrayCount; 
            // The line is empty after the clear, so this is the flag count minus the window plus
            // one. For example, 100 flags with 12 days give 89 values, value k covering flags k to
            // k+11.
            int iCountBase      = downCount - iPsyArrayCount - iMaFreq+1;
            int index          = iStartIndex;
            for (; index<iStartIndex+iCountBase; ++index)
            {
                Double psyMAItem = calcPsyValue(iMaFreq, mPriceUpDownArray, index);

                if (null != psyMAItem)
            	    psyArray.add(psyMAItem);
            }
        }
        
    	return true;
    }
    
    private boolean calcPsyLine(int index)
    {
        TAParam_Psy param = (TAParam_Psy)mParam;
        int iCount        = mKLineInfo.getObjectCount();
        mKLineInfo.getObjects();

    	int m_iLineCount = param.getLineCount();
    	
        /* input validate check */
        if (index < 0 || index >= m_iLineCount)
        	return false;

        int iMaFreq = param.mDays[index];

        if (LIMIT_FREQ_MIN_DAY > iMaFreq || LIMIT_FREQ_MAX_DAY < iMaFreq)
    		return false;
        
        ArrayList<Double> psyArray = mLineMap.get(index); 
        
        psyArray.clear();
        // Too few bars leaves the line empty, which still counts as success.
        if (iCount < iMaFreq)
    		return true;
        int iPsyArrayCount = psyArray.size();
        int iStartIndex    = iPsyArrayCount; 
        // Counts from flags, so every index has enough flags for calcPsyValue.
        int iCountBase      = mPriceUpDownArray.size() - iPsyArrayCount - iMaFreq+1;
        int idx          = iStartIndex;
        for (; idx<iStartIndex+iCountBase; ++idx)
        {
            Double psyItem = calcPsyValue(iMaFreq, mPriceUpDownArray, idx);
            
            if (null != psyItem)
        	    psyArray.add(psyItem);
        }
        
    	return true;
    }

    private boolean appendHistPsy()
    {
        TAParam_Psy param = (TAParam_Psy)mParam;        
        // Counts only history bars, because the real-time bars are part of the object count.
        int iCount = mKLineInfo.getObjectCount() - mKLineInfo.getRTItemCount();
        ArrayList<KLineItem> itemArray   = (ArrayList<KLineItem>) mKLineInfo.getObjects();

        // Number of new history flags to append after the existing ones, since history needs
        // iCount-1 flags. With 5 real-time bars, 104 flags and history grown to 120 bars, this
        // gives 120-(104-5)-1 = 20 flags at indices 104 to 123.
        int newStartIndex = iCount - (mPriceUpDownArray.size()-mKLineInfo.getRTItemCount()) - 1;
        if (!fillUpDownFlags(itemArray, mPriceUpDownArray.size(), newStartIndex))
            return false;
        
    	int m_iLineCount        = param.getLineCount();
        
        for (int i=0; i<m_iLineCount; ++i)
        {
        	// Lines with a changed day count are skipped here; setConvertReady rebuilds them
        	// afterwards with calcPsyLine.
        	if (true == isLineParamChanged(i))
        	{
        		continue;
        	}
        	
        	int iMaFreq = param.mDays[i];
        	if (LIMIT_FREQ_MIN_DAY > iMaFreq || LIMIT_FREQ_MAX_DAY < iMaFreq)
        		return false;
        	else if (iCount < iMaFreq)
        		continue;
        	
            ArrayList<Double> psyArray        = mLineMap.get(i); 
            int iLastConvertHistItemCount     = mKLineInfo.getRTItemCount();
            int iOldArrayCount     = psyArray.size() - iLastConvertHistItemCount;
            int newAMACount        = iCount - iOldArrayCount - iMaFreq+1;
            
            // New values are appended after the current end of the line, continuing the windows
            // over the newly added flags.
            int iStartIndex = iOldArrayCount + iLastConvertHistItemCount;
            int index = iStartIndex;
            for (; index<iStartIndex+newAMACount; ++index)
            {
                Double psyItem = calcPsyValue(iMaFreq, mPriceUpDownArray, index);
                if (null != psyItem)
            	    psyArray.add(psyItem);
            }
        }

        return true;
    }

    private boolean updateRealTimePsy()
    {
        int iStartIndex = mKLineInfo.getRTUpdateStart();
        int iEndIndex   = mKLineInfo.getRTUpdateEnd();
    	if (-1 == iStartIndex || -1 == iEndIndex)
    		return true;
        
        TAParam_Psy param = (TAParam_Psy)mParam;        
        int iCount          = mKLineInfo.getObjectCount();
        int iRTAppendCount  = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
    	int m_iLineCount    = param.getLineCount();

        ArrayList<KLineItem> itemArray = (ArrayList<KLineItem>) mKLineInfo.getObjects();

        // New real-time bars occupy the front of the bar list, so a placeholder flag is prepended
        // for each one to keep flag indices aligned with bar indices.
        for (int i=0; i<iRTAppendCount; ++i)
        {
            mPriceUpDownArray.add(0, Boolean.valueOf(false));
        }
        
        // The third argument is a count: end-start+1 flags are recomputed starting at iStartIndex.
        if (!fillUpDownFlags(itemArray, iStartIndex, iEndIndex-iStartIndex+1))
            return false;
        
        for (int i=0; i<m_iLineCount; ++i)
        {
        	if (true == isLineParamChanged(i))
        		continue;
        	
        	int iMaFreq = param.mDays[i];
        	if (LIMIT_FREQ_MIN_DAY > iMaFreq || LIMIT_FREQ_MAX_DAY < iMaFreq)
        		return false;
        	else if (iCount < iMaFreq)
        		continue;
        	
        	ArrayList<Double> psyArray = mLineMap.get(i); 

            // Line values are shifted the same way, so index j still refers to bar j.
            for (int iAppendIndex=0; iAppendIndex<iRTAppendCount; ++iAppendIndex)
    			psyArray.add(0, 0.0);
        	
            /* re-calculate the real-time price */
        	int index = Math.min(iEndIndex+1, psyArray.size()-1);
            // Recomputes from one past the range end, capped at the line's last index, down to the
            // range start. A null result is stored as INVALID_VALUE so the slot count never
            // changes.
            for (int j=index; j>=iStartIndex; --j)
            {
                Double psyItem = calcPsyValue(iMaFreq, mPriceUpDownArray, j);
                psyArray.remove(j);
                if (null != psyItem)
            	    psyArray.add(j, psyItem);
                else
                	psyArray.add(j, DataConstants.INVALID_VALUE);
            }
        }
        
    	return true;
    }

    /**
     * 計算紅黑K棒：當日收盤價 > 昨日收盤價 為紅K棒,  若 當日收盤價 <= 昨日收盤價 為黑K棒
     */
    public boolean fillUpDownFlags(ArrayList<KLineItem> itemArray, int iStartIndex, int iCount)
    {
        // Each i reads bar i+1, so iStartIndex+iCount must not exceed the bar count minus one. An
        // equal close counts as not up. Indices past the list end are appended, which needs i to
        // equal the current size; other indices are overwritten in place.
        for (int i=iStartIndex; i< iStartIndex+iCount; ++i)
        {
            Double todayItem  = itemArray.get(i).mClose;
            Double yesterItem = itemArray.get(i+1).mClose;

            boolean bIsUp  = false;
            
            if (todayItem > yesterItem)
            	bIsUp = true;
            
            if (i >= mPriceUpDownArray.size())
            	mPriceUpDownArray.add(Boolean.valueOf(bIsUp));
            else
            {
            	mPriceUpDownArray.remove(i);
            	mPriceUpDownArray.add(i, Boolean.valueOf(bIsUp));
            }
        }
        
        return true;
    }   

    /**
     * Counts true flags over maFreq entries from iStartIndex and returns their share in percent; 9
     * up flags in a window of 12 give 75.0. A null or empty list, a day count outside 2 to 90, or
     * a window running past the list end returns ERROR_VALUE.
     */
    public Double calcPsyValue(int maFreq, ArrayList<Boolean> srcArray, int iStartIndex)
    {
        if (null == srcArray || 0 == srcArray.size())
        {
            logger.debug("calculatePSY-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int iCount = srcArray.size();
        
        if (LIMIT_FREQ_MIN_DAY > maFreq || LIMIT_FREQ_MAX_DAY < maFreq)
        {
            logger.debug("calculatePSY:maFreq is an invalid value.");
        	return ERROR_VALUE;
        }
        else if (iStartIndex+maFreq > iCount)
        {
        	logger.debug("calculatePSY-srcArray not enough data");
        	return ERROR_VALUE;
        }

        int index = iStartIndex;
        int downCount = 0;
        for (; index < iStartIndex+maFreq; ++index)
        {
        	Boolean b = srcArray.get(index);
        	if (true == b.booleanValue())
        		++downCount;
        }
        return ((double)downCount / (double)maFreq*100.0);
    }

    /**
     * Determine whether ILineParam within PsyParam is changed. 
     * @param   index        [in]
     * @return              false:No Change   true:Changed
     */
    protected boolean isLineParamChanged(int index)
    {
    	// With no previous parameters every line counts as changed; otherwise only the day count
    	// at that index is compared.
    	if (null == mLastParam)
    	{
    		return true;
    	}

    	TAParam_Psy cParam     = (TAParam_Psy)mParam;
    	TAParam_Psy cLastParam = (TAParam_Psy)mLastParam;
    	if (cParam.mDays[index] != cLastParam.mDays[index])
    		return true;
    	
    	return false;
    }
	
	@Override
	public void reset()
	{
		super.reset();
        // The flag list belongs to this class, so it is cleared alongside the base reset.
        mPriceUpDownArray.clear();
	}
    
}
