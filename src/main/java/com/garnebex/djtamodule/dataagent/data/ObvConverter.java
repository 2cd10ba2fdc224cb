/*
 * Keeps one on-balance-volume line over the K-line bars in mKLineInfo, where each bar's OBV builds
 * on the bar at the next higher index. markConvertReady chooses between two paths. A full rebuild
 * clears the line and recomputes every bar. An incremental update resizes the front of the line
 * and recomputes only the real-time update range. The counts and DB flag saved on each call decide
 * the path taken on the next one.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.AppDebug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObvConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(ObvConverter.class);

    public int INDEX_OBV = 0;

	@Override
	public boolean markConvertReady() {
		if(false == isInputValid()) {
			return false;
		}
		super.markConvertReady();
		// A full rebuild runs on the first conversion, when the real-time bar has just appeared in
		// the DB, or when history grew. Otherwise only a real-time bar not yet in the DB is
		// updated.
		if((0 == mLastConvertRTItemCount) && (0 == mLastConvertHistItemCount)) {
			rebuildAll();
			return true;
		}
		else if((false == mLastConvertRTExistInDB) && (true == mKLineInfo.isRTInfoExistInDB())){
			rebuildAll();
			return true;
		} 
		else if(mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
			rebuildAll();
			return true;
		} 
		else if(false == mLastConvertRTExistInDB) {
			int nUpdateStartIndex = mKLineInfo.getRTUpdateStart();
			int nUpdateEndIndex = mKLineInfo.getRTUpdateEnd();
			if(-1 != nUpdateStartIndex && -1 != nUpdateEndIndex) {
				updateRange();
				mLastConvertRTItemCount = mKLineInfo.getRTItems().size();	// Handle both add, delete case.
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
	
	private void rebuildAll() {
		recalculateFullRange();
		mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
		boolean bIsRTInfoExistDB = mKLineInfo.isRTInfoExistInDB();
		// Once the real-time bar is in the DB it counts as history, so the recorded real-time
		// count is 0.
		if(true == bIsRTInfoExistDB) {
			mLastConvertRTItemCount = 0;
		}
		mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
		mbIsConvertReady = true;
		mLastConvertRTExistInDB = bIsRTInfoExistDB;
		mLastParam = mParam.copy();
		mHistUpdateIndex_Start = 0;
		mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
		mRTUpdateIndex_Start = -1;
		mRTUpdateIndex_End = -1;
		
	}

	// Full calculate range.
	private boolean recalculateFullRange() {
		int count = mKLineInfo.getObjectCount();

		clearLines();
		addEmptyItems(count);
		// Runs from the highest index down to 0 because calculateOBV reads the value already
		// computed at index + 1.
		for(int index =  count-1; index >= 0; index--) {
			calculateOBV(index);
		}
		return true;
	}

	// Update calculate range.
	private boolean updateRange() {
		// Handle both add, delete case.
		int nUpdateStartIndex = mKLineInfo.getRTUpdateStart();
		int nUpdateEndIndex = mKLineInfo.getRTUpdateEnd();
		if(-1 == nUpdateStartIndex || -1 == nUpdateEndIndex) {
			return true;
		}
		// The difference sets how many front slots to add or drop. A current position of 2 against
		// a last count of 1 prepends one zero. A position of 0 against a count of 1 removes one
		// entry.
		int nDiff = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
		addEmptyItems(nDiff);
		if(nDiff < 0) {
			ArrayList<Double> arrayOBV = mLineMap.get(INDEX_OBV);
			for(int i = 0; i < -nDiff && false == arrayOBV.isEmpty(); i++) {
				arrayOBV.remove(0);
			}
		}
		for(int nIndex = nUpdateEndIndex; nIndex >= nUpdateStartIndex; nIndex--) {
			calculateOBV(nIndex);
		}
		return true;
	}


	////////////////////////////////////////////////////////////////////////////////////////
	// OBV: 
	private void clearLines() {
		int size = mLineMap.size();
		for (int i = 0; i < size; i++) {
			ArrayList<Double> list = mLineMap.get(i);
			list.clear();
		}
	}

	/** K(today)=V(today)+K(yesterday)<br/>
	 * if P(today)>P(yesterday)<br/>
	 * OBV(today) = OBV(yesterday)+V(today)<br/>
	 * if P(today)<P(yesterday)<br/>
	 * OBV(today) = OBV(yesterday)-V(today)<br/>
	 * if P(today)=P(yesterday)<br/>
	 * OBV(today) = OBV(yesterday)<br/>
	 */
	private boolean calculateOBV(int nIndex) {
	    // Get KLine data.
        ArrayList<Object> arrayItems = mKLineInfo.getObjects();
		int nAllCount = arrayItems.size();

		if(nIndex < 0 || nAllCount <= nIndex) {
			if(AppDebug.isDebuggable()) {
				logger.debug("calculateOBV : error index.");
			}
			return false;
		}

        ArrayList<Double> arrayOBV = mLineMap.get(INDEX_OBV);
		// Oldest data.
		if((nAllCount - 1) == nIndex) {
			// The bar at the highest index is the baseline with OBV 0. The remove-then-add pair
			// replaces the placeholder at that index.
			arrayOBV.remove(nIndex);
			arrayOBV.add(nIndex, 0.0);
			return true;
		}

		double dClosePrevious = ((KLineItem) arrayItems.get(nIndex+1)).mClose;
		double dOBVPrevious = arrayOBV.get(nIndex + 1);
		double dClose = ((KLineItem) arrayItems.get(nIndex)).mClose;
		double dVolume = ((KLineItem) arrayItems.get(nIndex)).mVolume;
		double dOBV = dOBVPrevious;
		// Example: a previous close of 10 with OBV 500 and volume 200 gives 700 for a close of 11,
		// 300 for a close of 9, and 500 for a close of 10.
		if (dClose > dClosePrevious) {
			dOBV += dVolume;
		} else if (dClose < dClosePrevious) {
			dOBV -= dVolume;
		}

		arrayOBV.remove(nIndex);
		arrayOBV.add(nIndex, dOBV);
		return true;
	}

	private void addEmptyItems(int count) {
		// Zero or negative counts add nothing; updateRange removes entries itself when its
		// difference is negative.
		if(count <= 0) {
			return;
		}
        ArrayList<Double> arrayOBV = mLineMap.get(INDEX_OBV);
		Double dEmptyValue = 0.0;
		for(int i = 0; i < count; i++){
			arrayOBV.add(0, dEmptyValue);
		}
		return;
	}
}
