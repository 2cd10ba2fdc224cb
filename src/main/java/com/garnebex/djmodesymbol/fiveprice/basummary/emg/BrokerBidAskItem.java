/*
 * Holds one broker table row: bid broker name and size beside ask broker name and size; any field
 * may be null, which clear() skips.
 */
package com.garnebex.djmodesymbol.fiveprice.basummary.emg;

import com.garnebex.djcore.field.Field;

public class BrokerBidAskItem
{
	public Field bidBrokerName;
	public Field bidSize;
	public Field askBrokerName;
	public Field askSize;
	
	public void clear()
	{
		if (bidBrokerName != null) bidBrokerName.clear();
		if (bidSize != null) bidSize.clear();
		if (askBrokerName != null) askBrokerName.clear();
		if (askSize != null) askSize.clear();
	}
}
