package com.garnebex.djappbase.service;

import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.base.request.BaseRequest;
import com.garnebex.djcore.base.request.CommandRequest;
import com.garnebex.djcore.base.request.LogoutRequest;
import com.garnebex.djcore.base.request.PasswordChangeRequest;
import com.garnebex.djcore.base.request.SignatureVerifyRequest;
import com.garnebex.djcore.base.request.TradeLogin;
import com.garnebex.djcore.base.request.UserIdentityRequest;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.AccountListener.LogoutInfo;
import com.garnebex.djcore.data.account.AccountListener.LogoutReason;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.StatusCallback;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.ExchAuth;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.membership.MemberLevel;
import com.garnebex.djcore.data.membership.PaymentLevel;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.error.BusinessException;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.service.auth.AuthServiceAgent;
import com.garnebex.djcoretrade.service.auth.AuthServiceFactory;
import com.garnebex.djcoretrade.service.auth.AuthStatusResult;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djdatasvc.WebService.DataModel.DJLoginResultMSvc;
import com.garnebex.djdatasvc.WebService.DataModel.DJMemberInfo;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's trade login and account manager. Logins, logouts, password changes and checks go to
 * the trade ("spot") server's "djs:auth" service through one AuthServiceAgent per trade system;
 * the manager keeps the logged-in users, their trade accounts and the session of the main login,
 * and tells the account listeners and status callbacks what changed.
 */
public class TradeAuthManager extends AccountService implements AuthServiceAgent.AuthStatusCallback {

    private static final Logger logger = LoggerFactory.getLogger(TradeAuthManager.class);

    /** Wait of a synchronous auth command, in milliseconds. */
    private static final int COMMAND_TIMEOUT = 30000;

    /** Mode of the password-change command: the trade (order) password. */
    private static final String MODE_CHANGE_TRADE_PASSWORD = "0";
    /** Mode of the password-change command: the XQ (login) password. */
    private static final String MODE_CHANGE_LOGIN_PASSWORD = "1";

    public interface LoginListener {
        void onLoginSuccess(String userID);
    }

    private final List<AccountListener> mAccountListeners = new CopyOnWriteArrayList<>();
    private final List<StatusCallback> mStatusCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, AuthServiceAgent> mAgents = new HashMap<>();
    /** Every logged-in user, the main login first. */
    private final ArrayList<LoginInfo> mLogins = new ArrayList<>();
    /** Account data of each logged-in user, by trade system and user ID. */
    private final Map<String, UserAccountData> mAccounts = new LinkedHashMap<>();

    private LoginInfo mCurrentLogin;
    private UserSession mUserSession;
    private LoginListener mLoginListener;

    public TradeAuthManager() {
        gIAuthAccountSvc = this;
    }

    /**
     * The manager made last (the main frame makes one each time it starts); one is made when
     * none exists yet.
     */
    public static synchronized TradeAuthManager getInstance() {
        if (!(gIAuthAccountSvc instanceof TradeAuthManager)) {
            new TradeAuthManager();
        }
        return (TradeAuthManager) gIAuthAccountSvc;
    }

