/*
 * Keeps a three-level listener tree (account to RidGroup, rid to TypeGroup, product type to
 * CallList) and gets counts by asking each account's HoldingDataService instead of storing them.
 * Subscribing registers the account on demand and pushes the current count to the new listener at
 * once. Later, onTradeDataLoaded pushes fresh counts down the tree at cross-account, per-account
 * and per-rid levels. An empty account or rid string acts as a wildcard over entries already in
 * the tree. Types are folded before use: F_OPTION into F_FUTURE in the manager, and STK_AFTER,
 * STK_EMG, STK_ODD and None into STK_NORMAL in TypeGroup.
 */
package com.garnebex.djcoretrade.dataagent.count;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.holding.api.HoldingCallback;
import com.garnebex.djcoretrade.holding.api.HoldingDataService;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchCountManager implements MatchCountApi, HoldingCallback, StatusListener, SpotConnectionManager.StatusChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(MatchCountManager.class);

    /**
     * Reassigned in onStatusChange, so later lookups use whichever manager DataAgentFactory
     * returned last.
     */
    private TradeManagerService mTradeManagerSvc;

    //region -- member --

    //mMatchCountMap的key是accountNo
    private HashMap<String, RidGroup> mMatchCountMap = new HashMap<>();

    //endregion -- member --

    public MatchCountManager() {
        // Accounts known now are registered here; others join later through onAccountAdded or
        // through subscribe.
        mTradeManagerSvc = DataAgentFactory.getTradeManager("");
        registerAllAccounts();

        // Registers for connection status events and for account add and remove events from the
        // trade manager.
        TradeServiceHost.addStatusCallback(this);
        mTradeManagerSvc.addAccountChangeListener(this);
    }

    /**
     * Does nothing for an account that is already mapped. An account enters the map only when it
     * has a trade service, so a missing service leaves it unmapped and a later call tries again. A
     * missing holding service is only logged, and the account is still mapped with an empty
     * RidGroup.
     */
    private void registerAccount(String accountNo) {
        if (mMatchCountMap.containsKey(accountNo))
            return;

        DataProvider tss = mTradeManagerSvc.getTradeSvc(accountNo);
        if (tss == null) {
            logger.error("ITradeSpotSvc is null '{}'", accountNo);
            return;
        }

        HoldingDataService msnSvc = (HoldingDataService) tss.getService(SubSvcType.MSNQuery);
        if (msnSvc != null)
            msnSvc.removeAgent(this);
        else
            logger.error("ITSMSNQuerySvc is null '{}'", accountNo);

        mMatchCountMap.put(accountNo, new RidGroup());
    }

    /**
     * Walks the trade manager's current account ids; registerAccount skips ids that are already
     * mapped.
     */
    private void registerAllAccounts() {
        for (String s : mTradeManagerSvc.getTSIDList()) {
            registerAccount(s);
        }
    }

    /**
     * Events without an account are ignored. Only Connected_Continued_FAIL does anything: it
     * fetches the trade manager again and repeats registerAccount's holding-service step for that
     * account, without touching the map.
     */
    @Override
    public void onStatusChange(Object object, String accountNo, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {
        if (accountNo.isEmpty())
            return;

        if (status == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            mTradeManagerSvc = DataAgentFactory.getTradeManager("");
            DataProvider tss = mTradeManagerSvc.getTradeSvc(accountNo);
            if (tss != null) {
                HoldingDataService msnSvc = (HoldingDataService) tss.getService(SubSvcType.MSNQuery);
                if (msnSvc != null)
                    msnSvc.removeAgent(this);
                else
                    logger.error("ITSMSNQuerySvc is null '{}'", accountNo);
            } else {
                logger.error("ITradeSpotSvc is null '{}'", accountNo);
            }
        }
    }

    @Override
    public void onAccountAdded(Object object, String accountNo, String svcName) {
        registerAccount(accountNo);
    }

    @Override
    public void onAccountRemoved(Object object, String accountNo, String svcName) {
        // Nothing changes when the account was never mapped or has no holding service.
        RidGroup ridGroup = mMatchCountMap.get(accountNo);
        DataProvider tss = mTradeManagerSvc.getTradeSvc(accountNo);
        HoldingDataService msnSvc = (HoldingDataService) tss.getService(SubSvcType.MSNQuery);
        if (msnSvc == null || ridGroup == null)
            return;

        // The list is passed to setAccountList; whatever rids it holds after that call are the
        // ones released and removed below.
        ArrayList<String> stringList = new ArrayList<>();
        msnSvc.setAccountList(stringList);

        //通知剩下的account的rid/type的更新
        for (RidGroup aRidGroup : mMatchCountMap.values()) {
            aRidGroup.notifyCount("", "", ProductType.ALL, countOf("", "", ProductType.ALL));
        }
        int i = stringList.size();
        for (int k = 0; k < i; k++) {
            String rid = stringList.get(k);
            //刪除該帳號/所有type下的集合件數
            ridGroup.m_RidMap.get(rid).release();
            //刪除該帳號/所有type的集合
            ridGroup.m_RidMap.remove(rid);
        }
    }

    /**
     * Pushes counts in two passes. First, every RidGroup of any account gets the cross-account
     * totals for ALL and for the loaded type, sent with account "" and rid "". These reach each
     * tracked rid's CallList for that type. Second, if the loaded account is mapped, its group
     * gets four events. For example, loading STK_NORMAL for account A and rid r1 sends (A,"",ALL),
     * (A,"",STK_NORMAL), (A,r1,ALL) and (A,r1,STK_NORMAL), each with its own countOf value.
     */
    @Override
    public void onTradeDataLoaded(Object object, Object source, String accountNo, String rid, ProductType type) {
        for (RidGroup ridGroup : mMatchCountMap.values()) {
            ridGroup.notifyCount("", "", ProductType.ALL, countOf("", "", ProductType.ALL));
            ridGroup.notifyCount("", "", type, countOf("", "", type));
        }
        if (mMatchCountMap.containsKey(accountNo)) {
            mMatchCountMap.get(accountNo).notifyCount(accountNo, "", ProductType.ALL, countOf(accountNo, "", ProductType.ALL));
            mMatchCountMap.get(accountNo).notifyCount(accountNo, "", type, countOf(accountNo, "", type));
            mMatchCountMap.get(accountNo).notifyCount(accountNo, rid, ProductType.ALL, countOf(accountNo, rid, ProductType.ALL));
            mMatchCountMap.get(accountNo).notifyCount(accountNo, rid, type, countOf(accountNo, rid, type));
        }
    }

    /**
     * Only onTradeDataLoaded drives count notifications; the holding and error callbacks are left
     * empty.
     */
    @Override
    public void onHoldingLoaded(Object object, Object source, String accountNo, OrderRecord holding) {
    }

    @Override
    public void onHoldingDetailLoaded(Object object, Object source, String accountNo, OrderReportRecord orderReport) {
    }

    @Override
    public void onError(Object object, NamedItem namedItem) {
    }

    @Override
    public void subscribe(CountListener callback, String account, String rid, ProductType type) {
        // The map can still be empty if no account had a trade service at construction, so
        // registration is tried again here.
        if (mMatchCountMap.size() == 0)
            registerAllAccounts();

        // Options share the futures bucket, so an F_OPTION subscriber is stored and notified under
        // F_FUTURE.
        if (type == ProductType.F_OPTION) {
            type = ProductType.F_FUTURE;
        }

        // An empty account subscribes the listener in every account mapped right now; accounts
        // mapped later do not get it.
        if (account.isEmpty()) {
            for (RidGroup ridGroup : mMatchCountMap.values()) {
                ridGroup.subscribe(callback, rid, type);
            }
        } else if (mMatchCountMap.containsKey(account)) {
            mMatchCountMap.get(account).subscribe(callback, rid, type);
        } else {
            // If registration fails because the account has no spot service, the map still lacks
            // the key and nothing is subscribed.
            registerAccount(account);
            if (!mMatchCountMap.containsKey(account))
                return;
            mMatchCountMap.get(account).subscribe(callback, rid, type);
        }

        // The new listener gets the current count at once, using the folded type. For example,
        // subscribing for F_OPTION reports countOf(account, rid, F_FUTURE). With an empty account
        // the value is the cross-account total.
        notifyCount(callback, account, rid, type);
    }

    @Override
    public void unsubscribe(CountListener callback, String account, String rid, ProductType type) {
        // Folds F_OPTION the same way subscribe does, so the same CallList is found.
        if (type == ProductType.F_OPTION) {
            type = ProductType.F_FUTURE;
        }

        // Unlike subscribe, an unknown account is ignored here rather than registered.
        if (account.isEmpty()) {
            for (RidGroup ridGroup : mMatchCountMap.values()) {
                ridGroup.unsubscribe(callback, rid, type);
            }
        } else if (mMatchCountMap.containsKey(account)) {
            mMatchCountMap.get(account).unsubscribe(callback, rid, type);
        }
    }

    @Override
    public void refreshCount(String account, String rid, ProductType type) {
        // Needs a concrete account, rid and type; wildcards and ALL return silently.
        if (account.isEmpty() || rid.isEmpty() || type == ProductType.ALL)
            return;

        //這些類別一律視為NORMAL
        if (type == ProductType.STK_AFTER || type == ProductType.STK_EMG ||
                type == ProductType.None || type == ProductType.STK_ODD) {
            type = ProductType.STK_NORMAL;
        }

        // Folding here mirrors the buckets used by subscribe and TypeGroup.
        if (type == ProductType.F_OPTION) {
            type = ProductType.F_FUTURE;
        }

        DataProvider tss = mTradeManagerSvc.getTradeSvc(account);
        HoldingDataService msnSvc = (HoldingDataService) tss.getService(SubSvcType.MSNQuery);
        // Passes the folded rid and type to the account's holding service; no listener is notified
        // here.
        msnSvc.removeHolding(rid, type);
    }

    /**
     * Reaches a single listener and bypasses the tree; subscribe uses it to deliver the first
     * value.
     */
    protected void notifyCount(CountListener callback, String account, String rid, ProductType type) {
        callback.onCountChanged(account, rid, type, countOf(account, rid, type));
    }

    @Override
    public int countOf(String account, String rid, ProductType type) {
        // With an empty account, the rid argument is ignored. The result sums getHoldingCount over
        // every rid in each mapped account's RidGroup, skipping accounts without a holding service
        // and adding nothing for unmapped ids. For example, account A tracks r1 (3) and r2 (4) and
        // account B tracks r3 (1), which gives 8. With a named account the map is not consulted,
        // and the service's count for that rid and type is returned, with an empty rid passed
        // through as it is.
        int total = 0;
        if (account.isEmpty()) {
            for (String key : mTradeManagerSvc.getTSIDList()) {
                if (!mMatchCountMap.containsKey(key))
                    continue;

                RidGroup aRidGroup = mMatchCountMap.get(key);
                DataProvider tss = mTradeManagerSvc.getTradeSvc(key);
                HoldingDataService msnSvc = (HoldingDataService) tss.getService(SubSvcType.MSNQuery);
                if (msnSvc == null)
                    continue;

                for (String ridID : aRidGroup.m_RidMap.keySet()) {
                    total += msnSvc.getHoldingCount(ridID, type);
                }
            }
        } else {
            DataProvider tss = mTradeManagerSvc.getTradeSvc(account);
            HoldingDataService msnSvc = (HoldingDataService) tss.getService(SubSvcType.MSNQuery);
            total = msnSvc.getHoldingCount(rid, type);
        }
        return total;
    }

    /**
     * Releasing every RidGroup clears their listener lists. With the map then empty, a later
     * subscribe registers all accounts again.
     */
    public void release() {
        TradeServiceHost.removeStatusCallback(this);
        if (mMatchCountMap != null) {
            for (RidGroup ridGroup : mMatchCountMap.values()) {
                ridGroup.release();
            }
            mMatchCountMap.clear();
        }
    }

    /**
     * Listener list for one account, rid and type bucket. The copy-on-write list lets notifyCount
     * iterate while a listener subscribes or unsubscribes from inside its callback.
     */
    protected class CallList {
        //region -- register & unregister --

        private CopyOnWriteArrayList<CountListener> m_calllist = new CopyOnWriteArrayList<>();

        protected void addListener(CountListener listener) {
            // Duplicate registrations are ignored, so a listener hears each event from this list
            // at most once.
            if (!m_calllist.contains(listener)) {
                m_calllist.add(listener);
            }
        }

        protected void removeListener(CountListener listener) {
            m_calllist.remove(listener);
        }

        //endregion -- register & unregister --

        protected void notifyCount(String account, String rid, ProductType type, int count) {
            for (CountListener listener : m_calllist) {
                listener.onCountChanged(account, rid, type, count);
            }
        }

        public void release() {
            if (m_calllist != null)
                m_calllist.clear();
        }
    }

    /**
     * Holds one CallList per product type for a single rid; the four folded types get no list of
     * their own.
     */
    public class TypeGroup {
        private HashMap<ProductType, CallList> m_TTMap = new HashMap<>();

        protected TypeGroup() {
            //加入所有類別到ProDuctType MAP
            ProductType productTypes[] = ProductType.values();
            for (int i = 0; i < productTypes.length; i++) {
                //這些類別一律視為NORMAL，不另建集合
                if (productTypes[i] == ProductType.STK_AFTER || productTypes[i] == ProductType.STK_EMG ||
                        productTypes[i] == ProductType.None || productTypes[i] == ProductType.STK_ODD) {
                    continue;
                }
                m_TTMap.put(productTypes[i], new CallList());
            }
        }

        //region -- register & unregister --

        /**
         * 這邊只是向CallList進行註冊
         */
        protected void subscribe(ProductType type, CountListener listener) {
            //這些類別一律視為NORMAL
            if (type == ProductType.STK_AFTER || type == ProductType.STK_EMG ||
                    type == ProductType.None || type == ProductType.STK_ODD) {
                type = ProductType.STK_NORMAL;
            }
            // After folding, every type has a CallList, ALL included, so this lookup finds an
            // entry.
            m_TTMap.get(type).addListener(listener);
        }

        protected void unsubscribe(ProductType type, CountListener listener) {
            //這些類別一律視為NORMAL
            if (type == ProductType.STK_AFTER || type == ProductType.STK_EMG ||
                    type == ProductType.None || type == ProductType.STK_ODD) {
                type = ProductType.STK_NORMAL;
            }
            m_TTMap.get(type).removeListener(listener);
        }

        //endregion -- register & unregister --

        //通知該類別的CallList所註冊的物件
        protected void notifyCount(String account, String rid, ProductType type, int count) {
            // None is not folded here as it is in subscribe; since the constructor left None out
            // of the map, the containsKey check drops None events.
            if (type.equals(ProductType.STK_AFTER) ||
                    type.equals(ProductType.STK_EMG) || type.equals(ProductType.STK_ODD)) {
                type = ProductType.STK_NORMAL;
            }
            if (m_TTMap.containsKey(type))
                m_TTMap.get(type).notifyCount(account, rid, type, count);
        }

        public void release() {
            if (m_TTMap != null) {
                for (CallList aCallList : m_TTMap.values()) {
                    aCallList.release();
                }
            }
        }
    }

    /**
     * Maps the rids of one account to their TypeGroups. A rid gets an entry the first time a
     * listener subscribes to it, and only onAccountRemoved or release drop entries.
     */
    protected class RidGroup {
        private HashMap<String, TypeGroup> m_RidMap = new HashMap<>();

        protected void subscribe(CountListener callback, String rid, ProductType type) {
            // An empty rid subscribes to every rid already tracked; if none is tracked yet,
            // nothing is stored.
            if (rid.isEmpty()) {
                for (TypeGroup typeGroup : m_RidMap.values()) {
                    typeGroup.subscribe(type, callback);
                }
            } else if (m_RidMap.containsKey(rid)) {
                m_RidMap.get(rid).subscribe(type, callback);
            } else {
                TypeGroup typeGroup = new TypeGroup();
                typeGroup.subscribe(type, callback);
                m_RidMap.put(rid, typeGroup);
            }
        }

        protected void unsubscribe(CountListener callback, String rid, ProductType type) {
            if (rid.isEmpty()) {
                for (TypeGroup typeGroup : m_RidMap.values()) {
                    typeGroup.unsubscribe(type, callback);
                }
            } else if (m_RidMap.containsKey(rid)) {
                m_RidMap.get(rid).unsubscribe(type, callback);
            }
        }

        protected void notifyCount(String account, String rid, ProductType type, int count) {
            // An empty rid sends the event to every tracked rid and still passes rid "" on to
            // listeners; an untracked rid is dropped.
            if (rid.isEmpty()) {
                for (TypeGroup typeGroup : m_RidMap.values()) {
                    typeGroup.notifyCount(account, rid, type, count);
                }
            } else if (m_RidMap.containsKey(rid)) {
                m_RidMap.get(rid).notifyCount(account, rid, type, count);
            }
        }

        public void release() {
            if (m_RidMap != null) {
                for (TypeGroup aTypeGroup : m_RidMap.values()) {
                    aTypeGroup.release();
                }
                m_RidMap.clear();
            }
        }
    }
}
