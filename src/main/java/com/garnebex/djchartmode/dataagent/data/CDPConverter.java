/*
 * Computes five CDP pivot lines (AH, NH, CDP, NL, AL) from bar data, stored in mLineMap under the
 * INDEX_ constants. The entry at index i comes from the high, low and close of bar i + 1, so a
 * full build over n bars gives n - 1 entries per line. setConvertReady rebuilds everything on the
 * first run or once real-time info is stored in the database. Otherwise it appends entries for new
 * history bars and recomputes the real-time update range, with padZeros and removeItemAt keeping
 * all five lists the same length.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDPConverter  extends ReconvertBaseConverter
{
	private static final Logger logger = LoggerFactory.getLogger(CDPConverter.class);
	
	/**
	 * Key of each line's list in mLineMap; padZeros, removeItemAt and calculateCDP always touch
	 * all five lists together.
	 */
	public int INDEX_AH = 0; 
	public int INDEX_NH = 1; 
	public int INDEX_CDP = 2; 
	public int INDEX_NL = 3; 
	public int INDEX_AL = 4; 


	
	public CDPConverter()
	{		
	}

	@Override
	public boolean setConvertReady()
	{
		if ( false == isReady() )
		{
			return false;
		}
		
		super.setConvertReady();
		
		// A full rebuild happens on the first conversion, when neither count has been recorded, or
		// when real-time info has newly become stored in the database.
		if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) 
			|| ((false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()))	)
		{
			fullConvert();
			
			mLastConvertRTItemCount = mKLineInfo.getRTItems().size();		
			
			boolean		bRTExist = mKLineInfo.isRTInfoExistInDB();
			if ( true == bRTExist )
			{
				mLastConvertRTItemCount = 0;
			}
			
			mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
			mbIsConvertReady = true;
			mLastConvertRTExistInDB = bRTExist;
			mLastParam = mParam.copy();
			
			
			//保存此次的轉換index.
			mHistUpdateIndex_Start = 0;
			mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
			
			mRTUpdateIndex_Start = -1;
			mRTUpdateIndex_End = -1;		
			
			return true;			
		}
		else
		{
			int		nHistItems = mKLineInfo.getHistItems().size();
			if (nHistItems > mLastConvertHistItemCount)
			{
				convertHistItemsPart();
				mLastConvertHistItemCount = nHistItems;			
			}
			
			if (false == mLastConvertRTExistInDB)
			{	
				int		rtStart = mKLineInfo.getRTUpdateStart();
				int		rtEnd = mKLineInfo.getRTUpdateEnd();
				if (-1 != rtStart && -1 != rtEnd)		//just for avoid error.
				{
					convertRTItems();
					mLastConvertRTItemCount = mKLineInfo.getRTItems().size();	
				}
			}
			
			mLastParam = mParam.copy();
			
			//保存此次的轉換index.
			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
			mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
			mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
			mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
		}
		
		mbIsConvertReady = true;
		return true;
	}
		
	/**
	 * Clears the lines and fills entry ii from bar ii + 1 for each ii below the last index, so the
	 * last bar gets no entry of its own.
	 */
	private boolean fullConvert()
	{
		int	nSystemLast = mKLineInfo.getObjectCount() - 1;
		clearLineMaps();
		for (int ii = 0; ii < nSystemLast; ii ++)
		{
			calculateCDP(ii, ii + 1);
		}
		
		return true;
	}

	/**
	 * Appends entries from the current list size onward. The loop end, size + nHistItem2,
	 * simplifies to objectCount - 1, so the lines again hold one entry fewer than bars. Example:
	 * 13 bars with 2 real-time items and 9 stored entries gives nHistItem2 = 11 - 7 - 1 = 3, so
	 * entries 9 to 11 are added from bars 10 to 12.
	 */
	private boolean convertHistItemsPart()
	{
		int nBarCount = mKLineInfo.getObjectCount();
		int			nHistItem = nBarCount - mKLineInfo.getRTItemCount();
		ArrayList<Double>	arLineData = mLineMap.get(INDEX_AH);
		
		int nStartIndex3 = arLineData.size();
		
		int		nStartIndex2 = mKLineInfo.getRTItemCount();
		
		int		nHistItem2 = nHistItem - (nStartIndex3 - nStartIndex2) - 1;
		int		nStart = nStartIndex3;			
		int	nSystemLast = nStart + nHistItem2;
			
		for (int ii = nStart; ii < nSystemLast; ii ++)
		{	
			calculateCDP(ii, ii + 1);
		}
		
		return true;
	}
	
	
	/**
	 * Puts one zero entry at the front of every line for each real-time item added since the last
	 * run. It then removes and recalculates the entries from rtEnd down to rtStart, highest index
	 * first.
	 */
	private boolean convertRTItems()
	{
		int		rtStart = mKLineInfo.getRTUpdateStart();
		int		rtEnd = mKLineInfo.getRTUpdateEnd();
		if (-1 ==  rtStart || -1 == rtEnd)
		{		
			return true;
		}	
		
		int nAddCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
		//需要補0的數量.
		int	nZeroCount = nAddCount;
		
		padZeros(nZeroCount);
		
		// The oldest bar has no older reference bar and no stored value, so it is skipped.
		for (int ii = Math.min(rtEnd, mKLineInfo.getObjectCount() - 2); ii >= rtStart; ii --)
		{
			removeItemAt(ii);
			calculateCDP(ii, ii + 1);
		}
		
		return true;
	}
	
	/**
	 * Clears the list at each index 0 to size - 1 of mLineMap.
	 */
	private void clearLineMaps()
	{
		int size = mLineMap.size();
		for (int ii = 0; ii < size; ii ++)
		{
			ArrayList<Double> 		arrLine = mLineMap.get(ii);
			arrLine.clear();
		}
	}

	private void padZeros(int nCount)
	{
		if ( nCount <= 0 )
		{
			return;
		}			
		
		
		ArrayList<Double> 		arrLineAH = mLineMap.get(INDEX_AH);
		ArrayList<Double> 		arrLineNH = mLineMap.get(INDEX_NH);
		ArrayList<Double> 		arrLineCDP = mLineMap.get(INDEX_CDP);
		ArrayList<Double> 		arrLineNL = mLineMap.get(INDEX_NL);
		ArrayList<Double> 		arrLineAL = mLineMap.get(INDEX_AL);
				
		Double	dbZeroValue = 0d;
		
		
		for (int ii = 0; ii < nCount; ii ++)
		{
			arrLineAH.add(0, dbZeroValue);			
			arrLineNH.add(0, dbZeroValue);
			arrLineCDP.add(0, dbZeroValue);
			arrLineNL.add(0, dbZeroValue);
			arrLineAL.add(0, dbZeroValue);
		}
	}

	/**
	 * Negative indices are ignored; otherwise the same position is removed from all five lists so
	 * calculateCDP can insert there.
	 */
	private void removeItemAt(int nIndex)
	{
		if ( nIndex < 0 )
		{
			return;
		}		
		
		ArrayList<Double> 		arrLineAH = mLineMap.get(INDEX_AH);
		ArrayList<Double> 		arrLineNH = mLineMap.get(INDEX_NH);
		ArrayList<Double> 		arrLineCDP = mLineMap.get(INDEX_CDP);
		ArrayList<Double> 		arrLineNL = mLineMap.get(INDEX_NL);
		ArrayList<Double> 		arrLineAL = mLineMap.get(INDEX_AL);
				
		arrLineAH.remove(nIndex);
		arrLineNH.remove(nIndex);
		arrLineCDP.remove(nIndex);
		arrLineNL.remove(nIndex);
		arrLineAL.remove(nIndex);
	}
	
	
	/**
	 * Inserts, not replaces, one value into each line at nInsertIndex, so callers clear or remove
	 * first. With R = high - low: CDP = (H + L + 2C) / 4, AH = CDP + R, NH = 2CDP - L, NL = 2CDP -
	 * H, AL = CDP - R. Example: H 12, L 8, C 10 gives CDP 10, AH 14, NH 12, NL 8, AL 6. An
	 * out-of-range reference index is logged and returns false with the lists unchanged.
	 */
	private boolean calculateCDP(int nInsertIndex, int nRefIndex)
	{
		ArrayList<Object>		itemArray = mKLineInfo.getObjects();
		if ( nRefIndex < 0 || itemArray.size() <= nRefIndex )
		{
			logger.debug("convertCDPValue : error index.");			
			return false;
		}
				
		KLineItem		refItem = (KLineItem)itemArray.get(nRefIndex);
		double			dbMax = refItem.mHigh;
		double			dbMin = refItem.mLow;
		double			dbClose = refItem.mClose;
		double			dbRefValue = dbMax - dbMin;
		
		ArrayList<Double> 		arrLineAH = mLineMap.get(INDEX_AH);
		ArrayList<Double> 		arrLineNH = mLineMap.get(INDEX_NH);
		ArrayList<Double> 		arrLineCDP = mLineMap.get(INDEX_CDP);
		ArrayList<Double> 		arrLineNL = mLineMap.get(INDEX_NL);
		ArrayList<Double> 		arrLineAL = mLineMap.get(INDEX_AL);
				
		//CDP=(High+Low+Close*2)/4;	
		Double		dbCDP = (dbMax + dbMin + 2d * dbClose) / 4d;
		Double		dbAH = dbCDP + dbRefValue;
		Double		dbNH = dbCDP * 2d - dbMin;
		
		Double		dbNL = dbCDP * 2d - dbMax;
		Double		dbAL = dbCDP - dbRefValue;
		
		arrLineAH.add(nInsertIndex, dbAH);			
		arrLineNH.add(nInsertIndex, dbNH);
		arrLineCDP.add(nInsertIndex, dbCDP);
		arrLineNL.add(nInsertIndex, dbNL);
		arrLineAL.add(nInsertIndex, dbAL);
		return true;
	}
	

}
