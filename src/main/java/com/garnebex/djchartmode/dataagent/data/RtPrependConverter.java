/*
 * Adds the newest real-time quote to the front of the combined items as a separate KLineItem copy
 * with its date turned into a string, then returns true.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtPrependConverter extends HistMergeConverter 
{
	private static final Logger logger = LoggerFactory.getLogger(RtPrependConverter.class);

	@Override
	public boolean onNewerQuote() {
		KLineItem itemItem					= mRTItems.get(0);
	    KLineItem itemItemNew				= new KLineItem(itemItem.mDate + "", itemItem.mOpen, itemItem.mHigh, itemItem.mLow, itemItem.mClose, itemItem.mVolume);
	    
	    mCombineItems.add(0, itemItemNew);
	    
	    return true;
	}
}
