/*
 * Runs QuantityDiffRatioAgent on source column 0. Values read back through getValueAt are scaled
 * by 10000 for the TW_TSE market.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.MarketType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScaledQuantityAgent extends QuantityDiffRatioAgent {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(ScaledQuantityAgent.class);
	
	protected int INDEX_SOURCE_QUANTITY = 0; 
	
	@Override
	protected int getSourceIndex() { return INDEX_SOURCE_QUANTITY; }
	
	// 1W, only for market TW_TSE
	@Override
	public double getValueAt(int nIndex, int nSourceRevisionType) {
		double dValue = super.getValueAt(nIndex, nSourceRevisionType);
		
		if (ERROR_VALUE.doubleValue() == dValue) { // invalid can't be amplified
			return ERROR_VALUE;
		}
		
		// Scaling applies for TW_TSE unless nSourceRevisionType is 2; for example, 3.5 becomes
		// 35000.0.
		if (MarketType.TW_TSE == mST && nSourceRevisionType != 2)
			dValue *= 10000D;
		
		return dValue;
	}
}
