package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.HistItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DayTradeRatioAgent extends LineDataAgent {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(DayTradeRatioAgent.class);
	
	protected int INDEX_SOURCE_DAYTRADE = 3;
	protected int INDEX_LINE_DATA_RATIO = 1;
	
	@Override
	protected int getSourceIndex() { return INDEX_SOURCE_DAYTRADE; }

	@Override
	protected boolean fullConvert3() {
		if (!AppConfig.mSupportMarginDayTradeRatio)
			return super.fullConvert3();
		
		// check line count error.
		if (mParam.getLineCount() > mLineMap.size()) {
			if (AppDebug.isDebuggable())
    			logger.debug("fullConvert: check line count error.");
			return false;
		}
		
		// check items size.
		if (mTAItems.size() == 0) {
			mbIsConvertReady = false;
			return true; // there is no error, just don't need to deal with the result
		}
    	
		ArrayList<Double> arrayData = mLineMap.get(INDEX_LINE_DATA);
		ArrayList<Double> arrayRatio = mLineMap.get(INDEX_LINE_DATA_RATIO);
		
		if (null == arrayData) {
			if (AppDebug.isDebuggable())
    			logger.debug("fullConvert:arrayData is invalid");
			return false;
		}
		
		
		if (null == arrayRatio) {
			if (AppDebug.isDebuggable())
    			logger.debug("fullConvert:arrayRatio is invalid");
			return false;
		}
		
		// Both lines are cleared only after both are confirmed present, so a false return leaves
		// the earlier output intact.
		arrayData.clear();
		arrayRatio.clear();
		
		int nLength = mTAItems.size();
		int nSourceIndex = getSourceIndex();
		
		Double dataItem;
		// Walking backward and inserting at position 0 keeps each line in the same order as
		// mTAItems.
		for (int i = nLength - 1; i >= 0; --i) {
			// Any TA item beyond the last history index is skipped, so both lines may be
			// shorter than mTAItems.
			if (i < 0 ||i >= mKLineInfo.getHistItems().size())
				continue;
			
			dataItem =  mTAItems.get(i).values.get(nSourceIndex);
			arrayData.add(0, dataItem);

			// TA item i is paired with history item i for its volume.
			double fVolume = ((HistItem)mKLineInfo.getHistItems().get(i)).volume;
			Double dRatio = 0D;
			
			// A zero volume gives a ratio of 0 instead of dividing by zero. For example, value 250
			// with volume 1000 gives 250 * 100 / 1000 = 25.0.
			if (fVolume != 0) {
				dRatio = dataItem * 100 / fVolume;
			}
			
			arrayRatio.add(0, dRatio);
		}
		mbIsConvertReady = true;
		return true;
	}
	
	@Override
	protected boolean addEmptyFirstItems(int nCount) {
		super.addEmptyFirstItems(nCount);
		if (0 == nCount)
			return true;
		
		ArrayList<Double> arrayRatio = mLineMap.get(INDEX_LINE_DATA_RATIO);
		if (null == arrayRatio) {
			if (AppDebug.isDebuggable())
    			logger.debug("addEmptyFirstItem:arrayRatio is invalid");
			return false;
		}

		Double ZERO = DataConstants.INVALID_VALUE;

		for (int i = 0; i < nCount; ++i) {
			arrayRatio.add(0, ZERO);
		}
		return true;
	}
}
