/*
 * Keeps the user's subscription store in memory and brings it in line with request replies and
 * with changes pushed by the server. GetUserSubscribe events replace the store, while add, remove
 * and enable replies patch it; each of these handlers notifies listeners through onSubscribeUpdate
 * unless the store or the reply is missing. saveAlerts applies pushed changes. It skips a push
 * whose stamp equals the last reply of the matching request kind, or whose request is still busy,
 * and it calls onSyncSubscribeUpdate only when something changed. Missing condition names are
 * filled from the condition catalog and stay empty when the catalog has no match.
 */
package com.garnebex.djdatasvc.SymbolService.alert;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.alert.AlertDataSource;
import com.garnebex.djcore.data.alert.AlertRepository;
import com.garnebex.djcore.data.alert.AlertController;
import com.garnebex.djcore.data.alert.ActionType;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.alert.CondsResult.CondResultItem;
import com.garnebex.djcore.data.alert.CondsResult;
import com.garnebex.djcore.data.alert.CondsResponse;
import com.garnebex.djcore.data.alert.SimpleResponse;
import com.garnebex.djcore.data.alert.SubscribeStore;
import com.garnebex.djcore.data.alert.SubscribeUpdateListener;
import com.garnebex.djcore.data.alert.SubscriptionState;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.DataEvent.DataEventKind;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.DataEventDispatcher.SymbolDataListener;
import com.garnebex.djdatasvc.SymbolService.BusyCounter;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertSubscribeProvider implements AlertRepository, SymbolDataListener {

    private static final Logger logger = LoggerFactory.getLogger(AlertSubscribeProvider.class);

    /**
     * Null until the first GetUserSubscribe event. While it is null, the getters return null or
     * false and patches are ignored.
     */
    protected SubscribeStore mAlertUserSubscribeList = null;
    /**
     * Kept in registration order without duplicates, because addListener checks contains;
     * unregister empties it.
     */
    protected List<SubscribeUpdateListener> mAlertSubscribeUpdateListener = new ArrayList<SubscribeUpdateListener>();

    public void register() {
        DataEventDispatcher.addListener(this);
    }

    public void unregister() {
        DataEventDispatcher.removeListener(this);
        // Listeners must add themselves again after a later register.
        mAlertSubscribeUpdateListener.clear();
    }

    /**
     * Used for pushed changes from saveAlerts; request replies use notifySubscribeUpdate instead.
     */
    private void notifySyncUpdate() {
        for(SubscribeUpdateListener listener : mAlertSubscribeUpdateListener) {
            if(listener != null)
                listener.onSyncSubscribeUpdate();
        }
    }

    private void notifySubscribeUpdate(DataEvent event) {
        for(SubscribeUpdateListener listener : mAlertSubscribeUpdateListener) {
            if(listener != null)
                listener.onSubscribeUpdate(event);
        }
    }

    @Override
    public boolean saveAlerts(ActionType actType, Cond[] cond, String lastUpdate) {
        boolean doUpdate = false;
        logger.debug("onSubscribeUpdate {} {} {}", actType, cond, lastUpdate);
        if(mAlertUserSubscribeList == null)
            return doUpdate;
        if(cond == null || cond.length == 0)
            return doUpdate;
        AlertController dataMgr = SymbolDataManager.getInstance().getAlertController();
        String oldUpdate;

        switch(actType) {
            case ADD:{
                oldUpdate = dataMgr.getLastUpdate(DataEventKind.SetUserConditionData);
                // An equal stamp counts as already applied. For example, if the last
                // SetUserConditionData reply carried "T1" and the push carries "T1", nothing is
                // done.
                if(oldUpdate.equals(lastUpdate)) {
                    logger.debug("{} {} {} {}", actType, DataEventKind.SetUserConditionData, oldUpdate, lastUpdate);
                    return doUpdate;
                }
                // The push is ignored while a request of the same kind still awaits its reply.
                if(BusyCounter.isBusy(DataEventKind.SetUserConditionData)) {
                    return doUpdate;
                }
                for(Cond s : cond) {
                    // Only IDs not yet present are added, and they are added enabled; existing
                    // subscriptions are left untouched.
                    if(!mAlertUserSubscribeList.hasSubscribe(s.SubID)) {
                        s.setEnable(true);
                        fillCondName(s);
                        mAlertUserSubscribeList.addSubscribe(s);
                        doUpdate = true;
                    }
                }
                break;
            }
            case DELETE:{
                oldUpdate = dataMgr.getLastUpdate(DataEventKind.RemoveUserSubscribe);
                // DELETE is checked against the removal request's stamp and busy mark rather than
                // the upload's.
                if(oldUpdate.equals(lastUpdate)) {
                    logger.debug("{} {} {} {}", actType, DataEventKind.RemoveUserSubscribe, oldUpdate, lastUpdate);
                    return doUpdate;
                }
                if(BusyCounter.isBusy(DataEventKind.RemoveUserSubscribe)) {
                    return doUpdate;
                }
                for(Cond s : cond) {
                    if(mAlertUserSubscribeList.hasSubscribe(s.SubID)) {
                        mAlertUserSubscribeList.removeSubscribe(s.SubID);
                        doUpdate = true;
                    }
                }
                break;
            }
            case MODIFY:{
                oldUpdate = dataMgr.getLastUpdate(DataEventKind.SetUserConditionData);
                if(oldUpdate.equals(lastUpdate)) {
                    logger.debug("{} {} {} {}", actType, DataEventKind.SetUserConditionData, oldUpdate, lastUpdate);
                    return doUpdate;
                }
                if(BusyCounter.isBusy(DataEventKind.SetUserConditionData)) {
                    return doUpdate;
                }
                for(Cond s : cond) {
                    // The name is filled before the comparison so that a pushed item lacking
                    // CondName is compared with its name filled; only items that differ are passed
                    // to addSubscribe.
                    fillCondName(s);
                    if(!mAlertUserSubscribeList.equalsSubscribe(s)) {
                        mAlertUserSubscribeList.addSubscribe(s);
                        doUpdate = true;
                    }
                }
                break;
            }
            case ENABLE:
            case DISABLE:
            case DISABLE_MAX_NOTIFY:{
                // All three actions share the EnableUserSubscribe stamp and busy mark.
                oldUpdate = dataMgr.getLastUpdate(DataEventKind.EnableUserSubscribe);
                if(oldUpdate.equals(lastUpdate)) {
                    logger.debug("{} {} {} {}", actType, DataEventKind.EnableUserSubscribe, oldUpdate, lastUpdate);
                    return doUpdate;
                }
                if(BusyCounter.isBusy(DataEventKind.EnableUserSubscribe)) {
                    return doUpdate;
                }
                for(Cond s : cond) {
                    ActionType oldActType = mAlertUserSubscribeList.getActType(s.SubID);
                    // None means the ID is not in the store, so it is skipped; an item already in
                    // the pushed state is skipped too.
                    if(oldActType != ActionType.None && oldActType != actType) {
                        mAlertUserSubscribeList.setActType(s.SubID, actType);
                        doUpdate = true;
                    }
                }
                break;
            }
        }

        if(doUpdate) {
            notifySyncUpdate();
        }
        return doUpdate;
    }

    @Override
    public void onSymbolDataEventCallback(DataEvent event) {
        if(AppDebug.isLogEnabled())
            logger.debug("onSymbolDataEventCallback {}", event);
        // Runs for every event kind, before any check on the store.
        BusyCounter.release(event.mKind);
        switch (event.mKind) {
            case SetUserConditionData:
                if(mAlertUserSubscribeList == null)
                    break;
                CondsResponse result = (CondsResponse) event.mTypeObj;
                // An empty reply leaves without notifying, while a non-empty failed reply still
                // notifies listeners but leaves the store unchanged.
                if(result == null || result.Conds == null || result.Conds.size() == 0)
                    break;
                if(result.isSuccess()) {
                    for(Cond s : result.Conds) {
                        fillCondName(s);
                        mAlertUserSubscribeList.addSubscribe(s);
                    }
                }

                notifySubscribeUpdate(event);
                break;
            case RemoveUserSubscribe:
                // Returns without notifying when the store is not loaded or the reply lists
                // nothing.
                if(mAlertUserSubscribeList == null)
                    return;
                CondsResult removeConds = (CondsResult) event.mTypeObj;
                if(removeConds == null || removeConds.Conds == null || removeConds.Conds.size() == 0) {
                    return;
                }
                for(CondResultItem order : removeConds.Conds) {
                    mAlertUserSubscribeList.removeSubscribe(order.SubID);
                }
                notifySubscribeUpdate(event);
                break;
            case GetUserSubscribe:
                // The payload replaces the store as is; a null payload from a failed request sets
                // it back to unloaded.
                mAlertUserSubscribeList = (SubscribeStore) event.mTypeObj;
                notifySubscribeUpdate(event);
                break;
            case EnableUserSubscribe:
                SimpleResponse subscribeResult = (SimpleResponse) event.mTypeObj;
                if(subscribeResult == null) {
                    logger.error("EnableUserSubscribe result is null");
                    return;
                }
                // This is the SubscriptionState that AlertService attached when it sent the enable
                // request.
                SubscriptionState uploadData = (SubscriptionState) subscribeResult.mUploadData;
                if(subscribeResult.isSuccess()) {
                    if(mAlertUserSubscribeList != null) {
                        mAlertUserSubscribeList.setEnable(uploadData.SubID, uploadData.State);
                    }
                }
                else
                    logger.debug("EnableUserSubscribe {} to {} failure", uploadData.SubID, uploadData.State);
                // Listeners are notified after both success and failure.
                notifySubscribeUpdate(event);
                break;
        }
    }

    @Override
    public Cond getAlert(String key) {
        if(mAlertUserSubscribeList == null)
            return null;
        return mAlertUserSubscribeList.getSubscribe(key);
    }

    @Override
    public List<Cond> getAllAlerts() {
        if(mAlertUserSubscribeList == null)
            return null;
        // Returns the store's own Subs list, so changes to it act on the store.
        return mAlertUserSubscribeList.Subs;
    }

    @Override
    public void addListener(SubscribeUpdateListener listener) {
        if(!mAlertSubscribeUpdateListener.contains(listener))
            mAlertSubscribeUpdateListener.add(listener);
    }

    @Override
    public void removeListener(SubscribeUpdateListener listener) {
        if(mAlertSubscribeUpdateListener.contains(listener))
            mAlertSubscribeUpdateListener.remove(listener);
    }

    /**
     * Looks the name up through the condition service; when no condition has that ID, CondName is
     * left as it was.
     */
    private void fillCondName(Cond cond) {
        //若沒給condName，由ConditionList抓。
        if(cond.CondName == null || cond.CondName.isEmpty()) {
            AlertDataSource condData = SymbolDataManager.getInstance().getAlertConditionSvc();
            AlertCondition aCond = condData.getCondition(cond.CondID);
            if(aCond != null)
                cond.CondName = aCond.CondName;
        }
    }

    @Override
    public boolean hasAlert(String symbol) {
        // Returns false while the store is not loaded.
        if(mAlertUserSubscribeList == null)
            return false;
        return mAlertUserSubscribeList.hasSymbol(symbol);
    }
}
