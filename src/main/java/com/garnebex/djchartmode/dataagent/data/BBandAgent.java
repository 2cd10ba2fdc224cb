/*
 * Computes Bollinger-style bands over the K-line closes. For each window start i it keeps the
 * simple moving average of closes i through i+period-1, plus an upper and a lower line offset from
 * it by the population standard deviation times the parameter's up and down multipliers.
 * setConvertReady is the entry point: it makes sure the three lists exist, then either rebuilds
 * everything through resetConvertState or extends the lists for added history and patches the
 * realtime range. New realtime items are made room for by inserting zeros at index 0, while
 * history windows are appended at the end. calculateBandWidth and the finish hooks do nothing here
 * and are left for subclasses.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_BBandOneGroupBase;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BBandAgent extends ReconvertBaseConverter 
{
	private static final Logger logger = LoggerFactory.getLogger(BBandAgent.class);

	//----- Band Info ---------------------------------------
	//保存 ma, ub1, lb1 資訊
	protected HashMap<Integer, ArrayList> mBBand_Info_Map = null;
	/**
	 * Keys into mBBand_Info_Map. ensureBandMap creates one list per key from INDEX_MA to
	 * INDEX_LB1, and clearBandMap and removeBandAt walk keys 0 to size-1, so these must stay 0, 1
	 * and 2.
	 */
	protected int INDEX_MA = 0;
	protected int INDEX_UB1= 1;
	protected int INDEX_LB1= 2;
	//-------------------------------------------------------

	@Override
	public boolean setConvertReady() 
	{
		// Nothing is converted until the base class reports ready, and the band lists are left
		// untouched in that case.
		if( isReady() == false ) {
			return false;
		}
		// The lists must exist before any branch below reads them with get(INDEX_...).
		ensureBandMap();  			 	// 確保 band map
		
		super.setConvertReady();  		// call super class handling		
		
		//-------------------------------------
		// Case 1: 第一次設定, 直接全部算(歷史+realtime)
		//-------------------------------------
		if( (mLastConvertRTItemCount==0) && (mLastConvertHistItemCount==0) ||
		    (mLastConvertRTExistInDB==false) && (true==mKLineInfo.isRTInfoExistInDB()) ) {		
			// Because && binds tighter than ||, the test reads as (nothing converted yet) or
			// (realtime data was outside the DB last time and is inside it now); either case
			// rebuilds everything.
			this.resetConvertState();
			return true;
		}
		
		//-------------------------------------
		// Case 2: 某個參數有改變, 需全部重算(歷史+realtime)
		//-------------------------------------
		if( true == paramsChanged() ) {
			this.resetConvertState();
			return true;
		}
		
		//-------------------------------------
		// Case 3. 歷史K線個數增加
		//-------------------------------------
		int newHistCount = mKLineInfo.getHistItems().size();
		// Only growth takes the incremental path; a smaller or equal history count falls through
		// and leaves the lists as they were.
		if( newHistCount > mLastConvertHistItemCount ) 
		{		
			updateHistCount( newHistCount );
		}
		
		//-------------------------------------
		// Case 4: RT update (realtime 資料非從 DB 中取出時)
		//-------------------------------------
		if( mLastConvertRTExistInDB==false ) 
		{			
			// Realtime patching runs only when the last conversion counted realtime items outside
			// the DB and the info object reports a range; -1 at either end means no realtime
			// change.
			int earliest_rt_index  = mKLineInfo.getRTUpdateStart();
			int latest_rt_index    = mKLineInfo.getRTUpdateEnd();	
			if( (earliest_rt_index == -1) || 
				(latest_rt_index   == -1) ) {
				// don't need update realtime
			} 
			else {							
				updateRealtime();
			}
		}
		
		//-------------------------------------
		// Finall: 設定 Parameter,  Last Convert Index...
		//-------------------------------------
		mLastParam = mParam.copy();
		
		// The update ranges are copied from the info object only on this incremental path;
		// resetConvertState instead marks the whole object range as updated and no realtime range.
		mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
		mHistUpdateIndex_End   = mKLineInfo.getHistUpdateEnd();
		mRTUpdateIndex_Start   = mKLineInfo.getRTUpdateStart();
		mRTUpdateIndex_End     = mKLineInfo.getRTUpdateEnd();
		
		mbIsConvertReady = true;
		return true;
	}
	
	//----- addon: 基本運算資訊 ---------------------------------------------------
	
	protected void resetConvertState()
	{
		// calculateBands runs first because calculateBandWidth reads the finished MA and band
		// lists.
		calculateBands();
		calculateBandWidth();		
		
		// realtime 資料若已存在 DB 中, 不計入 realtime 個數
		mLastConvertRTItemCount    = mKLineInfo.getRTItems().size();
		boolean isRTInDB           = mKLineInfo.isRTInfoExistInDB();
		// Realtime data already in the DB counts as zero realtime items, so the next realtime diff
		// in calculateRealtimeBands starts from zero.
		if( isRTInDB==true ) {
		    mLastConvertRTItemCount = 0;
		}
		
		mLastConvertHistItemCount  = mKLineInfo.getHistItems().size();
		mbIsConvertReady           = true;
		mLastConvertRTExistInDB    = isRTInDB;
		mLastParam = mParam.copy();
		
		mHistUpdateIndex_Start = 0;
		// The whole object range, e.g. 0 to 99 for 100 objects.
		mHistUpdateIndex_End   = mKLineInfo.getObjects().size()-1;
		mRTUpdateIndex_Start   = -1;
		mRTUpdateIndex_End     = -1;		
	}
	
	/**
	 * Rebuilds all three lists from scratch: clearBandMap empties them, so the loop starts at 0
	 * and appends totalCount - period + 1 windows. It returns false with the lists untouched for a
	 * non-positive period, and false with empty lists when there are fewer objects than the
	 * period.
	 */
	protected boolean calculateBands() 
	{
		TAParam_BBandOneGroupBase mParam = (TAParam_BBandOneGroupBase) super.mParam;
		int totalCount = mKLineInfo.getObjectCount();
		ArrayList closelist = mKLineInfo.getObjects();		
		int mMaFreq = mParam.m_period;
		
		if( mMaFreq<=0 )
		{
			return false;	
		}
		
		if( totalCount < mMaFreq )
		{
			clearBandMap();
			return false;	
		}

		//----[ 取得參數 ]-------------------------------------------------------------
		float ub1 = mParam.m_upPercent;
		float lb1 = mParam.m_downPercent;

		//----[ 清除先前的計算結果 ]--------
		clearBandMap();		

		// caculate MA.
		ArrayList ma = mBBand_Info_Map.get( INDEX_MA );	
		int hist_already = ma.size() ;
		int  startindex = hist_already;
		// Example: 10 objects, period 3 and an emptied MA list give runcnt = 10 - 0 - 3 + 1 = 8,
		// so i runs from 0 to 7.
		int runcnt = ((totalCount - hist_already) - mMaFreq + 1);
		for( int i=startindex; i<(startindex + runcnt); i++ )
		{
			Double newmavalue = null;
			// Only window 0 sums its closes. Each later MA slides from the previous one by
			// dropping close i-1 and adding close i+period-1; with period 3 and closes 1, 2, 3, 4,
			// ma[0] = 2 and ma[1] = 2 - (1 - 4)/3 = 3.
			if( i==0 ) {
				newmavalue = calculateSMA( mMaFreq, this.extractCloses(closelist), i );
			}
			else
			{
				Double lastma = (Double) ma.get( i-1 ) ;			
				newmavalue = updateSMA( mMaFreq, lastma , ((KLineItem) closelist.get(i-1)).mClose , ((KLineItem) closelist.get(i+mMaFreq-1)).mClose );	
			}
				
			if( newmavalue != null ) {
				//------------------------------------------				
				ma.add( newmavalue );			
				//------------------------------------------
				//-----[calculate the msds]----------------------------------->
				Double msdvalue = calculateStdDev( mMaFreq , newmavalue, closelist, i );
				//-----[caculate the bands]----------------------------------->
				if( msdvalue != null )
				{
					// Band 1 is ma + sd * upPercent and band 2 is ma - sd * downPercent; the
					// parameters act as plain multipliers. Window 1, 2, 3 (ma 2, sd about 0.816)
					// with multipliers 2 and 2 gives about 3.633 and 0.367.
					for( int w=INDEX_UB1; w<=INDEX_LB1; w++ )
					{
						Double kValue = 1.0d;
						
						Double mlayer = kValue;
						if( w == INDEX_UB1 )
							mlayer = msdvalue * ub1 * kValue;
						else
							mlayer = msdvalue * -1.0d * lb1 * kValue;
												
						Double value = newmavalue+mlayer;						
						mBBand_Info_Map.get(w).add( value );									
					}
				}				
			}
		}
				
		return true;
	}
	

	
	protected boolean calculateBandWidth() { return true; }
	/**
	 * Extends the history bands, then records the new count so Case 3 in setConvertReady does not
	 * fire again for the same count.
	 */
	protected boolean updateHistCount(int updateCount) 
	{
		this.calculateHistBandsFrom();
		this.finishHistBands();
		mLastConvertHistItemCount  = updateCount;
		return true;
	}
	/**
	 * The realtime count is stored only after both steps, so a subclass's finishRealtimeBands
	 * still sees the old count and derives the same diff.
	 */
	protected boolean updateRealtime() 
	{
		this.calculateRealtimeBands();		
		this.finishRealtimeBands();
		
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
		
		return true;
	}
	protected boolean calculateRealtimeBands() 
	{
		int earliest_rt_index  = mKLineInfo.getRTUpdateStart();
		int latest_rt_index    = mKLineInfo.getRTUpdateEnd();	
		if( (earliest_rt_index == -1) || 
			(latest_rt_index   == -1) ) 
		{
			// don't need update realtime
			return true;
		} 
		else 
		{
			TAParam_BBandOneGroupBase mParam = (TAParam_BBandOneGroupBase) super.mParam;
			int totalIndex = mKLineInfo.getObjectCount();
			
			// 這次 realtime 個數與上次轉換時的差距
			int rt_index_diff = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
			ArrayList closelist = mKLineInfo.getObjects(); 		
			int mMaFreq = mParam.m_period;	
			
			if( mMaFreq <= 0 ) 
			{
				return false;	
			}		
			
			if( totalIndex < mMaFreq ) 
			{
				return true;	
			}	
			
			//----[ 取得參數 ]-------------------------------------------------------------
			float ub1         = mParam.m_upPercent;
			float lb1		  = mParam.m_downPercent;
			
			// Before recomputing, rt_index_diff zeros are inserted at the front of all three
			// lists, shifting older values up by the number of new realtime items; for example, 2
			// new items move the old index 0 to 2.
			ArrayList ma_list  = mBBand_Info_Map.get( INDEX_MA );
			
			//----- i. 在開頭補 0 --------------------------
			prependBandZeros( rt_index_diff );
					
			// caculate MA.
			int startindex = latest_rt_index+1;
			// Starts one past the latest realtime index, clamped to the last MA entry, and walks
			// down toward the earliest, because each rolling MA at i is derived from the already
			// updated MA at i+1.
			if(startindex>=ma_list.size()) {
				startindex = ma_list.size() - 1;
			}
			
			for( int i=startindex; i>=(earliest_rt_index); i-- ) 
			{
				Double newmavalue = null;
				// At the last entry there is no i+1, so the window is summed directly. Otherwise
				// ma[i] = ma[i+1] - (close[i+period] - close[i]) / period, which drops the close
				// leaving at the high end and adds close i.
				if( (i+1)>=ma_list.size() ) {
					newmavalue = calculateSMA( mMaFreq, this.extractCloses(closelist), i );
				}
				else {
					Double prma = (Double)ma_list.get( i+1) ;			
					newmavalue = updateSMA( mMaFreq, prma, ((KLineItem) closelist.get(i+mMaFreq)).mClose, ((KLineItem) closelist.get(i)).mClose );				
				}
				
				//----- ii. remove the old items ------------
				removeBandAt( i );
				
				//----- iii. add the new items ---------------------------
				if( newmavalue != null ) {					
					// removeBandAt has just removed index i from all three lists, so inserting at
					// i replaces the old value.
					ma_list.add( i,  newmavalue );
				}
				else {										
					ma_list.add( i,  DataConstants.INVALID_VALUE );
				}
				
				//計算標準差與上下軌
				Double msdvalue = calculateStdDev( mMaFreq , newmavalue, closelist, i );
				if( msdvalue != null )
				{
					for( int w=INDEX_UB1; w<=INDEX_LB1; w++ )
					{
						Double kValue = 1.0d;
						
						Double mlayer = kValue;
						if( w == INDEX_UB1 )
							mlayer = msdvalue * ub1 * kValue;
						else
							mlayer = msdvalue * -1.0f * lb1 * kValue;
												
						Double value = newmavalue+mlayer;					
						mBBand_Info_Map.get(w).add( i, value );									
					}
				}
			}
		}
		
		return true;
	}
	
	protected boolean finishHistBands() {
		// do nothing		
		return true;
	}	
	/**
	 * Appends windows for history that has grown past the MA list, without touching existing
	 * entries. startindex equals ma.size(), and runcnt reduces to objectCount - ma.size() - period
	 * + 1. With 10 objects, 2 of them realtime, period 3 and 6 MA entries, it adds windows 6 and
	 * 7, leaving 8 = 10 - 3 + 1 entries.
	 */
	protected boolean calculateHistBandsFrom() 
	{
		TAParam_BBandOneGroupBase mParam = (TAParam_BBandOneGroupBase) super.mParam;
		int totalRTCount = mKLineInfo.getObjectCount() - mKLineInfo.getRTItemCount();
		ArrayList closelist = mKLineInfo.getObjects();		
		int mMaFreq = mParam.m_period;
		if( mMaFreq<=0 )
		{
			return false;	
		}
		
		// Too few non-realtime objects is not an error and returns true; only a non-positive
		// period reports false.
		if( totalRTCount < mMaFreq )
		{
			// Data amount is not enough to calculate the MA
			return true;	
		}

		//----[ 取得參數 ]-------------------------------------------------------------
		float ub1 = mParam.m_upPercent;
		float lb1 = mParam.m_downPercent;
		
		// caculate MA.
		ArrayList ma = mBBand_Info_Map.get( INDEX_MA );
		int hist_already = mKLineInfo.getRTItemCount();
		int  startindex = hist_already+(ma.size()-hist_already);
		int runcnt = ((totalRTCount - (ma.size()-hist_already)) - mMaFreq + 1);
		
		for( int i=startindex; i<(startindex + runcnt); i++ )
		{
			Double newmavalue = null;
			if( i==0 ) 
			{
				newmavalue = calculateSMA( mMaFreq, this.extractCloses(closelist), i );
			}
			else
			{
				Double lastma = (Double) ma.get( i-1 ) ;			
				newmavalue = updateSMA( mMaFreq, lastma, ((KLineItem) closelist.get(i-1)).mClose, ((KLineItem) closelist.get(i+mMaFreq-1)).mClose );	
			}

			if( newmavalue != null )
			{
				ma.add( newmavalue );
			}
			
			Double msdvalue = calculateStdDev( mMaFreq , newmavalue, closelist, i );
			if( msdvalue != null )
			{
				for( int w=INDEX_UB1; w<=INDEX_LB1; w++ )
				{
					Double kValue = 1.0d;
					
					Double mlayer = kValue;
					if( w == INDEX_UB1 )
						mlayer = msdvalue * ub1 * kValue;
					else
						mlayer = msdvalue * -1.0d * lb1 * kValue;											
					Double value = newmavalue + mlayer;
					mBBand_Info_Map.get(w).add( value );									
				}
			}		
		}

		return true;
	}	
	protected boolean finishRealtimeBands() 
	{
		// do nothing
		return true;			
	}

	/**
	 * Creates the map only once. Later calls keep the same lists, which clearBandMap empties in
	 * place, so a reference already fetched from the map stays valid.
	 */
	private void ensureBandMap()
	{
		if( mBBand_Info_Map == null )
		{
			mBBand_Info_Map = new HashMap();
			for( int i=INDEX_MA; i<=INDEX_LB1; i++ )
			{
				ArrayList list = new ArrayList();
				mBBand_Info_Map.put( i , list );
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------
	// 計算收盤價相對於平均值的標準差 (MSD)
	//---------------------------------------------------------------------------------------------------------------
	public Double calculateStdDev(int maFreq, Double mItemAverage, ArrayList<KLineItem> srcArray, int start)
	{
		// Invalid input is logged at debug level and answered with ERROR_VALUE rather than an
		// exception. The window must fit: start + maFreq may equal the size but not exceed it.
		if( srcArray==null || srcArray.size()==0 )
		{			
			logger.debug("calculateMSD-srcArray is invalid.");
			return ERROR_VALUE;
		}

		int srcLength = srcArray.size();
		
		if( maFreq <= 0 )
		{
			logger.debug("calculateMSD:maFreq is an invalid value.");
			return ERROR_VALUE;
		}
		
		if( (start + maFreq) > srcLength )
		{
			logger.debug("calculateMSD-srcArray not enough data");
			return ERROR_VALUE;
		}
		
		Double mTotal = 0.0d;
		
		// This is the population deviation: squared distances of closes start through
		// start+maFreq-1 from the given mean are averaged over maFreq, not maFreq-1. Closes 1, 2,
		// 3 around 2 give sqrt((1+0+1)/3), about 0.816.
		int len = start + maFreq;
		for( int i=start; i<len; i++ )
		{
			Double mRankTempVal = srcArray.get( i ).mClose - mItemAverage;			
			Double mArrayVal = mRankTempVal * mRankTempVal;						
			mTotal = mTotal + mArrayVal;			
		}
		
		Double mAverageVal = mTotal / maFreq;
		
		return Math.sqrt( mAverageVal );
	}
	
	//----- addon: 參數資訊設定 ---------------------------------------------------
	private boolean paramsChanged() 	
	{
		//---------------------------------------------------------
		//若為首次，或參數有改變，回傳 true
		//---------------------------------------------------------
		if( mLastParam==null ) {
			return true;
		}
		TAParam_BBandOneGroupBase param = (TAParam_BBandOneGroupBase) super.mParam;
		TAParam_BBandOneGroupBase lastParam = (TAParam_BBandOneGroupBase) super.mLastParam;
		// Relies on the parameter class's equals; any difference it detects triggers a full
		// rebuild in setConvertReady.
		return ! param.equals( lastParam );
	}
	
	//----- addon: 清除計算資訊 ---------------------------------------------------
	protected void clearBandMap() 
	{
		// remove map array list content!!! but not to
		// remove the references.
		if( mBBand_Info_Map != null )
		{
			// Assumes the keys are 0 to size-1, which ensureBandMap guarantees.
			int size = mBBand_Info_Map.size();
			for( int i=0; i<size; i++ )
			{
				mBBand_Info_Map.get( i ).clear();
			}
		}
	}
	protected void prependBandZeros(int indexdiff) 
	{
		// Each zero goes in at index 0, so existing values shift up by indexdiff; a non-positive
		// diff leaves the lists alone.
		if( indexdiff <= 0 ) 
		{
			return;
		}

		if( mBBand_Info_Map != null ) 
		{
			Double invalidvalue = 0.0d;
			int size = mBBand_Info_Map.size() ;			
			for(int i=0; i<size; i++) 
			{
				for( int k=0; k<indexdiff; k++ )
					mBBand_Info_Map.get( i ).add( 0, invalidvalue );
			}
		}
	}
	
	protected void removeBandAt(int index) 
	{
		// An index at or beyond a list's size makes ArrayList.remove throw; the realtime loop
		// clamps its start to the MA list for this reason.
		if( index < 0 ) 
		{
			return;
		}

		if( mBBand_Info_Map != null ) 
		{
			int size = mBBand_Info_Map.size();
			for( int i=0; i<size; i++ ) 
			{
				mBBand_Info_Map.get( i ).remove( index );				
			}
		}
	}
	
	//====================[ 在指定線的開頭追加若干個 0 ]====================================================
	protected void prependZeros(int linekey, int indexdiff)
	{
		if( indexdiff <= 0 ) 
		{			
			return;
		}

		// Works like prependBandZeros, but on the single mLineMap list selected by linekey.
		ArrayList linelist = mLineMap.get( linekey );		
		Double invalidvalue = 0.0d;
		
		for(int i=0; i<indexdiff; i++) 
			{ linelist.add( 0, invalidvalue ); }
	}
	
	/**
	 * Returns the plain mean of srcArray[fromIndex] through srcArray[fromIndex+maFreq-1]; the
	 * error cases mirror calculateStdDev.
	 */
	public Double calculateSMA(int maFreq, ArrayList<Double> srcArray, int fromIndex)
	{
		if( srcArray==null || srcArray.size()==0 )
		{
			logger.debug("calculateAverage-srcArray is invalid.");
			return ERROR_VALUE;
		}

		int length = srcArray.size();		
		if( maFreq <= 0 )
		{
			logger.debug("calculateAverage:maFreq is an invalid value.");
			return ERROR_VALUE;
		}
		
		if( (fromIndex + maFreq) > length )
		{
			logger.debug("calculateAverage-srcArray not enough data");
			return ERROR_VALUE;
		}
		
		Double mTotal = 0d;		
		for( int i=fromIndex; i<(fromIndex+maFreq); i++ )
		{
			mTotal += srcArray.get(i);
		}		
		return ( mTotal / maFreq );
	}
		
	public Double updateSMA(int maFreq, Double mItemAverage, Double mFirstElement, Double mLastElement)
	{
		Double mValue = mItemAverage;
		// Rolling mean in constant time: it removes the outgoing value's share and adds the
		// incoming one's. Average 2, period 3, outgoing 1 and incoming 4 give 2 - (1 - 4)/3 = 3.
		mItemAverage = mValue - ((mFirstElement - mLastElement) / maFreq);
		return mItemAverage;
	}
	
	//====================[ 取出 收盤價 ]============================================================================
	protected ArrayList<Double> extractCloses(ArrayList<KLineItem> src)
	{
		// Returns a new list even for null or empty input, so calculateSMA then reports
		// ERROR_VALUE instead of failing.
		ArrayList<Double> dest = new ArrayList<Double>();
		
		if( src==null || src.isEmpty() ) {
			return dest;
		}
		
		int len = src.size();

		for( int i = 0 ; i < len ; i++ )
		{
			dest.add( src.get( i ).mClose ) ;
		}				
		return dest;
	}	
}
