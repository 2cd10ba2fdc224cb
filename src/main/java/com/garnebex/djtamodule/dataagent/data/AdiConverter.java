/*
 * Computes an accumulation line over mKLineInfo's items and stores it as line INDEX_ADI of
 * mLineMap. Each value builds on the value at the next higher index, and the last index starts at
 * zero. markConvertReady chooses between a full rebuild (fullConvert, then initFullAdi) and a
 * partial pass over the real-time update range (convertRtItems). Both paths write values through
 * calculateAdi, which needs the value at index + 1 already computed, so every loop runs from the
 * high index down to the low one.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdiConverter extends ConverterBase {
	private static final Logger logger = LoggerFactory.getLogger(AdiConverter.class);
	
	/**
	 * Slot in mLineMap that holds the accumulation values.
	 */
	public int INDEX_ADI = 0; 
	
	@Override
	public boolean markConvertReady() {
		if (isInputValid() == false) {
			return false;
		}
		super.markConvertReady();
		
		// A full rebuild happens when nothing has been converted yet. It also happens when
		// real-time items were separate last time but are now reported as stored in the DB.
		if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0 )
				|| (mLastConvertRTExistInDB == false && mKLineInfo.isRTInfoExistInDB() == true)
				) {
			fullConvert();
			return true;
		} else {
			// Any growth in history items also rebuilds the whole line instead of patching it.
			if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
				fullConvert();
				return true;
			}

			int nTempRTUpdateStartTemp = 0;
			int nTempRTUpdateEnd = 0;

			if( mLastConvertRTExistInDB == false ) {
				nTempRTUpdateStartTemp = mKLineInfo.getRTUpdateStart();
				nTempRTUpdateEnd = mKLineInfo.getRTUpdateEnd();

				if (-1 != nTempRTUpdateStartTemp
						&& -1 != nTempRTUpdateEnd) {
					convertRtItems();
					mLastConvertRTItemCount	= mKLineInfo.getRTItems().size();
				}
			}
			
			// Records the param and copies the source's update ranges, so getters report the same
			// ranges as mKLineInfo.
			mLastParam = mParam.copy();

			mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
	        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
	        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
	        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
	        
	        mbIsConvertReady = true;
	        
			return true;
		}
	}
	
	private void fullConvert() {
		initFullAdi();
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
		boolean lastConvertRTExistInDB = mKLineInfo.isRTInfoExistInDB();
		// A real-time count of 0, together with mLastConvertRTExistInDB being true, keeps later
		// calls off the real-time path.
		if( true == lastConvertRTExistInDB )
			mLastConvertRTItemCount = 0;
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

		mbIsConvertReady = true;
		mLastConvertRTExistInDB = lastConvertRTExistInDB;
		mLastParam = mParam.copy();

		mHistUpdateIndex_Start = 0;
		// Marks every item as updated and sets no separate real-time range.
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;        
	}
	
	private boolean initFullAdi() {
		int klineSize =  mKLineInfo.getObjectCount();
		clearLines();
		// Fills the cleared line with one zero per item, so calculateAdi can replace values by
		// index.
		prependZeros( klineSize );
		for (int i = klineSize - 1; i >= 0; i--) {
			calculateAdi( i );
		}
		return true;
	} 

	private boolean convertRtItems() {
		int nTempRTUpdateStart = 0;
		int nTempRTUpdateEnd = 0;		
		
		nTempRTUpdateStart = mKLineInfo.getRTUpdateStart();
		nTempRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
		if (-1 != nTempRTUpdateStart
				&& -1 != nTempRTUpdateEnd) {
			// Inserts one zero at the front for each new real-time item, shifting old values up.
			// For example, 3 items last time and 5 now prepends 2 zeros.
			prependZeros( mKLineInfo.getRTItemCount() - mLastConvertRTItemCount );
			for (int i = nTempRTUpdateEnd; i >= nTempRTUpdateStart; i--) {
				calculateAdi( i );
			}
		}
			
		return true;
	}
	
	private void clearLines() {
		int lineCount = mLineMap.size();
		for (int i = 0; i < lineCount; i++) {
			mLineMap.get(i).clear();
		}
	}
	
	private boolean calculateAdi(int index) {
		ArrayList<Object> items = mKLineInfo.getObjects();
		int klineSize = items.size();
		if (	index < 0
				|| klineSize <= index) {
			logger.debug("calculateADI : error index.");
			return false;
		} else {
			ArrayList<Double> adiLine = mLineMap.get(INDEX_ADI);
			
			// the last item starts the accumulation at zero
			if( klineSize - 1 == index ) {
				// Removing and then adding at the same index replaces the slot without changing
				// the line length.
				adiLine.remove(index);
	    		adiLine.add(index, 0.0);
				return true;
			}
			
			double prevClose = 	((KLineItem) items.get( index + 1 )).mClose;
			double adiPrev = 	adiLine.get(index + 1);
			double close =		((KLineItem) items.get( index  )).mClose;
			double high =		((KLineItem) items.get( index  )).mHigh;
			double low =		((KLineItem) items.get( index  )).mLow;
			double adi;
			
			// For example, with prevClose 10, close 12 and low 11, the minimum is 10, so the line
			// rises by 2. A falling close subtracts from the higher of high and prevClose instead.
			if( close > prevClose ) {
				adi = adiPrev + ( close - Math.min( low, prevClose)); 
			} else if( close < prevClose ) {
				adi = adiPrev - ( Math.max( high, prevClose)- close );
			} else {
				adi = adiPrev;
			}
			
			adiLine.remove(index);
    		adiLine.add( index, adi);
		}
		
		return true;
	}

	private void prependZeros(int count) {
		if( count <= 0 ) {
			return;
		}

		ArrayList<Double> adiLine = mLineMap.get(INDEX_ADI);
		Double putValue = 0.0d;
		for (int i = 0; i < count; i++) {
			adiLine.add(0, putValue);
		}
	}	
	
}
