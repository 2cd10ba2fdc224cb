/*
 * Builds a quantity line and a difference line from the TA value at the position getSourceIndex
 * returns. Each difference is a bar's quantity minus that of the next higher-index bar kept.
 * addEmptyFirstItems prepends placeholders to both lines so they stay aligned.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantityDiffConverter extends QuantityDiffRatioAgent {
	private static final Logger logger = LoggerFactory.getLogger(QuantityDiffConverter.class);

	// Constant -- Start
	protected int INDEX_SOURCE_QUANTITY = 0;
	// Constant -- End

	@Override
	protected int getSourceIndex() {
		return INDEX_SOURCE_QUANTITY;
	}

	@Override
	protected boolean fullConvert3() {
		if(mParam.getLineCount() > mLineMap.size()) {
			if(AppDebug.isDebuggable()) {
				logger.debug("fullConvert: check line count error.");
			}
			return false;
		}
		if(0 == mTAItems.size()) {
			mbIsConvertReady = false;
			return true;
		}
        ArrayList<Double> arrayQuantity = mLineMap.get(INDEX_QUANTITY);
        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        if(null == arrayQuantity || null == arrayDiff) {
			if(AppDebug.isDebuggable()) {
				logger.debug("fullConvert:arrayQuantity or arrayDiff is invalid");
			}
			return false;
        }
		arrayQuantity.clear();
		arrayDiff.clear();
		
		int nCount = mTAItems.size();
		Double dPrevious = 0.0;
		int nSourceIndex = getSourceIndex();
		for(int i =  nCount - 1; i >= 0; i--) {
			// Only indexes below the history count minus one are kept. With 4 history items and
			// values [7, 5, 4, 9], index 3 is skipped, giving [7, 5, 4] and differences [2, 1, 4].
			// The highest kept index gets its own value as difference, since dPrevious starts at
			// 0.
			if(i >= 0 && i < mKLineInfo.getHistItems().size() - 1) {	// ignore last item.
				Double dValue = mTAItems.get(i).values.get(nSourceIndex);
				arrayQuantity.add(0, dValue);
				arrayDiff.add(0, dValue - dPrevious);
				dPrevious = dValue;
			}
		}
		mbIsConvertReady = true;
		return true;
	}

	@Override
	protected boolean addEmptyFirstItems(int nCount) {
		if(0 == nCount) {
			return true;
		}
        ArrayList<Double> arrayQuantity = mLineMap.get(INDEX_QUANTITY);
        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        if(null == arrayQuantity || null == arrayDiff) {
			if(AppDebug.isDebuggable()) {
				logger.debug("addEmptyFirstItem:arrayQuantity or arrayDiff is invalid");
			}
			return false;
        }
		Double dEmptyValue = DataConstants.INVALID_VALUE;
		for(int i = 0; i < nCount; i++){
			arrayQuantity.add(0, dEmptyValue);
			arrayDiff.add(0, dEmptyValue);
		}
		return true;
	}

};
