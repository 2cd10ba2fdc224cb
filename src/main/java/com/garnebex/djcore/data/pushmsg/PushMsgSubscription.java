/*
 * Contract for one active push subscription: it filters incoming single and history data, stores
 * what it accepts, reports count and key, can be suspended as a whole or per sensor, and can be
 * cleared.
 */
package com.garnebex.djcore.data.pushmsg;

import java.util.Collection;

public interface PushMsgSubscription {
	boolean acceptData(PushMsgInfo pacmanInfo);

	boolean acceptHistData(PushMsgDataList pacmanDataList);
	
	PushMsgType getType();
	
	void setSuspended(boolean suspended);

	void setSuspendedFor(boolean suspended, int sensorID);
	
	PushMsgInfo getData(long packetIndex);

	Collection<PushMsgInfo> getDataList();

	void addHistData(PushMsgDataList pacmanInfo);

	void addData(PushMsgInfo pacmanInfo);

	long getDataCount();
	
	long getDataKey();
	
	void clear();
}
