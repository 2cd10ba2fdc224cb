/*
 * Computes the Parabolic SAR of the K-line items and keeps the per-item state needed to resume.
 * Extreme point, acceleration factor and trend live in three lists in mSAR_Info_Map, and the SAR
 * itself lives in mLineMap under INDEX_SAR, with entry i describing item i. markConvertReady
 * chooses between convertFullState, which rebuilds everything, and convertRealtimePart, which pads
 * the lists for new front items and recomputes only the updated realtime range. calculateSar walks
 * from the highest index down, seeding from the last item or from the stored state just above its
 * range. Acceleration factors are held as whole percents.
 */
package com.garnebex.djtamodule.dataagent.data;

import android.util.SparseArray;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_SAR;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParabolicSarConvert extends ConverterBase
{
	private static final Logger logger = LoggerFactory.getLogger(ParabolicSarConvert.class);

	/**
	 * Raw map from Integer keys to ArrayList<Double>; initSarInfoMap creates it and clear3 sets it
	 * to null.
	 */
	protected HashMap mSAR_Info_Map = null;

	/**
	 * INDEX_EP to INDEX_TREND must stay the consecutive keys 0 to 2, because initSarInfoMap loops
	 * over that range. INDEX_SAR keys mLineMap, a different map, so sharing 0 does not clash.
	 */
	protected int INDEX_EP	 = 0;
	protected int INDEX_AF	 = 1;	// 加速因子
	protected int INDEX_TREND = 2;	// 趨勢, 1: up, 2: down
	protected int INDEX_SAR  = 0;

	/**
	 * Inclusive bounds that isParamValid applies to the fractional parameters before they are
	 * scaled to percents; for example, a start of 0.02 passes and becomes 2.
	 */
	protected float LIMIT_AF_START_MIN   =   0.00f;
	protected float LIMIT_AF_START_MAX   =   0.10f;

	protected float LIMIT_AF_ACC_MIN   =   0.01f;
	protected float LIMIT_AF_ACC_MAX   =   0.10f;

	protected float LIMIT_AF_HIGHEST_MIN   =   0.01f;
	protected float LIMIT_AF_HIGHEST_MAX   =   1.00f;

	/**
	 * Trends are stored as doubles in the trend list; fromValue truncates to int and maps 0 and
	 * any unknown value to TREND_NONE.
	 */
	protected enum SarTrend
	{
		TREND_NONE( 0),
		TREND_UP( 1),
		TREND_DOWN( 2);
		static SparseArray<SarTrend> hmMap = new SparseArray<SarTrend>();

		static // 靜態加入
		{
			SarTrend[] values = SarTrend.values();
			for( SarTrend _value:values )
				hmMap.put( _value.getValue(), _value);
		}

		private int mValue = 0;

		SarTrend( int value)
		{
			mValue = value;
		}

		public int getValue()
		{
			return mValue;
		}

		public double getDoubleValue()
		{
			return (double)mValue;
		}

		public static SarTrend fromValue(double value)// find value
		{
			SarTrend _Result = hmMap.get( (int)value);
			return (_Result == null) ? TREND_NONE : _Result;
		}
	}

	/**
	 * The EP, SAR, AF and trend of one item, handed by getDefaultSarInfo or getSarInfo to
	 * calculateSar as its starting state.
	 */
	protected class SarPoint
	{
		SarTrend mSARTrend   = SarTrend.TREND_NONE;
		double   mdEP  = DataConstants.INVALID_VALUE;
		double   mdSAR = DataConstants.INVALID_VALUE;
		double   mdAF  = DataConstants.INVALID_VALUE;
	}

	/**
	 * Reset by clear3; calculateSar tracks the trend in local variables rather than in this field.
	 */
	SarTrend mSARTrend = SarTrend.TREND_NONE;	// 記錄SAR偏多或偏空狀態

	public ParabolicSarConvert()
	{
		super();
	}

	@Override
	public boolean markConvertReady()
	{
		// 輸入合法性檢查
		if( false == isInputValid() )
			return false;

		// 初始化
		initSarInfoMap();
		super.markConvertReady();

		// && binds tighter than ||, so a full pass runs when nothing has been converted yet, or
		// when realtime data has newly reached the DB.
		if( ( 0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) ||
			mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB() ){

			convertFullState();
			return true;
		}

		// Any change to the history items shifts every index or changes the oldest starting point,
		// so the whole SAR is redone rather than patched.
		if ( mKLineInfo.getHistItems().size() != mLastConvertHistItemCount
				|| -1 != mKLineInfo.getHistUpdateStart() && -1 != mKLineInfo.getHistUpdateEnd() )
		{
			convertFullState();
			return true;
		}

		if ( false == mLastConvertRTExistInDB )
		{
			int iRTLastModifyItemPosIndex_Start = mKLineInfo.getRTUpdateStart(); // KLineItem update
			int iRTLastModifyItemPosIndex_End = mKLineInfo.getRTUpdateEnd();
			// Memory array have real time information, Table array also have realtime information,
			// but DB does not have time value.
			if ( ( -1 != iRTLastModifyItemPosIndex_Start )&&( -1 != iRTLastModifyItemPosIndex_End ) )
			{
				convertRealtimePart();
				// Recorded after convertRealtimePart, which reads the old count to size its
				// padding.
				mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
			}
		}

		// The partial path leaves mLastConvertHistItemCount as it is; the history-count check
		// above ensures it still matches.
		mLastParam = mParam.copy();

		mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();	// 歷史資料中數值有更新的起始與結束索引
		mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

		mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();	// 即時資料中數值有更新的起始與結束索引
		mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

		mbIsConvertReady = true;

		return true;
	}

	/**
	 * Full rebuild plus bookkeeping. When realtime data is already in the DB its count is recorded
	 * as zero, the whole item range is reported as updated, and the realtime range is reported as
	 * none (-1).
	 */
	private void convertFullState()
	{
		fullConvert();
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

		boolean realtimeInfoExistInDB = mKLineInfo.isRTInfoExistInDB();
		if( true == realtimeInfoExistInDB )
		{
			mLastConvertRTItemCount = 0;
		}

		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
		mbIsConvertReady = true;
		mLastConvertRTExistInDB = realtimeInfoExistInDB;
		mLastParam = mParam.copy();

		mHistUpdateIndex_Start = 0;										// 歷史資料中數值有更新的起始與結束索引
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;

		mRTUpdateIndex_Start = -1;										// 即時資料中數值有更新的起始與結束索引
		mRTUpdateIndex_End = -1;
	}

	/**
	 * Invalid parameters return false before any clearing, so the lists keep their old values.
	 * Clearing all four lists first matters, because calculateSar's full pass adds entries rather
	 * than replacing them. With zero items, getDefaultSarInfo returns null and the lists stay
	 * empty.
	 */
	private boolean fullConvert()
	{
		final int iKLineItemCount = mKLineInfo.getObjectCount();

		// 檢查輸入合法性
		if( false == isParamValid() )
		{
			logger.debug("fullConvert, param invalid");
			return false;
		}

		ArrayList<Double> epList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_EP);
		ArrayList<Double> afList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_AF);
		ArrayList<Double> trendList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_TREND);
		ArrayList<Double> sarList = (ArrayList<Double>)mLineMap.get( INDEX_SAR);

		epList.clear();
		afList.clear();
		trendList.clear();
		sarList.clear();

		calculateSar( 0, iKLineItemCount - 1);	// 計算所有的SAR

		return true;
	}

	/**
	 * nNewItemCount is the first history position minus the realtime count of the last pass.
	 * Padding that many zeros at the front keeps entry i matched to item i. calculateSar then
	 * rewrites entries End+1 down to Start, reading the stored state at End+2 as its start.
	 */
	private boolean convertRealtimePart()
	{
		int iRTLastModifyItemPosIndex_Start = mKLineInfo.getRTUpdateStart(); // KLineItem update
		int iRTLastModifyItemPosIndex_End = mKLineInfo.getRTUpdateEnd();
		if( ( -1 == iRTLastModifyItemPosIndex_Start )||( -1 == iRTLastModifyItemPosIndex_End ) )
			return true;

		int nNewItemCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;

		// 檢查參數合法性
		if( false == isParamValid() )
		{
			logger.debug("convertRTItemsPart, param invalid");
			return false;
		}

		// End + 1 gives calculateSar one older item it can read as the previous state. When that
		// reaches the oldest item, the whole SAR is redone instead, and nothing is padded first.
		if( iRTLastModifyItemPosIndex_End + 1 >= mKLineInfo.getObjectCount() - 1 )
			return fullConvert();

		ArrayList<Double> epList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_EP);
		ArrayList<Double> afList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_AF);
		ArrayList<Double> trendList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_TREND);
		ArrayList<Double> sarList = (ArrayList<Double>)mLineMap.get( INDEX_SAR);

		//--- 先在前端補 0
		padFront( epList, nNewItemCount);
		padFront( afList, nNewItemCount);
		padFront( trendList, nNewItemCount);
		padFront( sarList, nNewItemCount);

		calculateSar( iRTLastModifyItemPosIndex_Start, iRTLastModifyItemPosIndex_End + 1);	// 計算更新區間的SAR

		return true;
	}

	/**
	 * 由iEnd往iStart計算區間內的SAR
	 */
	private boolean calculateSar( int iStart, int iEnd)
	{
		// Parameters become whole percents with truncation, so 0.02 becomes 2, and every formula
		// below divides by 100.
		TAParam_SAR sarParam = (TAParam_SAR)mParam;
		int nAFStart = (int)( sarParam.mStart * 100); // E.g. 2%, 3% ...
		int nAFAccumulateFreq = (int)( sarParam.mAccumulate * 100);
		int nAFHighestValue = (int)( sarParam.mHighest * 100); // E.g 10%,20%,30% ...

		int iKLineItemCount = mKLineInfo.getObjectCount();

		ArrayList<Object> srcArray = mKLineInfo.getObjects();

		if( iEnd > iKLineItemCount - 1 )
			iEnd = iKLineItemCount - 1;

		SarTrend preSARTrend = SarTrend.TREND_NONE;
		SarTrend curSARTrend = SarTrend.TREND_NONE;		// 記錄當次SAR的偏多或偏空狀態
		double dCurEP  = DataConstants.INVALID_VALUE;			// 記錄當次EP
		double dCurAF  = DataConstants.INVALID_VALUE;			// 記錄當次AF
		double dCurSAR = DataConstants.INVALID_VALUE;			// 記錄當次SAR
		double dNextHigh  = 0;
		double dNextLow   = 0;
		// True only for the full pass. At the last item the seed comes from getDefaultSarInfo,
		// with AF set to the start percent. Otherwise it comes from the stored state of item
		// iEnd+1, whose high and low serve as the previous bar. A null seed returns true without
		// touching the lists.
		boolean bIsLastItemProc = false;

		// 以下為設定第一個資料的EP, AF, SAR, TREND
		if( iEnd == iKLineItemCount - 1 )
		{
			bIsLastItemProc = true;
			SarPoint frontSAR = getDefaultSarInfo( sarParam);
			if( null == frontSAR )
				return true;

			//前幾個點以高或前低做為參考
			dCurAF = (double)nAFStart;
			dCurSAR = frontSAR.mdSAR;
			dCurEP = frontSAR.mdEP;
			curSARTrend = frontSAR.mSARTrend;
		}
		else
		{
			SarPoint frontSAR = getSarInfo( iEnd + 1);

			if( null == frontSAR )
				return true;

			dCurAF = frontSAR.mdAF;
			dCurSAR = frontSAR.mdSAR;
			dCurEP = frontSAR.mdEP;
			curSARTrend = frontSAR.mSARTrend;

			dNextHigh = ((KLineItem)srcArray.get( iEnd + 1)).mHigh;
			dNextLow = ((KLineItem)srcArray.get( iEnd + 1)).mLow;
		}

		ArrayList<Double> epList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_EP);
		ArrayList<Double> afList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_AF);
		ArrayList<Double> trendList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_TREND);
		ArrayList<Double> sarList = (ArrayList<Double>)mLineMap.get( INDEX_SAR);

		for( int i = iEnd ; i >= iStart ; --i)
		{
			// Only fullConvert reaches this branch, with iStart 0, so each add at iStart puts the
			// lower index ahead of the entries already added, ending with entry i for item i.
			if( i == iEnd && iEnd == ( iKLineItemCount - 1) )
			{
				epList.add( iStart, dCurEP);
				afList.add( iStart, dCurAF);
				sarList.add( iStart, dCurSAR);
				trendList.add( iStart, curSARTrend.getDoubleValue());

				// The seed item's own values are stored unchanged; its high and low become the
				// previous bar for the next lower index.
				dNextHigh = ((KLineItem)srcArray.get( i)).mHigh;
				dNextLow = ((KLineItem)srcArray.get( i)).mLow;
			}
			else
			{
				Double dSARNow_LostLong = Double.valueOf( 0.0);
				double dCurHigh = ((KLineItem)srcArray.get( i)).mHigh;
				double dCurLow = ((KLineItem)srcArray.get( i)).mLow;
				double dNewEP = 0;
				SarTrend newSARTrend = curSARTrend;
				double dNewAF = dCurAF;
				double dNewSAR = 0;

				// Any trend other than up, including TREND_NONE, takes the down branch below.
				if( curSARTrend == SarTrend.TREND_UP )
				{
					// Reversal example: SAR 50, EP 60, previous bar low 48, step 2. Since 50 > 48
					// the trend turns down with AF 2 and SAR 60 - (60 - 48) * 2 / 100 = 59.76. AF
					// restarts at the step rather than the start value, and doubles if this bar
					// makes a lower low.
					if( dCurSAR > dNextLow) // 若SAR比低點還大, 代表SAR已經轉空了
					{
						newSARTrend = SarTrend.TREND_DOWN;
						dNewAF = nAFAccumulateFreq;		// 加速因子重設
						dNewSAR = dCurEP - ( dCurEP - dNextLow )*dNewAF/100;

						if( dCurLow < dNextLow )	// 取較低的低點為EP
						{
							dNewEP = dCurLow;
							dNewAF += dNewAF;
							if( dNewAF > nAFHighestValue )
								dNewAF = nAFHighestValue; // 因子固定為最大值
						}
						else
						{
							dNewEP = dNextLow;
						}
					}
					else
					{
						// No reversal: the SAR moves toward EP by the old AF percent, so SAR 10,
						// EP 20, AF 2 gives 10.2. A higher high then raises AF by one step, up to
						// the cap.
						dNewSAR = dCurSAR + ( dCurEP - dCurSAR )*dCurAF/100;
						if( dCurHigh > dCurEP) // 若並無轉空, 則每當有新的EP時, 則將SAR往上移
						{
							dNewAF = dCurAF + nAFAccumulateFreq; // 增加因子往上累積
							if( dNewAF > nAFHighestValue)
								dNewAF = nAFHighestValue; // 超過最大值, 因子就固定為最大值

							dNewEP = dCurHigh; // 保存新的極值
						}
						else
						{
							dNewEP = dCurEP; // 若無轉空, 也無新的EP產生, 則之前的值沿用
						}
					}
				}
				else
				{
					// Mirror of the up branch: a previous bar high above the SAR turns the trend
					// up, with AF restarted at the step.
					if( dCurSAR < dNextHigh) // 若SAR比高點還小, 代表SAR已經轉多了
					{
						newSARTrend = SarTrend.TREND_UP;
						dNewAF = nAFAccumulateFreq;		// 加速因子重設
						dNewSAR = dCurEP + ( dNextHigh - dCurEP )*dNewAF/100;

						if( dCurHigh > dNextHigh )	// 取較高的高點為EP
						{
							dNewEP = dCurHigh;
							dNewAF += dNewAF;
							if( dNewAF > nAFHighestValue )
								dNewAF = nAFHighestValue; // 因子固定為最大值
						}
						else
						{
							dNewEP = dNextHigh;
						}
					}
					else
					{
						dNewSAR = dCurSAR - ( dCurSAR - dCurEP )*dCurAF/100;
						if( dCurLow < dCurEP) // 若並無轉多, 則每當有新的EP時, 則將SAR往下移
						{
							dNewAF = dCurAF + nAFAccumulateFreq; // 增加因子往上累積
							if( dNewAF > nAFHighestValue)
								dNewAF = nAFHighestValue; // 超過最大值, 因子就固定為最大值

							dNewEP = dCurLow; // 保存新的極值
						}
						else
						{
							dNewEP = dCurEP; // 若無轉多, 也無新的EP產生, 則之前的值沿用
						}
					}
				}

				// 把記錄的EP, AF, TREND(保存當次的), SAR存到各個EPArray, AFArray, Trend, SARArray
				if( true == bIsLastItemProc)
				{
					epList.add( iStart, dNewEP);
					afList.add( iStart, dNewAF);
					sarList.add( iStart, dNewSAR);
					trendList.add( iStart, newSARTrend.getDoubleValue());
				}
				else
				{
					// Partial pass: remove-then-add replaces entry i in place; the padding in
					// convertRealtimePart keeps i within the lists.
					epList.remove( i);
					afList.remove( i);
					sarList.remove( i);
					trendList.remove( i);

					epList.add( i, dNewEP);
					afList.add( i, dNewAF);
					sarList.add( i, dNewSAR);
					trendList.add( i, newSARTrend.getDoubleValue());
				}

				// This item becomes the previous bar for the next lower index.
				dNextHigh = dCurHigh;
				dNextLow = dCurLow;
				dCurEP = dNewEP;
				dCurAF = dNewAF;
				dCurSAR = dNewSAR;
				curSARTrend = newSARTrend;
			}
		}

		return true;
	}

	/**
	 * Inserts n zeros at index 0, and n of zero or less does nothing; a zero trend decodes to
	 * TREND_NONE when read back.
	 */
	private void padFront( ArrayList<Double> list, int n)
	{
		if( n <= 0) return;

		Double zero = Double.valueOf( 0.0);
		for( int i = 0 ; i < n ; ++i)
			list.add( 0, zero);
	}

	// 建立EP, AF, TREND三個陣列
	private void initSarInfoMap()
	{
		// The lists are created only when the map is null, so repeated calls keep the existing
		// values.
		if( null == mSAR_Info_Map)
		{
			mSAR_Info_Map = new HashMap();

			for( int i = INDEX_EP ; i <= INDEX_TREND ; ++i)
			{
				ArrayList<Double> _SARArray = new ArrayList<Double>();
				mSAR_Info_Map.put( i, _SARArray);
			}
		}
	}

	/**
	 * Null parameters fail, and start, accumulate and highest must each lie within their inclusive
	 * bounds; for example, a highest of 0.20 passes and a start of 0.15 fails.
	 */
	protected boolean isParamValid()
	{
		if( mParam == null) return false;

		TAParam_SAR sarParam = (TAParam_SAR)mParam;
		float fStart = sarParam.mStart;
		float fAccumulate = sarParam.mAccumulate;
		float fHighest = sarParam.mHighest;

		if( LIMIT_AF_START_MIN > fStart || LIMIT_AF_START_MAX < fStart )
		{
			return false;
		}
		if( LIMIT_AF_ACC_MIN > fAccumulate || LIMIT_AF_ACC_MAX < fAccumulate )
		{
			return false;
		}
		if( LIMIT_AF_HIGHEST_MIN > fHighest || LIMIT_AF_HIGHEST_MAX < fHighest )
		{
			return false;
		}
		return true;
	}

	/**
	 * Seed for the last item. With one item it starts down, with SAR at the high and EP at the
	 * low. With more items, if the item just before the last has the greater high, the seed is up
	 * with SAR at the low and EP at the high; otherwise it is down. Null or empty input returns
	 * null.
	 */
	protected SarPoint getDefaultSarInfo( TAParam_SAR sarParam)
	{
		ArrayList<Object> srcArray = mKLineInfo.getObjects();

		if( null == srcArray)
		{
			logger.debug("getDefaultSARInfo, srcArray null.");
			return null;
		}

		int nSize = srcArray.size();

		if( 0 == nSize)
		{
			logger.debug("getDefaultSARInfo, nSize=0.");
			return null;
		}

		// Only 1 records in KLine array, return defult value
		if( 1 == nSize)
		{
			double dHigh = ((KLineItem)srcArray.get( 0)).mHigh;
			double dLow = ((KLineItem)srcArray.get( 0)).mLow;

			SarPoint point = new SarPoint();
			point.mSARTrend = SarTrend.TREND_DOWN;
			point.mdSAR = dHigh;
			point.mdEP = dLow;
			point.mdAF = (int)( sarParam.mStart * 100);

			return point;
		}

		SarPoint point = new SarPoint();

		int nIndex = srcArray.size() - 1;
		double dHigh = ((KLineItem)srcArray.get( nIndex)).mHigh;
		double dLow = ((KLineItem)srcArray.get( nIndex)).mLow;

		if( ((KLineItem)srcArray.get( nIndex - 1)).mHigh > dHigh )
		{
			point.mSARTrend = SarTrend.TREND_UP;
			point.mdSAR = dLow;
			point.mdEP = dHigh;
		}
		else
		{
			point.mSARTrend = SarTrend.TREND_DOWN;
			point.mdSAR = dHigh;
			point.mdEP = dLow;
		}
		point.mdAF = (int)( sarParam.mStart * 100);

		return point;
	}

	/**
	 * Reads the stored state of one item. An index outside any of the four lists returns null,
	 * which makes calculateSar stop without changes.
	 */
	protected SarPoint getSarInfo( int iID)
	{
		ArrayList<Double> epList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_EP);
		ArrayList<Double> afList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_AF);
		ArrayList<Double> trendList = (ArrayList<Double>)mSAR_Info_Map.get( INDEX_TREND);
		ArrayList<Double> sarList = (ArrayList<Double>)mLineMap.get( INDEX_SAR);

		if( ( iID < 0 || epList.size() - 1 < iID) ||
			( iID < 0 || afList.size() - 1 < iID) ||
			( iID < 0 || trendList.size() - 1 < iID) ||
			( iID < 0 || sarList.size() - 1 < iID) )
		{
			logger.debug("getSARInfo, id out of range.");
			return null;
		}

		SarPoint point = new SarPoint();

		point.mdEP = epList.get( iID);
		point.mdAF = afList.get( iID);
		point.mdSAR = sarList.get( iID);
		point.mSARTrend = SarTrend.fromValue( trendList.get( iID));

		return point;
	}

	/**
	 * Clears the lists under keys 0 to size-1, which match the three keys initSarInfoMap creates,
	 * then drops the map; the next markConvertReady recreates it.
	 */
	@Override
	public void clear3()
	{
		super.clear3();

		mSARTrend = SarTrend.TREND_NONE;

		if( mSAR_Info_Map != null)
		{
			final int n = mSAR_Info_Map.size();
			for( int i = 0 ; i < n ; ++i)
				((ArrayList<Double>)mSAR_Info_Map.get( i)).clear();

			for( int i = 0 ; i < n ; ++i)
				mSAR_Info_Map.remove( i);

			mSAR_Info_Map = null;
		}
	}
}
