/*
 * Uses LineDataAgent's single-line conversion on source column 2, the same column LineDataAgent
 * reads by default.
 */
package com.garnebex.djtamodule.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceRatioAgent extends LineDataAgent {
	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(SourceRatioAgent.class);
	
	protected int INDEX_SOURCE_RATIO = 2;
	
	@Override
	protected int getSourceIndex() { return INDEX_SOURCE_RATIO; }
}
