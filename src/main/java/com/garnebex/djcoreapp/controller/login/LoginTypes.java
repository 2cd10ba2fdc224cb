/*
 * Declares the login screen's shared types: a parameter holder the presenter fills for the view,
 * the view contract for errors, loading and results, and the presenter contract that the view
 * drives. In LoginPresenterBase, results take three paths: onLoginSuccess for sessions with the
 * global market right, onLoginCompleted for a first login without account data, and
 * onLoginFinished for the rest.
 */
package com.garnebex.djcoreapp.controller.login;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoreapp.controller.login.pa.LoginParamType;
import com.garnebex.djcoretrade.response.SubCompanyResult;

import java.util.List;

public class LoginTypes {
    /**
     * All fields are public and optional; which ones are set depends on the subclass's
     * buildLoginInfo.
     */
    public static class LoginViewParam {
        public Broker broker;

        public LoginInfo loginParam;

        public List<SubCompanyResult.Branch> subCompanyList;
        public LoginParamType loginParamType;
        public LoginInfo aidLoginParam;
        public LoginInfo pidLoginParam;
    }

    public interface LoginViewContract {
        /**
         * In LoginPresenterBase, account ID problems arrive through showErrorCode and password
         * problems through showInvalidField.
         */
        void showErrorCode(LoginErrorType errorType);
        void showInvalidField(LoginErrorType errorType);
        void showBiometricLogin(LoginInfo loginInfo);
        void showLoading();
        void hideLoading();
        void showLoginError(NamedItem error);

        void onLoginSuccess(UserSession us, LoginInfo loginInfo);
        void onLoginCompleted(UserSession us, LoginInfo loginInfo);
        void onLoginFinished(UserSession us, LoginInfo loginInfo);

        void setLoginEnabled(boolean enabled);
        void setBiometricEnabled(boolean enabled);

        /**
         * Receives what the presenter built from saved parameters, to fill in the form.
         */
        void prepareLoginParam(LoginViewParam loginInfo);

        void showMessage(String title, String message);
    }

    public interface LoginPresenter {
        void login(LoginInfo loginParam);
        void loginWithSavedParam();
        void autoLogin();
        /**
         * Ends a login: LoginPresenterBase hides loading here and picks onLoginCompleted or
         * onLoginFinished.
         */
        void submitLoginResult(UserSession us, LoginInfo loginInfo);
        void registerConnectionCallback();
        void unregisterConnectionCallback();

        void handlePushMessage(XpnsMessage xpnsMessage);

        String getTSID();
        void onWindowFocusChanged(boolean hasFocus);

        /**
         * True from a login call that passes validation until the listener reports success or
         * error.
         */
        boolean isLogining();

        void onWindowVisible(boolean visible);
    }
}
