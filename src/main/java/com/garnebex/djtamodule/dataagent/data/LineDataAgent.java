package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LineDataAgent extends TADataConverter {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(LineDataAgent.class);
	
	protected int INDEX_LINE_DATA = 0;

	/**
	 * Default source column; SourceRatioAgent returns this same index.
	 */
	protected int getSourceIndex() { return 2; }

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
    	
		ArrayList<Double> arrayData = mLineMap.get(INDEX_LINE_DATA);
		
		if (null == arrayData) {
			logger.debug("fullConvert:arrayData is invalid");
			return false;
		}
		
		arrayData.clear();
		int nLength = mTAItems.size();
		int nSourceIndex = getSourceIndex();
		// The backward loop with insertion at 0 leaves the line in mTAItems order. Every item is
		// copied, with no bound taken from the history list.
		for (int i = nLength - 1; i >= 0; --i) {
			arrayData.add(0, mTAItems.get(i).values.get(nSourceIndex).doubleValue());
		}
		mbIsConvertReady = true;
		return true;
	}
	
	@Override
	protected boolean addEmptyFirstItems(int nCount) {
		if (0 == nCount)
			return true;
		
		ArrayList<Double> arrayData = mLineMap.get(INDEX_LINE_DATA);
		if (null == arrayData) {
			logger.debug("addEmptyFirstItem:arrayData is invalid");
			return false;
		}

		Double ZERO = DataConstants.INVALID_VALUE;

		for (int i = 0; i < nCount; ++i) {
			arrayData.add(0, ZERO);
		}
		return true;
	}
}
