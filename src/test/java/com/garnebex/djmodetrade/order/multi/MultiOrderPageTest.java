/*
 * Builds the futures and options order pages directly and runs them through the calls that open a
 * page. setUp puts shared static state in place first: the app context, preferences, an empty
 * broker configuration, the trade data service, the quantity limit manager, and NoAccounts as the
 * account service. tearDown releases or clears each of these except the contexts and preferences.
 * Each test checks that the constructor leaves exactly one child view. It then makes the page
 * visible, signals a page change and reloads or refreshes it. Finally it expects an account type
 * even though NoAccounts reports no login and holds no accounts.
 */
package com.garnebex.djmodetrade.order.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djmodetrade.order.multi.future.controller2.TradeOrderFutureController2;
import com.garnebex.djmodetrade.order.multi.option.controller2.TradeOrderOptionController2;
import com.garnebex.djcore.data.account.*;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The futures and options order pages of the trade screen (the pages TradeOrderController2 opens
 * with the broker feature on) build their single and multi-leg boxes and open for a user who has
 * no futures account yet.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiOrderPageTest {

    /**
     * All of this must be in place before a page is constructed, because the tests build their
     * pages after setUp.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppDebug.setContext(app);
        // Both context holders are set, since AppDebug and AppContextHolder are separate places
        // the code reads a context from.
        AppContextHolder.initialize(app);
        AppObjectStore.put(DataTableType.AppPreference, new AppPreferences());
        // No broker settings: the pages fall back to the built-in defaults.
        TradeDefaults.setBrokerConfig(new BrokerConfiguration());
        // Paired with releaseDataService in tearDown.
        TradeServiceHost.initDataService();
        // Paired with destroy in tearDown.
        QtyLimitManager.create();
        // Replaces the static account service, so every lookup during the test hits the stub
        // below.
        NoAccounts.install();
    }

    /**
     * Static state outlives a test, so anything left set here would carry into later tests in the
     * same run.
     */
    @After
    public void tearDown() {
        TradeServiceHost.releaseDataService();
        QtyLimitManager.destroy();
        NoAccounts.uninstall();
        // Clears the configuration rather than restoring a previous one.
        TradeDefaults.setBrokerConfig(null);
    }

    @Test
    public void futuresPageBuildsAndOpens() {
        TradeOrderFutureController2 page = new TradeOrderFutureController2(RuntimeEnvironment.getApplication(), null);
        // The constructor alone lays out the page's single top-level child.
        assertEquals(1, page.getChildCount());
        page.setVisibleState(true);
        // The argument is passed as is; the test only needs the page-change path to run without
        // failing.
        page.onPageChanged(0xff);
        // Redraws after the page change, which the futures page offers as reloadView.
        page.reloadView();
        // Non-null even though no futures account exists, so the page must supply a type without
        // one.
        assertNotNull(page.getAccountType());
    }

    @Test
    public void optionsPageBuildsAndOpens() {
        TradeOrderOptionController2 page = new TradeOrderOptionController2(RuntimeEnvironment.getApplication(), null);
        assertEquals(1, page.getChildCount());
        page.setVisibleState(true);
        page.onPageChanged(0xff);
        // The options page's refresh counterpart to the futures page's reloadView.
        page.refreshOrderView();
        assertNotNull(page.getAccountType());
    }

    /** A logged-in user without trade accounts. */
    static class NoAccounts extends com.garnebex.djcore.data.account.AccountService {
        /**
         * Installs a fresh stub each time, so no instance is shared between tests.
         */
        static void install() {
            gIAuthAccountSvc = new NoAccounts();
        }

        /**
         * Setting the field back to null leaves no account service behind for later tests.
         */
        static void uninstall() {
            gIAuthAccountSvc = null;
        }

        /**
         * Listener, login, save and delete calls do nothing, so nothing is registered, stored or
         * sent.
         */
        @Override public void addStatusCallback(StatusCallback c) {  }
        @Override public void removeStatusCallback(StatusCallback c) {  }
        @Override public void addListener(AccountListener l) {  }
        @Override public void removeListener(AccountListener l) {  }
        @Override public void login(LoginInfo loginInfo, TaskCallback taskCallback, boolean isVerifyValidityPeriod, boolean isViewAllTradeAccount) {  }
        @Override public void saveLoginInfo(LoginInfo loginInfo, String mainTradeSettings,String subTradeSettings, TaskCallback callback) {  }
        @Override public void deleteAccount(String aid) throws Exception {  }
        @Override public void saveAccountSettings(String userID, List<Integer> newModelIds, String tradeAccounts, List<String> sortedAcc,TaskCallback callback) {  }
        /**
         * Single-record lookups return null, while each method returning a collection gives a new
         * empty list and never null, so callers can iterate without a null check.
         */
        @Override public TradeAccount findTradeAccount(String tsid, String aid) { return null; }
        @Override public UserAccountData findAccountInfo(String tsid, String userID) { return null; }
        @Override public String getSubAccount(String aid) { return null; }
        @Override public List<TradeAccount> getAccountsByType(AccountType none, String aid) { return new java.util.ArrayList<>(); }
        @Override public void loadAccountInfo(AccountListener accountListener) {  }
        @Override public UserAccountData getAccountData(LoginInfo _lastLogin) { return null; }
        @Override public void updateLoginInfo(LoginInfo t, TaskCallback taskCallback) throws Exception {  }
        @Override public void renewLogin(LoginInfo t, TaskCallback taskCallback) throws Exception {  }
        @Override public ArrayList<UserAccountData> getAccountsForUser(String userID) { return new java.util.ArrayList<>(); }
        @Override public void verifyLogin(LoginInfo t, TaskCallback taskCallback) throws Exception {  }
        /**
         * Reports no login, and getCurrentLogin and getUserInfo below both give null.
         */
        @Override public boolean isLoggedIn() { return false; }
        @Override public LoginInfo getCurrentLogin() { return null; }
        @Override public ArrayList<LoginInfo> getAllLogins() { return new java.util.ArrayList<>(); }
        @Override public List<LoginInfo> getLoginsByUser(String userID) { return new java.util.ArrayList<>(); }
        @Override public List<UserAccountData> getUsers() { return new java.util.ArrayList<>(); }
        @Override public List<UserAccountData> getActiveAccounts() { return new java.util.ArrayList<>(); }
        @Override public UserSession getUserInfo() { return null; }
        @Override public ArrayList<String> getSavedUserIds() { return new java.util.ArrayList<>(); }
    }
}
