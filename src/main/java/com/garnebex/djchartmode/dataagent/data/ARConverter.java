/*
 * Maintains an AR line, stored as line INDEX_AR in mLineMap. For each index i, the value is 100
 * times the sum of high minus open over bars i to i+mDay-1, divided by the sum of open minus low
 * over the same bars. With count bars, the full path sizes the line to count - mDay + 1 values,
 * one for each index whose window fits. setConvertReady chooses a full rebuild, an extension of
 * the line when history items grow, or a recompute of the real-time update range after prepending
 * a slot per new real-time item. All three paths size the line with zeros and then fill it through
 * calculateArRange. The period must lie within LIMIT_DAY_MIN..LIMIT_DAY_MAX and there must be more
 * bars than the period, or nothing is computed.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_AR;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ARConverter extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(ARConverter.class);

    protected int INDEX_AR = 0;
    /**
     * These are inclusive bounds on the parameter's mDay; a period outside them is logged and the
     * line is left unchanged.
     */
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 2;

    public ARConverter() {
        super();
    }

    @Override
    public boolean setConvertReady() {
        if(!this.isReady()) {
            return false;
        }

        super.setConvertReady();

        // A full rebuild runs when nothing has been converted yet or when real-time info has
        // become stored in the database since the last conversion.
        if( (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) ||
                (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) ) {
			convertAll();
			return true;
		}
		else {
			int histItemCount = mKLineInfo.getHistItems().size();
			// History growth extends the line and returns at once, so on this path the saved
			// parameter and the update ranges below keep their previous values.
			if(histItemCount > mLastConvertHistItemCount) {
				calculateIncrement();
				mLastConvertHistItemCount = histItemCount;
				return true;
			}
			else if(false == mLastConvertRTExistInDB) {
				int updateIndexStart = mKLineInfo.getRTUpdateStart();
				int updateIndexEnd = mKLineInfo.getRTUpdateEnd();
				if(-1 != updateIndexStart && -1 != updateIndexEnd) {
					calculateRTPart();
					mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
				}
			}
		}

		mLastParam = mParam.copy();
		mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
		mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
		mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
		mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
		mbIsConvertReady = true;
        return true;
    }

    //==============================================================================================
    // method for private
    //==============================================================================================
    private void convertAll() {
		calculateFull();
		mLastConvertRTItemCount    = mKLineInfo.getRTItems().size();
		boolean bRTExist = mKLineInfo.isRTInfoExistInDB();
		if(true == bRTExist) {
			mLastConvertRTItemCount = 0;
		}
		mLastConvertHistItemCount  = mKLineInfo.getHistItems().size();
		mbIsConvertReady           = true;
		mLastConvertRTExistInDB    = bRTExist;
		mLastParam                 = mParam.copy();
		mHistUpdateIndex_Start = 0;
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
		mRTUpdateIndex_Start = -1;
		mRTUpdateIndex_End = -1;
	}

    private boolean calculateFull() {
        TAParam_AR param = (TAParam_AR)mParam;
        int klineDataCount = mKLineInfo.getObjectCount();
        int arFreq = param.mDay;
        if(LIMIT_DAY_MIN <= arFreq && LIMIT_DAY_MAX >= arFreq) {
            // With mDay or fewer bars no window fits, so this returns true and leaves the line as
            // it was, without clearing it.
            if(klineDataCount <= arFreq) return true;

            int arIndex = INDEX_AR;
            ArrayList<Double> arList = (ArrayList<Double>)mLineMap.get(arIndex);
            arList.clear();
            // Example: 10 bars with mDay 3 give 8 slots, indexes 0..7, and index 7 covers bars 7,
            // 8 and 9.
            appendZeros(arIndex, klineDataCount - arFreq + 1);
            calculateArRange(0, arList.size() - 1);
        }
        else {
            logger.debug("fullConvert, param error : arFreq = {}", arFreq);
            return false;
        }
        return true;
    }

    private boolean calculateIncrement() {
        TAParam_AR param = (TAParam_AR)mParam;
        int klineDataCount = mKLineInfo.getObjectCount();
        int arFreq = param.mDay;
        if(LIMIT_DAY_MIN <= arFreq && LIMIT_DAY_MAX >= arFreq) {
            if(klineDataCount <= arFreq) return true;

            int lastHistoryCount = mLastConvertHistItemCount;
            int lastRTStartIndex = mLastConvertRTItemCount;
            int arIndex = INDEX_AR;
            ArrayList<Double> arList = (ArrayList<Double>)mLineMap.get(arIndex);
            // Starts one slot before the current end, so the last existing value is recomputed
            // along with the new ones.
            int arStartIndex = arList.size() > 0? arList.size() - 1 : 0;

            // Tops the line up to count - mDay + 1 slots; e.g. with 8 slots, now 12 bars and mDay
            // 3, it appends 2 and calls calculateArRange(7, 9), whose loop runs from 9 down to 6.
            int incrementCount = klineDataCount - arFreq + 1 - arList.size();
            appendZeros(arIndex, incrementCount);
			calculateArRange(arStartIndex, arList.size() > 0 ? arList.size() - 1 : 0);
        }
        else {
            logger.debug("fullConvert, param error : arFreq = {}", arFreq);
            return false;
        }
        return true;
    }

    private boolean calculateRTPart() {
        int updateIndexStart = mKLineInfo.getRTUpdateStart();
        int updateIndexEnd = mKLineInfo.getRTUpdateEnd();
        if(-1 == updateIndexStart || -1 == updateIndexEnd) return true;

        TAParam_AR param = (TAParam_AR)mParam;
        int klineDataCount = mKLineInfo.getObjectCount();

        int incrementCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        int arFreq = param.mDay;
        if(LIMIT_DAY_MIN <= arFreq && LIMIT_DAY_MAX >= arFreq) {
            // Uses <= here as in the full and increment paths, so exactly mDay bars computes
            // nothing.
            if(klineDataCount <= arFreq) return true;
			int arIndex = INDEX_AR;
			ArrayList<Double> arList = (ArrayList<Double>)mLineMap.get(arIndex);
			// New real-time slots go at the front, so existing values stay aligned with their bars
			// before the update range is recomputed.
			prependZeros(arIndex, incrementCount);
			calculateArRange(updateIndexStart, updateIndexEnd);
        }
        else {
            logger.debug("convertRTItemsPart, param error : arFreq = {}", arFreq);
            return false;
        }
        return true;
    }

    private boolean calculateArRange(int startIndex, int endIndex) {

        int klineDataCount = mKLineInfo.getObjectCount();
        ArrayList<Object> klineDataArray = mKLineInfo.getObjects();
        int arIndex = INDEX_AR;
        ArrayList<Double> arList = (ArrayList<Double>)mLineMap.get(arIndex);

        TAParam_AR arParam = (TAParam_AR)mParam;
        int arFreq = arParam.mDay;
        // This is the highest index whose full window fits inside the bar list, and the loop start
        // is clamped to it.
        int arListLimitCount = klineDataCount - arFreq;
        int forStartIndex = endIndex;
        if (endIndex > arListLimitCount) {
			forStartIndex = arListLimitCount;
        }

        // When startIndex is above 0, the loop also recomputes the slot just below it.
        int arIndexShareWithRSI = startIndex > 0 ? startIndex - 1: startIndex;
        for (int index = forStartIndex ; index >= arIndexShareWithRSI ; index--) {
            double sumOpenMinusLow = 0;
            double sumHighMinusOpen = 0;
            // Sums over the window from index toward higher indexes; the bounds check stops early
            // if the window would run past the list.
            for (int dayCount = 0; dayCount < arFreq; dayCount++) {
                int _index = index + dayCount;
                if (_index > klineDataCount - 1 || _index < 0) { break; }
                double open = ((KLineItem)klineDataArray.get(_index)).mOpen;
                double low = ((KLineItem)klineDataArray.get(_index)).mLow;
                double high = ((KLineItem)klineDataArray.get(_index)).mHigh;
                sumOpenMinusLow = sumOpenMinusLow + open - low;
                sumHighMinusOpen = sumHighMinusOpen + high - open;
            }
            double iARValue = 0.0;
            // Example: a high-minus-open sum of 6 and an open-minus-low sum of 4 give 6 * 100 / 4
            // = 150.
            if (0.0 != sumOpenMinusLow) {
                iARValue = sumHighMinusOpen * 100.0 / sumOpenMinusLow;
            }
            else {
                // A zero denominator, where every open equals its low, gives 1000 for indexes up
                // to arListLimitCount and 0 beyond it; every index this loop visits is within that
                // limit.
                iARValue = index > arListLimitCount? 0 : 1000;
            }


            // Removing and then adding replaces the slot in place, so arList must already hold an
            // entry at index.
            arList.remove(index);
            arList.add(index, iARValue);
        }
        return true;
    }

    private void prependZeros(int idx, int count) {
        if(count <= 0) {
            return;
        }

        // Inserts at index 0, shifting all existing values up by count.
        ArrayList<Double> zerosList = (ArrayList<Double>)mLineMap.get(idx);
        for(int i = 0; i < count; i++) {
			zerosList.add(0, 0.0);
        }
    }

	private void appendZeros(int idx, int count) {
		if(count <= 0) {
			return;
		}

		// Adds at the end, leaving existing indexes unchanged.
		ArrayList<Double> zerosList = (ArrayList<Double>)mLineMap.get(idx);
		for(int i = 0; i < count; i++) {
			zerosList.add(0.0);
		}
	}
}
