/*
 * Keeps, per user and per account type, which trade account is the default for ordering, stored in
 * encrypted app preferences. Reads check the stored id against the active accounts and otherwise
 * fall back to the first account of that type in the trade system. Writes save, commit and notify
 * every TradeAccountChangeListener found on the EventBus, and then may replace the active account.
 * A single instance is created lazily and held in InstanceHolder.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;

import java.util.List;

public class DefaultTradeAccountHandler {

    private EncryptedPreference mPrefs;

    /**
     * Creates the handler on the first call and returns the same one afterwards; the constructor
     * reads the app settings once, so the handler keeps that preference object.
     */
    public static DefaultTradeAccountHandler getInstance() {
        if (InstanceHolder.mDefaultTradeAccountHandler == null) {
            InstanceHolder.mDefaultTradeAccountHandler = new DefaultTradeAccountHandler();
        }
        return InstanceHolder.mDefaultTradeAccountHandler;
    }

    private DefaultTradeAccountHandler() {
        mPrefs = AppContextHolder.getAppSetting();
    }

    /**
     * Uses the saved id only if it is non-empty and still belongs to an active account of the same
     * type. Example: the saved id is "A1" but no active account of that type has AID "A1". It then
     * returns the first SYSTRADE account of the type, or "" if there is none.
     */
    public String getDefaultAccount(AccountType accountType) {
        String accountId = mPrefs.getString(getPrefKey(accountType), false);
        if (!DjHelper.isNullOrEmpty(accountId) && isAccountInList(accountId, accountType)) {
            return accountId;
        }

        // fall back to the first trade account of this type
        List<TradeAccount> tradeAccounts = AccountService.getInstance()
                .getAccountsByType(accountType, TradeSystem.SYSTRADE.getSID());
        if (tradeAccounts.isEmpty()) {
            return "";
        }

        return tradeAccounts.get(0).getAID();
    }

    /**
     * Walks every active user's accounts, skipping users with null or empty lists and null
     * entries. It matches both type and AID, so an id saved under another type never counts.
     */
    private boolean isAccountInList(String accountId, AccountType accountType) {
        for (UserAccountData userAccountData : AccountService.getInstance().getActiveAccounts()) {
            if (userAccountData.getAccounts() == null || userAccountData.getAccounts().isEmpty()) {
                continue;
            }

            for (TradeAccount tradeAccount : userAccountData.getAccounts()) {
                if (tradeAccount != null && tradeAccount.getAccType() == accountType &&
                        tradeAccount.getAID().equals(accountId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Listeners are told before the active account is touched, so they run while the old active
     * account is still set. The active account is replaced only when one exists and has the same
     * type.
     */
    public void setDefaultAccount(TradeAccount acc) {
        saveDefaultAccount(acc.getAccType(), acc.getAID());

        TradeAccount active_acc_obj = ActiveAccountManager.getActiveAccount();
        if (active_acc_obj != null && active_acc_obj.getAccType() == acc.getAccType()) {
            ActiveAccountManager.setActiveAccount(acc);
        }
    }

    private void saveDefaultAccount(AccountType type, String accountId) {
        // The value is written and committed before listeners are told of the change.
        mPrefs.putString(getPrefKey(type), accountId, false);
        mPrefs.commitTransaction();

        notifyAccountChanged(type, accountId);
    }

    private void notifyAccountChanged(AccountType accountType, String accountId) {
        // Receivers are looked up by TradeAccountChangeListener.INTERFACE_NAME; entries that do
        // not implement the interface are skipped.
        for (Object item : EventBus.getReceivers(TradeAccountChangeListener.INTERFACE_NAME)) {
            if (!(item instanceof TradeAccountChangeListener)) {
                continue;
            }
            ((TradeAccountChangeListener) item).onDefaultAccountChanged(accountType, accountId);
        }
    }

    /**
     * The key joins the user's encrypted id, the default-account preference key and the type's
     * version code with underscores, as "<user>_<key>_<code>", so each user and type gets its own
     * slot.
     */
    private String getPrefKey(AccountType type) {
        return AccountService.getInstance().getUserInfo().getEncryptUserFullIDForFileName() + "_"
                + PreferenceKey.TradeSettingDefaultAccount.getKey() + "_" + type.getVersionCode();
    }

    private static class InstanceHolder {

        private static DefaultTradeAccountHandler mDefaultTradeAccountHandler;
    }
}
