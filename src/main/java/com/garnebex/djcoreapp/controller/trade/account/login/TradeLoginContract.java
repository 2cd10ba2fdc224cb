/*
 * Defines the contract between the trade login screen and its presenter. The view side receives
 * validation, loading, error and success callbacks. The presenter side takes the broker, login
 * requests and URL lookups. BrokerConfig bundles what the view needs to set itself up for one
 * broker.
 */
package com.garnebex.djcoreapp.controller.trade.account.login;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcoretrade.response.SubCompanyResult;

import java.util.List;

public class TradeLoginContract {
    public interface TradeLoginViewContract {
        void showValidationError(LoginErrorType errorType);
        void showLoading();
        void hideLoading();
        void setViewsByBrokerConfig(BrokerConfig config);
        /**
         * TradeLoginPresenter fills autoLogout from isSpecialError on the error code.
         */
        void showLoginError(boolean autoLogout, String errorCode);
        void showPasswordError(LoginErrorType errorType);
        /**
         * TradeLoginPresenter passes here whether the logged-in TSID or user ID differs from the
         * account the screen was opened with.
         */
        void onLoginSuccess(String tsid, String subAccID, boolean isFromLoginView);
    }

    public interface TradeLoginPresenterContract {
        void setBroker(String brokerId, LoginInfo loginInfo);
        String getBrokerID();
        String getUrl(String type);
        BrokerList.Broker getBroker();
        void onShown();
        void login(LoginInfo loginInfo);
    }

    /*** ViewModels ***/
    public static class BrokerConfig {
        public BrokerList.Broker broker;
        public boolean isRememberPwdVisible;
        public boolean isRememberPwdDefaultCheck;
        public LoginInfo loginParam;
        public List<SubCompanyResult.Branch> subCompanyList; // Campus List
    }
}
