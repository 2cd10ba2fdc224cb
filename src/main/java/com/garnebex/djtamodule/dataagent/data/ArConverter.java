/*
 * Computes an AR line over mKLineInfo's items. Slot i holds summed high-minus-open against summed
 * open-minus-low over the arFreq items starting at i, so the line has klineSize - arFreq + 1
 * slots. markConvertReady chooses one of three paths: a full rebuild, an append pass when history
 * items grew, or a real-time pass over the source's update range. Each path first sizes the line
 * with zeros, and then calculateAr fills a range of it. The window length comes from
 * TAParam_AR.mDay and must lie between LIMIT_DAY_MIN and LIMIT_DAY_MAX.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_AR;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArConverter extends ConverterBase {
	
	private static final Logger logger = LoggerFactory.getLogger(ArConverter.class);
	protected int INDEX_AR = 0;
	/**
	 * Bounds for mDay. A value outside them makes the full, append and real-time passes log and
	 * return false without touching the line.
	 */
	protected int LIMIT_DAY_MAX = 720;
	protected int LIMIT_DAY_MIN = 2;
	
	@Override
	public boolean markConvertReady() {
		
		if (isInputValid() == false) {
			return false;
		}
		super.markConvertReady();
		
		if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0 )
				|| (mLastConvertRTExistInDB == false && mKLineInfo.isRTInfoExistInDB() == true)
				) {
			fullConvert();
			return true;
		} else {
			int nTempHistItemCount = mKLineInfo.getHistItems().size();
			// History growth patches the line in place and returns early, before the param and
			// update ranges below are recorded.
			if( nTempHistItemCount > mLastConvertHistItemCount ) {
				appendHistAr();
				mLastConvertHistItemCount = nTempHistItemCount;
				return true;
			}else{
				int nTempRTUpdateStart = 0;
				int nTempRTUpdateEnd = 0;
				if( mLastConvertRTExistInDB == false ) {
					nTempRTUpdateStart = mKLineInfo.getRTUpdateStart();
					nTempRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
					if( -1 != nTempRTUpdateStart 
						&& -1 != nTempRTUpdateEnd ) {
						convertRtPart();
						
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
		}
		
		return true;
	}	

	private void fullConvert() {
		computeFullAr();
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
		boolean lastConvertRTExistInDB = mKLineInfo.isRTInfoExistInDB();
		// When items are in the DB, the real-time count is stored as 0, which keeps later calls
		// off the real-time path.
		if( true == lastConvertRTExistInDB )
			mLastConvertRTItemCount = 0;
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

		mbIsConvertReady = true;
		mLastConvertRTExistInDB = lastConvertRTExistInDB;
		mLastParam = mParam.copy();

		mHistUpdateIndex_Start = 0;
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;        
	}

	private boolean computeFullAr() {
		TAParam_AR taParam = (TAParam_AR) mParam;
		int klineSize = mKLineInfo.getObjectCount();
		int ar_freq = taParam.mDay;
		if (	LIMIT_DAY_MIN > ar_freq
				|| LIMIT_DAY_MAX < ar_freq) {
			
			logger.debug("fullConvert, param error : arFreq = {}", ar_freq);
			return false;
		}
		// With klineSize less than arFreq, no full window exists and the line is left
		// untouched.
		if( klineSize < ar_freq )
			return true;
		
		ArrayList<Double> arLine = mLineMap.get(INDEX_AR);
		arLine.clear();
		// For example, klineSize 10 and arFreq 3 give 8 slots, indexes 0 to 7, and the last window
		// covers items 7 to 9.
		appendZeros( INDEX_AR, klineSize - ar_freq + 1 );
		calculateAr( 0, arLine.size() - 1 );
		return true;
	}

	private boolean appendHistAr() {
		int nTempClosesSize = 0;
		int ar_freq = 0;
		int nLastHistAR = 0;
		int nLastRTAR = 0;
		int nAppendAR = 0;
		
		nTempClosesSize = (mKLineInfo.getObjectCount());
		ar_freq =((TAParam_AR) mParam).mDay;
		if (	LIMIT_DAY_MIN > ar_freq
				|| LIMIT_DAY_MAX < ar_freq) {
			
			logger.debug("fullConvert, param error : arFreq = {}", ar_freq);
			return false;
		}
		if( nTempClosesSize < ar_freq )
			return true;
		
		nLastHistAR = mLastConvertHistItemCount;
		nLastRTAR = mLastConvertRTItemCount;
		ArrayList<Double> arLine = mLineMap.get(INDEX_AR);
		
		// Recalculation starts at the current last slot, and calculateAr steps one further back
		// from there.
		int nStart = arLine.size() > 0 ? arLine.size() - 1 : 0 ;
		// Grows the line to one slot per full window, nTempClosesSize - arFreq + 1.
		nAppendAR = nTempClosesSize - ar_freq + 1 - arLine.size();
		// For example, with 8 slots, arFreq 3 and now 12 items, 2 zeros are appended and
		// calculateAr recomputes indexes 9 down to 6.
		appendZeros( INDEX_AR, nAppendAR );
		int nEnd = arLine.size() > 0 ? arLine.size() - 1 : 0;
		calculateAr( nStart, nEnd );
		
		return true;
	}

	private boolean convertRtPart() {
		int eradateSize = 0;
		int ar_freq = 0;
		int nTempRTUpdateStart = 0;
		int nTempRTUpdateEnd = 0;
		int newRTItemCount = 0;

		newRTItemCount = mKLineInfo.getRTItemCount();
		// Counts the real-time items added since the last conversion. It is taken before the
		// checks below, so a failed check skips the prepend.
		newRTItemCount -= mLastConvertRTItemCount;
		nTempRTUpdateStart = mKLineInfo.getRTUpdateStart();
		nTempRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
		if( -1 == nTempRTUpdateStart 
				|| -1 == nTempRTUpdateEnd ) {
			return true;
		}

		TAParam_AR taParam = (TAParam_AR) mParam;
		eradateSize = mKLineInfo.getObjectCount();
		ar_freq = taParam.mDay;
		if (	LIMIT_DAY_MIN > ar_freq
				|| LIMIT_DAY_MAX < ar_freq) {
			logger.debug("convertRTItemsPart, param error : arFreq = {}", ar_freq);
			return false;
		}
		// As in the full path, eradateSize equal to arFreq goes ahead.
		if (eradateSize < ar_freq ) {
			return true;
		}

		ArrayList<Double> arLine = mLineMap.get(INDEX_AR);
		// Zeros go at the front, shifting existing values up by the number of new real-time items
		// before the update range is recomputed.
		prependZeros( INDEX_AR, newRTItemCount );
		
		calculateAr( nTempRTUpdateStart, nTempRTUpdateEnd );
		
		return true;
	}

	private boolean calculateAr(int nStartIdx, int nEndIdx) {
		int klineSize = mKLineInfo.getObjectCount();
		ArrayList<Object> items = mKLineInfo.getObjects();
		ArrayList<Double> arLine = mLineMap.get(INDEX_AR);
		int arFreq = ((TAParam_AR) mParam).mDay;
		// Starts one slot before the requested start, or at nStartIdx when that would be negative,
		// so calculateAr(0, n) begins at 0.
		int startIdx = nStartIdx - 1, 
			endIdx = nEndIdx;
		
		// Capped at klineSize - arFreq, the last full window.
		if( endIdx > ( klineSize - arFreq) )
			endIdx = ( klineSize - arFreq);
		
		if( startIdx < 0 )
			startIdx = nStartIdx;
		
		// AR at i: sum(high - open) * 100 / sum(open - low) over arFreq items from i
		for (int i = endIdx; i >= startIdx; i--) {
			// For example, with arFreq 2 and (open, high, low) of (10, 12, 9) and (11, 13, 10),
			// sumDH is 4, sumOL is 2 and AR is 200.
			double open = 0.0;
			double sumDH = 0.0;
			double sumOL = 0.0;
			
			for( int j = 0; j < arFreq; j++ ) {
				
				// Stops the window early at either end of the item list instead of reading out of
				// range.
				if( i + j <= klineSize - 1 &&   i + j >= 0 ) {
				} else {
					break;
				}
				
				open = ((KLineItem) items.get( i + j )).mOpen;
				double low = ((KLineItem) items.get( i + j )).mLow;
				double high = ((KLineItem) items.get( i + j )).mHigh;
				sumOL += (open - low);
				sumDH += (high - open);
			}
			double ar = 0.0;
			// A zero sumOL, as when every open equals its low, avoids the division and gives
			// 1000.0 for indexes up to klineSize - arFreq + 1.
			if( 0.0d != sumOL ) {
				ar = sumDH * 100.0 / sumOL;
			} else {
				if( i > ( klineSize - arFreq + 1) )
					ar = 0.0;
				else
					ar = 1000.0;
			}
			
			// Removing and then adding replaces slot i. The line must already hold index i, which
			// the callers arrange by filling zeros first.
			arLine.remove(i);
			arLine.add( i, ar);
		}
		
		return true;
	}

	/**
	 * Inserts count zeros at the front of the given line. A zero or negative count does nothing.
	 */
	private void prependZeros( int lineIdx, int count ) {
		if( count <= 0 ) {
			return;
		}

		ArrayList<Double> arLine = mLineMap.get(lineIdx);
		Double putValue = 0.0;
		for (int i = 0; i < count; i++) {
			arLine.add(0, putValue);
		}
	}
	
	/**
	 * Adds count zeros at the end of the given line. A zero or negative count does nothing.
	 */
	private void appendZeros( int lineIdx, int count ) {
		if( count <= 0 ) {
			return;
		}

		ArrayList<Double> arLine = mLineMap.get(lineIdx);
		Double putValue = 0.0;
		for (int i = 0; i < count; i++) {
			arLine.add(putValue);
		}
	}	
}
