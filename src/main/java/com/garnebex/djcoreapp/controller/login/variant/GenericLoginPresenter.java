/*
 * Presenter for simple broker login screens: it resolves the broker for its trade system once at
 * construction and attaches it, with the saved login data, to each view parameter built for
 * display. Push messages are ignored.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.controller.login.LoginHelper;
import com.garnebex.djcoreapp.controller.login.LoginPresenterBase;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewContract;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewParam;

public class GenericLoginPresenter extends LoginPresenterBase {

    private Broker mBroker;

    public GenericLoginPresenter(String tsid, LoginViewContract view, LoginHelper helper) {
        super(tsid, view, helper);

        mBroker = findBroker(tsid);
    }

    @Override
    protected LoginViewParam buildLoginInfo(com.garnebex.djcore.data.login.LoginInfo loginParam) {
        LoginViewParam info = new LoginViewParam();
        info.loginParam = loginParam;
        info.broker = mBroker;

        return info;
    }

    @Override
    public void handlePushMessage(XpnsMessage message) {
    }

}