    public static TradeAuthManager getInstance2() {
        return getInstance();
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    //region listeners

    @Override
    public void addStatusCallback(StatusCallback c) {
        if (c != null && !mStatusCallbacks.contains(c)) {
            mStatusCallbacks.add(c);
        }
    }

    @Override
    public void removeStatusCallback(StatusCallback c) {
        mStatusCallbacks.remove(c);
    }

    @Override
    public void addListener(AccountListener l) {
        addAccountListener(l);
    }

    public void addAccountListener(AccountListener l) {
        if (l != null && !mAccountListeners.contains(l)) {
            mAccountListeners.add(l);
        }
    }

    public void removeAccountListener(AccountListener l) {
        mAccountListeners.remove(l);
    }

    @Override
    public void removeListener(AccountListener l) {
        removeAccountListener(l);
    }

    private void notifyStatus(final String tsid, final String branchId, final LoginState state) {
        for (StatusCallback c : mStatusCallbacks) {
            c.onStatusChanged(tsid, branchId, state);
        }
    }

    /** Listeners touch the views, so they hear from the main thread. */
    private void postToListeners(final ListenerCall call) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (AccountListener l : mAccountListeners) {
                    try {
                        call.call(l);
                    } catch (Exception e) {
                        logger.error("account listener exception", e);
                    }
                }
            }
        });
    }

    private interface ListenerCall {
        void call(AccountListener l);
    }

    //endregion

    //region agents

    /**
     * The auth agent of a trade system, made and connected on first use. Null when the trade
     * service has no spot connection for that system.
     */
    protected synchronized AuthServiceAgent getAgent(String tsid) {
        AuthServiceAgent agent = mAgents.get(tsid);
        if (agent == null) {
            agent = AuthServiceFactory.createAuthService(tsid, COMMAND_TIMEOUT);
            if (!agent.isTradeSpotReady()) {
                return null;
            }
            agent.attachStatusCallback(this, true);
            mAgents.put(tsid, agent);
        }
        return agent;
    }

    private AuthServiceAgent requireAgent(String tsid) {
        AuthServiceAgent agent = getAgent(tsid);
        if (agent == null) {
            throw new BusinessException(ErrorCode.E_TIMEOUT);
        }
        return agent;
    }

    /**
     * The server ended a session: a duplicate login elsewhere, its auto logout, or a lost service.
     */
    @Override
    public void onAuthStatus(AuthServiceAgent sender, AuthStatusResult statusResult) {
        logger.info("onAuthStatus reason={} code={}", statusResult.reason, statusResult.errCode);
        LogoutReason reason;
        switch (statusResult.reason) {
            case ServiceEndDuplicate:
                reason = LogoutReason.ForceLogout_DupUser;
                break;
            case ServiceEndAuto:
                reason = LogoutReason.ForceLogout_AutoLogout;
                break;
            case ServiceEndReConnect:
                // the server asks for a new login of the same user
                if (mCurrentLogin != null) {
                    final String uid = mCurrentLogin.mUserID;
                    final String tsid = mCurrentLogin.mTSID;
                    postToListeners(new ListenerCall() {
                        @Override
                        public void call(AccountListener l) {
                            l.notifyReAuth(TradeAuthManager.this, uid, tsid);
                        }
                    });
                }
                return;
            case ServiceRefFail:
                // the connection dropped; the trade service reconnects by itself
                return;
            default:
                reason = LogoutReason.ForceLogout_Unknown;
                break;
        }
        if (isLoggedIn()) {
            LogoutInfo info = new LogoutInfo();
            info.reason = reason;
            info.error = new ErrorInfo(statusResult.errCode, statusResult.errMsg);
            doLogout(info);
        }
    }

    //endregion

    //region login

    private static String accountKey(String tsid, String userID) {
        return tsid + "|" + userID;
    }

    /**
     * Logs the user in synchronously (callers run it off the UI thread). The first login becomes
     * the main login that the session describes; later ones add sub-accounts.
     *
     * @throws BusinessException with the server's error when the login fails
     */
    public UserSession login(LoginInfo info) {
        if (TradeSystem.XQ.matchesId(info.mTSID)) {
            return loginMember(info);
        }
        TradeLogin cmd = new TradeLogin(info);
        AuthServiceAgent agent = requireAgent(info.mTSID);
        notifyStatus(info.mTSID, info.mBranchID, LoginState.LOGINING);

        agent.sendCommand(cmd, null, false);
        info.mHadExecutedLogin = true;

        if (!cmd.mSucceed) {
            throw loginFailed(info, cmd.mError);
        }

        LoginInfo logged = loggedIn(info);
        if (cmd.mBranchID != null && !cmd.mBranchID.isEmpty()) {
            logged.mBranchID = cmd.mBranchID;
        }
        if (cmd.mUserFullID != null) {
            logged.mFullUserID = cmd.mUserFullID;
        }
        logged.mDataKey = cmd.mDataKey;
        logged.mDisplayUserName = cmd.mName;
        logged.mEnableOversea = cmd.mEnableOversea;

        UserAccountData account = cmd.mUIDAccount;
        account.setCmd(cmd);

        boolean isMain;
        synchronized (this) {
            isMain = mCurrentLogin == null || mCurrentLogin.equals(logged);
            account.setPrimary(isMain);
            mAccounts.put(accountKey(logged.mTSID, logged.mUserID), account);
            putLogin(logged);
            if (isMain) {
                mCurrentLogin = logged;
                mUserSession = new TradeUserSession(logged, cmd, account);
                AuthServiceAgent.setJDKey(cmd.mToken);
            }
        }
        if (isMain) {
            loginWebService(logged);
        }
        announceLogin(logged, isMain);
        return isMain ? mUserSession : new TradeUserSession(logged, cmd, account);
    }

    /**
     * The XQ member login. The XQ system has no trade connection (AuthServiceAgent makes no agent
     * for it): the member logs in at the web service (login.aspx). Its reply names the market-data
     * servers and the sessions (ServerManager) and makes the member's session (DJMemberInfo), which
     * also sets the JDKey of the web calls.
     */
    private UserSession loginMember(LoginInfo info) {
        notifyStatus(info.mTSID, info.mBranchID, LoginState.LOGINING);
        AppConfig build = AppContextHolder.getAppBuildInfo();
        LoginReply reply = new LoginReply();
        WebServiceHelper.getSvcModel(false).login(info.mUserID, info.mMima, build.getAppID(), build.mAppVer,
                DeviceInfo.getOsVersion(), DeviceInfo.getDeviceId(), reply);
        DJLoginResultMSvc result = reply.await();
        info.mHadExecutedLogin = true;
        if (result == null || result.error != null || result.jdAuth == null) {
            throw loginFailed(info, (result != null && result.error != null)
                    ? new ErrorInfo(result.error.Code, result.error.Msg) : reply.mError);
        }
        ServerManager.applyLoginResult(result);
        DJMemberInfo member = new DJMemberInfo(result);
        member.setTSID(info.mTSID);
        member.setUserID(info.mUserID);
        member.setUserMima(info.mMima);
        member.setBranchID(info.mBranchID);
        member.setLoginIDType(info.mLoginType);
        member.setPasswordType(info.mMimaType);
        member.setPrivateID(result.jdAuth.PrivateID);

        LoginInfo logged = loggedIn(info);
        logged.mFullUserID = member.getUserFullID();
        synchronized (this) {
            putLogin(logged);
            mCurrentLogin = logged;
            mUserSession = member;
        }
        announceLogin(logged, true);
        return member;
    }

    /** A copy of the login as it stands once accepted. */
    private static LoginInfo loggedIn(LoginInfo info) {
        LoginInfo logged = LoginInfo.copy(info);
        logged.mIsLogined = true;
        logged.mIsLoginFail = false;
        logged.mErrorMsg = null;
        return logged;
    }

    /** Replaces the same login in the list, or adds it with the next sequence number; callers hold the lock. */
    private void putLogin(LoginInfo logged) {
        int index = mLogins.indexOf(logged);
        if (index >= 0) {
            mLogins.set(index, logged);
        } else {
            logged.mLoginSequenceNo = mLogins.size();
            mLogins.add(logged);
        }
    }

    /** A refused login: the status callbacks and listeners hear of it; the error to throw. */
    private BusinessException loginFailed(LoginInfo info, NamedItem error) {
        info.mIsLoginFail = true;
        info.mErrorMsg = (error != null) ? error.getName() : null;
        notifyStatus(info.mTSID, info.mBranchID, LoginState.LOGIN_FAIL);
        final String code = (error != null) ? error.getCode() : "";
        postToListeners(new ListenerCall() {
            @Override
            public void call(AccountListener l) {
                l.notifyLoginError(TradeAuthManager.this, code);
            }
        });
        return new BusinessException(toError(error));
    }

    private void announceLogin(LoginInfo logged, final boolean main) {
        notifyStatus(logged.mTSID, logged.mBranchID, LoginState.LOGINED);
        if (mLoginListener != null) {
            mLoginListener.onLoginSuccess(logged.mUserID);
        }
        final String uid = logged.mUserID;
        final String tsid = logged.mTSID;
        postToListeners(new ListenerCall() {
            @Override
            public void call(AccountListener l) {
                if (main) {
                    l.notifyLogin(TradeAuthManager.this);
                } else {
                    // a trade account added (the listeners read it as onTradeAccountAdded(tsid, uid))
                    l.notifyLogout(TradeAuthManager.this, tsid, uid);
                }
                l.notifyLoginResult(TradeAuthManager.this, uid, tsid);
            }
        });
    }

    /** The reply of a web login, read as DJLoginResultMSvc; await() waits for it (callers run off the UI thread). */
    private static class LoginReply implements RequestCallback<String> {
        private final CountDownLatch mDone = new CountDownLatch(1);
        private DJLoginResultMSvc mResult;
        private NamedItem mError;

        @Override
        public void onSuccess(Response<String> response) {
            try {
                mResult = DjHelper.readXml(DJLoginResultMSvc.class, response.getStream());
            } catch (Exception e) {
                logger.error("web login reply", e);
                mError = new ErrorInfo(e);
            }
            mDone.countDown();
        }

        @Override
        public void onError(ServiceException e) {
            logger.error("web login {}", e.getMessage());
            mError = new ErrorInfo(e);
            mDone.countDown();
        }

        DJLoginResultMSvc await() {
            try {
                mDone.await(COMMAND_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return mResult;
        }
    }

    /**
     * The web service session of the main login: the XTM no-auth login of the user, whose reply
     * names the market-data servers and the sessions (ServerManager) and the JDKey of the web
     * calls. Waits for the reply (callers run off the UI thread); a failed one is only logged.
     */
    private void loginWebService(LoginInfo logged) {
        AppConfig build = AppContextHolder.getAppBuildInfo();
        LoginReply reply = new LoginReply();
        WebServiceHelper.getSvcModel(true).noAuthLogin(logged.mUserID, "", build.getAppID(), build.mAppVer,
                DeviceInfo.getOsVersion(), DeviceInfo.getDeviceId(), reply);
        DJLoginResultMSvc result = reply.await();
        if (result == null || result.error != null) {
            logger.error("web login of {} failed", logged.mUserID);
            return;
        }
        ServerManager.applyLoginResult(result);
        if (result.jdAuth != null) {
            WebServiceHelper.setJDKey(result.jdAuth.JDKey);
        }
    }

    private static ErrorInfo toError(NamedItem error) {
        if (error == null) {
            return new ErrorInfo(ErrorCode.E_TIMEOUT);
        }
        return new ErrorInfo(error.getCode(), error.getName());
    }

    /**
     * Logs in again the users that logged in before (null info) or the given user, reporting to
     * the callback. The flags say whether the validity period is checked and whether every trade
     * account is shown; the server decides both from the login, so they are only logged here.
     */
    @Override
    public void login(LoginInfo loginInfo, TaskCallback taskCallback, boolean isVerifyValidityPeriod, boolean isViewAllTradeAccount) {
        logger.debug("login verifyValidity={} viewAll={}", isVerifyValidityPeriod, isViewAllTradeAccount);
        login(loginInfo, taskCallback, true);
    }

    /**
     * With a null info, the sub-accounts that are not logged in yet are logged in again (the main
     * page does this once to check their certificates).
     */
    public void login(final LoginInfo loginInfo, final TaskCallback callback, boolean background) {
        final List<LoginInfo> targets = new ArrayList<>();
        if (loginInfo != null) {
            targets.add(loginInfo);
        } else {
            synchronized (this) {
                for (LoginInfo info : mLogins) {
                    if (!info.mIsLogined && !DjHelper.isNullOrEmpty(info.mMima)) {
                        targets.add(info);
                    }
                }
            }
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (final LoginInfo info : targets) {
                    try {
                        UserSession session = login(info);
                        // the callers read whether the account's first login asks for a new password
                        final Boolean firstLogin = session instanceof TradeUserSession && ((TradeUserSession) session).mAccount.isFirstLogin();
                        if (callback != null) {
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTaskSuccessful(info.mTSID, info.mUserID, firstLogin);
                                }
                            });
                        }
                    } catch (Exception e) {
                        logger.error("login {} failed", info.mUserID, e);
                        if (callback != null) {
                            final NamedItem err = (e instanceof BusinessException) ? ((BusinessException) e).getError() : new ErrorInfo(e);
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onTaskError(info.mTSID, info.mUserID, err.getCode(), err.getName());
                                }
                            });
                        }
                    }
                }
            }
        };
        if (background) {
            new Thread(task, "TradeAuthLogin").start();
        } else {
            task.run();
        }
    }

    /**
     * Stores the login of a user (a new trade account login) and logs it in.
     */
    @Override
    public void saveLoginInfo(LoginInfo loginInfo, String mainTradeSettings, String subTradeSettings, TaskCallback callback) {
        logger.debug("saveLoginInfo {} main={} sub={}", loginInfo.mUserID, mainTradeSettings, subTradeSettings);
        login(loginInfo, callback, true);
    }

    @Override
    public void updateLoginInfo(LoginInfo t, TaskCallback taskCallback) throws Exception {
        login(t, taskCallback, true);
    }

    /**
     * The account detail's logout: the user's session at the server ends, its login stays listed,
     * not logged in, to be logged in again from its row. The callback hears no result (null).
     */
    @Override
    public void renewLogin(LoginInfo t, final TaskCallback taskCallback) throws Exception {
        LoginInfo info = findLogin(t.mTSID, t.mUserID);
        final LoginInfo target = (info != null) ? info : t;
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogoutRequest request = new LogoutRequest();
                try {
                    requireAgent(target.mTSID).sendCommand(request, null, false);
                } catch (Exception e) {
                    request.setError(new ErrorInfo(e));
                }
                if (request.mSucceed) {
                    target.mIsLogined = false;
                }
                report(target, request, null, taskCallback);
            }
        }, "TradeAuthCommand").start();
    }

    /**
     * 執行註銷: the user is logged out and the login dropped before the caller removes the account (an
     * account deleted, a first login left); sent in the background, so the caller goes on at once.
     */
    @Override
    public void verifyLogin(LoginInfo t, TaskCallback taskCallback) throws Exception {
        if (t == null) {
            throw new BusinessException(ErrorCode.E_TIMEOUT);
        }
        LoginInfo info = findLogin(t.mTSID, t.mUserID);
        logoutAccount((info != null) ? info : t, taskCallback);
    }

    /**
     * Asks the server for the branch of a user ID; the callback gets the branch ID.
     */
    public void queryBranch(final LoginInfo loginInfo, final TaskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserIdentityRequest request = new UserIdentityRequest();
                request.mTradeUserID = loginInfo.mUserID;
                request.mXQUserID = (mUserSession != null) ? mUserSession.getUserID() : "";
                try {
                    requireAgent(loginInfo.mTSID).sendCommand(request, null, false);
                } catch (Exception e) {
                    request.setError(new ErrorInfo(e));
                }
                report(loginInfo, request, readString(request, "bid"), callback);
            }
        }, "TradeAuthBranch").start();
    }

    private static String readString(BaseRequest request, String key) {
        if (request.mRawResponse == null) {
            return "";
        }
        try {
            return new JSONObject(request.mRawResponse).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    private static void report(final LoginInfo info, final BaseRequest request, final Object result, final TaskCallback callback) {
        if (callback == null) {
            return;
        }
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (request.mSucceed) {
                    callback.onTaskSuccessful(info.mTSID, info.mUserID, result);
                } else {
                    NamedItem err = toError(request.mError);
                    callback.onTaskError(info.mTSID, info.mUserID, err.getCode(), err.getName());
                }
            }
        });
    }

    /**
     * Sends one auth command in the background and reports to the callback on the main thread.
     */
    private void sendAsync(final LoginInfo info, final BaseRequest request, final TaskCallback callback, final Runnable onSuccess) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AuthServiceAgent agent = requireAgent(info.mTSID);
                    if (request instanceof PasswordChangeRequest) {
                        agent.sendCommand((PasswordChangeRequest) request, null, false);
                    } else if (request instanceof LogoutRequest) {
                        agent.sendCommand((LogoutRequest) request, null, false);
                    } else if (request instanceof SignatureVerifyRequest) {
                        agent.sendCommand((SignatureVerifyRequest) request, null, false);
                    } else if (request instanceof CommandRequest) {
                        agent.sendCommand((CommandRequest) request, null, false);
                    } else if (request instanceof AidResetRequest) {
                        agent.sendCommand((AidResetRequest) request, null, false);
                    }
                } catch (Exception e) {
                    request.setError(new ErrorInfo(e));
                }
                if (request.mSucceed && onSuccess != null) {
                    onSuccess.run();
                }
                report(info, request, request.mRawResponse, callback);
            }
        }, "TradeAuthCommand").start();
    }

    //endregion

    //region password and checks

    public void changePassword(final LoginInfo info, String oldPassword, final String newPassword, TaskCallback callback) {
        sendPasswordChange(MODE_CHANGE_TRADE_PASSWORD, info, oldPassword, newPassword, callback);
    }

    public void changeXqPassword(final LoginInfo info, String oldPassword, final String newPassword, TaskCallback callback) {
        sendPasswordChange(MODE_CHANGE_LOGIN_PASSWORD, info, oldPassword, newPassword, callback);
    }

    private void sendPasswordChange(String mode, final LoginInfo info, String oldPassword, final String newPassword, TaskCallback callback) {
        PasswordChangeRequest request = new PasswordChangeRequest(mode, info.mUserID, oldPassword, newPassword,
                info.mMimaType, info.mSyncNetVoicePW);
        request.mBranchID = info.mBranchID;
        sendAsync(info, request, callback, new Runnable() {
            @Override
            public void run() {
                // later logins of this user use the new password
                info.mMima = newPassword;
                LoginInfo stored = findLogin(info.mTSID, info.mUserID);
                if (stored != null) {
                    stored.mMima = newPassword;
                }
            }
        });
    }

    /**
     * A user who must change the password at first login chose not to: the user is logged out.
     */
    public void stopFirstLogin(LoginInfo info, TaskCallback callback) {
        logoutAccount(info, callback);
    }

    public void verifyPassword(LoginInfo user, CommandRequest request, TaskCallback callback) {
        sendAsync(user, request, callback, null);
    }

    public void verifyCASign(LoginInfo user, SignatureVerifyRequest request, TaskCallback callback) {
        request.mBranchID = user.mBranchID;
        sendAsync(user, request, callback, null);
    }

    //endregion

    //region logout

    /**
     * Logs one user out at the server and drops the user's accounts; the main login's logout
     * ends the session for everyone.
     */
    public void logoutAccount(final LoginInfo info, TaskCallback callback) {
        final boolean isMain = info.equals(mCurrentLogin);
        sendAsync(info, new LogoutRequest(), callback, new Runnable() {
            @Override
            public void run() {
                removeLogin(info);
                final String uid = info.mUserID;
                final String tsid = info.mTSID;
                postToListeners(new ListenerCall() {
                    @Override
                    public void call(AccountListener l) {
                        // a trade account removed (the listeners read it as onTradeAccountRemoved(tsid, uid))
                        l.notifyReAuth(TradeAuthManager.this, tsid, uid);
                    }
                });
                if (isMain) {
                    LogoutInfo logoutInfo = new LogoutInfo();
                    logoutInfo.reason = LogoutReason.FromUser;
                    doLogout(logoutInfo);
                }
            }
        });
    }

    public void logout(LoginInfo info, TaskCallback callback) {
        logoutAccount(info, callback);
    }

    /**
     * Ends the session of every user for the given reason; the listeners hear notifyLoggedOut.
     */
    public void logout(LogoutReason reason) {
        LogoutInfo info = new LogoutInfo();
        info.reason = reason;
        doLogout(info);
    }

    private void doLogout(final LogoutInfo info) {
        List<LoginInfo> logins;
        synchronized (this) {
            logins = new ArrayList<>(mLogins);
        }
        for (LoginInfo login : logins) {
            // only a logout the user asked for is sent; a forced one has ended at the server
            AuthServiceAgent agent = (info.reason == LogoutReason.FromUser) ? getAgent(login.mTSID) : null;
            if (agent != null) {
                try {
                    agent.sendCommand(new LogoutRequest(), new AuthServiceAgent.AuthCommandCallback() {
                        @Override
                        public void onAuthCommand(AuthServiceAgent sender, BaseRequest request) {
                            logger.debug("logout sent, succeed={}", request.mSucceed);
                        }
                    }, false);
                } catch (Exception e) {
                    logger.error("logout command error", e);
                }
            }
            notifyStatus(login.mTSID, login.mBranchID, LoginState.NOT_LOGIN);
        }
        resetSession();
        postToListeners(new ListenerCall() {
            @Override
            public void call(AccountListener l) {
                l.notifyLoggedOut(TradeAuthManager.this, info);
            }
        });
    }

    /** Forgets the users, accounts and session. */
    public synchronized void resetSession() {
        mLogins.clear();
        mAccounts.clear();
        mCurrentLogin = null;
        mUserSession = null;
    }

    private synchronized void removeLogin(LoginInfo info) {
        mLogins.remove(info);
        mAccounts.remove(accountKey(info.mTSID, info.mUserID));
    }

    /** Closes the auth agents; the manager is not used after this. */
    public void dispose() {
        List<AuthServiceAgent> agents;
        synchronized (this) {
            agents = new ArrayList<>(mAgents.values());
            mAgents.clear();
        }
        for (AuthServiceAgent agent : agents) {
            // start() of the agent disposes it (see AuthServiceAgent)
            agent.start();
        }
        mAccountListeners.clear();
        mStatusCallbacks.clear();
        mLoginListener = null;
    }

    /**
     * Logs the user out and drops the stored login of the account.
     */
    @Override
    public void deleteAccount(String aid) throws Exception {
        for (LoginInfo info : getAllLogins()) {
            UserAccountData data = getAccountData(info);
            if (data == null) {
                continue;
            }
            for (TradeAccount account : data.getAccounts()) {
                if (account.getAID().equals(aid)) {
                    logoutAccount(info, null);
                    return;
                }
            }
        }
    }

    /**
     * The settings of the accounts are kept by the trade server; they are sent as the login's
     * data and the accounts reloaded.
     */
    @Override
    public void saveAccountSettings(String userID, List<Integer> newModelIds, String tradeAccounts, List<String> sortedAcc, TaskCallback callback) {
        LoginInfo info = null;
        for (LoginInfo login : getAllLogins()) {
            if (login.mUserID.equals(userID)) {
                info = login;
                break;
            }
        }
        if (info == null) {
            if (callback != null) {
                callback.onTaskError("", userID, "", "no login of " + userID);
            }
            return;
        }
        info.mDataKey = tradeAccounts;
        login(info, callback, true);
    }

    //endregion

    //region queries

    @Override
    public boolean isLoggedIn() {
        return mCurrentLogin != null && mCurrentLogin.mIsLogined;
    }

    @Override
    public LoginInfo getCurrentLogin() {
        return mCurrentLogin;
    }

    public LoginInfo getLoginInfo() {
        return mCurrentLogin;
    }

    @Override
    public UserSession getUserInfo() {
        return mUserSession;
    }

    public UserSession getAccountInfo() {
        return mUserSession;
    }

    @Override
    public synchronized ArrayList<LoginInfo> getAllLogins() {
        return new ArrayList<>(mLogins);
    }

    @Override
    public synchronized List<LoginInfo> getLoginsByUser(String userID) {
        List<LoginInfo> result = new ArrayList<>();
        for (LoginInfo info : mLogins) {
            if (info.mUserID.equals(userID)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * The logins of the sub-accounts of a trade system (every login but the main one). The XQ and
     * MDJ systems have no trade connection: their member's sub-accounts are its trade logins of
     * every system.
     */
    public synchronized List<LoginInfo> getSubAccountLoginParams(String tsid) {
        List<LoginInfo> result = new ArrayList<>();
        for (LoginInfo info : mLogins) {
            if ((info.mTSID.equals(tsid) || TradeSystem.isXqOrMdj(tsid)) && !info.equals(mCurrentLogin)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Checks the local certificate only; the CA center reports the status to the UI. */
    public void checkLocalCA(TradeAccount account, String userId) {
        CertCenter.getInstance().checkCertStatus(account, findLoginOf(account));
    }

    /** Checks the certificate by the status and extra code the server gave; shows the result when display is set. */
    public void checkServerCA(TradeAccount account, String userId, String status, String extra,
                              boolean display, ICertFlowCallback callback) {
        CertCenter.getInstance().checkCertStatusByStatus(account, findLoginOf(account), status, extra, display, callback);
    }

    private synchronized LoginInfo findLoginOf(TradeAccount account) {
        for (UserAccountData data : mAccounts.values()) {
            if (data.getAccounts().contains(account)) {
                return findLogin(data.getTSID(), data.getUserID());
            }
        }
        return null;
    }

    private synchronized LoginInfo findLogin(String tsid, String userID) {
        for (LoginInfo info : mLogins) {
            if (info.mTSID.equals(tsid) && info.mUserID.equals(userID)) {
                return info;
            }
        }
        return null;
    }

    public LoginInfo findSubAccount(String tsid, String userID) {
        return findLogin(tsid, userID);
    }

    @Override
    public synchronized UserAccountData findAccountInfo(String tsid, String userID) {
        return mAccounts.get(accountKey(tsid, userID));
    }

    public UserAccountData findUIDAccountByParam(LoginInfo info) {
        return (info == null) ? null : findAccountInfo(info.mTSID, info.mUserID);
    }

    @Override
    public UserAccountData getAccountData(LoginInfo _lastLogin) {
        return findUIDAccountByParam(_lastLogin);
    }

    /**
     * The trade account of a trade system whose account (AID), full ID or user matches.
     */
    @Override
    public synchronized TradeAccount findTradeAccount(String tsid, String aid) {
        for (UserAccountData data : mAccounts.values()) {
            if (!data.getTSID().equals(tsid)) {
                continue;
            }
            for (TradeAccount account : data.getAccounts()) {
                if (aid.equals(account.getAID()) || aid.equals(account.getAccount()) || aid.equals(data.getUserID())) {
                    return account;
                }
            }
        }
        return null;
    }

    /** Whether a user of the trade system is logged in (its accounts can be used). */
    public boolean isAccountAvailable(String tsid) {
        return !getAccountsForUser(tsid).isEmpty();
    }

    public boolean hasTradeAccount(String tsid, String aid) {
        return findTradeAccount(tsid, aid) != null;
    }

    @Override
    public synchronized String getSubAccount(String aid) {
        for (UserAccountData data : mAccounts.values()) {
            for (TradeAccount account : data.getAccounts()) {
                if (aid.equals(account.getAID())) {
                    return account.getAccount();
                }
            }
        }
        return null;
    }

    /**
     * The trade accounts of the given type (AccountType.None: any type), of one trade system when
     * a TSID is given (the callers pass the account bar's or SYSTRADE's).
     */
    @Override
    public synchronized List<TradeAccount> getAccountsByType(AccountType type, String tsid) {
        List<TradeAccount> result = new ArrayList<>();
        for (UserAccountData data : mAccounts.values()) {
            for (TradeAccount account : data.getAccounts()) {
                boolean typeMatches = type == null || type == AccountType.None || type == account.getAccType();
                boolean tsidMatches = tsid == null || tsid.isEmpty() || tsid.equals(account.getTSID());
                if (typeMatches && tsidMatches) {
                    result.add(account);
                }
            }
        }
        return result;
    }

    @Override
    public void loadAccountInfo(final AccountListener accountListener) {
        final String uid = (mCurrentLogin != null) ? mCurrentLogin.mUserID : "";
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                accountListener.notifyAccountChanged(TradeAuthManager.this, uid, isLoggedIn());
            }
        });
    }

    @Override
    public synchronized ArrayList<UserAccountData> getAccountsForUser(String tsid) {
        ArrayList<UserAccountData> result = new ArrayList<>();
        for (UserAccountData data : mAccounts.values()) {
            if (data.getTSID().equals(tsid)) {
                result.add(data);
            }
        }
        return result;
    }

    @Override
    public synchronized List<UserAccountData> getUsers() {
        return new ArrayList<>(mAccounts.values());
    }

    /** The users that are logged in now. */
    @Override
    public synchronized List<UserAccountData> getActiveAccounts() {
        List<UserAccountData> result = new ArrayList<>();
        for (UserAccountData data : mAccounts.values()) {
            if (data.getLoginState() == LoginState.LOGINED) {
                result.add(data);
            }
        }
        return result;
    }

    /** The trade systems of the logged-in users, each once. */
    @Override
    public synchronized ArrayList<String> getSavedUserIds() {
        ArrayList<String> result = new ArrayList<>();
        for (UserAccountData data : mAccounts.values()) {
            if (!result.contains(data.getTSID())) {
                result.add(data.getTSID());
            }
        }
        return result;
    }

    //endregion

    /**
     * The session of a trade login, read from the login reply (its auth data: exchanges, news,
     * data set, JD user and the investment-adviser flag) and the user's account data.
     */
    static class TradeUserSession implements UserSession {
        private final LoginInfo mLogin;
        private final TradeLogin mCmd;
        private final UserAccountData mAccount;
        private final JSONObject mAuth;
        private int mJDAuthIndex = JDAUTH_MARKET_INDEX;

        TradeUserSession(LoginInfo login, TradeLogin cmd, UserAccountData account) {
            mLogin = login;
            mCmd = cmd;
            mAccount = account;
            JSONObject auth;
            try {
                auth = new JSONObject(cmd.mUserAuthJson);
            } catch (Exception e) {
                auth = new JSONObject();
            }
            mAuth = auth;
        }

        private static String[] split(String value) {
            if (value == null || value.trim().isEmpty()) {
                return new String[0];
            }
            String[] parts = value.split("[,;]");
            List<String> result = new ArrayList<>();
            for (String part : parts) {
                if (!part.trim().isEmpty()) {
                    result.add(part.trim());
                }
            }
            return result.toArray(new String[0]);
        }

        @Override public PasswordType getPasswordType() { return mLogin.mMimaType; }
        @Override public String getJDUserID() { return mAuth.optString("JDUserID"); }
        @Override public String getJDKey() { return mCmd.mToken; }
        @Override public int getCurrentJDAuthIndex() { return mJDAuthIndex; }
        @Override public void setActiveJDAuth(int pindex) { mJDAuthIndex = pindex; }
        @Override public String[] getExchs() { return split(mAuth.optString("exch")); }

        /** The reply lists exchanges by numeric ID ("1,3"). */
        @Override
        public boolean isValidExch(Exchange pExch) {
            if (pExch == null) {
                return false;
            }
            return getExchAuthMap().containsKey(Integer.toString(pExch.getID()));
        }

        @Override public String[] getExchsDefault() { return split(mAuth.optString("defExch")); }

        /** Keyed by exchange ID; every exchange of the reply is valid. */
        @Override
        public HashMap<String, ExchAuth> getExchAuthMap() {
            HashMap<String, ExchAuth> map = new HashMap<>();
            for (String exch : getExchs()) {
                map.put(exch, new ExchAuth(exch, "", "", true, "", false, exch, exch, false));
            }
            return map;
        }

        /** A trade login carries no feature list: the user has the features of every account. */
        @Override public String[] getFeatures() { return new String[0]; }
        @Override public String[] getNews() { return split(mAuth.optString("news")); }
        @Override public String getWords() { return mCmd.mName; }
        @Override public String[] getTradeModule() { return new String[] { mLogin.mTSID }; }
        @Override public String getUserID() { return mLogin.mUserID; }
        @Override public String getEncryptUserFullID() { return mAccount.getEncryptedFullUserID(); }

        /** The encrypted full ID in the URL-safe Base64 alphabet, usable in a file name. */
        @Override
        public String getEncryptUserFullIDForFileName() {
            return getEncryptUserFullID().replace('+', '-').replace('/', '_').replace("=", "");
        }

        @Override public String getUserFullID() { return (mCmd.mUserFullID != null) ? mCmd.mUserFullID : mLogin.mUserID; }
        @Override public String getBranchID() { return mLogin.mBranchID; }
        @Override public String getTSID() { return mLogin.mTSID; }
        @Override public String getDataSet() { return mAuth.optString("dataSet"); }
        @Override public String getUserEmail() { return ""; }
        @Override public String getDisClaimer() { return ""; }
        @Override public String getDisClaimerHelp() { return ""; }
        @Override public LoginType getLoginType() { return mLogin.mLoginType; }

        /** "invest" is "1" for an investment-adviser (paid) member. */
        @Override
        public MemberLevel getAdviserAuthLevel() {
            return "1".equals(mAuth.optString("invest")) ? MemberLevel.PAYED_MEMBER : MemberLevel.NORMAL_MEMBER;
        }

        @Override
        public PaymentLevel getPayAuthLevel() {
            return "1".equals(mAuth.optString("invest")) ? PaymentLevel.PAID_MEMBER : PaymentLevel.UNPAID_MEMBER;
        }

        /** Global-market rights come only with the XQ member login, never with a trade login. */
        @Override public boolean hasGlobalMarketRight() { return false; }
        @Override public boolean isTradeable() { return !mAccount.getAccounts().isEmpty(); }
        /** Auto-trade rights come only with the XQ member login, never with a trade login. */
        @Override public boolean hasAutoTradeAuth() { return false; }
        @Override public boolean isNonETTradeUser() { return Boolean.TRUE.equals(mCmd.mIsNonETradeUser); }
        @Override public boolean isXTImportStock() { return false; }
        @Override public boolean IsFirstLogin_NoAccountData() { return mAccount.isFirstLogin() && mAccount.getAccounts().isEmpty(); }
    }
}
