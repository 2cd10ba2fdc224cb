/*
 * Page parameter that opens the personal-account login page for one broker. It carries the broker
 * ID, an optional animation ID and saved login data that the constructor does not set.
 */
package com.garnebex.djcoreapp.controller.trade.accountlogin;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.controller.trade.account.ViewParam;

/**
 * PageParam For TradeAccountLogin page
 */
public class TradeLoginKey implements ViewParam {

    private Integer mAnimationID;
    public String mBrokerID;
    public LoginInfo mLoginParam;

    public TradeLoginKey(String brokerID, Integer animationID) {
        mBrokerID = brokerID;
        mAnimationID = animationID;
    }

    @Override
    public Integer getAnimationID() {
        return mAnimationID;
    }

    @Override
    public String getViewID2() {
        return "TRADE_ACC_LOGIN_REAL_ACCOUNT";
    }

    @Override
    public String getViewKey() {
        // Adding the broker ID to the fixed view ID gives each broker its own page key. For
        // example, broker "B1" gives "TRADE_ACC_LOGIN_REAL_ACCOUNTB1".
        return getViewID2() + getBrokerID();
    }

    public String getBrokerID() {
        return mBrokerID;
    }
}
