/*
 * Computes one RSI line per mDays entry into mLineMap, keeping four working lists per line in
 * mRSI_Info_Map: gains and losses between neighbouring closes, and their Wilder-smoothed averages.
 * markConvertReady rebuilds everything on the first run, when RT info becomes newly stored in the
 * DB, or when history grows. Otherwise it refreshes the RT range of lines whose days are
 * unchanged, then fully rebuilds each line whose days differ from mLastParam. Each compute path
 * runs prepareUtAndDt, then calculateWilderAverage on gains and losses, then derives RSI =
 * 100*UP/(UP+DN). mLastParam must be copied only after both passes, since both compare against it.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_RSI;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSIDataConverter extends ConverterBase {

	private final static Logger logger = LoggerFactory.getLogger(RSIDataConverter.class);

    /**
     * One map per RSI line, created lazily; each maps INDEX_Ut..INDEX_DNt to an ArrayList<Double>
     * of gains, losses and their smoothed averages.
     */
    protected HashMap[] mRSI_Info_Map= null;

    protected int  INDEX_Ut   = 0;
    protected int  INDEX_Dt   = 1;
    protected int  INDEX_UPt  = 2;
    protected int  INDEX_DNt  = 3;
	
    /**
     * Accepted range for each mDays entry; a value outside 1..90 makes a compute method log (when
     * AppDebug.isDebuggable()) and return false.
     */
    protected int LIMIT_DAY_MAX=90;
    protected int LIMIT_DAY_MIN=1;

    
	@Override
	public boolean markConvertReady() {
		if (false == isInputValid() )
			return false;
		
		// Must run before any compute step, since all of them index into mRSI_Info_Map; it builds
		// maps only when none exist, so the line count is fixed at the first call or after clear3.
		initRSIInfoMap();
		
		super.markConvertReady();
		
		// The first conversion (both counts zero), or RT info newly stored in the DB after the
		// last run converted RT items, forces a full rebuild; growth of history does too.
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
				// -1 in either bound means the kline info reports no RT change.
				if( -1 == nRTUpdateStart || -1 == nRTUpdateEnd)
					;//DO nothing
				else
				{
					// Refreshes the RT range only for lines whose days are unchanged; changed
					// lines are left for the loop below.
					convertRTItemsPart();
					mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
				}
			}

			boolean bAllChange = false;
			// With no previous param there is nothing to compare, so the per-line rebuild is
			// skipped.
			if( null != mLastParam )
			{
				int nListCount = mParam.getLineCount();
				for( int i = 0; i< nListCount; )
				{
					// A changed day count invalidates the whole line, so it is rebuilt from
					// scratch rather than patched.
					if( true ==  isDaysChanged(i)  )
					{
				        computeRSILine(i);
				        bAllChange = true;
					}
					
					i++;
				}
			}
			
			// Copied only now, after convertRTItemsPart and the loop above have compared against
			// the old value; copying earlier would hide the change from both.
			mLastParam = mParam.copy();
			
			mHistUpdateIndex_Start 	= mKLineInfo.getHistUpdateStart();
			mHistUpdateIndex_End	= mKLineInfo.getHistUpdateEnd();
			mRTUpdateIndex_Start 	= mKLineInfo.getRTUpdateStart();
			mRTUpdateIndex_End 		= mKLineInfo.getRTUpdateEnd();
			
			// If any line was rebuilt, the reported range widens to every object as history with
			// no RT range, as after fullConvert.
			if( true == bAllChange )
			{
				mHistUpdateIndex_Start 	= 0;
				mHistUpdateIndex_End	= mKLineInfo.getObjects().size() - 1;
				mRTUpdateIndex_Start 	= -1;
				mRTUpdateIndex_End 		= -1;
			};
			mbIsConvertReady = true;
			return true;			
		}
	}
	
	/**
	 * Rebuilds all lines, then records the counts that decide between full and partial work next
	 * time; the RT count is stored as 0 when RT info is in the DB.
	 */
	private void fullConvert()
	{
        computeFullRSI();
		
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
		boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();
		if (true == bRTExistInDB)
			mLastConvertRTItemCount = 0;
		
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
		mbIsConvertReady = true;
		mLastConvertRTExistInDB = bRTExistInDB;
		mLastParam = mParam.copy();
		
		mHistUpdateIndex_Start = 0;
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
		mRTUpdateIndex_Start = -1;
		mRTUpdateIndex_End = -1;
	}
 	
    private boolean computeFullRSI()
    {
    	TAParam_RSI rsiParam = (TAParam_RSI)mParam;    	
        
        int nObjectCount 	= mKLineInfo.getObjectCount();
        int nCounts 		= rsiParam.getLineCount();
        //對於每一序列計算，只要回傳有false，則停止並回傳false
        for( int i = 0; i < nCounts; )
        {
            int nMAFreq = rsiParam.mDays[i];
            
            // RSI部分指標，與maFreq有關，，故要檢查參數合法性
            if( LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
            {
                if( AppDebug.isDebuggable() )
                	logger.debug( "fullConvert, param error : maFreq = {}", nMAFreq);
                // Returning here stops the loop, so lines after an invalid one are not computed.
                return false;
            }
            
            if( nObjectCount < (nMAFreq+1) )
            {
            	i++;
            	continue;
            }
            	
            
            ArrayList<Double>  arUt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_Ut);
            ArrayList<Double>  arDt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_Dt);
            
            arUt.clear();
            arDt.clear();
            
            // Ut and Dt were just cleared, so prepareUtAndDt inserts every step instead of
            // replacing.
            if( false == prepareUtAndDt(i, 0, nObjectCount - 1  ) )
            {
                return false;
            }
            
            ArrayList<Double> arUPt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_UPt);
            ArrayList<Double> arDNt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_DNt);
            arUPt.clear();
            arDNt.clear();
            
            // Smooths the whole gain and loss lists into the emptied result lists.
            calculateWilderAverage( arUt, arUPt, nMAFreq, 0, arUt.size() - 1 );
            calculateWilderAverage( arDt, arDNt, nMAFreq, 0, arDt.size() - 1 );
            
            //arUt每一個item為一天的ut, 存放對應時間 index
            ArrayList<Double>  arRS = mLineMap.get(i);
            arRS.clear();
            
            Double v;
          	
          	// arRS was cleared just above, so nRSCount is 0 and any point where both averages are
          	// zero gets DataConstants.INVALID_VALUE.
          	int nRSCount = arRS.size();
          	int nLastIndex = arUPt.size() - 1;
          	// Walks from the far end and inserts each value at index 0, so arRS ends up in the
          	// same index order as arUPt.
          	for( int nTempIndex = nLastIndex; nTempIndex >= 0 ; nTempIndex--)
          	{
          		v = 0.0;
          		double nDT = arUPt.get(nTempIndex) + arDNt.get(nTempIndex);
          		if( 0 == nDT )
          		{
          			if( nTempIndex == nLastIndex && (nRSCount - 1) == nTempIndex || 0 == nRSCount)
          				v = DataConstants.INVALID_VALUE;
          			else
          				v = arRS.get(nTempIndex + 1);
          		}
          		else
          		{
          			// E.g. UP 2 and DN 1 give 100*2/3, about 66.67.
          			v = 100.0*arUPt.get(nTempIndex) / (arUPt.get(nTempIndex) + arDNt.get(nTempIndex));
          		}
          		
          		arRS.add( 0, v  );
          	}
            
            i++;
        }
        
        return true;
    }
    
    /**
     * The same full rebuild as computeFullRSI, for one line; markConvertReady calls it when that
     * line's day count changed.
     */
    private boolean computeRSILine(int nLineIndex)
    {
    	TAParam_RSI rsiParam = (TAParam_RSI)mParam;    	
        
        int nObjectCount 	= mKLineInfo.getObjectCount();
        int nMAFreq = rsiParam.mDays[nLineIndex];
        
        // RSI部分指標，與maFreq有關，，故要檢查參數合法性
        if( LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
        {
            if( AppDebug.isDebuggable() )
            	logger.debug( "fullConvert, param error : maFreq = {}", nMAFreq);
            return false;
        }
        
        // Too few objects for one smoothed value: all four working lists and the output line are
        // emptied so no values from earlier settings remain.
        if( nObjectCount < (nMAFreq+1) )
        {
            for( int x = INDEX_Ut; x <= INDEX_DNt; ++x )
                ((ArrayList<Double>) mRSI_Info_Map[nLineIndex].get(x)).clear();
            mLineMap.get(nLineIndex).clear();
            return true;
        }
          	
        ArrayList<Double>  arUt = (ArrayList<Double>) mRSI_Info_Map[nLineIndex].get(INDEX_Ut);
        ArrayList<Double>  arDt = (ArrayList<Double>) mRSI_Info_Map[nLineIndex].get(INDEX_Dt);
        
        arUt.clear();
        arDt.clear();
        
        if( false == prepareUtAndDt(nLineIndex, 0, nObjectCount - 1  ) )
        {
            return false;
        }
        
        ArrayList<Double> arUPt = (ArrayList<Double>) mRSI_Info_Map[nLineIndex].get(INDEX_UPt);
        ArrayList<Double> arDNt = (ArrayList<Double>) mRSI_Info_Map[nLineIndex].get(INDEX_DNt);
        arUPt.clear();
        arDNt.clear();
        
        calculateWilderAverage( arUt, arUPt, nMAFreq, 0, arUt.size() - 1 );
        calculateWilderAverage( arDt, arDNt, nMAFreq, 0, arDt.size() - 1 );
        
        //arUt每一個item為一天的ut, 存放對應時間 index
        ArrayList<Double>  arRS = mLineMap.get(nLineIndex);
        arRS.clear();
        
        Double v;
      	
      	// As in computeFullRSI, nRSCount is 0 here because arRS was just cleared.
      	int nRSCount = arRS.size();
      	int nLastIndex = arUPt.size() - 1;
      	for( int nTempIndex = nLastIndex; nTempIndex >= 0 ; nTempIndex--)
      	{
      		v = 0.0;
      		double nDT = arUPt.get(nTempIndex) + arDNt.get(nTempIndex);
      		if( 0 == nDT )
      		{
      			if( nTempIndex == nLastIndex && (nRSCount - 1) == nTempIndex || 0 == nRSCount)
      				v = DataConstants.INVALID_VALUE;
      			else
      				v = arRS.get(nTempIndex + 1);
      		}
      		else
      		{
      			v = 100.0*arUPt.get(nTempIndex) / (arUPt.get(nTempIndex) + arDNt.get(nTempIndex));
      		}
      		
      		arRS.add( 0, v  );
      	}
        
        return true;
    }
    
    private boolean convertRTItemsPart()
    {
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
            if( -1 == nRTUpdateStart || -1 == nRTUpdateEnd)
                return true;  

    	TAParam_RSI rsiParam = (TAParam_RSI)mParam;    	
        
        int nItemsCount 			= mKLineInfo.getObjectCount();
        int iRTUpdateIndex = mKLineInfo.getLastUpdateFirstHistItemPosition();
        // Slots to open at the front: the first history position now minus the RT count recorded
        // last time; gain, loss, average and RSI lists each get this many zeros at index 0.
        int nNeedAddRTItemsCount = iRTUpdateIndex - mLastConvertRTItemCount;
        
        int nCounts = rsiParam.getLineCount();
        //對於每一序列計算，只要回傳有false，則停止並回傳false
        for( int i = 0; i < nCounts; i++)
        {
        	// Lines with changed days are skipped here; markConvertReady rebuilds them afterwards.
        	if( true == isDaysChanged(i) )
        		continue;
        	
            int nMAFreq = rsiParam.mDays[i];
            
            // RSI部分指標，與maFreq有關，，故要檢查參數合法性
            if( LIMIT_DAY_MIN > nMAFreq || LIMIT_DAY_MAX < nMAFreq)
            {
                if( AppDebug.isDebuggable() )
                	logger.debug( "convertRTItemsPart, param error : maFreq = {}", nMAFreq);
                return false;
            }
            
            if( nItemsCount < (nMAFreq+1) )
            	continue;
            
            ArrayList<Double>  arUt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_Ut);
            ArrayList<Double>  arDt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_Dt);
            padFrontWithZeros( arUt,  nNeedAddRTItemsCount);
            padFrontWithZeros( arDt,  nNeedAddRTItemsCount);
            // Passes nRTUpdateEnd+1 so one step past the RT range is recomputed too;
            // prepareUtAndDt returns false if that reaches the object count.
            if( false == prepareUtAndDt(i, nRTUpdateStart, 1 + nRTUpdateEnd ) )
            {
                return false;
            }
            
            ArrayList<Double>  arUPt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_UPt);
            ArrayList<Double>  arDNt = (ArrayList<Double>) mRSI_Info_Map[i].get(INDEX_DNt);
            padFrontWithZeros( arUPt,  nNeedAddRTItemsCount);
            padFrontWithZeros( arDNt,  nNeedAddRTItemsCount);

            // Unless the range reaches the far end, the stored average just past it seeds the
            // smoothing.
            calculateWilderAverage( arUt, arUPt, nMAFreq, nRTUpdateStart, 1 + nRTUpdateEnd );
            calculateWilderAverage( arDt, arDNt, nMAFreq, nRTUpdateStart, 1 + nRTUpdateEnd );
            
            if( nNeedAddRTItemsCount > 0 && AppDebug.isDebuggable() )             
            	logger.debug( "nNeedAddRTItemsCount = {}, nRTUpdateStart = {}, nRTUpdateEnd = {}.", nNeedAddRTItemsCount, nRTUpdateStart,  1 + nRTUpdateEnd);
            
            //arUt每一個item為一天的ut, 存放對應時間 index
            ArrayList<Double>  arRS = mLineMap.get(i);
            padFrontWithZeros(arRS,  nNeedAddRTItemsCount);
            
            Double v;
          	
        	int nRSCount = arRS.size();
        	// Clamp so the loop never reads beyond arRS.
        	int nLastIndex = ( 1 + nRTUpdateEnd ) >= arRS.size() ?  (arRS.size() - 1) : 1 + nRTUpdateEnd;
        	for( int nTempIndex = nLastIndex; nTempIndex >= nRTUpdateStart ; nTempIndex--)
        	{
        		v = 0.0;
        		double nDT = arUPt.get(nTempIndex) + arDNt.get(nTempIndex);
        		if( 0 == nDT )
        		{
        			// Here only the last element of arRS gets INVALID_VALUE on a zero sum;
        			// elsewhere the value at the next index is carried over.
        			if( nTempIndex == nLastIndex && (nRSCount - 1) == nTempIndex )
        				v = DataConstants.INVALID_VALUE;
        			else
        				v = arRS.get(nTempIndex + 1);
        		}
        		else
        		{
        			v = 100.0*arUPt.get(nTempIndex) / (arUPt.get(nTempIndex) + arDNt.get(nTempIndex));
        		}
        		
                // Remove then add at the same index replaces the RSI value in place.
                arRS.remove(nTempIndex);
                arRS.add( nTempIndex, v );
        	}
             
        }        
        return true;
    }
    
    /**
     * Inserts zeros at index 0, shifting existing entries to higher indices; a count of zero or
     * less does nothing.
     */
    private void padFrontWithZeros(ArrayList<Double> ar, int nPadCount)
    {
		if( nPadCount <=0 )
			return;
		
        Double v = 0.0;
        
        for( int i = 0; i < nPadCount; i++)
            ar.add(0, v );
    }
    
    /**
     * Fills gains (Ut) and losses (Dt) from the close of item i minus the close of item i+1 over
     * the range; returns false for a negative start, a start past the end, or an end not below the
     * item count.
     */
    private boolean prepareUtAndDt(int index, int nStart, int nEnd)
    {
        ArrayList<Object> items     = mKLineInfo.getObjects();
        int nItemsCount = items.size();
        
        if( nStart < 0 ||  nItemsCount <= nEnd || nStart > nEnd )
        {
            if( AppDebug.isDebuggable() )
            	logger.debug("prepareUtAndDt-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }
        
        ArrayList<Double> arUt = (ArrayList<Double>) mRSI_Info_Map[index].get(INDEX_Ut);
        ArrayList<Double> arDt = (ArrayList<Double>) mRSI_Info_Map[index].get(INDEX_Dt);
        
        KLineItem item;
        KLineItem itemPre;
        int nLast = nItemsCount - 1;
        if( nEnd > nLast )
            nEnd = nLast;
        
        // When the range reaches the last item, the lists are built from empty, so entries are
        // inserted instead of replaced.
        boolean bTempIndexIsLast=false;
        if( nEnd == nLast )
            bTempIndexIsLast = true;
        
        // One step before the start is included, since that step uses the item at nStart.
        if( nStart > 0 )
            nStart--;
        for( int iTempIndex = nEnd; iTempIndex >= nStart; iTempIndex--)
        {
            // The last item has no item after it, so it yields no step; Ut and Dt hold one entry
            // fewer than the objects.
            if( iTempIndex == nEnd && iTempIndex == nLast )
                continue;
            
            int nCount=arUt.size();   
            item 		= (KLineItem) items.get(iTempIndex);
            itemPre 	= (KLineItem) items.get(iTempIndex+1);
            
            // Closes 10.5 and 10 give 0.5, stored as Ut 0.5 and Dt 0; a fall of 0.5 gives Ut 0 and
            // Dt 0.5; no change gives 0 and 0.
            double value = item.mClose-itemPre.mClose;   
            if( true == bTempIndexIsLast )
            {
                if( 0 < value )
                {
                    // Inserting at nStart while walking downward leaves entries in index order.
                    arUt.add( nStart, value);
                    arDt.add( nStart, 0.0 );
                }
                else if( 0 > value )
                {
                    arUt.add( nStart, 0.0);
                    arDt.add( nStart, Math.abs(value) );
                }
                else
                {
                    arUt.add( nStart, 0.0);
                    arDt.add( nStart, 0.0);
                }
            }
            else
            {
                // Remove then re-add at iTempIndex replaces the stored step.
                arUt.remove(iTempIndex);
                arDt.remove(iTempIndex);
                
                if( 0 < value )
                {
                    arUt.add( iTempIndex, value);
                    arDt.add( iTempIndex, 0.0 );
                }
                else if( 0 > value )
                {
                    arUt.add( iTempIndex, 0.0);
                    arDt.add( iTempIndex, Math.abs(value) );
                }
                else
                {
                    arUt.add( iTempIndex, 0.0);
                    arDt.add( iTempIndex, 0.0);
                }
            }
        }
        
        return true;
    }
    
    /**
     * True when there is no previous param or the day count at nIndex differs from the copy in
     * mLastParam.
     */
    protected boolean isDaysChanged(int nIndex)
    {
        if( null == mLastParam )
            return true;
        TAParam_RSI param1 = (TAParam_RSI)mParam;    	
        TAParam_RSI param2 = (TAParam_RSI)mLastParam;    	
        if( param1.mDays[nIndex] != param2.mDays[nIndex])
        	return true;
        else
        	return false;
    }
    
    /**
     * Mean of freq entries from srcIndex on, e.g. freq 14 at index 5 of a 19-entry list averages
     * entries 5..18; an invalid source, freq or window returns ERROR_VALUE.
     */
    public Double calculateAverage(int freq, ArrayList<Double> srcArray, int srcIndex)
    {
        // 判斷srcArray是否存在，且是否含有內容
        if (srcArray == null || srcArray.size()==0)
        {
            if( AppDebug.isDebuggable() )
            	logger.debug("calculateAverage-srcArray is invalid." );
            return ERROR_VALUE;
        }
        
        //設定採用來源的count
        int srcCount=srcArray.size();
        
        // 計算參數設定 freq 合法化，若是小於等於0則回傳 ERROR_VALUE
        if(freq <= 0){
            if( AppDebug.isDebuggable() )
            	logger.debug("calculateAverage:maFreq is an invalid value." );
            return ERROR_VALUE;
        }
        // 參數設定 freq + srcIndex 合法化，若超過srcArray的count數，則回傳 ERROR_VALUE
        if((srcIndex+freq) > srcCount){
            if( AppDebug.isDebuggable() )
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
    
    protected boolean calculateWilderAverage(ArrayList<Double> srcArray, ArrayList<Double> srcResultArray, int freq, int sIndex, int eIndex)
    {
        // Last index that has freq source entries from it to the end; 19 gains and days 14 give 5.
        int max=srcArray.size()-freq;
        
        if( eIndex> max)
            eIndex = max;
        
        if(sIndex>eIndex)
            return true;
        
        boolean bIsLast = false;
        //如果eIndex是陣列的最後一個
        if(eIndex == max)
        {
            // Reaching max means the result is built from its far end by insertion.
            bIsLast = true;
        }
        Double lastSM;
        if( eIndex == max )
        {
            // The seed is the simple average of the last freq source entries.
            lastSM = calculateAverage(freq, srcArray, eIndex);
        }
        else
        {
            int posUt=eIndex+1;
            if(posUt>=srcResultArray.size())
            {
                //未計算刷漲
                lastSM = calculateAverage(freq, srcArray, eIndex);
            }
            else
            {
                // Otherwise the stored average just past the range is the seed.
                lastSM = srcResultArray.get(posUt);
            }
        }
        
        for (int i=eIndex; i>=sIndex; i--)
        {
        	Double newSM = 0.0;
            if( eIndex == i && eIndex == max )
            	newSM = lastSM;
            else
            {
                // Wilder smoothing: days 14, previous 1.0 and gain 2.4 give (2.4 + 13*1.0)/14 =
                // 1.1.
                newSM=(srcArray.get(i)+(freq-1)*lastSM)/freq;
                lastSM=newSM;
            }
            
            // Inserting at sIndex while walking downward gives index order when the result starts
            // empty and sIndex is 0, as in the full builds.
            if( bIsLast )
            	srcResultArray.add(sIndex, newSM);
            else
            {
                // Otherwise the value at i is replaced in place.
                srcResultArray.remove(i);
                srcResultArray.add( i, newSM );
            }
        }
        
        return true;
    }

    
    /**
     * Builds one map of four empty lists per line, sized by the current line count, only when no
     * maps exist yet.
     */
    private void initRSIInfoMap()
    {
    	if(null == mRSI_Info_Map)
    	{
            int nCount = mParam.getLineCount();
            
            mRSI_Info_Map = new HashMap[ nCount ] ;

            for( int k = 0; k < nCount; k++)
        	{
                HashMap<Integer, Object>  rsi_info_map = new HashMap<Integer, Object>();
                for( int i = INDEX_Ut ; i <= INDEX_DNt; i++)        
                {
                    ArrayList<Double> ar = new ArrayList<Double>();
                    rsi_info_map.put(i, ar);
                }
                
                mRSI_Info_Map[k] = rsi_info_map;
        	}
    	}
    }
    
    /**
     * Empties and drops every working list, then nulls mRSI_Info_Map so the next markConvertReady
     * builds fresh maps; the base clear3 runs last.
     */
    @SuppressWarnings("unchecked")
	@Override
    public void clear3()
    {
    	if(null != mRSI_Info_Map)
    	{
            int nCount = mParam.getLineCount();
            for( int k = 0; k < nCount; k++)
        	{
            	for( int i = INDEX_Ut ; i <= INDEX_DNt; i++)        
            		((ArrayList<Double>)mRSI_Info_Map[k].get(i)).clear();
            	for( int i = INDEX_Ut ; i <= INDEX_DNt; i++)        
            		mRSI_Info_Map[k].remove(i);
        	}
        	
            for( int k = 0; k < nCount; k++)
            	mRSI_Info_Map[k]=null;
            
        	mRSI_Info_Map = null;
    	}
    	
    	super.clear3();
    }
}
