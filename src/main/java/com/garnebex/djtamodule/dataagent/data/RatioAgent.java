package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.DataConstants;

public class RatioAgent extends TADataConverter {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(RatioAgent.class);
	
	protected int INDEX_RATIO = 0;
	
	protected int INDEX_SOURCE_RATIO = 0;
	
	protected int getSourceIndex() { return INDEX_SOURCE_RATIO; }

	@Override
	protected boolean fullConvert3() {
		// check line count error.
		if (mParam.getLineCount() > mLineMap.size()) {
			logger.debug("fullConvert: check line count error.");
			return false;
		}
		
		// check items size.
		if (mTAItems.size() == 0) {
			mbIsConvertReady = false;
			return true; // there is no error, just don't need to deal with the result
		}
    	
		ArrayList<Double> arrayRatio = mLineMap.get(INDEX_RATIO);
		
		if (null == arrayRatio) {
			logger.debug("fullConvert:arrayRatio or arrayDiff is invalid");
			return false;
		}
		
		arrayRatio.clear();
		
		int nLength = mTAItems.size();
		int nSourceIndex = getSourceIndex();
		// Inserting at position 0 while walking backward keeps mTAItems order. Every item is
		// copied, with no bound taken from the history list.
		for (int i = nLength - 1; i >= 0; --i) {
			arrayRatio.add(0, mTAItems.get(i).values.get(nSourceIndex).doubleValue());
		}
		mbIsConvertReady = true;
		
		return true;
	}
	
	@Override
	protected boolean addEmptyFirstItems(int nCount) {
		if (0 == nCount)
			return true;
		
		ArrayList<Double> arrayRatio = mLineMap.get(INDEX_RATIO);
		
		if (null == arrayRatio) {
			logger.debug("addEmptyFirstItem:arrayRatio or arrayDiff is invalid");
			return false;
		}
		
		// The placeholder is DataConstants.INVALID_VALUE, not zero, whatever the local name
		// suggests.
		Double ZERO = DataConstants.INVALID_VALUE;

		for (int i = 0; i < nCount; ++i) {
			arrayRatio.add(0, ZERO);
		}
		return true;
	}
}
