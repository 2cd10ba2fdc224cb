/*
 * Runs a login screen's flow between a view contract and a LoginHelper. It fills the form from
 * saved parameters, offers biometric login when it is available, checks the ID and password
 * locally, then starts the login with the last connection status it has seen. A listener receives
 * the outcome and either hands the session to the view or finishes it through submitLoginResult,
 * while mIsLogining tracks a request in flight. registerConnectionCallback and
 * unregisterConnectionCallback add and remove the status listener on TradeServiceHost and belong
 * in pairs. Subclasses decide how saved parameters become view parameters.
 */
package com.garnebex.djcoreapp.controller.login;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LoginPresenterBase implements LoginTypes.LoginPresenter {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected String mTSID;
    /**
     * Starts as connected-OK so a login sent before any status callback arrives still has a value;
     * it changes only while the connection callback is registered.
     */
    protected SpotConnectionManager.SpotStatus mConnectionStatus = SpotConnectionManager.SpotStatus.Connected_Continued_OK;
    protected LoginTypes.LoginViewContract mView;
    protected LoginHelper mLoginService;
    /**
     * May be null, in which case matchesIdPattern accepts any non-empty ID.
     */
    protected Pattern mIDPattern;
    protected boolean mIsLogining = false;

    //Construction
    public LoginPresenterBase(String tsid, LoginTypes.LoginViewContract view, LoginHelper loginService) {
        mTSID = tsid;
        mView = view;
        mLoginService = loginService;
        mIDPattern = BrokerFilters.getVerifyUserIdPattern();
    }

    protected LoginListener mLoginTaskListener = new LoginListener() {

        @Override
        public void onLoginSuccess(UserSession us, LoginInfo loginInfo) {
            mIsLogining = false;
            // Sessions with the global market right go to the view's onLoginSuccess; all others
            // are finished here at once through submitLoginResult.
            if (us.hasGlobalMarketRight()) {
                if (mView != null)
                    mView.onLoginSuccess(us, loginInfo);
            }
            else {
                submitLoginResult(us, loginInfo);
            }
        }

        @Override
        public void onLoginError(NamedItem error) {
            logger.error("login error: {}", error);
            mIsLogining = false;
            if (mView != null) {
                mView.showLoginError(error);
                mView.hideLoading();
            }
        }
    };

    protected SpotConnectionManager.StatusChangeListener mConnectionStatusCallback = new SpotConnectionManager.StatusChangeListener() {

        @Override
        public void onStatusChange(Object sender, String connInfo, SpotConnectionManager.SpotStatus conntionStatus, ConnectionInfo connectionInfo) {
            mConnectionStatus = conntionStatus;
        }
    };

    protected Broker findBroker(String companyID) {
        return TradeDataManager.getInstance().getTradeCache().brokers.get(companyID);
    }

    //Commands
    @Override public String getTSID() {
        return mTSID;
    }

    @Override
    public void registerConnectionCallback() {
        TradeServiceHost.addStatusCallback(mConnectionStatusCallback);
    }

    @Override
    public void unregisterConnectionCallback() {
        TradeServiceHost.removeStatusCallback(mConnectionStatusCallback);
    }

    @Override
    public void loginWithSavedParam() {
        // The in-flight flag is cleared and the form is filled from parameters stored for this
        // TSID; no request is sent.
        mIsLogining = false;
        LoginInfo loginParam = mLoginService.findLoginParam(mTSID);
        showLoginInfo(buildLoginInfo(loginParam));
    }

    protected void showLoginInfo(LoginTypes.LoginViewParam loginInfo) {
        mView.prepareLoginParam(loginInfo);
    }

    @Override
    public void autoLogin() {
        LoginInfo loginInfo = mLoginService.findLoginParam(mTSID);
        boolean isBioEnabled = mLoginService.isBiometricLoginAvailable(loginInfo);
        // When biometrics are not available nothing happens, and the user logs in through the
        // form.
        if (isBioEnabled) {
            mView.showBiometricLogin(loginInfo);
        }
    }

    @Override
    public boolean isLogining() {
        return mIsLogining;
    }

    // Abstracts
    abstract protected LoginTypes.LoginViewParam buildLoginInfo(LoginInfo loginInfo);

    @Override
    public void login(LoginInfo loginInfo) {
        mView.showLoading();

        // Example: an empty mUserID yields EMPTY_ID and goes to showErrorCode, while an empty
        // mMima yields EMPTY_MIMA and goes to showInvalidField; in both cases loading is shown,
        // then hidden, and no request is made.
        LoginErrorType error = validateAccountId(loginInfo.mUserID);
        if (error != LoginErrorType.NONE) {
            mView.showErrorCode(error);
            mView.hideLoading();
            return;
        }

        error = validatePassword(loginInfo.mMima);
        if (error != LoginErrorType.NONE) {
            mView.showInvalidField(error);
            mView.hideLoading();
            return;
        }

        // The flag is set only after both checks pass; the listener clears it on success or on
        // error.
        mIsLogining = true;
        mLoginService.login(loginInfo, mLoginTaskListener, mConnectionStatus);
    }

    protected LoginErrorType validateAccountId(String accountId) {
        // The empty check comes first, so the pattern never sees a null ID.
        if (isEmptyString(accountId)) {
            return LoginErrorType.EMPTY_ID;
        }

        if (!matchesIdPattern(accountId)) {
            return LoginErrorType.INVALID_ID;
        }

        return LoginErrorType.NONE;
    }

    protected LoginErrorType validatePassword(String password) {
        if (isEmptyString(password)) {
            return LoginErrorType.EMPTY_MIMA;
        }
        return LoginErrorType.NONE;
    }

    protected boolean isEmptyString(String text) {
        return DjHelper.isNullOrEmpty(text);
    }

    protected boolean matchesIdPattern(String accountId) {
        if (mIDPattern == null)
            return true;

        return mIDPattern.matcher(accountId).matches();
    }

    @Override
    public void submitLoginResult(UserSession us, LoginInfo loginInfo) {
        mView.hideLoading();

        // A first login with no account data skips saving the parameters and goes to
        // onLoginCompleted; any other session saves them first and then goes to onLoginFinished.
        if (us.IsFirstLogin_NoAccountData()) {
            if(mView != null)
                mView.onLoginCompleted(us, loginInfo);
        }
        else {
            saveLoginParam(loginInfo);

            if(mView != null)
                mView.onLoginFinished(us, loginInfo);
        }
    }

    protected void saveLoginParam(LoginInfo loginInfo) {
        mLoginService.saveLoginParam(loginInfo);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus turns biometric login off; getting focus back does not turn it on again
        // here.
        if (!hasFocus) {
            mView.setBiometricEnabled(false);   //禁止生物辨識
        }
    }

    @Override
    public void onWindowVisible(boolean visible) {
        // Becoming visible re-enables login; becoming hidden changes nothing.
        if (visible) {
            mView.setLoginEnabled(true);
        }
    }
}
