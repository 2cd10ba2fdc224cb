/*
 * Runs the quantity, difference and ratio conversion of QuantityDiffRatioAgent on source column 1
 * of each TA item.
 */
package com.garnebex.djtamodule.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantityAgent extends QuantityDiffRatioAgent {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(QuantityAgent.class);
	
	protected int INDEX_SOURCE_QUANTITY = 1;
	
	@Override
	protected int getSourceIndex() { return INDEX_SOURCE_QUANTITY; }
}
