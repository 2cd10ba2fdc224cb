package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.HistItem;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantityDiffRatioAgent extends TADataConverter {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(QuantityDiffRatioAgent.class);
	
	protected int INDEX_QUANTITY = 0;
	protected int INDEX_DIFF = 1;
	protected int INDEX_RATIO = 2;
	
	/**
	 * QuantityAgent returns 1 and ScaledQuantityAgent returns 0 instead.
	 */
	protected int getSourceIndex() { return -1; }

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
    	
		ArrayList<Double> arrayQuantity = mLineMap.get(INDEX_QUANTITY);
		ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
		
		ArrayList<Double> arrayRatio = null;
		if (AppConfig.mSupportMarginLSRatio) {
			arrayRatio = mLineMap.get(INDEX_RATIO);
		}
		
		if (null == arrayQuantity || null == arrayDiff) {
			logger.debug("fullConvert:arrayQuantity or arrayDiff is invalid");
			return false;
		}
		
		if (AppConfig.mSupportMarginLSRatio && null == arrayRatio) {
			logger.debug("fullConvert:arrayRatio is invalid");
			return false;
		}
		
		arrayQuantity.clear();
		arrayDiff.clear();
		
		if (AppConfig.mSupportMarginLSRatio)
			arrayRatio.clear();
		
		int nLength = mTAItems.size();
		// Starts at 0, so the first item processed, at the highest included index, gets a
		// difference equal to its own value.
		Double dataItemPrev = 0D;
		Double dataItem;
		Double dataDiff;
		int nSourceIndex = getSourceIndex();
		
		for (int i = nLength - 1; i >= 0; --i) {
			// Items at the last history index and beyond are skipped. For example, take history
			// size 3 with values 500 at i=1 and 520 at i=0. Then i=2 is skipped, diff[1] = 500 - 0
			// = 500, diff[0] = 520 - 500 = 20, and a volume of 2000 at i=0 gives a ratio of 1.0.
			if (i < 0 || i >= mKLineInfo.getHistItems().size() - 1)
				continue;
			
			dataItem =  mTAItems.get(i).values.get(nSourceIndex);
			
			arrayQuantity.add(0, dataItem);
			
			dataDiff = dataItem - dataItemPrev;
			
			arrayDiff.add(0, dataDiff);
			
			//  多空比
			if (AppConfig.mSupportMarginLSRatio) {
				double fVolume = ((HistItem)mKLineInfo.getHistItems().get(i)).volume;
				Double dRatio = 0D;
				
				// A zero volume gives a ratio of 0 instead of dividing by zero.
				if (fVolume != 0) {
					dRatio = dataDiff * 100 / fVolume;
				}
				arrayRatio.add(0, dRatio);
			}
			
			// hold the last value for calculating new diff.
			dataItemPrev = dataItem;
		}
		
		mbIsConvertReady = true;
		
		return true;
	}
	
	@Override
	protected boolean addEmptyFirstItems(int nCount) {
		if (0 == nCount)
			return true;
		
		ArrayList<Double> arrayQuantity = mLineMap.get(INDEX_QUANTITY);
		ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
		
		ArrayList<Double> arrayRatio = null;
		if (AppConfig.mSupportMarginLSRatio) {
			arrayRatio = mLineMap.get(INDEX_RATIO);
		}
		
		if (null == arrayQuantity || null == arrayDiff) {
			logger.debug("addEmptyFirstItem:arrayQuantity or arrayDiff is invalid");
			return false;
		}
		
		if (AppConfig.mSupportMarginLSRatio && null == arrayRatio) {
			logger.debug("addEmptyFirstItem:arrayRatio is invalid");
			return false;
		}
		
		// INVALID_VALUE goes into every active line, so all of them keep the same length.
		Double ZERO = DataConstants.INVALID_VALUE;
			
		for (int i = 0; i < nCount; ++i) {
			arrayQuantity.add(0, ZERO);
			arrayDiff.add(0, ZERO);
			
			if (AppConfig.mSupportMarginLSRatio) {
				arrayRatio.add(0, ZERO);
			}
		}
		return true;
	}
}
