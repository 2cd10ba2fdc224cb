/*
 * Builds two chart lines from technical-indicator items: a difference line of each item's sell
 * value minus its buy value, and a moving average of that difference over mDay entries.
 * fullConvert2 rebuilds both lines in mLineMap from mTAItems, computing the first average in full
 * and sliding the rest. addEmptyFirstItems keeps both lines aligned when placeholder items are
 * added at the front.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_DistriIndex;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主力活存指数 的數據轉換器.
 * <ul>
 *   主要功能：
 *   <li>准备好一份技术指标物件的 &lt;LineMap&gt; 内所需的资料.</li>
 * </ul>
 *
 */
public class DistriIndexConverter extends TADataIndicatorConverter
{
	private static final Logger logger		= LoggerFactory.getLogger(DistriIndexConverter.class);


	// <members> For Distribution Index.各line的index.
	protected int INDEX_BUY		= 0;
	/**
	 * INDEX_BUY and INDEX_SELL index into each TA item's values list, while INDEX_DIFF and
	 * INDEX_MA are keys of mLineMap, so the equal numbers do not clash.
	 */
	protected int INDEX_SELL	= 1;
	protected int INDEX_DIFF	= 0;
	protected int INDEX_MA		= 1;



	@Override
	protected boolean fullConvert2() {
		boolean bSuccess					= true;		// bSuccess是转换是否成功

		// 檢查預先準備的 mLineMap.
		if (mParam.getLineCount() > mLineMap.size() ) {
			logger.debug("fullConvert: check line count error.");
			bSuccess						= false;
			return bSuccess;
		}

		// No items is not a failure: true is returned, the converter is left not ready, and the
		// old line contents stay as they were.
		if (0 == mTAItems.size() ) {
			mbIsConvertReady				= false;
			return bSuccess;
		}

		ArrayList arrayDiff					= mLineMap.get(INDEX_DIFF);
        ArrayList arrayMA					= mLineMap.get(INDEX_MA);
		if (null == arrayDiff || null == arrayMA) {
			logger.debug("fullConvert:arrayDiff or arrayMA is invalid");
			bSuccess						= false;
			return bSuccess;
		}

        // Walking from the last item back to the first and inserting at index 0 leaves arrayDiff
        // in the same order as mTAItems; buy 3 and sell 5 give 2 at that item's index.
        arrayDiff.clear();
		for (int i = mTAItems.size() - 1; i >= 0; --i) {
	        Double dBuy						= mTAItems.get(i).values.get(INDEX_BUY).doubleValue();
			Double dSell					= mTAItems.get(i).values.get(INDEX_SELL).doubleValue();

			// 将轉換結果放到 mLineMap.
			arrayDiff.add(0, Double.valueOf(dSell.doubleValue() - dBuy.doubleValue()) );	// 1st line.

		}	// for over

        arrayMA.clear();
        TAParam_DistriIndex distriIndexParam	= (TAParam_DistriIndex)mParam;
        int nMAFreq							= distriIndexParam.mDay;
        // Only whole windows of mDay entries get an average: 10 differences with mDay 3 give 8
        // averages, and when mDay exceeds the count nothing is prepended and arrayMA stays empty.
        int nCalArrayCount					= arrayDiff.size() - nMAFreq + 1;

        // These zeros are placeholders that the loop below overwrites with remove and add at the
        // same index.
        this.prependZeros(INDEX_MA, nCalArrayCount);

        // 计算全部资料的 Average
        Double newMAValue					= 0.0;
        // The average at i covers arrayDiff[i] to arrayDiff[i + mDay - 1]; the highest i is summed
        // in full, then each lower i drops arrayDiff[i + mDay] and adds arrayDiff[i], so
        // differences 1, 2, 3, 4 with mDay 2 end as 1.5, 2.5, 3.5.
        for (int i = nCalArrayCount - 1; i >= 0; --i) {
            if (nCalArrayCount - 1 == i) {
                newMAValue					= calculateAverage(nMAFreq, arrayDiff, i);
            } else {
                newMAValue					= nextMovingAverage(nMAFreq, (Double)arrayMA.get(i + 1), (Double)arrayDiff.get(i + nMAFreq), (Double)arrayDiff.get(i));
            }

            if (null != newMAValue) {
                arrayMA.remove(i);
                arrayMA.add(i, newMAValue);
            }
        }

		mbIsConvertReady					= true;

		return bSuccess;
	}

