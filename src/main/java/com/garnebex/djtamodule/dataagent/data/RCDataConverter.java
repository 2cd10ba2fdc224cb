/*
 * Turns KLineItem closes into two lines kept in mLineMap: RC, where each value is the fractional
 * change between an item's close and the close mLENGTH items further along, and ERC, an
 * exponential average of RC over mLENGTH_ERC entries. markConvertReady chooses between a full
 * rebuild and a refresh of only the RT update range. It then records item counts, a parameter copy
 * and the update index ranges in inherited fields. In both paths calcRCRange runs first and
 * calculateEMA second, so ERC is rebuilt from the RC values written in the same pass.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_RC;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RCDataConverter extends ConverterBase {

	private final static Logger logger = LoggerFactory.getLogger(RCDataConverter.class);

    /**
     * Keys into mLineMap: entry 0 holds the RC line and entry 1 the ERC line.
     */
    protected int  INDEX_RC   = 0;
    protected int  INDEX_ERC  = 1;

    /**
     * Accepted range for both mLENGTH and mLENGTH_ERC; a value outside 1..720 makes either compute
     * method log and return false without touching the lines.
     */
    protected int LIMIT_DAY_MAX=720;
    protected int LIMIT_DAY_MIN=1;

	@Override
	public boolean markConvertReady() {
		// Returns before any state in this method changes.
		if (false == isInputValid() )
			return false;
			
		super.markConvertReady();
		
		// A full rebuild happens on the first conversion (both recorded counts zero), or when RT
		// info has just become stored in the DB after the last run converted RT items; the next
		// branch also rebuilds whenever history has grown.
		if ( (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) || ( false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB() )  )
		{
			// 首次就直接計算所有
			fullConvert();
			return true;
		}
		else if( mKLineInfo.getHistItems().size() > mLastConvertHistItemCount )
		{ 
			//有增加歷史資料
			fullConvert();
			return true;
		}
		else
		{
			// 無增加歷史資料
			if (  false == mLastConvertRTExistInDB )
			{
				// 只有更新刷新資料
				int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
				int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
				// -1 in either bound means the kline info reports no RT change, so nothing is
				// recomputed.
				if( -1 == nRTUpdateStart || -1 == nRTUpdateEnd)
					;//DO nothing
				else
				{
					// Recomputes only the RT range, then records the RT count so the next call can
					// work out how many slots to open at the front.
					convertRTItemsPart();
					mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
				}
			}

			// Refreshed even when nothing was recomputed, so later comparisons against mLastParam
			// see the current settings.
			mLastParam = mParam.copy();
		}
		
		// Outside a full rebuild, the stored ranges mirror what the kline info marks as updated.
		mHistUpdateIndex_Start 	= mKLineInfo.getHistUpdateStart();
		mHistUpdateIndex_End	= mKLineInfo.getHistUpdateEnd();
		mRTUpdateIndex_Start 	= mKLineInfo.getRTUpdateStart();
		mRTUpdateIndex_End 		= mKLineInfo.getRTUpdateEnd();
		mbIsConvertReady = true;
		return true;			
	}
	
	/**
	 * Rebuilds both lines and resets the bookkeeping; the RT count is stored as 0 when RT info is
	 * in the DB, and the ranges cover every object as history with no RT range (-1, -1).
	 */
	private void fullConvert()
	{
		computeFullRC();
		
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
		boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
		if (true == bRTExistInDB)
			mLastConvertRTItemCount = 0;
		
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
		mbIsConvertReady = true;
		mLastConvertRTExistInDB = bRTExistInDB;
		mLastParam = mParam.copy();
		
		mHistUpdateIndex_Start 	= 0;
		mHistUpdateIndex_End	= mKLineInfo.getObjects().size() - 1;
		mRTUpdateIndex_Start 	= -1;
		mRTUpdateIndex_End 		= -1;
	}
 		
    /**
     * With 10 objects, mLENGTH 3 and mLENGTH_ERC 2, RC gets 10-3 = 7 slots and ERC 10-3-2 = 5,
     * which is the EMA's last usable index 7-2-1 = 4 plus one; with no more objects than mLENGTH
     * the old lines are left as they were.
     */
    private boolean computeFullRC()
    {
    	TAParam_RC rcParam = (TAParam_RC)mParam;    	
        
        int nItemsCount 	= mKLineInfo.getObjectCount();
        
        int     rcFreq = rcParam.mLENGTH;
        int     ercFreq = rcParam.mLENGTH_ERC;
        

        if( LIMIT_DAY_MIN > rcFreq || LIMIT_DAY_MAX <  rcFreq || LIMIT_DAY_MIN > ercFreq || LIMIT_DAY_MAX < ercFreq)
        {
            logger.debug( "fullConvert, param error : rcFreq = {}, ercFreq = {}", rcFreq, ercFreq);
            return false;
        }
        
        //若大於資料筆數, 則無需計算
        if( nItemsCount  <= rcFreq )
            return true;
        
        //清除 ArrayList 資料
        ArrayList<Double>  arRC = mLineMap.get(INDEX_RC);
        // Cleared and refilled with zeros first because calcRCRange and calculateEMA only replace
        // existing entries and never append.
        arRC.clear();
        appendZeros(INDEX_RC, nItemsCount-rcFreq);
        calcRCRange(0, arRC.size() - 1);
        
        ArrayList<Double>  arERC = mLineMap.get(INDEX_ERC);
        arERC.clear();
        appendZeros(INDEX_ERC, nItemsCount-rcFreq-ercFreq);

        int startIndex = 0;
        int endIndex = arERC.size()-1;
        calculateEMA(arRC, arERC, ercFreq, startIndex, endIndex);
        
        return true;
    }
    
    private boolean convertRTItemsPart()
    {
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
            if( -1 == nRTUpdateStart || -1 == nRTUpdateEnd)
                return true;  

    	TAParam_RC rcParam = (TAParam_RC)mParam;    	
        
        int nItemsCount 	= mKLineInfo.getObjectCount();
        int iRTUpdateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition();
        // Slots to open at the front: the first history item's position now minus the RT count
        // saved last time; e.g. 5 now and 3 before inserts 2 zeros at index 0, shifting existing
        // values back by two.
        int nNeedAddRTItemsCount = iRTUpdateIndex - mLastConvertRTItemCount;
        int     rcFreq = rcParam.mLENGTH;
        int     ercFreq = rcParam.mLENGTH_ERC;
        
        if( LIMIT_DAY_MIN > rcFreq || LIMIT_DAY_MAX <  rcFreq || LIMIT_DAY_MIN > ercFreq || LIMIT_DAY_MAX < ercFreq)
        {
            logger.debug( "convertRTItemsPart, param error : rcFreq = {}, ercFreq = {}", rcFreq, ercFreq);
            return false;
        }
        
        if( nItemsCount <= rcFreq )
            return true;
        
        ArrayList<Double>  arRC = mLineMap.get(INDEX_RC);
        padFrontWithZeros(INDEX_RC, nNeedAddRTItemsCount);
        // calcRCRange also redoes the entry just before nRTUpdateStart and clamps the end;
        // calculateEMA then seeds from the stored ERC just past the range.
        calcRCRange(nRTUpdateStart, nRTUpdateEnd);
        
        ArrayList<Double>  arERC = mLineMap.get(INDEX_ERC);
        padFrontWithZeros(INDEX_ERC, nNeedAddRTItemsCount);
        int startIndex = nRTUpdateStart;
        calculateEMA(arRC, arERC, ercFreq, startIndex, nRTUpdateEnd);
        
        return true;
    }

    //計算nStart至nEnd漲跌幅
    private boolean calcRCRange(int nStart, int nEnd)    
    {
        int nItemsCount 	= mKLineInfo.getObjectCount();
        ArrayList<Object> items = mKLineInfo.getObjects();
        ArrayList<Double>  ar = mLineMap.get(INDEX_RC);
    	TAParam_RC rcParam = (TAParam_RC)mParam;  
        int     rcFreq = rcParam.mLENGTH;
        // Clamp to the last entry that has a partner mLENGTH items further on; with 10 items and
        // mLENGTH 3 that is index 6, comparing items 6 and 9.
        if ( nEnd > nItemsCount - rcFreq - 1 )
            nEnd = nItemsCount - rcFreq - 1;
        // One entry before the requested start is recomputed as well.
        if ( nStart > 0 )
            nStart--;
        for(  int iTemp = nEnd; iTemp>=nStart; iTemp--)
        {
        	double now = ((KLineItem)items.get(iTemp)).mClose;
        	double past = ((KLineItem)items.get((iTemp+rcFreq))).mClose;
        	// A fraction, not a percent: closes 110 and 100 give 0.1.
        	double value = (now - past)/ past;
            
            // Remove then add at the same index replaces the value, so the list must already hold
            // an entry at iTemp.
            ar.remove(iTemp);
            ar.add( iTemp, value );
        }
        return true;
    }
    
    protected boolean calculateEMA(ArrayList<Double> array, ArrayList<Double> emaArray, int freq, int sIndex, int eIndex)
    {
        // Last index that has freq source values from it onward to average; the EMA runs from this
        // far end toward index 0.
        int max=array.size()-freq-1;
        
        if( eIndex> max)
            eIndex = max;
        
        if (sIndex > eIndex)
            return true;
        
        Double lastEMA;
        
        //若判斷 emaArray 存放 lastEMA 資料為最後一個 index
        if (eIndex == max)
        {
            // The seed is the simple average of array[eIndex..eIndex+freq-1]; with eIndex equal to
            // max this stops one short of the source's last element.
            lastEMA = calculateAverage(freq, array, eIndex);
        }
        else
        {
            // Inside the list, the already stored EMA just past the range is the seed, unless the
            // EMA list is too short to hold it.
            int posLastEMA=eIndex+1;
            if(posLastEMA>=emaArray.size())
                lastEMA=calculateAverage(freq, array, eIndex);
            else
                lastEMA = emaArray.get(posLastEMA);
        }
        
        // Smoothing Rate :　2/(N+1)
        Double SMT=2.0/(double)(freq+1);
        // Walks downward so each value builds on the one at the next higher index; freq 9 gives
        // SMT 0.2, so seed 10 with source 15 yields 11.
        for (int iTemp=eIndex; iTemp>=sIndex; iTemp--)
        {
        	Double newEMA;
            
            // At the far end the seed itself is stored as the first EMA value.
            if( eIndex == iTemp && eIndex == max )
            	newEMA=lastEMA;
            else
            {
//                EMA(y) = price(y) * k + EMA(y – 1) * (1 – k).
                newEMA=lastEMA+(SMT*(array.get(iTemp)-lastEMA));
            }
            
            emaArray.remove(iTemp);
            emaArray.add( iTemp, newEMA );
            
        	lastEMA=newEMA;
        }
        return true;
    }
	
    /**
     * Mean of freq entries starting at srcIndex, e.g. freq 3 at index 2 averages entries 2, 3 and
     * 4; a null or empty source, freq <= 0, or a window running past the end returns ERROR_VALUE.
     */
    public Double calculateAverage(int freq, ArrayList<Double> srcArray, int srcIndex)
    {
        // 判斷srcArray是否存在，且是否含有內容
        if (srcArray == null || srcArray.size()==0)
        {
            logger.debug("calculateAverage-srcArray is invalid." );
            return ERROR_VALUE;
        }
        
        //設定採用來源的count
        int srcCount=srcArray.size();
        
        // 計算參數設定 freq 合法化，若是小於等於0則回傳 ERROR_VALUE
        if(freq <= 0){
            logger.debug("calculateAverage:maFreq is an invalid value." );
            return ERROR_VALUE;
        }
        // 參數設定 freq + srcIndex 合法化，若超過srcArray的count數，則回傳 ERROR_VALUE
        if((srcIndex+freq) > srcCount){
            logger.debug("calculateAverage-srcArray not enough data" );
            return ERROR_VALUE;
        }
        
        Double sum = 0.0;//宣告sum為計算總和
        int avCont=srcIndex+freq;
        while (srcIndex < avCont)
        {
            //將從srcIndex~avCont間的Double值累加至sum
            sum+=srcArray.get(srcIndex);
            srcIndex++;
        }
        return sum/freq;
    }
    			
	/**
	 * Inserting at index 0 pushes existing values to higher indices; a count of zero or less does
	 * nothing.
	 */
	private void padFrontWithZeros(int index, int nPadCount)
    {
		if( nPadCount <=0 )
			return;
		
        ArrayList<Double> ar = mLineMap.get(index);
        Double v = 0.0;
        
        for( int i = 0; i < nPadCount; i++)
            ar.add(0, v );
    }
	
    /**
     * Adds zeros at the end; a count of zero or less leaves the list unchanged.
     */
    private void appendZeros(int index, int nAppendCount)
    {
		if( nAppendCount <=0 )
			return;
		
        ArrayList<Double> ar = mLineMap.get(index);
        Double v = 0.0;
        
        for( int i = 0; i < nAppendCount; i++)
            ar.add(v  );
    }    	
}
