/*
 * Builds the broker-specific settings for the personal-account login screen and fills in the login
 * request before it is sent. onShown gathers the broker, any saved login data and the
 * remember-password flags into one BrokerConfig and hands it to the view.
 */
package com.garnebex.djcoreapp.controller.trade.accountlogin;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcoreapp.controller.trade.account.login.TradeLoginContract;
import com.garnebex.djcoreapp.controller.trade.account.login.TradeLoginPresenter;

/**
 * presenter for TradeAccountLoginView
 */
public class TradeAccountLoginPresenter extends TradeLoginPresenter {

    public TradeAccountLoginPresenter(TradeLoginContract.TradeLoginViewContract view) {
        super(view);
    }

    @Override
    public void onShown() {
        // Both flags come from inherited helpers that read the current broker. The view uses them
        // only when no saved login data exists.
        boolean isRememberPwdVisible = isRememberPwd(mBroker);
        //確認是否儲存密碼checkbox，預設為勾選
        boolean isRememberPwdDefaultCheck = isDefaultRememberPwdChecked(mBroker);
        TradeLoginContract.BrokerConfig config = new TradeLoginContract.BrokerConfig();
        config.broker = mBroker;
        config.loginParam = mLoginParam;
        config.isRememberPwdVisible = isRememberPwdVisible;
        config.isRememberPwdDefaultCheck = isRememberPwdDefaultCheck;
        mView.setViewsByBrokerConfig(config);
    }

    @Override
    protected LoginInfo prepareLoginParam(LoginInfo p) {
        // Changes the caller's LoginInfo in place and returns that same object. It adds the
        // broker's TSID and the login type that the broker's sub-user login definition maps to.
        p.mTSID = mBrokerID;
        p.mLoginType = LoginType.fromValue(mBroker.addSubUserLoginDefine.loginType);
        return p;
    }
}
