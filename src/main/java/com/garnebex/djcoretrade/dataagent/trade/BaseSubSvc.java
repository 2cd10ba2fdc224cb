/*
 * Base for sub-services that share one service reference and pass its events on to registered
 * listeners. The host supplies the TSID at construction and later hands over a ServiceRef through
 * setSvcRef, which fires the onSvcRefSet hook. Data, error and dispose notices go to each listener
 * in mListQueryEntry, while subclasses override the empty hooks for suspend, resume, account and
 * schema events.
 */
package com.garnebex.djcoretrade.dataagent.trade;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeAgentListener;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.spotref.ServiceRef;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * base class of sub-services
 */
abstract public class BaseSubSvc implements AgentHost {

  private static final Logger logger = LoggerFactory.getLogger(BaseSubSvc.class); 


	protected boolean mDisposed;
	protected String mTSID;
	protected TradeServiceHost mSubSvcHost;
	protected SubSvcType mSubSvcType = null;
	protected TradeSchemaHelper mSchemaSvc = null;

	/**
	 * Each broadcast iterates a snapshot array, so listeners added or removed during a callback do
	 * not change the current round.
	 */
	protected CopyOnWriteArrayList<TradeAgentListener> mListQueryEntry = new CopyOnWriteArrayList<TradeAgentListener>();
	protected ServiceRef mSvcRef;

	/**
	 * The TSID is read once here, and getServiceName keeps returning this copy.
	 */
	public BaseSubSvc(TradeServiceHost tsh) {
		mSubSvcHost = tsh;
		mTSID = mSubSvcHost.getTSID();
	}

	public void setSvcRef(ServiceRef svcRef) {
		mSvcRef = svcRef;
		onSvcRefSet();
	}

	protected void unregisterCallback(TradeAgentListener listener) {
		mListQueryEntry.add(listener);
	}

	protected void removeEntry2(TradeAgentListener listener) {
		mListQueryEntry.remove(listener);
	}

	/**
	 * The list is copied and emptied before any onDispose runs, so a listener removing itself
	 * during onDispose finds nothing to remove.
	 */
	protected void disposeEntries() {
		Object[] list = mListQueryEntry.toArray();
		mListQueryEntry.clear();
		for(Object entry:list){
			((TradeAgentListener) entry).onDispose();
		}
	}

	protected void notifyEntriesError(NamedItem error) {
		Object[] list = mListQueryEntry.toArray();
		for(Object entry:list){
			((TradeAgentListener) entry).onEvent(error);
		}
	}

	/**
	 * Listeners are disposed before the reference is dropped, so onDispose handlers can still
	 * reach it through getSvcRef.
	 */
	public void dispose() {
		if (mDisposed) {
			return;
		}
		disposeEntries();
		clearSvcRef();
	}

	/**
	 * Listeners hear the error before the subclass onError hook runs.
	 */
	public void notifyError(NamedItem error) {
		notifyEntriesError(error);
		onError(error);
	}

	protected void onError(NamedItem error) {
	}

	/**
	 * @return the URI of the service this sub-service needs
	 */
	protected abstract String onStart();

	protected void clearSvcRef() {
		mSvcRef = null;
	}
	protected void onAccountChanged(UserAccountData account) {
	}

	public void onEvent(SchemaSet schemaSet) {
	}

	protected void onUriEvent(String error) {
	}

	protected void onSvcRefSet() {
	}

	/**
	 * Each listener receives mSvcRef with the update, and after clearSvcRef that value is null.
	 */
	public void notifyData(int tickDataType, SpotDataUpdateStatus updateStatus) {
		TradeAgentListener[] list = mListQueryEntry.toArray(new TradeAgentListener[0]);
		for (TradeAgentListener entry : list) {
			entry.onResponse(mSvcRef, tickDataType, updateStatus);
		}
	}

	protected void onSuspend() {
	}

	protected void onResume() {
	}

	@Override
	public String getServiceName() {
		return mTSID;
	}

	@Override
	public ServiceRef getSvcRef() {
		return mSvcRef;
	}

	@Override
	public void removeAgent(TradeAgentListener entry) {
		removeEntry2(entry);
	}

	@Override
	public TradeAccount getAccount(int accKey) {
		return mSubSvcHost.findAccount(accKey);
	}
}
