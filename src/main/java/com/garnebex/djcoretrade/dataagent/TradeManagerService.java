/*
 * Tracks the logged-in user's trade systems and keeps one TradeSvc provider per system, rebuilt
 * from AccountService as account events arrive. It registers as an AccountListener at construction
 * and unregisters in internalDispose. mListTSID, mMapTSSvc and mMapTSAccount are keyed by trade
 * system ID: full rebuilds clear and refill all three, while single-system events replace one
 * entry. Account additions, removals and re-auth results go to registered listeners until the
 * service is disposed.
 */
package com.garnebex.djcoretrade.dataagent;

import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcoretrade.dataagent.base.ServiceProvider;
import com.garnebex.djcoretrade.dataagent.count.MatchCountApi;
import com.garnebex.djcoretrade.dataagent.count.MatchCountManager;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceManager;
import com.garnebex.djcoretrade.dataagent.trade.TradeSvc;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.service.FlagListener;
import com.garnebex.djcoretrade.service.StatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeManagerService extends BasePresenter
        implements AccountListener, TradeServiceManager {
    private static final Logger logger = LoggerFactory.getLogger(TradeManagerService.class);
    private boolean mDisposed;
    /**
     * Implemented by the owner, which supplies the service provider and is told when this manager
     * is detached.
     */
    interface Host {
        ServiceProvider getServiceProvider();
        void detachManager(TradeManagerService mgr);
    }
    private TradeManagerService.Host mHost;

    /**
     * Copy-on-write, so a listener that adds or removes listeners during a notification does not
     * disturb the loop.
     */
    private CopyOnWriteArrayList<StatusListener> mArrAccChangeCB
            = new CopyOnWriteArrayList<>();
    /**
     * addReAuthListener skips duplicates, while an account change listener added twice is notified
     * twice.
     */
    private List<FlagListener> mTradeAccReAuthCallbacks = Collections
            .synchronizedList(new ArrayList<FlagListener>());
    private ArrayList<String> mListTSID = new ArrayList<>();
    private HashMap<String, TradeSvc> mMapTSSvc = new HashMap<>();
    private HashMap<String, ArrayList<UserAccountData>> mMapTSAccount
            = new HashMap<>();
    private MatchCountManager mMsnDataMgr;

    public TradeManagerService(Host tradeAgentHost) {
        mHost = tradeAgentHost;
        init();
    }

    /**
     * Runs once. mDisposed is set before finish, so the notify methods go quiet even if finish
     * throws; mHost is cleared only when finish succeeds.
     */
    void internalDispose() {
        logger.debug("internalDispose");
        if (mDisposed) {
            return;
        }
        mDisposed = true;
        try {
            finish();
            mHost = null;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("fini() exception={}", e);
        }
    }

    @Override
    public void start(){
        logger.debug("dispose");
        mHost.detachManager(this);
    }

    /**
     * Returns the field itself rather than a copy, so callers see later single-system additions.
     */
    public List<String> getTSIDList() {
        logger.debug("getListOfTSID");
        return mListTSID;
    }

    public boolean hasAccountChangeListener(StatusListener callback) {
        return (mArrAccChangeCB != null && mArrAccChangeCB.contains(callback));
    }

    public void addAccountChangeListener(StatusListener callback) {
        mArrAccChangeCB.add(callback);
    }

    public void removeAccountChangeListener(StatusListener callback) {
        mArrAccChangeCB.remove(callback);
    }

    public boolean hasReAuthListener(FlagListener callback) {
        return (mTradeAccReAuthCallbacks != null && mTradeAccReAuthCallbacks
                .contains(callback));
    }

    public void addReAuthListener(FlagListener callback) {
        if (!mTradeAccReAuthCallbacks.contains(callback)) {
            mTradeAccReAuthCallbacks.add(callback);
        }
    }

    public void removeReAuthListener(FlagListener callback) {
        mTradeAccReAuthCallbacks.remove(callback);
    }

    /**
     * Returns the cached provider, or builds and caches one when the ID is in mListTSID; unknown
     * IDs give null.
     */
    public DataProvider getTradeSvc(String TSID) {
        logger.debug("getTSSvc {}", TSID);
        TradeSvc dataProvider = mMapTSSvc.get(TSID);
        if (dataProvider != null) {
            return dataProvider;
        }
        if (mListTSID.contains(TSID)) {
            dataProvider = new TradeSvc(
                    TSID, getSubAccountId(TSID), this);
            mMapTSSvc.put(TSID, dataProvider);

            return dataProvider;
        }
        return null;
    }

    public MatchCountApi getMatchCountApi() {
        if (mMsnDataMgr == null) {
            mMsnDataMgr = new MatchCountManager();
        }
        return mMsnDataMgr;
    }

    @Override
    public void notifyLogin(Object target){
        logger.debug("onAppLogin {}", target);
        initAllSvcs();
    }

    @Override
    public void notifyAccountChanged(Object target, String SID, boolean success) {
        logger.debug("onSpotSessionReAuth {}", SID);
        if (SID.equals(TradeSystem.XQ.getSID())) {
            return;
        }
        initTradeSvc(SID);
        notifyReAuthCallbacks(SID, success);

    }

    @Override
    public void notifyLogout(Object target, String SID, String account) {
        logger.debug("onTradeAccountAdded {}", SID);
        if (!mListTSID.contains(SID)) {
            mListTSID.add(SID);
            initTradeSvc(SID);
        }else {
            mMapTSAccount.put(SID,AccountService.getInstance().getAccountsForUser(SID));
            TradeSvc dataProvider = mMapTSSvc.get(SID);
            dataProvider.addAccount(account);
        }
        notifyAccountAdded(SID, account);
    }

    @Override
    public void notifyReAuth(Object target, String SID,String account) {
        logger.debug("onTradeAccountRemoved {}", SID);
        if (mListTSID.contains(SID)) {
            TradeSvc dataProvider = mMapTSSvc.get(SID);
            mMapTSAccount.put(SID,AccountService.getInstance().getAccountsForUser(SID));
            dataProvider.removeAccount(account);
            notifyAccountRemoved(SID, account);
        }
    }

    @Override
    public ServiceProvider getDataAgent() {
        return mHost.getServiceProvider();
    }

    @Override
    public ArrayList<UserAccountData> getAccounts(String SID) {
        ArrayList<UserAccountData> accounts = mMapTSAccount.get(SID);
        return (accounts == null ? new ArrayList<UserAccountData>()
                : new ArrayList<>(accounts));
    }

    /**
     * Registers with the account service and builds the services when a user is already logged in.
     */
    private void init() {
        logger.debug("init");
        AccountService.getInstance().addListener(this);
        // A user is already logged in, so the providers are built now instead of waiting for
        // notifyLogin.
        if (AccountService.getInstance().getUserInfo() != null) {
            initAllSvcs();
        }
    }

    /**
     * Unregisters from the account service and releases all services and callbacks.
     */
    private void finish() {
        logger.debug("fini");
        AccountService.getInstance().removeListener(this);
        // Unregistering first means no later account event rebuilds providers after they are
        // disposed here.
        disposeAllSvcs();
        if (mMsnDataMgr != null) {
            mMsnDataMgr.release();
        }

        if (mArrAccChangeCB != null) {
            mArrAccChangeCB.clear();
        }
        if (mTradeAccReAuthCallbacks != null) {
            mTradeAccReAuthCallbacks.clear();
        }
    }

    @Override
    public void notifyLoginResult(Object target, String message, String data) {

    }

    @Override
    public void notifyLoginError(Object target, String error) {

    }

    @Override
    public void notifyLoggedOut(Object target, LogoutInfo logoutInfo) {

    }

    /**
     * init TradeDataProvider
     */
    private void initAllSvcs() {
        logger.debug("initAllTSSvc");
        // Clearing first means IDs that are no longer saved lose their providers; each saved ID
        // then gets its account list and a new provider.
        disposeAllSvcs();

        mListTSID = AccountService.getInstance().getSavedUserIds();
        logger.debug("mListTSID = {}", mListTSID);

        // init TradeDataProvider
        for (String sourceID : mListTSID) {
            mMapTSAccount.put(sourceID,AccountService.getInstance().getAccountsForUser(sourceID));
            TradeSvc dataProvider = new TradeSvc(
                    sourceID, getSubAccountId(sourceID), this);
            mMapTSSvc.put(sourceID, dataProvider);
        }
    }

    /**
     * uninit TradeDataProvider
     */
    private void disposeAllSvcs() {
        logger.debug("finiAllTSSvc");
        // fini TradeDataProvider
        for (TradeSvc dataProvider : mMapTSSvc.values()) {
            // mListTSID is cleared in place, which also empties a list a caller got earlier from
            // getTSIDList.
            dataProvider.dispose();
        }
        mMapTSSvc.clear();
        mListTSID.clear();
        mMapTSAccount.clear();
    }

    /**
     * Re-creates the TradeDataProvider of one trade system.
     */
    private void initTradeSvc(String SID) {
        logger.debug("initTSSvc {}", SID);
        TradeSvc dataProvider = mMapTSSvc.get(SID);
        // The replaced provider is disposed rather than just dropped; the ID list is left
        // unchanged.
        if (dataProvider != null) {
            dataProvider.dispose();
        }
        mMapTSAccount.put(SID,AccountService.getInstance().getAccountsForUser(SID));
        dataProvider = new TradeSvc(
                SID, getSubAccountId(SID), this);

        mMapTSSvc.put(SID, dataProvider);
    }

    private String getSubAccountId(String SID) {
        return AccountService.getInstance().getSubAccount(SID);
    }

    /**
     * After disposal no listener is called; a failing listener is logged and the rest are still
     * called.
     */
    private void notifyAccountAdded(String tsId, String account) {
        if (mDisposed) {
            return;
        }
        for (StatusListener callback : mArrAccChangeCB) {
            try {
                callback.onAccountAdded(this, tsId, account);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("callback.onAccountAdded exception:{}", e);
            }
        }
    }

    private void notifyAccountRemoved(String tsId, String account) {
        if (mDisposed) {
            return;
        }
        for (StatusListener callback : mArrAccChangeCB) {
            try {
                callback.onAccountRemoved(this, tsId, account);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("callback.onAccountRemoved exception:{}", e);
            }
        }
    }

    private void notifyReAuthCallbacks(String tsId, boolean result) {
        if (mDisposed) {
            return;
        }
        for (FlagListener callback : mTradeAccReAuthCallbacks) {
            try {
                callback.onAccountReauth(this, tsId, result);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("callback.onAccountReauth exception:{}", e);
            }
        }
    }


}
