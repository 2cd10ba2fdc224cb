/*
 * Adds a bandwidth line and its exponential moving average to the band computation, kept in
 * mLineMap at keys 0 and 1 with the same indices as the MA list. A full rebuild goes through the
 * base class's resetConvertState, which computes the bands; calculateBandWidth then fills both
 * lines. Realtime updates reuse the base class's band patching, and finishRealtimeBands then
 * recomputes bandwidth and EMA for the affected indices. History growth is not handled
 * incrementally: the history hooks do nothing, and updateHistCount triggers a full rebuild.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_BBandWidth;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BBandWidthAgent extends BBandAgent {
	private static final Logger logger = LoggerFactory.getLogger(BBandWidthAgent.class);

	//----- Line Info ---------------------------------------
	// mLineMap 中 BandWidth 與其 EMA 的索引
	protected int INDEX_BBAMDWIDTH = 0;
	protected int INDEX_BBAMDWIDTH_EMA = 1;
	//-------------------------------------------------------

	// the flag is true if showing EMA_ShowAfterBBandWidth of the
	// BBandWidth
	private boolean mbShowEMA_ShowAfterBBandWidth = false;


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
	
	//----- 計算資訊 -----------------------------------------------------------------	
	@Override
	protected boolean calculateBands() 
	{
		return super.calculateBands(); 
	}
	@Override
	protected boolean calculateBandWidth()
	{
		TAParam_BBandWidth mParam = (TAParam_BBandWidth)super.mParam;
		ArrayList ma_list  = mBBand_Info_Map.get( INDEX_MA );	
		ArrayList ubd_list = mBBand_Info_Map.get( INDEX_UB1 );		
		ArrayList dbd_list = mBBand_Info_Map.get( INDEX_LB1 );
		ArrayList bbw_list = mLineMap.get(INDEX_BBAMDWIDTH);
		ArrayList bbw_ema_list = mLineMap.get( INDEX_BBAMDWIDTH_EMA );
		
		int count = ma_list.size();
		
		// Bandwidth = (上軌 - 下軌) * 100 / MA
		bbw_list.clear();
		// The line is first filled with count zeros so that the remove/add pair below can replace
		// each index.
		prependZeros( INDEX_BBAMDWIDTH , count );
		int nend = count-1;
		for( int i=0; i<=nend; i++ ) {
			// Bandwidth is band spread as a percent of the MA: upper 3.633, lower 0.367 and MA 2
			// give 3.266 * 100 / 2, about 163.3.
			double mbbdwvalue = ( (Double)ubd_list.get( i ) - (Double)dbd_list.get( i ) ) * 100 / (Double)ma_list.get( i );
			bbw_list.remove(i);
			bbw_list.add( i,  mbbdwvalue );
		}
		
		//----[ EMA for Bandwidth ]----------------------------------------------------------
		bbw_ema_list.clear();
		int indexcount = count;	
		if (mbShowEMA_ShowAfterBBandWidth == true)
		{
			// With the flag set, the EMA covers only count - m_maFreq + 1 indices, e.g. 20 - 10 +
			// 1 = 11.
			indexcount = count-mParam.m_maFreq+1;		
		}
		prependZeros( INDEX_BBAMDWIDTH_EMA , indexcount );
		calculateEMA(bbw_list, bbw_ema_list, mParam.m_maFreq, 0, indexcount-1);
		return true;
	}
	
	//----- 橋接資訊 ---------------------------------------------------------------
	@Override
	protected boolean calculateHistBandsFrom() { return true; }
	@Override
	protected boolean finishHistBands() { return true; }
	/**
	 * Rebuilds everything instead of appending, which keeps both lines aligned with the full band
	 * lists; resetConvertState records the new history count.
	 */
	@Override
	protected boolean updateHistCount(int updateCount) 
	{
		// 歷史K線增加時全部重算
		this.resetConvertState();
		return true;	
	}
	@Override
	protected boolean updateRealtime() 
	{ 
		super.updateRealtime();
		return true;
	}	
	@Override
	protected boolean calculateRealtimeBands()
	{
		super.calculateRealtimeBands();
		return true;
	}
	@Override
	protected boolean finishRealtimeBands()
	{
		int  earliest_rt_index  = mKLineInfo.getRTUpdateStart();
		int  latest_rt_index    = mKLineInfo.getRTUpdateEnd();	
		if( (earliest_rt_index == -1) || 
			(latest_rt_index   == -1) ) 
		{
			// don't need update realtime
		} 
		else 
		{		
			TAParam_BBandWidth mParam = (TAParam_BBandWidth)super.mParam;
			int  totalIndex    = mKLineInfo.getObjectCount();
			// Read before updateRealtime stores the new realtime count, so this diff equals the
			// one used to shift the band lists, and the bandwidth lines stay aligned with them.
			int  rt_index_diff = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
			ArrayList ma_list  = mBBand_Info_Map.get( INDEX_MA );			
			ArrayList ubd_list = mBBand_Info_Map.get( INDEX_UB1 );
			ArrayList dbd_list = mBBand_Info_Map.get( INDEX_LB1 );						
			ArrayList bbw_list = mLineMap.get(INDEX_BBAMDWIDTH);
			ArrayList bbw_ema_list = mLineMap.get( INDEX_BBAMDWIDTH_EMA );
			// The number of band windows; realtime updates stop before it.
			int  maxindex  = ma_list.size();
			
			// ----- iv. 在開頭補 0 --------------------------		
			prependZeros( INDEX_BBAMDWIDTH, rt_index_diff );
			
			// Uses the same clamped range as the band patching, walked upward, because bandwidth
			// at an index depends only on that index's bands.
			int e_rt = latest_rt_index+1;
			if( e_rt >= maxindex ) {
				e_rt = maxindex - 1;
			}
			
			for(int i=earliest_rt_index; i<=e_rt; i++ ) 
			{	
				//-------------------------------------------------------------------------------------- 
				//-----[ remove the add the Bandwidth Directly ]---------------------------------------				
				double mbbdwvalue = ( (Double)ubd_list.get( i ) - (Double)dbd_list.get( i ) ) * 100 / (Double)ma_list.get( i );
				
				// 以新值取代該位置的 Bandwidth
				bbw_list.remove( i );					
				bbw_list.add( i,  mbbdwvalue );				
			}
			
			//------[BandWidth EMA]------------------------------------------------

			// 在 EMA 線開頭補 0
			prependZeros( INDEX_BBAMDWIDTH_EMA, rt_index_diff );
			// The EMA is walked from e_rt down, seeded from the existing EMA at e_rt+1 when one is
			// there.
			calculateEMA( bbw_list , bbw_ema_list, mParam.m_maFreq, earliest_rt_index , e_rt ) ;
			
		}
		return true;
	}
	
	@Override
	protected void clearBandMap()
	{
		// Runs whenever calculateBands clears the bands, so the bandwidth lines are emptied along
		// with them; like the base version, it relies on keys 0 to size-1.
		super.clearBandMap();
		if( mLineMap != null )
		{
			int size = mLineMap.size();
			for( int i=0; i<size; i++ )
			{
				mLineMap.get( i ).clear();
			}
		}
	}
	
	/**
	 * Fills dest[startIndex..endIndex] from high index to low, so older data sits at higher
	 * indices. The weight is k = 2/(period+1), e.g. 0.2 for period 9, and each value is prev +
	 * k*(src[i] - prev), so prev 10 and src 15 give 11. The seed is src at the last valid index
	 * when endIndex reaches it (stored unchanged), otherwise the existing dest[endIndex+1],
	 * otherwise the SMA starting at endIndex. dest must already hold at least endIndex+1 entries,
	 * because each step removes and reinserts.
	 */
	protected boolean calculateEMA(ArrayList<Double> src, ArrayList<Double> dest, int mMaFreq, int startIndex, int endIndex )
	{
		int size = src.size();
		int src_len_valid = size;	
		if (mbShowEMA_ShowAfterBBandWidth == true)
		{
			// With the flag set, the last period indices get no EMA, and endIndex is clamped to
			// size - period.
			src_len_valid = size - mMaFreq;
			if (endIndex > src_len_valid)
				endIndex = src_len_valid;			
   		}
		else
			src_len_valid = size - 1;
		
		if( startIndex > endIndex )
		{
			return true;
		}
		
		Double lastvalue = 0.0d;
		Double mK = 2.0d / ( mMaFreq + 1 );

		//-----[if start at the end]----------------------------------------------------->		
		int si = endIndex ; 				
		if(endIndex == src_len_valid) {
			// 以最後一筆作為起始值
			lastvalue = src.get( si );
		}
		else {		
			if( (si+1) >= dest.size() ) {
				// 沒有前一筆 EMA, 以 SMA 作為起始值
				lastvalue = calculateSMA( mMaFreq, src, si );
			}
			else {
				// 接續前一筆 EMA
				lastvalue = dest.get(si+1);
			}
		}
		
		for(int i=endIndex; i>=startIndex; i--) 
		{ 
			if( endIndex==i && endIndex==src_len_valid ) {
				dest.remove( i );
				dest.add( i, lastvalue );
			}
			else {
				Double mvalue = lastvalue + mK * (src.get(i) - lastvalue);
				dest.remove(i);
				dest.add(i, mvalue);
				lastvalue = mvalue;
			}
		}	
		return true;
	}
}
