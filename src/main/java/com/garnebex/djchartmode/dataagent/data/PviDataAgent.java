/*
 * Computes a positive volume index line. The bar at the highest index starts at 1.0, and each
 * lower index carries its neighbour's value forward, adding the close's relative change only when
 * volume rose. setConvertReady rebuilds the whole line on a first conversion, on newly stored
 * real-time data or on any new history. Otherwise it recomputes just the reported real-time range
 * after prepending slots for new bars. Both computing loops run from higher to lower index,
 * because each value reads the one at index+1.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Positive Volume Index.
 * 
 */
public class PviDataAgent extends ReconvertBaseConverter
{
	private static final Logger logger = LoggerFactory.getLogger(PviDataAgent.class);
	
    public int INDEX_PVI = 0;
    
	@Override
	public boolean setConvertReady()
	{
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
        	/* 重新計算所有價格的 PVI */
			recalcAllPvi();
        	
        	return true;
        }
        else
        {
	        /* 是否有新增歷史價格 */
			int newHistCount = mKLineInfo.getHistItems().size();
	        // Any new history rebuilds the full line rather than appending to it. recalcAllPvi has
	        // already set the convert state, so returning here skips the range adjustment below.
	        if (newHistCount > mLastConvertHistItemCount )
	        {
	        	/* 有新增歷史價格, 重新計算所有價格的 PVI */
	        	recalcAllPvi();
	        	return true;
	        }
	        
	        /* 是否有新增即時價格 */
	        if (!mLastConvertRTExistInDB)
	        {
		        int rtStartIndex = mKLineInfo.getRTUpdateStart();
		        int rtEndIndex   = mKLineInfo.getRTUpdateEnd();
				if ( -1 != rtStartIndex && -1 != rtEndIndex )
				{
		    		/* 將新增資料計算 Pvi, 並加入"所有價格的" Pvi */
		        	calcRealTimePvi();
					mLastConvertRTItemCount   = mKLineInfo.getRTItems().size();
				}
	        }

			mLastParam = mParam.copy();

			/* adjust update index */
			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
			mHistUpdateIndex_End   = mKLineInfo.getHistUpdateEnd();
			mRTUpdateIndex_Start   = mKLineInfo.getRTUpdateStart();
			mRTUpdateIndex_End     = mKLineInfo.getRTUpdateEnd();
        }
		
        mbIsConvertReady = true;
		return true;
	}

    /* Recalculate every PVI value and reset the convert state to a full update */
    private void recalcAllPvi()
    {
        calcFullPvi();
		
		mLastConvertRTItemCount   = mKLineInfo.getRTItems().size();
		boolean isRTInDB      = mKLineInfo.isRTInfoExistInDB();
		// Real-time bars already stored in the DB are recorded as a count of zero.
		if (true == isRTInDB)
			mLastConvertRTItemCount = 0;
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
    	mbIsConvertReady  	  = true;
		mLastConvertRTExistInDB = isRTInDB;
		mLastParam            = mParam.copy();
		mHistUpdateIndex_Start  = 0;
		mHistUpdateIndex_End    = mKLineInfo.getObjects().size()-1;
		mRTUpdateIndex_Start    = -1;
		mRTUpdateIndex_End      = -1;
    }

    private boolean calcFullPvi()
    {
        int iCount  = mKLineInfo.getObjectCount();

        clearLines();

        // The line was just cleared, so this gives exactly one zero slot per bar for calcPviAt to
        // overwrite.
        padRealTimeZeros(iCount);
        
        for (int i=iCount-1; i>=0; --i)
        	calcPviAt(i);        
        
        return true;
    }

    private boolean calcRealTimePvi()
    {
        int iBeginRTIndex = mKLineInfo.getRTUpdateStart();
        int iEndRTIndex   = mKLineInfo.getRTUpdateEnd();
        if (-1 == iBeginRTIndex || -1 == iEndRTIndex)
        	return true;
        
        int iRTAppendCount  = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        // New real-time bars become new leading slots, shifting the existing values so they keep
        // their bar indices.
        padRealTimeZeros(iRTAppendCount);

        for (int i=iEndRTIndex; i>=iBeginRTIndex; --i)
        	calcPviAt(i);        
        
        return true;
    }
    
    private void clearLines()
    {
    	int iLineCount = mLineMap.size();
		for (int idx=0; idx<iLineCount; ++idx)
        {
        	ArrayList<Double> line = mLineMap.get(idx);
        	line.clear();
        }
    }
    
    private boolean calcPviAt(int index)
    {
        ArrayList<KLineItem> itemArray = (ArrayList<KLineItem>) mKLineInfo.getObjects();
		int iItemCount = itemArray.size();
        if (index < 0 || iItemCount <= index)
        {
            logger.debug("calculatePVI : error index.");
        	return false;
        }
        
        ArrayList<Double> pviArray = mLineMap.get(INDEX_PVI); 

        // The bar at the highest index has no neighbour at index+1 and anchors the index at 1.0.
        if (iItemCount-1 == index)	// The first of All
        {
        	pviArray.remove(index);
        	pviArray.add(index, 1.0);
        	return true;
        }
        int yesterdayIndex = index+1;
        KLineItem itemYesterday = itemArray.get(yesterdayIndex);
		double fYesterdayClose  = itemYesterday.mClose;
		double fYesterdayVolume = itemYesterday.mVolume;
		// Reads the neighbour's value, which must already be computed; this is why the callers
		// loop downward.
		double fYesterdayPvi    = pviArray.get(yesterdayIndex);
		double fToDayPvi        = fYesterdayPvi;
		
		KLineItem itemToday 	= itemArray.get(index);
		double fTodayClose  	= itemToday.mClose;
		double fTodayVolume 	= itemToday.mVolume;
		
		// With a neighbour PVI of 1.0 and a close moving from 50 to 55 on higher volume, the
		// result is 1.0+5/50 = 1.1. Equal or lower volume, or a neighbour close of 0, keeps 1.0.
		if ( (fTodayVolume > fYesterdayVolume) && (0.0 != fYesterdayClose) )
		{
			fToDayPvi = fToDayPvi+ ((fTodayClose-fYesterdayClose)/fYesterdayClose);
		}
        
        pviArray.remove(index);
        pviArray.add(index, fToDayPvi);
        
		return true;
    }
    
    private void padRealTimeZeros(int iCount)
    {
    	if (iCount <= 0)
    		return;
    	
        // Zeros are inserted at index 0, so existing values move up by iCount positions.
        ArrayList<Double> memAvr = mLineMap.get(INDEX_PVI);
        Double add = Double.valueOf(0.0);
        for (int index=0; index<iCount; ++index)
        	memAvr.add(0, add);
    }
    
}
