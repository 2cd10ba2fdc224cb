/*
 * Builds a volume line and up to six simple moving averages of volume over the K-line objects, and
 * keeps them current as history grows, real-time bars change and periods are edited.
 * setConvertReady is the entry point. It rebuilds everything through fullCalcMA on the first call
 * or once real-time data has moved into the database. Otherwise it runs appendHistMA, then
 * updateRTMA, then calcMALine for each changed line. The counters, parameter snapshot and update
 * ranges shared with the base class decide which path runs next and which index range is reported
 * as changed. In each MA line, entry i averages the volumes of objects i to i+period-1.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_Volume;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 成交量MA 功能, 包的含 1~6條 美移動平均線(MA)和成交量(Vol)
 * 成交量的部分是直接 出Volume
 * MA的部分要去計算
 * 
 */
public class VolumeMAConverter extends ReconvertBaseConverter
{
	private static final Logger logger = LoggerFactory.getLogger(VolumeMAConverter.class);

	protected int INDEX_MA1 = 0; ///< MA 1
	protected int INDEX_MA2 = 1; ///< MA 2
	protected int INDEX_MA3 = 2; ///< MA 3
	protected int INDEX_MA4 = 3; ///< MA 4
	protected int INDEX_MA5 = 4; ///< MA 5
	protected int INDEX_MA6 = 5; ///< MA 6
	/**
	 * The volume line comes after the six MA slots, so the line loops reach it only when the
	 * parameter line count is at least 7.
	 */
	protected int INDEX_VOLUME = 6; ///< Volume
	
	
    /**
     * 需要進行轉換
     */
	@Override
	public boolean setConvertReady()
	{
		// Nothing is computed until the base class reports ready, and a false return leaves every
		// line and counter as it was.
		if (!isReady()) {
			return false;
		}
		super.setConvertReady();
		
		// 開始轉換
		if(
				(0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) || 
				(false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()))		// full convert 的條件為 第一次轉換或者要RealTime到歷史資料庫
		{
			// Full rebuild path: taken when no conversion has run yet (both counters zero), or
			// when real-time data has been written to the database since the last conversion.
			fullCalcMA();
			
			// 紀錄新的
			mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
			// 收盤後才有此功能所以在盤後回來要把移除資料庫資料給拿起來
			boolean isInDB = mKLineInfo.isRTInfoExistInDB();
			// 已經收盤需要把資料移除
			if ( true == isInDB) {
				// With real-time data already in the database the real-time count is stored as 0
				// rather than the list size. mLastConvertRTExistInDB becomes true, which keeps
				// updateRTMA from running on later calls.
				mLastConvertRTItemCount = 0;
			}
			mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
			
			// 設定狀態已經轉換
			mbIsConvertReady = true;
			mLastConvertRTExistInDB = isInDB;
			// Snapshot that isParamChanged compares against mParam on the next call.
			mLastParam = mParam.copy();
			
			// After a full rebuild the whole object range is reported as changed, and the
			// real-time range is disabled with -1.
			mHistUpdateIndex_Start = 0;
			mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
			mRTUpdateIndex_Start = -1;
			mRTUpdateIndex_End = -1;
		}
		else
		{		
			// 歷史資料新增部分
			int nHistItemSize = mKLineInfo.getHistItems().size();

			if(nHistItemSize > mLastConvertHistItemCount)
			{
				// Runs only when the history list grew since the last pass, and the counter is
				// updated right after so the same items are not appended twice.
				appendHistMA();
				mLastConvertHistItemCount = nHistItemSize;
			}
			
			// real time部分
			// 只有在收盤前才有用盤中
			if (false == mLastConvertRTExistInDB) 
			{
				int updateStart = mKLineInfo.getRTUpdateStart();
				int updateEnd = mKLineInfo.getRTUpdateEnd();
				if (-1 != updateStart && -1 != updateEnd) {
					
					// Skipped once real-time data is in the database, and also when either end of
					// the pending real-time range is -1.
					updateRTMA();
					
					// 記錄更新後的大小
					mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
				}
			}
			
			// 參數變化部分
			boolean bIsParamChanged = false;
			if(null != mLastParam)
			{
				int nLineCount = mParam.getLineCount();
				for(int i = 0; i < nLineCount; i++)
				{
					// A line whose period changed is rebuilt from scratch here. appendHistMA and
					// updateRTMA skipped it because mLastParam still held the old period when they
					// ran.
					if(true == isParamChanged(i))
					{
						calcMALine(i);	
						bIsParamChanged = true;
					}
				}
			}
			// The snapshot is taken only after the per-line checks, so each period change is acted
			// on in one pass only.
			mLastParam = mParam.copy();
			
			// 設定新改變的給 KLine item
			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();		// 取得最新的更新Index, 更新範圍
			mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
			mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
			mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
			
			// 是否有參數變化, 有變化的話則是更新全部
			if(bIsParamChanged)
			{
				// A changed period alters a whole line, so the reported range widens to every
				// object and the real-time range is cleared.
				mHistUpdateIndex_Start = 0;
				mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;	
				mRTUpdateIndex_Start = -1;
				mRTUpdateIndex_End = -1;
			}
			
			mbIsConvertReady = true;
		}
		
		
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////	
    /// Full Convert 部分  
    ////////////////////////////////////////////////////////////////////////////	
	/**
	 * 全部重新轉換
	 * @return
	 */
	private boolean fullCalcMA()
    {
		// Entry 0 of each MA line is averaged directly, and every later entry is slid from the one
		// before it. For example, 10 objects with period 5 give 6 entries.
		TAParam_Volume param = (TAParam_Volume)mParam;
		int nSrcArrayCount = mKLineInfo.getObjectCount();
		ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
		
        int lineCount = param.getLineCount();
        // 共有的Line index
        for( int line = 0; line < lineCount; line++ ) 
        {		             
        	// 共有的start Index
        	int start = 0;        	
        	Double dValue = null;
        	int nMAFreq = 0;
        	
        	// MA部分
        	if(INDEX_VOLUME != line)
        	{
        		// A period of zero or below ends the whole pass with false, leaving this line and
        		// all later lines unprocessed.
        		nMAFreq = param.m_periods[line];
        		// 無效的MA週期
                if(nMAFreq <= 0 )
                	return false;
                
                // 資料量不足維度以上則完成計算
                if(nSrcArrayCount < nMAFreq)
                	continue;
        	}
        	            	
        	// A line with fewer objects than its period was skipped by the continue above, before
        	// this clear, so it keeps its previous contents.
        	ArrayList<Double> arrayLine = mLineMap.get(line);
        	arrayLine.clear();
            // start is 0 because the line was just cleared, so the end formulas reduce to the
            // object count for volume and to count - period + 1 for averages.
            start = arrayLine.size();
        	
            if(INDEX_VOLUME == line)
            {
            	// Volume 部分
            	int end = nSrcArrayCount - start + start;        	
                for(int index = start; index < end; index++) 
                {
                	dValue = srcArray.get(index).mVolume;
                	arrayLine.add(dValue);
                }
            }
            else
            {
            	// Average 部分
            	int end = nSrcArrayCount - start - nMAFreq + 1 + start;        	
                for(int index = start; index < end; index++) 
                {
                	// 算平均值
                	if(0 == index)
                		dValue = calculateAverage(nMAFreq, srcArray, index);
                	else
                	{
                		// new value
                		double dOldValue = arrayLine.get(index - 1);           		
                		// Sliding step: remove the volume that left the window (object index-1)
                		// and add the one that entered (object index+period-1).
                		double dLeft = srcArray.get(index - 1).mVolume;
                		double dRight = srcArray.get(index + nMAFreq - 1).mVolume;
                		
                		dValue = calculateNextAverage(nMAFreq, dOldValue, dLeft, dRight);
                	}
                	
                	// Only a null result is left out; whatever calculateAverage returns for bad
                	// input is stored.
                	if(null != dValue)
                		arrayLine.add(dValue);
                }
            }
        }

		return true;
    }
	
	/**
	 * 計算某一個Line, 全部重新計算
	 * @param nLineIndex
	 * @return
	 */
	private boolean calcMALine(int nLineIndex)
	{
		// ignore volume
		if(INDEX_VOLUME == nLineIndex)
			return true;
		
		// Rebuilds one MA line with the same window rule as fullCalcMA, for a line whose period
		// changed. The volume line and out-of-range indices are turned away before any work is
		// done.
		TAParam_Volume param = (TAParam_Volume)mParam;
		int nSrcArrayCount = mKLineInfo.getObjectCount();
		ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
		
        int lineCount = param.getLineCount();
        // 共有的Line index
        if(nLineIndex < 0 || nLineIndex >= lineCount)
        	return false;
        
    	int nMAFreq = param.m_periods[nLineIndex];
        // 無效的MA週期
        if(nMAFreq <= 0 )
        	return false;
        
        // 資料量不足維度以上則完成計算
        if(nSrcArrayCount < nMAFreq)
        {
        	// Unlike fullCalcMA, too little data empties the line, so no values computed with the
        	// old period remain.
        	mLineMap.get(nLineIndex).clear();
        	return true;
        }
    	
    	Double dValue = null;
    	ArrayList<Double> arrayLine = mLineMap.get(nLineIndex);
    	arrayLine.clear();
        int start = arrayLine.size();
    	
    	int end = nSrcArrayCount - start - nMAFreq + 1 + start;        	
        for(int index = start; index < end; index++) 
        {
        	// 算平均值
        	if(0 == index)
        		dValue = calculateAverage(nMAFreq, srcArray, index);
        	else
        	{
        		// new value
        		double dOldValue = arrayLine.get(index - 1);           		
				double dLeft = srcArray.get(index - 1).mVolume;
				double dRight = srcArray.get(index + nMAFreq - 1).mVolume;
        		
        		dValue = calculateNextAverage(nMAFreq, dOldValue, dLeft, dRight);
        	}
        	
        	if(null != dValue)
        		arrayLine.add(dValue);
        }

		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////	
    /// 歷史資料更新部分  
    ////////////////////////////////////////////////////////////////////////////
	/**
	 * 歷史資料庫新增時候的計算, 透過之前收集的位置來進行繼續的add into
	 * @return
	 */
	private boolean appendHistMA()
    {
		TAParam_Volume param = (TAParam_Volume)mParam;
		// Counts only the objects past the first-history offset; the end formulas add that offset
		// back, giving the object count for volume and count - period + 1 for averages.
		int nSrcArrayCount = mKLineInfo.getObjectCount() - mKLineInfo.getLastUpdateFirstHistItemPosition();
		ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
		
        int lineCount = param.getLineCount();
        // 共有的Line index
        for( int line = 0; line < lineCount; line++ ) 
        {		     
            //是否參數有改變
            if(true == isParamChanged(line))
            	continue;
            
        	// 共有的start Index
            int nMAFreq = 0;
        	// Lines with a changed period were skipped above and are rebuilt later by calcMALine.
        	int start = 0;        	
        	Double dValue = null;
        	
        	if(INDEX_VOLUME != line)
        	{
        		nMAFreq = param.m_periods[line];
        		// 無效的MA週期
                if(nMAFreq <= 0 )
                	return false;
                
                // 資料量不足維度以上則完成計算
                if(mKLineInfo.getObjectCount() < nMAFreq)
                	continue;
        	}
        	
            	
        	ArrayList<Double> arrayLine = mLineMap.get(line);
        	int nHistArrayOffset = mKLineInfo.getLastUpdateFirstHistItemPosition();
            // These two lines cancel, so appending resumes right after the last stored entry.
            // Example: 12 objects, offset 2, 6 stored entries and period 5 give start 6 and end
            // 10-4-5+1+6 = 8, so entries 6 and 7 are added.
            start = arrayLine.size() - nHistArrayOffset; 
            start += nHistArrayOffset;
            
            if(INDEX_VOLUME == line)
            {
            	int end = nSrcArrayCount - (start - nHistArrayOffset) + start;        	
                for(int index = start; index < end; index++) 
                {
                	// new value                	
            		dValue = srcArray.get(index).mVolume;
                	arrayLine.add(dValue);
                }
            }
            else
            {
                int end = nSrcArrayCount - (start - nHistArrayOffset) - nMAFreq + 1 + start;        	
                for(int index = start; index < end; index++) 
                {
                	// 算平均值
                	if(0 == index)
                		dValue = calculateAverage(nMAFreq, srcArray, index);
                	else
                	{
                		// new value
                		double dOldValue = arrayLine.get(index - 1);           		
                		double dLeft = srcArray.get(index - 1).mVolume;
                		double dRight = srcArray.get(index + nMAFreq - 1).mVolume;
                		
                		dValue = calculateNextAverage(nMAFreq, dOldValue, dLeft, dRight);
                	}
                	
                	if(null != dValue)
                		arrayLine.add(dValue);
                }
            }
        }

		return true;
    }
	
	////////////////////////////////////////////////////////////////////////////	
    /// 即時資料更新部分  
    ////////////////////////////////////////////////////////////////////////////
	/**
	 * 盤中的部分資料每秒來一個, 透過之前收集的位置來進行繼續的add into
	 * @return
	 */
	private boolean updateRTMA()
    {		
		// 沒有更新就直接回傳成功
    	int nUpdateStart = mKLineInfo.getRTUpdateStart();
		int nUpdateEnd = mKLineInfo.getRTUpdateEnd();
		// With no pending real-time range there is nothing to recompute.
		if(-1 == nUpdateStart || -1 == nUpdateEnd)
			return true;
		
		TAParam_Volume param = (TAParam_Volume)mParam;
		int nSrcArrayCount = mKLineInfo.getObjectCount();
		// 需在前端補齊的資料筆數
		int diffDataCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
		ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
        int lineCount = param.getLineCount();
        
        // 共有的Line index
        for( int line = 0; line < lineCount; line++ ) 
        {		     
            //是否參數有改變
            if(true == isParamChanged(line))
            	continue;
            
            // 共有的start Index
        	int nMAFreq = 0;
        	
        	if(INDEX_VOLUME != line)
        	{
        		nMAFreq = param.m_periods[line];
        		// 無效的MA週期
                if(nMAFreq <= 0 )
                	return false;
                
                // 資料量不足維度以上則完成計算
                if(nSrcArrayCount < nMAFreq)
                	continue;
        	}
            
            // real time的slide window的插入, 計算方式去掉一項後再新增一項
        	ArrayList<Double> arrayLine = mLineMap.get(line);
        	
        	// 先把不計算的資料補齊(非即時部分)
        	for(int i = 0; i < diffDataCount; i++)
        		arrayLine.add(0, (double) 0);  					// 正常的應該會是0, 之後不會有更新到
        	
        	if(INDEX_VOLUME == line)
        	{

            	// Volume直接取代
        		int nStartIndx = nUpdateEnd + 1;
        		// The rewrite starts one past the reported end, is clamped to the last object
        		// index, and walks down to the start.
        		if(nStartIndx >= srcArray.size())
        			nStartIndx = srcArray.size() - 1;
        		
            	for(int index = nStartIndx; index >= nUpdateStart; index--) 
                {
            		// new value  
            		Double value = srcArray.get(index).mVolume;
            		
            		arrayLine.remove(index);
                	arrayLine.add(index, value);
                }
            }
            else
            {
            	// Average的部分用前一項的值來加上新的
        		int nStartIndx = nUpdateEnd + 1;            	
        		// Clamped against the line length rather than the object count, because an MA line
        		// has period-1 fewer entries than there are objects.
        		if(nStartIndx >= arrayLine.size())
        			nStartIndx = arrayLine.size() - 1;
        		
            	// Walking downward matters here: each entry is slid from the entry at index+1,
            	// which this loop has just rewritten.
            	for(int index = nStartIndx; index >= nUpdateStart; index--) 
                {
                	// 算平均值
            		Double value = null;
                	// The last entry has no neighbour after it to slide from, so its window is
                	// averaged directly.
                	if(index + 1 >= arrayLine.size())
                		value = calculateAverage(nMAFreq, srcArray, index);
                	else
                	{
	                	// new value
	            		double oldValue = arrayLine.get(index + 1);
	            		// The window at index covers objects index..index+period-1, so it drops
	            		// object index+period and adds object index. With period 3: entry 4 =
	            		// entry 5 - (vol[7] - vol[4]) / 3.
	            		double left = srcArray.get(index + nMAFreq).mVolume;
	            		double right = srcArray.get(index).mVolume;	            		
	            		
	            		value = calculateNextAverage(nMAFreq, oldValue, left, right);
                	}
                	
                	arrayLine.remove(index);
                	// A failed average still fills the slot, as INVALID_VALUE, so later entries
                	// keep their positions.
                	if(null != value)
                		arrayLine.add(index, value);
                	else
                		arrayLine.add(index, DataConstants.INVALID_VALUE);
                }
            }
        }

		return true;
    }
	
    ////////////////////////////////////////////////////////////////////////////	
    /// 計算部分  
    ////////////////////////////////////////////////////////////////////////////	
	/**
	 * 計算SMA移動平均線
	 * @param nMAFreq
	 * @param srcArray
	 * @param nStartIndex
	 * @return
	 */
	public Double calculateAverage( int nMAFreq, ArrayList<KLineItem> srcArray, int nStartIndex )
	{
		// Returns ERROR_VALUE when the list is null or empty, when the period is not positive, or
		// when the window runs past the end of the list.
		if(null == srcArray || 0 == srcArray.size())
		{
			logger.debug("calculateAverage-srcArray is invalid.");
			return ERROR_VALUE;
		}
		
		int nSize = srcArray.size();
		// 防呆, 無用參數
		if(nMAFreq <= 0)
		{
			logger.debug("calculateAverage:maFreq is an invalid value.");
			return ERROR_VALUE;
		}
		
		
		// Example: with size 5 and period 3, start 2 passes (3+2 = 5) and averages items 2, 3 and
		// 4, while start 3 is rejected.
		if(nMAFreq + nStartIndex > nSize)
		{
			logger.debug("calculateAverage-srcArray not enough data");
			return ERROR_VALUE;
		}
		
		Double sma = 0.0D;
		int endIndex = nStartIndex + nMAFreq;
        for( int i = nStartIndex; i < endIndex; i++ )
            sma += srcArray.get(i).mVolume;
        
        sma /= nMAFreq;	
        return sma;
	}
	
	/**
	 * 計算下一個的平均值
	 * @param nMAFreq
	 * @param dOldValue
	 * @param dLeft
	 * @param dRight
	 * @return
	 */
	public Double calculateNextAverage(int nMAFreq, Double dOldValue, Double dLeft, Double dRight)
    {
        // Replaces one window member without summing the window again. Volumes 3, 6, 9 average 6;
        // dropping 3 and adding 12 gives 6 - (3-12)/3 = 9, which is the mean of 6, 9 and 12.
        dOldValue -= (dLeft - dRight) / nMAFreq;
        return dOldValue;
    }
	
	////////////////////////////////////////////////////////////////////////////	
    /// 其他部分  
    ////////////////////////////////////////////////////////////////////////////	
	/**
	 * Volume沒有參數所以不會改變
	 */
	protected boolean isParamChanged(int nIndex)
    {
		// 第一次則為全部更新
		if(null == mLastParam)
			return true;
		
		// The volume line has no period, so once a snapshot exists it never counts as changed.
		if(INDEX_VOLUME == nIndex)
			return false;
		
		TAParam_Volume param = (TAParam_Volume)mParam;
		TAParam_Volume lastParam = (TAParam_Volume)mLastParam;
		
		return (param.m_periods[nIndex] != lastParam.m_periods[nIndex]);
    }
	
	/**
	 * <p> override function to get the FAKE value. 
	 * <p> Volume MA 指標原則上的值是看前一個值, 為避免原演算法全面更改所以執行時已經設定了第一筆為0
	 * <p> 因此ui沒辦法正確對應到正確的資料, 所以拿資料的時候, index全部減一取值
	 * <p> volume 的資料看前一個, 所以要小心第一個為空值最好要做例外處理
	 */
	@Override
	public double getValue(int iLineNumber, int idx) 
	{
		// Every lookup is shifted down by one index, and an idx of 0 is redirected to INDEX_VOLUME
		// (6) instead of going negative.
		int nNewIndex = (idx - 1);
		
		if(nNewIndex < 0)
			nNewIndex = INDEX_VOLUME;
		
		return super.getValue(iLineNumber, nNewIndex);
	}
	
	// <功能說明> override function to get Size.	 
	@Override
    public int getObjectCountAt(int iLineNumber)
    {
		int nNewIndex = (iLineNumber - 1);
		
		if(nNewIndex < 0)
			nNewIndex = INDEX_VOLUME;
		
		return super.getObjectCountAt(nNewIndex);
    }
}
