/*
 * Decides whether biometric login may be offered, finds and saves stored login parameters through
 * a LoginStore, and runs a login off the main thread. login() wraps each request in a new
 * LoginTask. The task waits up to about 5.5 s for the given SpotStatus to report connected, then
 * calls TradeAuthManager. It hands either the session or the error to a LoginListener on the main
 * thread. findLoginParam and saveLoginParam use the same LoginStore, so what one saves the other
 * can read.
 */
package com.garnebex.djcoreapp.controller.login;

import android.content.Context;
import android.os.AsyncTask;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.controller.login.AbstractLoginController;
import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.error.BusinessException;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHelper {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private LoginStore mLastParamSetting;
    private Context mContext;

    public LoginHelper(Context context, LoginStore paramSetting) {
        this.mContext = context;
        this.mLastParamSetting = paramSetting;
    }

    /**
     * Returns true only when every check passes: the device is ready for biometrics, param is
     * non-null, mMima is non-empty, the login type is not third-party, and biometrics are enabled
     * for param.mUserID. The readiness check runs before the null check, so a device that is not
     * ready returns false without writing a log line.
     */
    public boolean isBiometricLoginAvailable(LoginInfo param) {
        boolean available = BiometricLoginManager.getInstance().isBiometricLoginReady(mContext);
        if (!available) {
            return false;
        }

        if (param == null) {
            logger.info("isBiometricLoginAvailable loginParam null");
            return false;
        }

        if (DjHelper.isNullOrEmpty(param.mMima)) {
            logger.info("isBiometricLoginAvailable mima null");
            return false;
        }

        if (LoginType.isThirdParty(param.mLoginType)) {
            logger.info("isBiometricLoginAvailable isSocialLoginType");
            return false;
        }

        if (!BiometricLoginManager.getInstance().isBiometricEnabled(param.mUserID)) {
            logger.info("isBiometricLoginAvailable isLoginSettingEnable false");
            return false;
        }
        return true;
    }

    /**
     * Looks up the parameters saved for this TSID first. Only when none exist and TSID is XQ or
     * Mdj does it fall back to the general saved parameters, and it keeps them only when their
     * mTSID is unset, stamping it with XQ's SID. Example: no per-TSID entry plus a general entry
     * whose mTSID is already set gives null; any other TSID with no per-TSID entry gives null at
     * once.
     */
    public LoginInfo findLoginParam(String TSID) {
        LoginInfo param = mLastParamSetting.loadLoginParamFor(TSID);
        if (param != null) {
            return param;
        }

        if (TradeSystem.isXqOrMdj(TSID)) {
            param = mLastParamSetting.loadLoginParam();
        } else {
            return null;
        }

        if (param != null && param.mTSID == null) {
            param.mTSID = TradeSystem.XQ.getSID();
        } else {
            param = null;
        }
        return param;
    }

    /**
     * Saves through both store methods, so the general entry that findLoginParam falls back to is
     * updated along with the entry written by saveLoginParamByTsIdAndUserId.
     */
    public void saveLoginParam(LoginInfo param) {
        mLastParamSetting.saveLoginParam(param);
        mLastParamSetting.saveLoginParamByTsIdAndUserId(param);
    }

    /**
     * A fresh LoginTask is built per call because an AsyncTask instance can run only once.
     * spotStatus may be null, in which case the task skips the connection wait.
     */
    public void login(LoginInfo param, LoginListener loginTaskListener, final SpotConnectionManager.SpotStatus spotStatus) {

        LoginTask loginTask = new LoginTask(param, loginTaskListener);

        loginTask.execute(new SpotConnectionManager.SpotStatus[] { spotStatus });
    }


    /**
     * Carries one login attempt: doInBackground waits, calls the auth service and fills mMember or
     * mError; onPostExecute then runs on the main thread and reports whichever was set to the
     * listener.
     */
    public static class LoginTask extends AsyncTask<SpotConnectionManager.SpotStatus, Void, Void> {

        /**
         * Log lines from this task appear under AbstractLoginController's logger name, not
         * LoginTask's.
         */
        private static final Logger logger = LoggerFactory.getLogger(AbstractLoginController.class);

        protected LoginInfo mParam;
        protected NamedItem mError;
        protected UserSession mMember;

        protected LoginListener mLoginTaskListener;

        public LoginTask(LoginInfo env, LoginListener loginTaskListener) {
            this.mParam = env;
            this.mLoginTaskListener = loginTaskListener;
        }

        @Override
        protected Void doInBackground(SpotConnectionManager.SpotStatus... params) {
            return loginInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }

        /**
         * params[0] must exist; login() always passes a one-element array. The login is attempted
         * whether or not the wait ended in a connected state. A BusinessException supplies its own
         * error item and any other exception is wrapped in ErrorInfo; in both cases mMember stays
         * null, which is what deliverResult tests.
         */
        protected Void loginInBackground(SpotConnectionManager.SpotStatus... params) {
            waitForConnection(params[0]);

            TradeAuthManager authService = TradeAuthManager.getInstance();

            try {
                mMember = authService.login(mParam);
            } catch (BusinessException e) {
                e.printStackTrace();
                mError = e.getError();
                logger.error("login error. ex={}", e);
            } catch (Exception e) {
                e.printStackTrace();
                mError = new ErrorInfo(e);
                logger.error("login error. ex={}", e);
            }
            return null;
        }

        private void waitForConnection(SpotConnectionManager.SpotStatus connStatus)
        {
            if (connStatus == null) {
                return;
            }
            // With loopTime 10 and the test i <= loopTime, up to 11 sleeps of 500 ms run, so the
            // wait lasts at most about 5.5 s before login proceeds.
            int loopTime = 10;
            int i = 0;
            // an interrupted sleep does not count as a wait round
            while (i <= loopTime && !SpotConnectionManager.SpotStatus.isConnectedState(connStatus)) {
                try {
                    Thread.sleep(500);
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("Wait connected error. ex={}", e);
                }
            }
        }

        /**
         * Success is decided only by mMember being non-null. If TradeAuthManager returned null
         * without throwing, onLoginError is called with a null mError.
         */
        protected void deliverResult(Void nothing) {
            super.onPostExecute(nothing);
            if (mMember != null) {
                mLoginTaskListener.onLoginSuccess(mMember, mParam);
            }
            else {
                mLoginTaskListener.onLoginError(mError);
            }
        }
    }
}
