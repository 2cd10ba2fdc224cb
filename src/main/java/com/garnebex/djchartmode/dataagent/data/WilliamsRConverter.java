/*
 * Computes one Williams %R line per configured day count over the K-line objects, and keeps the
 * lines current as history grows, real-time bars change and day counts are edited. setConvertReady
 * chooses between a full rebuild through fullCalcWR and an incremental pass. The incremental pass
 * runs appendHistWR, then updateRTWR, then calcWRLine for changed lines, and then records the
 * ranges to redraw. Entry i of a line takes the highest high and lowest low of objects i to i+n-1
 * from getExtremum, together with the close of object i, and calculateWR combines them.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_William;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 威廉指標(W%R)的Converter
 */
public class WilliamsRConverter extends ReconvertBaseConverter
{
	private static final Logger logger = LoggerFactory.getLogger(WilliamsRConverter.class);
	
    /**
     * 需要進行轉換
     */
	@Override
	public boolean setConvertReady()
	{
		// Nothing is computed until the base class reports ready.
		if (!isReady()) {
			return false;
		}
		super.setConvertReady();
		
		// 開始轉換
		if(
				(0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) || 
				(false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()))		// full convert 的條件為 第一次轉換或者要RealTime到歷史資料庫
		{
			// Full rebuild path: taken on the first conversion (both counters zero), or when
			// real-time data has reached the database since the last conversion.
			fullCalcWR();
			
			// 紀錄新的
			mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
			// 收盤後才有此功能所以在盤後回來要把移除資料庫資料給拿起來
			boolean isInDB = mKLineInfo.isRTInfoExistInDB();
			// 已經收盤需要把資料移除
			if ( true == isInDB) {
				// The real-time count is stored as 0 here, and with mLastConvertRTExistInDB set
				// true updateRTWR is not run on later calls.
				mLastConvertRTItemCount = 0;
			}
			mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
			
			// 設定狀態已經轉換
			mbIsConvertReady = true;
			mLastConvertRTExistInDB = isInDB;
			mLastParam = mParam.copy();
			mHistUpdateIndex_Start = 0;
			mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
			mRTUpdateIndex_Start = -1;
			mRTUpdateIndex_End = -1;
			
			// Returns here, so the incremental branch below never runs on the same call.
			return true;
		}
		else
		{
			// 歷史資料新增部分
			int nHistItemSize = mKLineInfo.getHistItems().size();
			if(nHistItemSize > mLastConvertHistItemCount)
			{
				// Appends only when the history list grew, and the counter is updated right after
				// so the same items are not processed twice.
				appendHistWR();
				mLastConvertHistItemCount = nHistItemSize;
			}
			
			// real time部分
			// 只有在收盤前才有用盤中
			if (false == mLastConvertRTExistInDB) 
			{
				int updateStart = mKLineInfo.getRTUpdateStart();
				int updateEnd = mKLineInfo.getRTUpdateEnd();
				if (-1 != updateStart && -1 != updateEnd) 
				{
					// Skipped once real-time data is in the database, and also when either end of
					// the pending range is -1.
					updateRTWR();
					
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
					if(true == isParamChanged(i))
					{
						// A line with a new day count is rebuilt from scratch. The append and
						// real-time passes skipped it because mLastParam still held the old value.
						calcWRLine(i);
						bIsParamChanged = true;
					}
				}
			}
			// The snapshot is taken only after the checks, so each change is rebuilt once.
			mLastParam = mParam.copy();
			
			// 設定新改變的給 KLine item
			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();			// 資料更新index起始
			mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();				// 資料更新index結尾
			mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();						// 資料更新index起始
			mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();							// 資料更新index結尾
			
			// 是否有參數變化, 有變化的話則是更新全部
			if(bIsParamChanged)
			{
				// A new day count affects a whole line, so the reported range covers every object
				// and the real-time range is cleared.
				mHistUpdateIndex_Start = 0;
				mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
				mRTUpdateIndex_Start = -1;
				mRTUpdateIndex_End = -1;
			}	
			
			mbIsConvertReady = true;
		}
		
		// 一定都會有更新
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////	
    /// Full Convert 部分  
    ////////////////////////////////////////////////////////////////////////////	
	/**
	 * 全部重新轉換
	 * @return
	 */
	private boolean fullCalcWR()
    {
		// A day count of zero or below ends the pass with false. A line with too few objects is
		// skipped before its clear and keeps its previous values. For example, 20 objects with 14
		// days give 7 entries.
		TAParam_William param = (TAParam_William)mParam;
		int nSrcArrayCount = mKLineInfo.getObjectCount();
		ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
		
        int lineCount = param.getLineCount();
        // 共有的Line index
        for( int line = 0; line < lineCount; line++ ) 
        {		      
        	int nMAFreq = param.mDays[line];
        	// 無效的週期
            if(nMAFreq <= 0 )
            	return false;
            
            // 資料量不足維度以上則完成計算
            if(nSrcArrayCount < nMAFreq)
            	continue;
        	
            // 共有的start Index
        	int start = 0;        	
        	Double dValue = null;
        	
        	ArrayList<Double> arrayLine = mLineMap.get(line);
        	arrayLine.clear();
            // start is 0 because the line was just cleared, so end reduces to count - n + 1.
            start = arrayLine.size();
            
            int end = nSrcArrayCount - start - nMAFreq + 1 + start;        	
            for(int index = start; index < end; index++) 
            {
            	Pair2<Double, Double> extremum = null;
            	// 算極大極小
            	extremum = getExtremum(nMAFreq, srcArray, index);
            	
            	// When getExtremum cannot build a window, nothing is appended for that index.
            	if(null != extremum)
            	{
            		// new value        		
            		double dRelative = srcArray.get(index).mClose;            		
            		dValue = calculateWR(extremum, dRelative);
            	}
            	else
            		dValue = null;
            	
            	if(null != dValue)
            		arrayLine.add(dValue);
            }
        }
        
		return true;
    }
	
	/**
	 * 計算某一個Line, 全部重新計算
	 * @param nLineIndex
	 * @return
	 */
	private boolean calcWRLine(int nLineIndex)
	{
		// Called only from setConvertReady, with indices below the parameter line count. It
		// rebuilds one line with the same window rule as fullCalcWR.
		TAParam_William param = (TAParam_William)mParam;
		int nSrcArrayCount = mKLineInfo.getObjectCount();
		ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
		
        int nMAFreq = param.mDays[nLineIndex];
        // 無效的週期
        if(nMAFreq <= 0 )
        	return false;
        
        // 資料量不足維度以上則完成計算
        if(nSrcArrayCount < nMAFreq)
        {
        	// Too little data empties the line, so no values computed with the old day count
        	// remain.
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
        	Pair2<Double, Double> extremum = null;
        	// 算極大極小
        	extremum = getExtremum(nMAFreq, srcArray, index);
        	if(null != extremum)
        	{
        		// new value        		
        		double dRelative = srcArray.get(index).mClose;            		
        		dValue = calculateWR(extremum, dRelative);
        	}
        	else
        		dValue = null;
        	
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
	private boolean appendHistWR()
    {
		TAParam_William param = (TAParam_William)mParam;
		// Objects past the first-history offset; here this reduced count also decides whether a
		// line has enough data.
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
        	int start = 0;        	
        	Double dValue = null;
        	
        	
        	int nMAFreq = param.mDays[line];
    		// 無效的週期
            if(nMAFreq <= 0 )
            	return false;
            
            // 資料量不足維度以上則完成計算
            if(nSrcArrayCount < nMAFreq)
            	continue;
            	
        	ArrayList<Double> arrayLine = mLineMap.get(line);
        	int nHistArrayOffset = mKLineInfo.getLastUpdateFirstHistItemPosition();
            // These two lines cancel, so appending resumes after the last stored entry. Example:
            // 30 objects, offset 5, 10 entries and 14 days give start 10 and end 25-5-14+1+10 =
            // 17, so entries 10 to 16 are added.
            start = arrayLine.size() - nHistArrayOffset; 
            start += nHistArrayOffset;
            
            int end = nSrcArrayCount - (start - nHistArrayOffset) - nMAFreq + 1 + start;        	
            for(int index = start; index < end; index++) 
            {
            	Pair2<Double, Double> extremum = null;
             	// 算極大極小
            	extremum = getExtremum(nMAFreq, srcArray, index);
            	if(null != extremum)
            	{
            		// new value        		
            		double dRelative = srcArray.get(index).mClose;            		
            		dValue = calculateWR(extremum, dRelative);
            	}
            	else
            		dValue = null;
            	
            	if(null != dValue)
            		arrayLine.add(dValue);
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
	private boolean updateRTWR()
    {		
		// 沒有更新就直接回傳成功
    	int nUpdateStart = mKLineInfo.getRTUpdateStart();
		int nUpdateEnd = mKLineInfo.getRTUpdateEnd();
		// With no pending real-time range there is nothing to recompute.
		if(-1 == nUpdateStart || -1 == nUpdateEnd)
			return true;
		
		TAParam_William param = (TAParam_William)mParam;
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
            
        	
        	int nMAFreq = param.mDays[line];
        	// 無效的週期
            if(nMAFreq <= 0 )
            	return false;
            
            // 資料量不足維度以上則完成計算
            if(nSrcArrayCount < nMAFreq)
            	continue;
        	
            // real time的slide window的插入, 計算方式去掉一項後再新增一項
        	ArrayList<Double> arrayLine = mLineMap.get(line);        		
        	
        	// 先把不計算的資料補齊(非即時部分)
        	for(int i = 0; i < diffDataCount; i++)
        		arrayLine.add(0, (double) 0);  					// 正常的應該會是0, 之後不會有更新到
        	

        	// 威廉指標部分
        	int nStartIndx = nUpdateEnd + 1;            	
        	// Starts one past the reported end, clamped to the last entry of the line.
        	if(nStartIndx >= arrayLine.size())
        		nStartIndx = arrayLine.size() - 1;
        	
        	// Each entry is recomputed from its own window, so no value depends on an entry
        	// rewritten earlier in this loop.
        	for(int index = nStartIndx; index >= nUpdateStart; index--) 
            {      
            	Pair2<Double, Double> extremum = null;
            	Double dValue = null;
            	// 算極大極小               	
            	extremum = getExtremum(nMAFreq, srcArray, index);            	            		
            	if(null != extremum)
            	{
            		// new value        		
            		double dRelative = srcArray.get(index).mClose;            		
            		dValue = calculateWR(extremum, dRelative);
            	}
            	else
            		dValue = null;
            	
            	// A failed window still fills the slot, as INVALID_VALUE, so later entries keep
            	// their positions.
            	arrayLine.remove(index);
            	if(null != dValue)
            		arrayLine.add(index, dValue);
            	else
            		arrayLine.add(index, DataConstants.INVALID_VALUE); 
            }
        }

		return true;
    }

	////////////////////////////////////////////////////////////////////////////	
    /// 計算部分  
    ////////////////////////////////////////////////////////////////////////////	
	/**
	 * 計算極大極小
	 * @param nMAFreq
	 * @param srcArray
	 * @param nStartIndex
	 * @return
	 */
	public Pair2<Double, Double> getExtremum(int nMAFreq, ArrayList<KLineItem> srcArray, int nStartIndex)
	{
		// Returns null when the list is null or empty, when the count is not positive, or when the
		// window runs past the end.
		if(null == srcArray || 0 == srcArray.size())
		{
			logger.debug("getExtremum-srcArray is invalid.");
			return null;
		}
		
		int nSize = srcArray.size();
		// 防呆, 無用參數
		if(nMAFreq <= 0)
		{
			logger.debug("getExtremum:maFreq is an invalid value.");
			return null;
		}
		
		
		if(nMAFreq + nStartIndex > nSize)
		{
			logger.debug("getExtremum-srcArray not enough data");
			return null;
		}
		
		double dHigh = 0.0D;
		double dLow = 0.0D;
		int endIndex = nStartIndex + nMAFreq;
        for( int i = nStartIndex; i < endIndex; i++ )
        {
        	KLineItem item = srcArray.get(i);
            Double dCurHigh = item.mHigh;
            Double dCurLow = item.mLow;
            
            // Seeding from the first item of the window, rather than from 0, lets the low follow
            // real prices. Highs 10, 12, 11 and lows 8, 9, 7 give (12, 7).
            if(i == nStartIndex)
            {
            	dHigh = dCurHigh;
            	dLow = dCurLow;
            }
            else
            {
            	if(dHigh < dCurHigh)
            		dHigh = dCurHigh;
            	if(dLow > dCurLow)
            		dLow = dCurLow;
            }
        }

        return new Pair2<Double, Double>(dHigh, dLow);
	}
	
	/**
	 * 計算威廉指標
	 * @param highLow
	 * @param dRelative
	 * @return (Ht - Ct) / (Lt - Ht) * 100
	 */
	public Double calculateWR(Pair2<Double, Double> highLow, double dRelative)
    {
		// getExtremum puts the window high first and the low second.
		double high = highLow.first;
		double low = highLow.second;
		
		double dValue = -50;
		
		// For a close between low and high the result lies in -100..0. Example: high 10, low 5,
		// close 8 gives (10-8)/(5-10)*100 = -40. Equal high and low would divide by zero, so the
		// value stays at -50.
		if(high != low)
			dValue = (high - dRelative) / (low - high) * 100.0D;
		
        return dValue;
    }
	
	////////////////////////////////////////////////////////////////////////////	
    /// 其他部分  
    ////////////////////////////////////////////////////////////////////////////	
	protected boolean isParamChanged(int nIndex)
    {
		// 第一次則為全部更新
		if(null == mLastParam)
			return true;
		
		// With no snapshot every line counts as changed; otherwise only the day count at this
		// index is compared.
		TAParam_William param = (TAParam_William)mParam;
		TAParam_William lastParam = (TAParam_William)mLastParam;
		
		// 參數更改了 N 週期
		return (param.mDays[nIndex] != lastParam.mDays[nIndex]);
    }
}
