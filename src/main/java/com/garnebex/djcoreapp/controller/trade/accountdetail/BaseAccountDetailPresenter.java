/*
 * Holds the LoginInfo of the account being viewed and turns view requests into TradeAccountManager
 * and TradeAuthManager calls. Broker settings decide whether the password can be changed and
 * whether that happens in a web page or an in-app page. Logout is asynchronous, and its callbacks
 * are filtered against the held account before reporting to the view. Deletion runs synchronously
 * and then closes the view. Every method except setLoginParam and getLoginParam reads mLoginParam,
 * so setLoginParam must come first.
 */
package com.garnebex.djcoreapp.controller.trade.accountdetail;

import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易帳號詳細資料Presenter abstract類別.
 */
public abstract class BaseAccountDetailPresenter implements AccountDetailContract.Presenter {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected AccountDetailContract.View2 mView;
    protected LoginInfo mLoginParam;
    protected TradeAccountManager mTradeAccountManager = TradeAccountManager.getInstance();

    public BaseAccountDetailPresenter(AccountDetailContract.View2 view) {
        mView = view;
    }

    @Override
    public void setLoginParam(LoginInfo loginParam) {
        mLoginParam = loginParam;
    }

    @Override
    public LoginInfo getLoginParam() {
        return mLoginParam;
    }

    @Override
    public void refreshView() {
        mView.showAccount(mLoginParam);
    }

    @Override
    public boolean hasTsid() {
        // Delegates to DjHelper.isSysTrade on the account's TSID; the view hides the delete item
        // when this is true.
        return DjHelper.isSysTrade(mLoginParam.mTSID);
    }

    @Override
    public void changePassword() {
        // With no broker for the TSID nothing happens. If isWeb is "1", the web flow uses urlMap's
        // "ChangePasswordLink" and is skipped when urlMap is null. Any other isWeb value opens the
        // in-app page.
        BrokerList.Broker broker = mTradeAccountManager.getBroker(mLoginParam.mTSID);
        if (broker == null) {
            return;
        }
        if ("1".equals(broker.changeMimaDefine.isWeb)) {
            //以Web瀏覽器執行修改密碼
            if (broker.changeMimaDefine.urlMap != null) {
                mView.showChangePasswordWeb(mLoginParam, broker.changeMimaDefine.urlMap.get("ChangePasswordLink"));
            }
        } else {
            mView.showChangePasswordPage(mLoginParam);
        }
    }

    @Override
    public void logout() {
        //show progress bar
        mView.showLoading();
        try {
            mTradeAccountManager.getAccountService().renewLogin(mLoginParam, new TaskCallback() {
                @Override
                public void onTaskSuccessful(String tsid, String userID, Object responseData) {
                    // Results for another TSID are ignored, compared case-insensitively; the
                    // success path does not check the user ID.
                    if (!tsid.equalsIgnoreCase(mLoginParam.mTSID)) {
                        return;
                    }
                    if (responseData != null) {
                        // A non-null responseData is cast to Boolean and passed on; a null one
                        // selects the plain notifyLogin.
                        mTradeAccountManager.notifyLoginSuccess(tsid, userID, (Boolean) responseData);
                    } else {
                        mTradeAccountManager.notifyLogin(tsid, userID);
                    }
                    mView.onLogoutSuccess();
                }

                @Override
                public void onTaskError(String tsid, String userID, String code, String message) {
                    // The error is reported only when both the TSID and the user ID match,
                    // ignoring case.
                    if (!tsid.equalsIgnoreCase(mLoginParam.mTSID) || userID.compareToIgnoreCase(mLoginParam.mUserID) != 0) {
                        return;
                    }
                    mView.showLogoutError(tsid, userID, code, message);
                }
            });
        } catch (Exception e) {
            logger.error("Logout Fail:{}", e);
        }
    }

    @Override
    public void removeAccount() {
        // onAccountDeleted follows as soon as logoutAndRemove returns, without waiting for any
        // callback.
        mView.showLoading();
        logoutAndRemove();
        mView.onAccountDeleted();
    }

    protected void logoutAndRemove() {
        try {
            // A failure in verifyLogin is only logged; the account is removed either way.
            mTradeAccountManager.getAccountService().verifyLogin(mLoginParam, null);
        } catch (Exception e) {
            logger.error("Remove and Logout fail:{}", e);
        }
        mTradeAccountManager.removeAccount(mLoginParam);
    }

    @Override
    public boolean isCurrentAccount() {
        // Exact, case-sensitive match on both TSID and user ID against the current login.
        return mLoginParam.mTSID.equals(TradeAuthManager.getInstance2().getCurrentLogin().mTSID)
                && mLoginParam.mUserID.equals(TradeAuthManager.getInstance2().getCurrentLogin().mUserID);
    }

    /**
     * 判斷此帳號是否支援變更密碼
     *
     * @return true:支援變更密碼
     */
    @Override
    public boolean isPasswordChangeSupported() {
        BrokerList.Broker currentBroker = mTradeAccountManager.getBroker(mLoginParam.mTSID);
        return currentBroker != null && "1".equals(currentBroker.changeMimaDefine.isSupportChangePwd);
    }

    /**
     * 提供不同券商判斷是否支援子帳號變更密碼
     *
     * @return true:支援變更密碼
     */
    @Override
    public boolean canChangeSubAccountPassword() {
        // Checked in order: if the logged-in user's TSID is XQ or Mdj and
        // supportXQMChangeSubUserPwd is set, that flag decides; otherwise a set
        // supportChangeSubAccountPwd decides; otherwise isSupportChangePwd decides. For example,
        // with an XQ user, XQM flag "0" and sub-account flag "1", the result is false.
        BrokerList.Broker currentBroker = mTradeAccountManager.getBroker(mLoginParam.mTSID);
        if (currentBroker == null)
            return false;
        if (TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID()) && !DjHelper.isNullOrEmpty(currentBroker.changeMimaDefine.supportXQMChangeSubUserPwd)) {
            return "1".equals(currentBroker.changeMimaDefine.supportXQMChangeSubUserPwd);
        } else if (!DjHelper.isNullOrEmpty(currentBroker.changeMimaDefine.supportChangeSubAccountPwd)) {
            return "1".equals(currentBroker.changeMimaDefine.supportChangeSubAccountPwd);
        } else {
            return "1".equals(currentBroker.changeMimaDefine.isSupportChangePwd);
        }
    }
}
