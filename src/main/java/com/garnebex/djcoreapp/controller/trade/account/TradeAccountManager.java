/*
 * Process-wide singleton that caches a user's trade logins and groups them by account kind for
 * display. Group and branch metadata is fetched on demand through lazily started agents and stored
 * in insertion-ordered maps, and storing new group data drops the cached simulated grouping so it
 * is rebuilt with the new group keys. getAccountListMap builds each grouping once from
 * getAllAccounts, filling a pre-keyed map whose keys come from sorted brokers or sorted groups,
 * and keeps it until refreshAccounts or reset clears the cache. Login notifications are posted to
 * a private background thread after a short delay, while view-dismiss and certificate listeners
 * are called on the calling thread under their list locks.
 */
package com.garnebex.djcoreapp.controller.trade.account;

import android.os.Handler;
import android.os.HandlerThread;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.dataagent.subcompany.SubCompanyAgent;
import com.garnebex.djcoretrade.dataagent.subcompany.SubGroupAgent;
import com.garnebex.djcoretrade.service.ResultCallback;
import com.garnebex.djcoretrade.response.SubCompanyCallback;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoretrade.response.SubGroupResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeAccountManager {
    
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * View-dismiss listeners, held without duplicates; every access is synchronized on the list
     * itself.
     */
    private final List<ViewDismissListener> mListenerList = new ArrayList<>();
    /**
     * Certificate-result listeners, kept under the same rules as the dismiss listeners.
     */
    private final List<CertResultCallback> mCAStatusListenerList = new ArrayList<>();

    /**
     * Both agents are created and started on first use by their getters; reset releases them and
     * nulls the fields so the next query starts fresh ones.
     */
    private SubGroupAgent mSubGroupInfoController;
    private SubCompanyAgent mSubCompanyInfoController;
    /**
     * Branches keyed by branch ID; an empty map is what makes queryCampusData fetch branches
     * again.
     */
    private Map<String, SubCompanyResult.Branch> mCampusBranchIdInfoMap = new LinkedHashMap<>();
    /**
     * Groups keyed by group ID; besides lookups, its sorted values supply the keys of the
     * simulated-account grouping.
     */
    private Map<String, SubGroupResult.SubGroup> mGroupIdInfoMap = new LinkedHashMap<>();
    /**
     * Null until the first getAllAccounts call; reloadAllAccounts only refills it once it exists.
     */
    private List<LoginInfo> mAllAccList;
    /**
     * Built once from the trade cache and the build's TSID list; reset nulls it to force a
     * rebuild.
     */
    private Map<String, Broker> mTsIdBrokerMap;
    /**
     * Per-kind cache of built groupings; a missing entry makes getAccountListMap rebuild that
     * kind.
     */
    private Map<AccountType, Map<String, List<LoginInfo>>> mTypeAccountListMap = new HashMap<>();
    /**
     * Runs on the thread started in the constructor, so login receivers are not called on the
     * caller's thread.
     */
    private Handler mLoginHandler;
    
    /**
     * The Handler is built after start because getLooper only returns the looper of a started
     * thread; the thread lives as long as the singleton.
     */
    private TradeAccountManager() {
        HandlerThread ht = new HandlerThread(getClass().getName());
        ht.start();
        mLoginHandler = new Handler(ht.getLooper());
    }
    
    /**
     * Holder-class idiom: the instance and its thread are created on the first call, and class
     * initialization makes that happen once.
     */
    public static TradeAccountManager getInstance() {
        return TradeAccountManager.InstanceHolder.INSTANCE;
    }
    
    private static class InstanceHolder {
        private static TradeAccountManager INSTANCE = new TradeAccountManager();
    }
    
    /**
     * A listener already present, by equals, is not added again, so each is called at most once
     * per notification.
     */
    public void addListener(ViewDismissListener listener) {
        synchronized (mListenerList) {
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }
    
    public void removeListener(ViewDismissListener listener) {
        synchronized (mListenerList) {
            mListenerList.remove(listener);
        }
    }
    
    /**
     * Every listener runs on the calling thread while the list lock is held.
     */
    public void notifyListeners() {
        synchronized (mListenerList) {
            for (ViewDismissListener listener : mListenerList) {
                listener.onDismiss();
            }
        }
    }

    public void addCAStatusListener(CertResultCallback listener) {
        synchronized (mCAStatusListenerList) {
            if (!mCAStatusListenerList.contains(listener)) {
                mCAStatusListenerList.add(listener);
            }
        }
    }

    public void removeCAStatusListener(CertResultCallback listener) {
        synchronized (mCAStatusListenerList) {
            mCAStatusListenerList.remove(listener);
        }
    }

    /**
     * Reached through onCertOperationResult, which passes the account and result through
     * unchanged.
     */
    private void notifyCAStatusListeners(TradeAccount account, ICertOperationResult result) {
        synchronized (mCAStatusListenerList) {
            for (CertResultCallback caStatusListener : mCAStatusListenerList) {
                caStatusListener.onResult(account, result);
            }
        }
    }

    /**
     * Only system-trade users trigger the fetch; the null listener means nobody is told when it
     * ends, but the caches are still filled.
     */
    public void refreshCampusData() {
        if (TradeSystem.isSystemTrade(TradeAuthManager.getInstance().getUserInfo().getTSID())) {
            queryCampusData(null);
        }
    }

    public interface CampusDataListener {
        void onCampusDataReady();
    }

    /**
     * Fetches only the parts whose cache is empty and calls the listener once every outstanding
     * fetch has answered. Example: groups cached, branches empty, so the set holds one name; the
     * branch callback removes it, the set is empty and the listener fires.
     */
    public void queryCampusData(final CampusDataListener campusDataListener) {
        logger.debug("queryCampusData");
        // Names of pending fetches; removal and the emptiness check happen together under the
        // set's lock, so only the callback that empties it dispatches.
        final Set<String> processSet = new ConcurrentSkipListSet<>();

        final boolean needGroups = mGroupIdInfoMap == null || mGroupIdInfoMap.isEmpty();
        final boolean needBranches = mCampusBranchIdInfoMap == null || mCampusBranchIdInfoMap.isEmpty();

        // Both names are added before either request starts, so a callback that answers at once
        // cannot find the set empty too early.
        if (needGroups) {
            processSet.add(ResultCallback.class.getSimpleName());
        }

        if (needBranches) {
            processSet.add(SubCompanyCallback.class.getSimpleName());
        }

        if (needGroups) {
            querySubGroupInfo(new ResultCallback() {
                @Override
                public void onResult(SubGroupResult subGroupResult) {
                    synchronized (processSet) {
                        processSet.remove(ResultCallback.class.getSimpleName());
                        dispatchIfComplete(processSet, campusDataListener);
                    }
                }
            });
        }

        if (needBranches) {
            querySubCompanyInfo(new SubCompanyCallback() {
                @Override
                public void onResult(SubCompanyResult branchResult) {
                    synchronized (processSet) {
                        processSet.remove(SubCompanyCallback.class.getSimpleName());
                        dispatchIfComplete(processSet, campusDataListener);
                    }
                }
            });
        }

        // Covers the case where both maps were already filled.
        if (!needGroups && !needBranches) {
            dispatchIfComplete(processSet, campusDataListener);
        }
    }

    /**
     * A null listener is allowed; the fetch then only refreshes the caches.
     */
    private void dispatchIfComplete(Set<String> processSet, CampusDataListener campusDataListener) {
        if (processSet.isEmpty()) {
            if (campusDataListener != null) {
                campusDataListener.onCampusDataReady();
            }
        }
    }

    /**
     * The cache is updated before the caller's callback runs, so that callback can already read
     * getGroupIdInfoMap.
     */
    public void querySubGroupInfo(final ResultCallback subGroupInfoCallback) {
        getSubGroupInfoController().requestSubGroupInfo(new ResultCallback() {
            @Override
            public void onResult(SubGroupResult subGroupResult) {
                updateGroupInfo(subGroupResult);
                if (subGroupInfoCallback != null) {
                    subGroupInfoCallback.onResult(subGroupResult);
                }
            }
        }, new Object());
    }

    /**
     * Creates and starts the agent once; later calls reuse it until reset releases it.
     */
    private SubGroupAgent getSubGroupInfoController() {
        if (mSubGroupInfoController == null) {
            mSubGroupInfoController = new SubGroupAgent();
            mSubGroupInfoController.start();
        }
        return mSubGroupInfoController;
    }

    /**
     * The result and its list must be non-null. An empty list keeps the previous groups; otherwise
     * the map is replaced and the cached simulated grouping dropped, since its keys come from the
     * groups.
     */
    public void updateGroupInfo(SubGroupResult subGroupResult) {
        if (subGroupResult.mSubGroupList.isEmpty()) {
            return;
        }

        mGroupIdInfoMap.clear();

        for (SubGroupResult.SubGroup subGroup : subGroupResult.mSubGroupList) {
            // A repeated group ID keeps its first position in the map but takes the later value.
            mGroupIdInfoMap.put(subGroup.groupID, subGroup);
        }

        mTypeAccountListMap.remove(AccountType.SimAccount);
    }

    public Map<String, SubGroupResult.SubGroup> getGroupIdInfoMap() {
        return mGroupIdInfoMap;
    }

    public SubGroupResult.SubGroup getGroupInfo(String groupID) {
        return mGroupIdInfoMap.get(groupID);
    }

    /**
     * Requests branches with a null campus key and stores them before the callback, which receives
     * the full result.
     */
    private void querySubCompanyInfo(final SubCompanyCallback subCompanyInfoCallback) {
        queryCampusBranches(null, new SubCompanyCallback() {
            @Override
            public void onResult(SubCompanyResult branchResult) {
                updateCampusBranchInfo(branchResult.mSubCompanyList);
                if (subCompanyInfoCallback != null) {
                    subCompanyInfoCallback.onResult(branchResult);
                }
            }
        });
    }

    /**
     * Created for the system campus name from DjHelper, started once, and released by reset.
     */
    private SubCompanyAgent getSubCompanyInfoController() {
        if (mSubCompanyInfoController == null) {
            mSubCompanyInfoController = new SubCompanyAgent(DjHelper.getSysCampusName());
            mSubCompanyInfoController.start();
        }
        return mSubCompanyInfoController;
    }

    /**
     * Same rule as updateGroupInfo: an empty list keeps the old branches, otherwise the map is
     * rebuilt, a repeated branch ID keeping its first position with the later value.
     */
    private void updateCampusBranchInfo(List<SubCompanyResult.Branch> branchList) {
        if (branchList.isEmpty()) {
            return;
        }

        mCampusBranchIdInfoMap.clear();

        for (SubCompanyResult.Branch branch : branchList) {
            mCampusBranchIdInfoMap.put(branch.branchID, branch);
        }
    }

    public SubCompanyResult.Branch getCampusBranchInfo(String mBranchID) {
        return mCampusBranchIdInfoMap.get(mBranchID);
    }

    /**
     * Passes the callback straight to the agent, so results fetched here do not reach the branch
     * cache; only querySubCompanyInfo stores them.
     */
    public void queryCampusBranches(String campusKey, SubCompanyCallback subCompanyInfoCallback) {
        getSubCompanyInfoController().requestSubCompanyInfo(subCompanyInfoCallback, new Object(), campusKey);
    }

    /**
     * Returns the cached map itself, so callers and removeAccount share the same lists; a built
     * map is cached even when empty.
     */
    public Map<String, List<LoginInfo>> getAccountListMap(AccountType type) {
        Map<String, List<LoginInfo>> resultList = mTypeAccountListMap.get(type);

        if (resultList == null) {
            resultList = buildAccountListMap(type);
            mTypeAccountListMap.put(type, resultList);
        }

        return resultList;
    }

    /**
     * Accounts are only placed under keys createEmptyAccountMap already made; an account whose key
     * is absent is dropped. Example: a campus login whose group ID is not among the cached groups
     * has no key and appears nowhere.
     */
    private Map<String, List<LoginInfo>> buildAccountListMap(AccountType type) {
        Map<String, List<LoginInfo>> accountListMap = createEmptyAccountMap(type);
        List<LoginInfo> accList = this.getAllAccounts();

        for (LoginInfo loginInfo : accList) {
            List<LoginInfo> list;

            // Real accounts are keyed by their TSID.
            if (AccountType.RealAccount == type) {
                if (isSimAccount(loginInfo)) {
                    continue;
                }

                list = accountListMap.get(loginInfo.mTSID);
            } else if (AccountType.SimAccount == type) {
                if (!isSimAccount(loginInfo)) {
                    continue;
                }

                // Simulated accounts that are system-trade go under their own TSID; the rest,
                // system-campus ones, under the campus key derived from their group ID.
                if (DjHelper.isSysTrade(loginInfo.mTSID)) {
                    list = accountListMap.get(loginInfo.mTSID);
                } else {
                    String tsKey = DjHelper.toSysCampusKey(loginInfo.mGroupID);
                    list = accountListMap.get(tsKey);
                }
            } else {
                // A null type matches neither branch, so the still-empty map is returned on the
                // first account.
                return accountListMap;
            }

            if (list == null) {
                continue;
            }

            list.add(loginInfo);
        }

        return accountListMap;
    }

    /**
     * Key order is display order: brokers sorted by TSID for real accounts; for simulated accounts
     * the SYSTRADE key first, then one campus key per group sorted by group ID.
     */
    private Map<String, List<LoginInfo>> createEmptyAccountMap(AccountType type) {
        Map<String, List<LoginInfo>> map = new LinkedHashMap<>();

        if (AccountType.RealAccount == type) {
            for (Broker broker : getSortedBrokers()) {
                // Simulated TSIDs are left out so real groupings never show them.
                if (isSimTsId(broker.tsid)) {
                    continue;
                }

                map.put(broker.tsid, new ArrayList<>());
            }
        } else if (AccountType.SimAccount == type) {
            // System-trade logins are looked up by their own TSID, so they land here only when
            // that TSID equals this literal.
            map.put("SYSTRADE", new ArrayList<>());

            for (SubGroupResult.SubGroup subGroup : getSortedGroups()) {
                map.put(DjHelper.toSysCampusKey(subGroup.groupID), new ArrayList<>());
            }
        }

        return map;
    }

    /**
     * Sorts a copy by TSID string order, leaving the broker map's order unchanged.
     */
    private List<Broker> getSortedBrokers() {
        Map<String, Broker> brokersMap = getTsIdBrokerMap();
        List<Broker> sorted = new ArrayList<>(brokersMap.values());
        Collections.sort(sorted, new Comparator<Broker>() {
            @Override
            public int compare(Broker broker, Broker broker1) {
                return broker.tsid.compareTo(broker1.tsid);
            }
        });
        return sorted;
    }

    /**
     * Keeps only brokers whose TSID is in the build's TSID list, in the trade cache's order; later
     * changes to either source are not seen until reset nulls the map.
     */
    public Map<String, Broker> getTsIdBrokerMap() {
        if (mTsIdBrokerMap == null) {
            mTsIdBrokerMap = new LinkedHashMap<>();
            ArrayList<Broker> brokerList = TradeDataManager.getInstance().getTradeCache().brokers.brokers;
            List<String> tsids = AppContextHolder.getAppBuildInfo().getListTSID();

            for (Broker broker : brokerList) {
                if (!tsids.contains(broker.tsid)) {
                    continue;
                }

                mTsIdBrokerMap.put(broker.tsid, broker);
            }
        }

        return mTsIdBrokerMap;
    }

    public Broker getBroker(String tsid) {
        return getTsIdBrokerMap().get(tsid);
    }

    private List<SubGroupResult.SubGroup> getSortedGroups() {
        if (mGroupIdInfoMap == null) {
            return new ArrayList<>();
        }

        List<SubGroupResult.SubGroup> sorted = new ArrayList<>(mGroupIdInfoMap.values());
        Collections.sort(sorted, new Comparator<SubGroupResult.SubGroup>() {
            @Override
            public int compare(SubGroupResult.SubGroup subGroup, SubGroupResult.SubGroup subGroup1) {
                return subGroup.groupID.compareTo(subGroup1.groupID);
            }
        });
        return sorted;
    }

    /**
     * A null account counts as not simulated.
     */
    public boolean isSimAccount(LoginInfo account) {
        return account != null && isSimTsId(account.mTSID);
    }

    /**
     * Simulated means a system-campus or system-trade TSID.
     */
    public boolean isSimTsId(String tsID) {
        return DjHelper.isSysCampus(tsID) || DjHelper.isSysTrade(tsID);
    }

    /**
     * The list is created before reloading because reloadAllAccounts only refills an existing one;
     * the same list object is returned every time, and removeAccount edits it.
     */
    public List<LoginInfo> getAllAccounts() {
        if (mAllAccList == null) {
            mAllAccList = new ArrayList<>();
            reloadAllAccounts();
        }

        return mAllAccList;
    }

    /**
     * Does nothing before getAllAccounts has created the list, leaving the first load to that
     * call. System-trade users get every stored login; others get the current login followed by
     * its sub-account logins, or nothing without a current login.
     */
    private void reloadAllAccounts() {
        if (mAllAccList == null) {
            return;
        }

        mAllAccList.clear();

        if (TradeSystem.isSystemTrade(TradeAuthManager.getInstance().getUserInfo().getTSID())) {
            mAllAccList.addAll(TradeAuthManager.getInstance().getAllLogins());
        } else {
            LoginInfo currentLogin = TradeAuthManager.getInstance().getCurrentLogin();
            if (currentLogin != null) {
                mAllAccList.add(currentLogin);
                mAllAccList.addAll(TradeAuthManager.getInstance().getSubAccountLoginParams(currentLogin.mTSID));
            }
        }
    }

    public AccountService getAccountService() {
        return TradeAuthManager.getInstance();
    }

    /**
     * Accounts are refreshed and the device-token command dispatched on the caller's thread right
     * away; the login receivers run later on the background thread after a 100 ms delay.
     */
    public void notifyLoginSuccess(final String tradeSID, final String tradeUSERID, final Boolean isFirstLogin) {
        // Unboxed here, so a null isFirstLogin throws before anything is posted.
        final boolean tradeIsFirstLogin = isFirstLogin;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Receivers are read when the task runs, not when it is posted, so ones registered
                // during the delay are included; each must be a TaskCallback for the cast to hold.
                LinkedList<Object> receiver = EventBus.getReceivers("TRADE_ACC_LOGIN_LOGOUT");

                if (receiver != null) {
                    for (TaskCallback callback : (LinkedList<TaskCallback>) (LinkedList) receiver) {
                        callback.onTaskSuccessful(tradeSID, tradeUSERID, tradeIsFirstLogin);
                    }
                }
            }
        };

        mLoginHandler.postDelayed(task, 100);
        refreshAccounts();
        CommandBus.dispatchCommandId(CommandId.SET_XTM_DEVICE_TOKEN);
    }

    /**
     * Same as notifyLoginSuccess except the first-login flag is passed as null.
     */
    public void notifyLogin(final String tradeSID, final String tradeUSERID) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                LinkedList<Object> receiver = EventBus.getReceivers("TRADE_ACC_LOGIN_LOGOUT");

                if (receiver != null) {
                    for (TaskCallback callback : (LinkedList<TaskCallback>) (LinkedList) receiver) {
                        callback.onTaskSuccessful(tradeSID, tradeUSERID, null);
                    }
                }
            }
        };

        mLoginHandler.postDelayed(task, 100);
        refreshAccounts();
        CommandBus.dispatchCommandId(CommandId.SET_XTM_DEVICE_TOKEN);
    }

    /**
     * Forwards to the certificate listeners on the calling thread.
     */
    public void onCertOperationResult(TradeAccount account, ICertOperationResult result) {
        notifyCAStatusListeners(account, result);
    }

    /**
     * The list is reloaded before the groupings are dropped and listeners told, so listeners
     * reading getAccountListMap rebuild from the new accounts.
     */
    public void refreshAccounts() {
        reloadAllAccounts();
        mTypeAccountListMap.clear();
        notifyListeners();
    }

    /**
     * Returns the singleton to its starting state: listeners removed, agents released, caches
     * emptied; the login thread keeps running.
     */
    public void reset() {
        if (mListenerList != null) {
            mListenerList.clear();
        }

        if (mCAStatusListenerList != null) {
            mCAStatusListenerList.clear();
        }

        if (mSubCompanyInfoController != null) {
            mSubCompanyInfoController.release();
            mSubCompanyInfoController = null;
        }

        if (mSubGroupInfoController != null) {
            mSubGroupInfoController.release();
            mSubGroupInfoController = null;
        }

        mCampusBranchIdInfoMap.clear();
        mGroupIdInfoMap.clear();
        // Nulled rather than cleared so the next getAllAccounts creates and reloads it.
        mAllAccList = null;
        mTsIdBrokerMap = null;
        mTypeAccountListMap.clear();
    }

    /**
     * Edits the cached grouping and the all-accounts list in place, without a rebuild; removal
     * matches by equals. loginInfo must be non-null, since its TSID is read below.
     */
    public void removeAccount(LoginInfo loginInfo) {
        Map<String, List<LoginInfo>> listMap;

        if (isSimAccount(loginInfo)) {
            listMap = getAccountListMap(AccountType.SimAccount);
        } else {
            listMap = getAccountListMap(AccountType.RealAccount);
        }

        List<LoginInfo> accountList;

        // Same key rule as buildAccountListMap: campus logins by the campus key from their group
        // ID, all others by TSID.
        if (DjHelper.isSysCampus(loginInfo.mTSID)) {
            accountList = listMap.get(DjHelper.toSysCampusKey(loginInfo.mGroupID));
        } else {
            accountList = listMap.get(loginInfo.mTSID);
        }

        if (accountList != null) {
            accountList.remove(loginInfo);
        }

        // Also edits the list that getAllAccounts hands out to every caller.
        getAllAccounts().remove(loginInfo);
        notifyListeners();
    }

}
