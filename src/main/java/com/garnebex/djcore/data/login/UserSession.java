/*
 * Read-only view of a logged-in user's session: identity and encrypted ids, trade system and
 * branch, exchange rights with per-exchange ExchAuth records, feature and news lists, membership
 * levels, and trading permission flags.
 */
package com.garnebex.djcore.data.login;

import com.garnebex.djcore.data.membership.MemberLevel;
import com.garnebex.djcore.data.membership.PaymentLevel;
import com.garnebex.djcore.data.model.Exchange;

import java.util.HashMap;

public interface UserSession {
    /**
     * Three fixed indexes, 0 to 2; getCurrentJDAuthIndex returns an int index and setActiveJDAuth
     * takes one.
     */
    int JDAUTH_MARKET_INDEX = 0;
    int JDAUTH_2ND_INDEX = 1;
    int JDAUTH_DELAY_INDEX = 2;

    PasswordType getPasswordType();
    String getJDUserID();
    String getJDKey();

    int getCurrentJDAuthIndex();
    void setActiveJDAuth(int pindex);

    String[] getExchs();
    boolean isValidExch(Exchange pExch);
    String[] getExchsDefault();
    HashMap<String, ExchAuth> getExchAuthMap();

    String[] getFeatures();
    String[] getNews();
    String getWords();
    String[] getTradeModule();

    String getUserID();
    String getEncryptUserFullID();
    String getEncryptUserFullIDForFileName();
    String getUserFullID();

    String getBranchID();
    String getTSID();
    String getDataSet();

    String getUserEmail();
    String getDisClaimer();
    String getDisClaimerHelp();

    LoginType getLoginType();
    MemberLevel getAdviserAuthLevel();
    PaymentLevel getPayAuthLevel();

    boolean hasGlobalMarketRight();
    boolean isTradeable();
    boolean hasAutoTradeAuth();

    boolean isNonETTradeUser();
    boolean isXTImportStock();

    boolean IsFirstLogin_NoAccountData();
}
