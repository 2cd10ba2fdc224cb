/*
 * Computes Commodity Channel Index lines from bar data and keeps them current as bars are added or
 * refreshed. setConvertReady is the entry point. On the first run, or once real-time info has
 * appeared in the database, fullConvert rebuilds every line through calculateAll. Otherwise,
 * appended history goes through convertRTItemsPart, a refreshed real-time range through
 * convertRTItems, and lines whose day count changed through calculateLine. Every path starts from
 * the shared typical-price list mArrayTP, builds each line's moving average, deviation, absolute
 * deviation and mean-deviation series in mCCI_Info_Map, and writes the result into mLineMap.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_CCI;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CCIConverter extends ReconvertBaseConverter
{
	private static final Logger logger = LoggerFactory.getLogger(CCIConverter.class);

	/**
	 * Number of lines that initCCIInfoMap allocates intermediate series for; each line index from
	 * the parameter selects one slot.
	 */
	private final int	LINE_COUNT	= 3;
	/**
	 * Typical price per bar, (high + low + close) / 3, kept in the same index order as
	 * mKLineInfo.getObjects().
	 */
	protected ArrayList<Double>	mArrayTP = new ArrayList<Double>();	// typical price 陣列
	
	/**
	 * One HashMap per line, keyed by INDEX_MA through INDEX_MD, each key mapping to an
	 * ArrayList<Double>; created lazily by initCCIInfoMap and discarded by reset.
	 */
	protected HashMap[] mCCI_Info_Map = null;	
	
	/**
	 * The four keys must stay consecutive from INDEX_MA to INDEX_MD, since initCCIInfoMap,
	 * calculateLine and reset loop over that range to reach every series.
	 */
	protected int INDEX_MA 					= 0;
	protected int INDEX_TPMA_DIFF 			= 1;
	protected int INDEX_TPMA_DIFF_ABS 		= 2;
	protected int INDEX_MD 					= 3;
	
	/**
	 * Scale applied to the mean deviation in the divisor: CCI = (TP - MA) / (0.015 * MD).
	 */
	protected double		mdCoefficient = 0.015;
	
	/**
	 * Inclusive bounds for a line's day count; a value outside 2..90 is logged and stops the
	 * calculation with false.
	 */
	protected int 	LIMIT_DAY_MAX = 90;
	protected int 	LIMIT_DAY_MIN = 2;



	public CCIConverter()
	{

	}

	@Override
	public boolean setConvertReady()
	{
		if ( false == isReady() )
		{
			return false;
		}
				
		
		// Runs before any conversion so the per-line series exist; it does nothing once the map is
		// built.
		initCCIInfoMap();
		
		super.setConvertReady();
		
		// A full rebuild happens on the first conversion, when neither count has been recorded, or
		// when real-time info has newly become stored in the database since the last run.
		if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) 
			|| ((false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()))	)
		{			
			fullConvert();	
			return true;			
		}
		else
		{
			//正常更新，先做歷史資料修改
			int		nHistItems = mKLineInfo.getHistItems().size();
			// convertRTItemsPart appends only the history bars beyond the recorded count, so the
			// count is updated right after it.
			if (nHistItems > mLastConvertHistItemCount)
			{
				convertRTItemsPart();
				mLastConvertHistItemCount = nHistItems;			
			}
						
			// Skipped when real-time info is in the database; in that case fullConvert recorded
			// the real-time count as 0.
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
			
			
			// Runs after the incremental steps so calculateLine sees the updated mArrayTP; those
			// steps skip changed lines, which are rebuilt here from scratch.
			boolean	bParamChanged = false;
			if (null != mLastParam)
			{					
				int loopCount = mParam.getLineCount();
				for (int ii = 0; ii < loopCount; ii ++)
				{
					if (true == isParamChanged(ii))
					{
						calculateLine(ii);
						bParamChanged = true;
					}
				}
			}
						
			
			// Copied only after the comparisons above, because isParamChanged compares against
			// mLastParam; copying earlier would report no change for any line and leave changed
			// lines stale.
			mLastParam = mParam.copy();
			
			
			
			//保存此次的轉換index.
			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
			mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
			mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
			mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
							
			// A changed day count rewrote the whole line, so the update range is widened to every
			// bar and the real-time range cleared.
			if ( true == bParamChanged )
			{
				mHistUpdateIndex_Start = 0;
				mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
				
				mRTUpdateIndex_Start = -1;
				mRTUpdateIndex_End = -1;		
			}
		}
		
		mbIsConvertReady = true;
		return true;
	}
	
	/**
	 * Rebuilds every line and records the counts, real-time flag and parameters that
	 * setConvertReady compares against next time. When real-time info is in the database the
	 * real-time count is stored as 0, and the update range covers all bars with no real-time
	 * range.
	 */
	private void fullConvert()
	{
		calculateAll();					
							
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();	
		boolean	bRTExist = mKLineInfo.isRTInfoExistInDB();

		if ( true == bRTExist )
		{
			mLastConvertRTItemCount = 0;
		}
		
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
		mbIsConvertReady = true;
		mLastConvertRTExistInDB = bRTExist;
		mLastParam = mParam.copy();			
								
		mHistUpdateIndex_Start = 0;
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
		mRTUpdateIndex_Start = -1;
		mRTUpdateIndex_End = -1;		
	}

	/**
	 * Rebuilds mArrayTP from all bars, then every line. For d days over n bars, MA[j] averages
	 * TP[j..j+d-1], giving n-d+1 values; MD[j] averages the absolute deviations over [j..j+d-1],
	 * giving n-2d+2 values; CCI has one value per MD entry. Example: n = 10, d = 3 gives 8 MA, 6
	 * MD and 6 CCI values. Lines with fewer bars than days are left as they were, and a day count
	 * outside the limits returns false and stops the loop.
	 */
	private boolean calculateAll()
	{
		TAParam_CCI param = (TAParam_CCI)mParam;
		
		int			nBarCount = mKLineInfo.getObjectCount();		
		mArrayTP.clear();
		if ( false == prepareTPArray(0, nBarCount - 1) )
		{
			return false;
		} 
		
		int loopCount = param.getLineCount();
		for (int ii = 0; ii < loopCount; ii ++)
		{
			int modeValue = param.mDays[ii];
			if ( LIMIT_DAY_MIN <= modeValue &&  LIMIT_DAY_MAX >= modeValue )
			{
				if ( nBarCount >= modeValue )
				{						
					ArrayList<Double>	MA_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_MA);
					ArrayList<Double>	TPMA_Diff_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_TPMA_DIFF);
					ArrayList<Double>	TPMA_Diff_Abs_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_TPMA_DIFF_ABS);												
									
					MA_List.clear();
					TPMA_Diff_List.clear();
					TPMA_Diff_Abs_List.clear();
										
					int nSize = mArrayTP.size();												
					// Walking downward and inserting at 0 keeps the series in ascending index
					// order, so MA_List.get(j) pairs with mArrayTP.get(j).
					for (int jj = nSize - modeValue; jj >= 0; jj --)
					{	
						Double	dbMA = calculateAverage(modeValue, mArrayTP, jj);
						MA_List.add(0, dbMA);		
									
						Double dbTPMA_Diff = mArrayTP.get(jj) - dbMA ;
						TPMA_Diff_List.add(0, dbTPMA_Diff);
						
						TPMA_Diff_Abs_List.add(0, Math.abs(dbTPMA_Diff));												
					}
					
					ArrayList<Double>	MD_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_MD); 
									
					MD_List.clear();
					int		nSize2 = TPMA_Diff_Abs_List.size();
					for (int jj = nSize2 - modeValue; jj >= 0; jj --)
					{		
						Double	dbMD = calculateAverage(modeValue, TPMA_Diff_Abs_List, jj);
						MD_List.add(0, dbMD);
					}
					
					ArrayList<Double> 		arrLine_CCI = (ArrayList<Double>)mLineMap.get(ii);	
					arrLine_CCI.clear();
					
					int		nSizeTPMA_Diff = MD_List.size();
					
					for (int jj = nSizeTPMA_Diff - 1; jj >= 0; jj --)
					{
						Double dbCCI_Value = 0d;
						Double	dbMD = MD_List.get(jj);
						
						// A zero mean deviation, as with a flat typical price over the window,
						// yields 0 instead of an infinite or NaN quotient.
						if ( 0d != dbMD )
						{
							dbCCI_Value = TPMA_Diff_List.get(jj) / (mdCoefficient * dbMD);
						}
						
						arrLine_CCI.add(0, dbCCI_Value);		
					}
					

				}
			}
			else
			{
				logger.debug("fullConvert, param error : maFreq = {}", modeValue);			
				return false;
			}
		} 
		return true;
	}

	
	/**
	 * Recomputes one line from the current mArrayTP without rebuilding it, so mArrayTP must
	 * already be up to date. Unlike calculateAll, a line with fewer bars than days has its series
	 * and output emptied.
	 */
	private boolean calculateLine(int paramIndex)
	{
		TAParam_CCI param = (TAParam_CCI)mParam;
		
		int		nBarCount = mKLineInfo.getObjectCount();		
	
		int modeValue = param.mDays[paramIndex];
		if ( LIMIT_DAY_MIN <= modeValue &&  LIMIT_DAY_MAX >= modeValue )
		{
			if ( nBarCount >= modeValue )
			{						
				ArrayList<Double>	MA_List = (ArrayList<Double>)mCCI_Info_Map[paramIndex].get(INDEX_MA);
				ArrayList<Double>	TPMA_Diff_List = (ArrayList<Double>)mCCI_Info_Map[paramIndex].get(INDEX_TPMA_DIFF);
				ArrayList<Double>	TPMA_Diff_Abs_List = (ArrayList<Double>)mCCI_Info_Map[paramIndex].get(INDEX_TPMA_DIFF_ABS);												
								
				MA_List.clear();
				TPMA_Diff_List.clear();
				TPMA_Diff_Abs_List.clear();
									
				int nSize = mArrayTP.size();												
				for (int jj = nSize - modeValue; jj >= 0; jj --)
				{	
					Double	dbMA = calculateAverage(modeValue, mArrayTP, jj);
					MA_List.add(0, dbMA);		
								
					Double dbTPMA_Diff = mArrayTP.get(jj) - dbMA ;
					TPMA_Diff_List.add(0, dbTPMA_Diff);
					
					TPMA_Diff_Abs_List.add(0, Math.abs(dbTPMA_Diff));												
				}
				
				ArrayList<Double>	MD_List = (ArrayList<Double>)mCCI_Info_Map[paramIndex].get(INDEX_MD); 
								
				MD_List.clear();
				int		nSize2 = TPMA_Diff_Abs_List.size();
				for (int jj = nSize2 - modeValue; jj >= 0; jj --)
				{		
					Double	dbMD = calculateAverage(modeValue, TPMA_Diff_Abs_List, jj);
					MD_List.add(0, dbMD);
				}
				
				ArrayList<Double> 		arrLine_CCI = (ArrayList<Double>)mLineMap.get(paramIndex);	
				arrLine_CCI.clear();
				
				int		nSizeTPMA_Diff = MD_List.size();
				
				for (int jj = nSizeTPMA_Diff - 1; jj >= 0; jj --)
				{
					Double dbCCI_Value = 0d;
					Double	dbMD = MD_List.get(jj);
					
					if ( 0d != dbMD )
					{
						dbCCI_Value = TPMA_Diff_List.get(jj) / (mdCoefficient * dbMD);
					}
					
					arrLine_CCI.add(0, dbCCI_Value);		
				}
								

			}
			else
			{
				for (int jj = INDEX_MA; jj <= INDEX_MD; jj++)
					((ArrayList<Double>)mCCI_Info_Map[paramIndex].get(jj)).clear();
				((ArrayList<Double>)mLineMap.get(paramIndex)).clear();
			}
		}
		else
		{
			logger.debug("fullConvert, param error : maFreq = {}", modeValue);			
			return false;
		}
	 
		return true;
	}

	/**
	 * Extends each unchanged line with the bars appended to history since the last run. It first
	 * appends their typical prices from index mLastConvertHistItemCount + real-time count, which
	 * must equal mArrayTP's current size for the append to line up. Lines whose day count changed
	 * are skipped because calculateLine rebuilds them afterwards.
	 */
	private boolean convertRTItemsPart()
	{

		
		TAParam_CCI param = (TAParam_CCI)mParam;
		
		int nBarCount = mKLineInfo.getObjectCount();
		
		int		nStart = mLastConvertHistItemCount + mKLineInfo.getRTItemCount();
		int		nEnd = nBarCount - 1;
		
		if ( false == prepareTPArray(nStart, nEnd) )
		{
			return false;
		}
		
		int loopCount = param.getLineCount();
		for (int ii = 0; ii < loopCount; ii ++)
		{
			if ( true != isParamChanged(ii) )
			{
				int modeValue = param.mDays[ii];
				if ( LIMIT_DAY_MIN <= modeValue &&  LIMIT_DAY_MAX >= modeValue )
				{
					if ( nBarCount >= modeValue )
					{						
						//(已經有的歷史資料，不需再計算，只需將新增資料計算出來附加即可)
						ArrayList<Double>	MA_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_MA);
						ArrayList<Double>	TPMA_Diff_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_TPMA_DIFF);
						ArrayList<Double>	TPMA_Diff_Abs_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_TPMA_DIFF_ABS);												
										
						
						int	nCurrSize = MA_List.size();
						
						int		nSize = mArrayTP.size();												
						// Inserting every value at nCurrSize while jj falls keeps ascending order.
						// Example: nCurrSize = 8, 12 TP values, 3 days: the value for jj = 9 goes
						// to 8, then the one for jj = 8 goes to 8 and pushes it to 9.
						for (int jj = nSize - modeValue; jj >= nCurrSize; jj --)
						{
							Double	dbMA = calculateAverage(modeValue, mArrayTP, jj);
							MA_List.add(nCurrSize, dbMA);		
										
							Double dbTPMA_Diff = mArrayTP.get(jj) - dbMA;
							TPMA_Diff_List.add(nCurrSize, dbTPMA_Diff);
							
							TPMA_Diff_Abs_List.add(nCurrSize, Math.abs(dbTPMA_Diff));												
							
						}
						
						
						ArrayList<Double>	MD_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_MD); 
										
						
						int	nMD_Size = MD_List.size();
						
						int		nSizeMD = TPMA_Diff_Abs_List.size();
						for (int jj = nSizeMD - modeValue; jj >= nMD_Size; jj --)
						{		
							Double	dbMD = calculateAverage(modeValue, TPMA_Diff_Abs_List, jj);
							MD_List.add(nMD_Size, dbMD);
						}				
						
						
						ArrayList<Double> 		arrLine_CCI = (ArrayList<Double>)mLineMap.get(ii);	
						
						int	nCurrLineSize = arrLine_CCI.size();
						int		nMDSize = MD_List.size();
					
						for (int jj = nMDSize - 1; jj >= nCurrLineSize; jj --)
						{
							Double dbCCI_Value = 0d;
							Double	dbMD = MD_List.get(jj);
							
							if ( 0d != dbMD )
							{
								dbCCI_Value = TPMA_Diff_List.get(jj) / (mdCoefficient * dbMD);
							}
							
							arrLine_CCI.add(nCurrLineSize, dbCCI_Value);	
						}
						
																		
					}
				}
				else
				{
					logger.debug("convertRTItemsPart, param error : maFreq = {}", modeValue);			
					return false;
				}
			}
		}
		
		return true;
	}

	
	
	/**
	 * Recomputes the real-time update range in place. If the real-time item count grew since the
	 * last run, the whole indicator is rebuilt through fullConvert instead. Otherwise the typical
	 * prices from rtStart to rtEnd are refreshed. Each unchanged line that already has
	 * mean-deviation values then gets its MA, deviation, MD and CCI entries recomputed from rtEnd
	 * + 1 down to rtStart.
	 */
	private boolean convertRTItems()
	{
		int		rtStart = mKLineInfo.getRTUpdateStart();
		int		rtEnd = mKLineInfo.getRTUpdateEnd();
		if (-1 ==  rtStart || -1 == rtEnd)
		{			
			return true;
		}
				
		
		TAParam_CCI param = (TAParam_CCI)mParam;
		
		int nBarCount = mKLineInfo.getObjectCount();

		int nAddCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
				
		if ( nAddCount > 0 )
		{
			fullConvert();
			return true;
		}
		
		//需要補0的數量.
		int			nZeroCount = nAddCount;				
		padZeros(mArrayTP, nZeroCount);

		// prepareTPArray overwrites in place unless rtEnd is the last bar.
		if ( false == prepareTPArray(rtStart, rtEnd) )
		{
			return false;
		}
		
	
		int loopCount = param.getLineCount();
		
		for (int ii = 0; ii < loopCount; ii ++)
		{
			if ( true == isParamChanged(ii) )
			{
				continue;
			}
			
			int modeValue = param.mDays[ii];
			if ( LIMIT_DAY_MIN <= modeValue &&  LIMIT_DAY_MAX >= modeValue )
			{
				if ( nBarCount >= modeValue )
				{						
					//尚無一筆歷史資料，直接跳過.
					ArrayList<Double>	MD_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_MD); 
					if ( 0 == MD_List.size() )
					{
						continue;
					}

					ArrayList<Double>	MA_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_MA);
					ArrayList<Double>	TPMA_Diff_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_TPMA_DIFF);
					ArrayList<Double>	TPMA_Diff_Abs_List = (ArrayList<Double>)mCCI_Info_Map[ii].get(INDEX_TPMA_DIFF_ABS);												

					padZeros(MA_List, nZeroCount);
					padZeros(TPMA_Diff_List, nZeroCount);
					padZeros(TPMA_Diff_Abs_List, nZeroCount);
					
					for (int jj = rtEnd + 1; jj >= rtStart; jj --)
					{
						Double	dbMA = calculateAverage(modeValue, mArrayTP, jj);
						// Each remove/add pair overwrites in place at jj.
						MA_List.remove(jj);
						MA_List.add(jj, dbMA);		
									
						Double dbTPMA_Diff = mArrayTP.get(jj)  - dbMA;
						TPMA_Diff_List.remove(jj);
						TPMA_Diff_List.add(jj, dbTPMA_Diff);
						
						TPMA_Diff_Abs_List.remove(jj);
						TPMA_Diff_Abs_List.add(jj, Math.abs(dbTPMA_Diff));												
						
					}
	
					padZeros(MD_List, nZeroCount);
					
					for (int jj = rtEnd + 1; jj >= rtStart; jj --)
					{		
						Double	dbMD = calculateAverage(modeValue, TPMA_Diff_Abs_List, jj);
						MD_List.remove(jj);
						MD_List.add(jj, dbMD);
					}				
					
					ArrayList<Double> 		arrLine_CCI = (ArrayList<Double>)mLineMap.get(ii);	
					padZeros(arrLine_CCI, nZeroCount);
										
					for (int jj = rtEnd + 1; jj >= rtStart; jj --)
					{
						Double dbCCI_Value = 0d;
						Double	dbMD = MD_List.get(jj);
						
						if ( 0d != dbMD )
						{
							dbCCI_Value = TPMA_Diff_List.get(jj) / (mdCoefficient * dbMD);
						}
						
						arrLine_CCI.remove(jj);
						arrLine_CCI.add(jj, dbCCI_Value);	
					}
					
				}
			}
			else
			{
				logger.debug("fullConvert, param error : maFreq = {}", modeValue);			
				return false;
			}			
		} 				
		
		return true;
	}
	
	/**
	 * Inserts nCount zeros at the front; a count of zero or below leaves the list unchanged.
	 */
	private void padZeros(ArrayList<Double> toList, int nCount)
	{
		if ( nCount <= 0 )
		{
			return;
		}
		Double	zeroValue = 0d;
		for (int ii = 0; ii < nCount; ii ++)
		{
			toList.add(0, zeroValue);
		}
	}

	/**
	 * Reports a change for every line while no previous parameters are recorded, so a first run
	 * treats all lines as changed.
	 */
	protected boolean isParamChanged(int paramIndex)
	{
		if ( null == mLastParam )
		{
			return true;
		}
		
		TAParam_CCI		param = (TAParam_CCI)mParam;
		TAParam_CCI		last_param = (TAParam_CCI)mLastParam;
		
		return param.mDays[paramIndex] != last_param.mDays[paramIndex];
	}

	/**
	 * Writes typical prices for bars nStartIndex..nEndIndex. When the range ends at the last bar
	 * the values are appended, so mArrayTP must already hold exactly nStartIndex entries;
	 * otherwise each entry is replaced at its bar index. An empty or out-of-range span is logged
	 * and returns false. Example: high 12, low 8, close 10 gives TP 10.
	 */
	private boolean prepareTPArray(int nStartIndex, int nEndIndex)
	{		
		ArrayList<Object> srcItems = mKLineInfo.getObjects();
		
		int nSize = srcItems.size();
		
		if ( nStartIndex < 0 || nSize <= nEndIndex 
			|| nStartIndex > nEndIndex )
		{
			logger.debug("prepareTPArray-param error, nStart = {}, nEnd = {}", nStartIndex, nEndIndex );
			return false;
		}
				
		int 	nSystemLast = nSize - 1;
		boolean bIsAddMode = false;
		if ( nEndIndex > nSystemLast )
		{
			nEndIndex = nSystemLast;
		}
		
		if ( nEndIndex == nSystemLast )
		{
			bIsAddMode = true;
		}
		
		for (int ii = nStartIndex; ii <= nEndIndex; ii ++)
		{
			KLineItem	item = (KLineItem)srcItems.get(ii);
			
			Double	dbTPValue = (item.mHigh + item.mLow + item.mClose) / 3d;
			if ( true == bIsAddMode )
			{
				mArrayTP.add(dbTPValue);				
			}
			else
			{
				mArrayTP.remove(ii);
				mArrayTP.add(ii, dbTPValue);
			}
		}
		
		return true;		
	}
	
	
	/**
	 * Returns the mean of freq values starting at startIndex. ERROR_VALUE is returned for a null
	 * or empty list, a non-positive freq, or a window running past the end; freq 3 from index 5
	 * needs at least 8 values.
	 */
	public Double calculateAverage(int freq, ArrayList<Double>	srcArray, int startIndex)
	{
		if ( null == srcArray || srcArray.size() == 0 )
		{
			logger.debug("calculateAverage-srcArray is invalid.");
			return ERROR_VALUE;
		}		
		int nSrcArraySize = srcArray.size();
		
		if ( freq <= 0 )
		{
			logger.debug("calculateAverage:maFreq is an invalid value.");
			return ERROR_VALUE;			
		}		
		
		Double		dbRet = 0d;
		
		int		nEndIndex = startIndex + freq;
		if ( nEndIndex > nSrcArraySize )
		{
			logger.debug("calculateAverage-srcArray not enough data");
			return ERROR_VALUE;
		}		
		
		for (int ii = startIndex; ii < nEndIndex; ii ++)
		{
			dbRet += srcArray.get(ii);
		}			
		dbRet /= freq;
		
		return dbRet;
	}
	
	


	/**
	 * Built once and reused; the lists persist between runs until reset, which the incremental
	 * methods rely on to extend or overwrite earlier values.
	 */
	private void initCCIInfoMap()
	{
		if ( mCCI_Info_Map != null )
		{
			return;
		}
		
		mCCI_Info_Map = new HashMap[LINE_COUNT];
		
		for (int ii = 0; ii < LINE_COUNT; ii++) 
		{
			HashMap		lineInfo = new HashMap();			
			
			for (int jj = INDEX_MA; jj <= INDEX_MD; jj++)
			{
				ArrayList<Double> list = new ArrayList<Double>();
				lineInfo.put(jj, list);
			}
				
			mCCI_Info_Map[ii] = lineInfo;			
		}
	}

	/**
	 * Drops the per-line series as well as the base state, so the next setConvertReady creates
	 * fresh lists through initCCIInfoMap.
	 */
	@Override
	public void reset()
	{
		super.reset();
		
		if ( mCCI_Info_Map != null )
		{						
			for (int ii=0 ; ii<LINE_COUNT;ii++) 
			{
				for (int jj= INDEX_MA ; jj <= INDEX_MD ; jj++) 
				{
					ArrayList<Double>  infoArr = (ArrayList)mCCI_Info_Map[ii].get(jj);
					infoArr.clear();
				}
				
				for (int jj= INDEX_MA ; jj <= INDEX_MD ; jj++) 
				{
					mCCI_Info_Map[ii].remove(jj);
				}
			}

			for (int ii = 0; ii < LINE_COUNT; ii++) 
			{
				mCCI_Info_Map[ii] = null;
			}
			
			mCCI_Info_Map = null;								
		}
	}
	

}
