/*
 * Keeps, in static state shared by every caller, the currently selected trade account, the last
 * account set for each account type, and a list of listeners told when the current account
 * changes. setActiveAccount sets both the current account and the per-type entry.
 * getActiveAccountFor re-checks a cached entry against the account's trade service through
 * isAccountValid, and evicts it once that service no longer lists it. clearActiveAccounts also
 * drops the listeners, so they must register again afterwards.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.service.DataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 記錄當前使用(選擇的帳號)
 */
public class ActiveAccountManager {
    private static final Logger logger = LoggerFactory.getLogger(ActiveAccountManager.class);
    private static TradeAccount mActiveAccount;
    /**
     * Holds the last non-null account set for each type; setting the current account to null
     * leaves these entries in place.
     */
    private static Map<AccountType, TradeAccount> mActiveAccountMap = new ConcurrentHashMap<>();

    public static void setActiveAccount(TradeAccount activeAccount) {
        logger.debug("TRACE_ACCOUNT_SYNC, setActiveAccount, activeAccount={}", activeAccount);
        // The check compares references. Listeners run before the field is assigned, so
        // getActiveAccount called inside a callback still returns the previous account. Iterating
        // a copy lets a listener register another listener without breaking the loop.
        if (mActiveAccount != activeAccount && mActiveAccountChangeListeners != null) {
            //若改變, 要告知所有監聽者
            List<ActiveAccountChangeListener> copy = new ArrayList<>(mActiveAccountChangeListeners);
            for (ActiveAccountChangeListener listener : copy) {
                listener.onActiveAccountChanged(activeAccount);
            }
        }
        mActiveAccount = activeAccount;
        if (activeAccount != null) {
            mActiveAccountMap.put(activeAccount.getAccType(), activeAccount);
        }
    }

    public static TradeAccount getActiveAccount() {
        logger.debug("TRACE_ACCOUNT_SYNC, getActiveAccount, mActiveAccount={}", mActiveAccount);
        return mActiveAccount;
    }

    public static TradeAccount getActiveAccountFor(AccountType accountType) {
        TradeAccount cachedAccount = mActiveAccountMap.get(accountType);
        // Every lookup re-validates through the trade service, so an account that has vanished
        // there is evicted on first access.
        if (cachedAccount != null && !isAccountValid(accountType, cachedAccount)) {
            removeActiveAccount(accountType);
            return null; //移除後 回傳Null
        }
        return cachedAccount;
    }

    public static void removeActiveAccount(AccountType accountType) {
        if (mActiveAccountMap != null && mActiveAccountMap.size() != 0) {
            // This clears the current account only when it is the cached account of accountType,
            // and only when the map is non-empty.
            if (mActiveAccount != null && mActiveAccount == mActiveAccountMap.get(accountType)) {
                // This goes through setActiveAccount so listeners receive null.
                setActiveAccount(null);
            }
            if (mActiveAccountMap.containsKey(accountType)) {
                mActiveAccountMap.remove(accountType);
            }
        }
    }

    public static void clearActiveAccounts() {
        mActiveAccount = null;
        if (mActiveAccountMap != null) {
            mActiveAccountMap.clear();
        }
        // Listeners are dropped without any notification.
        mActiveAccountChangeListeners = null;
    }

    public static boolean isAccountValid(AccountType accountType, TradeAccount accountToValidate) {
        if (accountToValidate == null) {
            return false;
        }

        // The account's own TSID selects the trade service, while accountType selects the group
        // list. An account listed only under another type counts as invalid here.
        DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(accountToValidate.getTSID());
        if (dataProvider == null) {
            return false;
        }

        if (dataProvider.getAccountQuery().getGroupsByType(accountType).contains(accountToValidate)) {
            return true;
        }
        return false;
    }

    private static List<ActiveAccountChangeListener> mActiveAccountChangeListeners;

    public static void registerActiveAccountChange(ActiveAccountChangeListener listener) {
        if (listener == null) {
            logger.info("registerActiveAccountChange：ActiveAccountChangeListener為Null");
            return;
        }
        // Until the first registration the list is null, and setActiveAccount then skips
        // notification entirely.
        if (mActiveAccountChangeListeners == null) {
            mActiveAccountChangeListeners = new ArrayList<>();
        }
        if (mActiveAccountChangeListeners.contains(listener)) {
            return; //已註冊
        }
        mActiveAccountChangeListeners.add(listener);
    }

    public interface ActiveAccountChangeListener {
        void onActiveAccountChanged(TradeAccount newAccount);
    }
}