	private void prependZeros(int nLine, int nPrependZerosCount) {
		if (nPrependZerosCount <= 0)
			return;

	    ArrayList arrayLine					= mLineMap.get(nLine);
	    Double tempZero						= Double.valueOf(0.0);
	    for(int i = 0; i < nPrependZerosCount; i++) {
	        arrayLine.add(0, tempZero);
	    }
	 }

    /*
     * 計算該物件的移動平均資料
     *
     * @param 	nMAFreq		: 平均的期間
     * @param 	arrayDiff	: 原始資料
     * @param 	nStartIndex	: 平均從此物件編號開始往後累加
     * @return 	Double		: 平均後的資料
     */
    public Double calculateAverage(int nMAFreq, ArrayList<Double> arrayDiff, int nStartIndex) {
        if (null == arrayDiff || 0 == arrayDiff.size()) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nTotalCount					    = arrayDiff.size();

        if (nMAFreq <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        // The window runs from nStartIndex up to, but not including, nEndIndex and must fit inside
        // the list, or ERROR_VALUE is returned.
        int nEndIndex					    = nStartIndex + nMAFreq;

        if (nEndIndex > nTotalCount) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double dSum                         = 0.0;
        Double dValue                       = 0.0;
        for(int i = nStartIndex; i < nEndIndex; ++i) {
            dValue                          = arrayDiff.get(i);
            dSum                            = dSum + dValue;
        }
        if (0 != dSum)	dSum				= dSum / nMAFreq;

        return dSum;
    }

    /*
     * 計算該物件的移動平均資料
     *
     * @param 	nMAFreq			: 平均的期間
     * @param 	dPrevAverage	: 此次平均的前一筆平均資料
     * @param 	dLatestValue	: 自平均中扣除的原始資料
     * @param 	dRemovedValue	: 加入平均的原始資料
     * @return 	double			: 平均後的資料
     */
    public Double nextMovingAverage(int nMAFreq, Double dPrevAverage, Double dLatestValue, Double dRemovedValue) {
        // Shifts the window one step: 3.5 - (4 - 2) / 2 = 2.5.
        return dPrevAverage - (dLatestValue - dRemovedValue) / nMAFreq;
    }

	@Override
	public boolean isConvertReady() {
		if (!mbIsConvertReady) {
			return mbIsConvertReady;
		}

		// Once converted, readiness is the opposite of isParamChanged, so it is true only when
		// mDay matches the last parameters.
		return !isParamChanged();
	}

	protected boolean isParamChanged() {
		if (null == mLastParam) {
			return true;
		}

        TAParam_DistriIndex currDistriIndexParam 	= (TAParam_DistriIndex) mParam;
        TAParam_DistriIndex prevDistriIndexParam 	= (TAParam_DistriIndex) mLastParam;

        // Only mDay is compared, so other parameter fields never make the conversion stale.
        return !(currDistriIndexParam.mDay == prevDistriIndexParam.mDay);
	}


	// --------------------------------------------------
	// 覆写父类函数.
	// --------------------------------------------------
	@Override
	protected boolean addEmptyFirstItems(int nSize) {
		boolean bSuccess					= true;
		if (0 == nSize) {
			return bSuccess;
		}

		ArrayList arrayDiff					= mLineMap.get(INDEX_DIFF);
		ArrayList arrayMA					= mLineMap.get(INDEX_MA);
		if (null == arrayDiff || null == arrayMA) {
			logger.debug("addEmptyFirstItem:arrayDiff or arrayMA is invalid");
			bSuccess						= false;
			return bSuccess;
		}

		Double tempObj						= DataConstants.INVALID_VALUE;
		// Each placeholder goes in at index 0 of both lines, so existing values shift back by
		// nSize and stay lined up with their items.
		for (int i = 0; i < nSize; ++i) {
			arrayDiff.add(0, tempObj);
			arrayMA.add(0, tempObj);
		}

		return bSuccess;
	}
	
}
