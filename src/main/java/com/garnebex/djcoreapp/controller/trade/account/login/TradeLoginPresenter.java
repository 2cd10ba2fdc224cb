/*
 * Validates user ID and password, then either adds a new trade account or logs in again to the
 * opened one through the account service. mLoginCallback routes the outcome back to the view.
 * setBroker must run before login, because login compares the entered ID against mLoginParam and
 * getUrl reads mBrokerID. mIsLogining is set when a request starts and cleared on success, on
 * error and when starting an add throws. Subclasses supply prepareLoginParam to build the request
 * actually sent.
 */
package com.garnebex.djcoreapp.controller.trade.account.login;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;

import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TradeLoginPresenter implements TradeLoginContract.TradeLoginPresenterContract {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    protected TradeLoginContract.TradeLoginViewContract mView;
    protected TradeAccountManager mTradeAccountManager;
    protected AccountService mAuthAccountSvc;
    protected String mBrokerID;
    protected BrokerList.Broker mBroker;
    protected LoginInfo mLoginParam;
    /**
     * When BrokerFilters returns null, any non-empty ID passes format validation.
     */
    protected Pattern mIDPattern;
    protected boolean mIsLogining = false;

    public TradeLoginPresenter(TradeLoginContract.TradeLoginViewContract view) {
        mView = view;
        mTradeAccountManager = TradeAccountManager.getInstance();
        mAuthAccountSvc = mTradeAccountManager.getAccountService();

        mIDPattern = BrokerFilters.getVerifyUserIdPattern();
    }

    @Override
    public void setBroker(String brokerId, LoginInfo authSubAcc) {
        // With an opened sub-account, the kept broker ID is that account's TSID, while mBroker
        // below is still looked up from the brokerId argument.
        if (authSubAcc != null) {
            mBrokerID = authSubAcc.mTSID;
            mLoginParam = authSubAcc;

        } else {
            mBrokerID = brokerId;
            // A null mLoginParam makes the next login an add rather than a re-login.
            mLoginParam = null;
        }

        mBroker = mTradeAccountManager.getBroker(brokerId);
    }

    protected boolean isRememberPwd(BrokerList.Broker broker) {
        // Only the exact string "1" enables it; a null broker, define or value falls back to "0".
        String rememberPwd = broker != null && broker.addSubUserLoginDefine != null && broker.addSubUserLoginDefine.rememberPwd != null ? broker.addSubUserLoginDefine.rememberPwd : "0";
        return rememberPwd.equals("1");
    }

    protected boolean isDefaultRememberPwdChecked(BrokerList.Broker broker) {
        String defaultRememberPwdCheck = broker != null &&
                broker.addSubUserLoginDefine != null && broker.addSubUserLoginDefine.defaultRememberPwdCheck != null ?
                broker.addSubUserLoginDefine.defaultRememberPwdCheck : "0";

        return defaultRememberPwdCheck.equals("1");
    }

    @Override
    public String getBrokerID() {
        // Never null: empty string before setBroker or when the stored ID is null.
        return mBrokerID != null ? mBrokerID : "";
    }

    @Override
    public String getUrl(String url) {
        // Returns null when the broker has no URL map, or when the map has no entry for the key.
        Map<String, String> urlMap = mTradeAccountManager.getBroker(mBrokerID).addSubUserLoginDefine.urlMap;
        if (urlMap == null) {
            return null;
        }
        return urlMap.get(url);
    }

    @Override
    public BrokerList.Broker getBroker() {
        return mBroker;
    }


    @Override
    public void login(LoginInfo loginParam) {
        // ID is checked before password, and the first failure stops the request before loading
        // starts.
        LoginErrorType idErrorType = validateUserId(loginParam.mUserID);
        if (idErrorType != LoginErrorType.NONE) {
            mView.showValidationError(idErrorType);
            return;
        }

        LoginErrorType psdErrorType = validatePassword(loginParam.mMima);
        if (psdErrorType != LoginErrorType.NONE) {
            mView.showPasswordError(psdErrorType);
            return;
        }

        mIsLogining = true;
        mView.showLoading();
        // Validation uses the raw input, while the add-or-relogin choice and the request use the
        // prepared copy.
        LoginInfo realParam = prepareLoginParam(loginParam);

        // Same user ID as the opened account, ignoring case, means re-login; no opened account or
        // another ID means add. Example: opened with "ABC", entering "abc" goes to reLogin.
        if (mLoginParam == null || !mLoginParam.mUserID.equalsIgnoreCase(realParam.mUserID)) {
            addAccount(realParam);
        } else {
            reLogin(realParam);
        }
    }

    private LoginErrorType validateUserId(String userId) {
        // Null or empty IDs are reported as EMPTY_ID before the pattern is tried.
        if (isBlank(userId)) {
            return LoginErrorType.EMPTY_ID;
        }

        if(!isValidIdFormat(userId)) {
            return LoginErrorType.INVALID_ID;
        }

        return LoginErrorType.NONE;
    }

    private LoginErrorType validatePassword(String password) {
        if (isBlank(password)) {
            return LoginErrorType.EMPTY_MIMA;
        }

        return LoginErrorType.NONE;
    }

    private boolean isBlank(String text) { return DjHelper.isNullOrEmpty(text); }

    private boolean isValidIdFormat(String userId) {
        if (mIDPattern == null) return true;

        // matches() requires the whole ID to fit the pattern, not just part of it.
        return mIDPattern.matcher(userId).matches();
    }

    protected void addAccount(LoginInfo loginParam) {
        // Exceptions thrown while starting the add are logged, the loading indicator is hidden,
        // mIsLogining is cleared and the error is shown.
        try {
            mAuthAccountSvc.updateLoginInfo(loginParam, mLoginCallback);

        } catch (Exception e) {
            logger.error("Add Trade Account error: {}", e);
            mIsLogining = false;
            mView.hideLoading();
            mView.showLoginError(false, e.getMessage());
        }
    }

    protected void reLogin(LoginInfo loginParam) {
        // Uses the same mLoginCallback as addAccount, so both paths end in the callback below.
        mAuthAccountSvc.login(loginParam, mLoginCallback, true, true);
    }

    /**
     * Reads mLoginParam when the callback fires, so a later setBroker changes which account it
     * compares against.
     */
    private TaskCallback mLoginCallback = new TaskCallback() {
        private boolean isDifferentAccount(String tsid, String userId) {
            // True when there is no opened account or either the TSID or the user ID differs,
            // ignoring case.
            return mLoginParam == null || !mLoginParam.mTSID.equalsIgnoreCase(tsid) || !mLoginParam.mUserID.equalsIgnoreCase(userId);
        }

        @Override
        public void onTaskSuccessful(String tsid, String userId, Object result) {
            mIsLogining = false;
            
            Boolean isSuccess = (Boolean)result;
            // For a true result, the sub-account is looked up, verified and removed from the trade
            // account manager, and any exception there is only logged. Otherwise listeners are
            // notified and the view gets onLoginSuccess.
            if (isSuccess) {
                mView.hideLoading();
                try {
                    LoginInfo loginInfo = TradeAuthManager.getInstance().findSubAccount(tsid, userId);
                    mAuthAccountSvc.verifyLogin(loginInfo, null);
                    //移除第一次登入
                    mTradeAccountManager.removeAccount(loginInfo);
                } catch (Exception ex) {
                    logger.error("remove first login account error: {}" + ex);
                }
            } else {
                mTradeAccountManager.notifyLoginSuccess(tsid, userId, isSuccess);

                mView.onLoginSuccess(tsid, userId, isDifferentAccount(tsid, userId));
            }
        }

        @Override
        public void onTaskError(String tsid, String userId, String errorCode, String errorMessage) {
            logger.error("login trade account error: {} {}", errorCode, errorMessage);
            mIsLogining = false;

            // Built once and used for both the stored account's error text and the view.
            String errorMsg = DjHelper.appendInParens(errorCode, errorMessage);
            // Only the opened account, matched by user ID ignoring case, is marked failed; its
            // password is cleared before listeners are notified.
            if (mLoginParam != null && mLoginParam.mUserID.equalsIgnoreCase(userId)) {
                mLoginParam.mIsLoginFail = true;
                mLoginParam.mMima = "";
                mLoginParam.mErrorMsg = errorMsg;

                mTradeAccountManager.notifyListeners();
            }

            mView.showLoginError(isSpecialError(errorCode), errorMsg);
        }
    };

    protected boolean isSpecialError(String errorCode) {
        // Only the exact code "-8000" counts as special; subclasses may override this.
        return errorCode.equals("-8000");
    }

    /**
     * Called after validation and just before the request; its result decides add versus re-login
     * and is what gets sent.
     */
    abstract protected LoginInfo prepareLoginParam(LoginInfo param);
}
