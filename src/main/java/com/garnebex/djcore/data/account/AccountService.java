/*
 * Abstract entry point for account and login operations, reached through the static getInstance,
 * which returns whatever subclass instance has been stored in gIAuthAccountSvc. Callers get null
 * until some subclass assigns that field. Long-running work such as login, saving login info or
 * settings, renewal and verification reports back through a TaskCallback. Separate add and remove
 * methods register AccountListener and StatusCallback objects.
 */
package com.garnebex.djcore.data.account;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountService {

    /**
     * Protected, so subclasses and classes in this package can assign the shared instance.
     */
    protected static AccountService gIAuthAccountSvc;

    public static AccountService getInstance() {
        return gIAuthAccountSvc;
    }

    abstract public void addStatusCallback(StatusCallback c);

    abstract public void removeStatusCallback(StatusCallback c);

    abstract public void addListener(AccountListener l);

    abstract public void removeListener(AccountListener l);

    abstract public void login(LoginInfo loginInfo, TaskCallback taskCallback, boolean isVerifyValidityPeriod, boolean isViewAllTradeAccount);

    abstract public void saveLoginInfo(LoginInfo loginInfo, String mainTradeSettings,String subTradeSettings, TaskCallback callback);

    abstract public void deleteAccount(String aid) throws Exception;

    abstract public void saveAccountSettings(String userID, List<Integer> newModelIds, String tradeAccounts, List<String> sortedAcc,TaskCallback callback);

    abstract public TradeAccount findTradeAccount(String tsid, String aid);

    abstract public UserAccountData findAccountInfo(String tsid, String userID);

    abstract public String getSubAccount(String aid);

    abstract public List<TradeAccount> getAccountsByType(AccountType none, String aid);

    abstract public void loadAccountInfo(AccountListener accountListener);

    abstract public UserAccountData getAccountData(LoginInfo _lastLogin);

    /**
     * updateLoginInfo, renewLogin and verifyLogin declare throws Exception, so callers must handle
     * checked failures as well as any error reported to the TaskCallback.
     */
    abstract public void updateLoginInfo(LoginInfo t, TaskCallback taskCallback) throws Exception;

    abstract public void renewLogin(LoginInfo t, TaskCallback taskCallback) throws Exception;

    abstract public ArrayList<UserAccountData> getAccountsForUser(String userID);

    abstract public void verifyLogin(LoginInfo t, TaskCallback taskCallback) throws Exception;

    abstract public boolean isLoggedIn();

    abstract public LoginInfo getCurrentLogin();
    abstract public ArrayList<LoginInfo> getAllLogins();
    abstract public List<LoginInfo> getLoginsByUser(String userID);

    abstract public List<UserAccountData> getUsers();

    abstract public List<UserAccountData> getActiveAccounts();

    abstract public UserSession getUserInfo();

    abstract public ArrayList<String> getSavedUserIds();

}
