/*
 * Base login-panel controller that turns typed or pushed credentials into a background login and
 * reacts to the result. Subclasses build the views in initViews, supply parameters through
 * getLoginParam and toggle the inputs through setInputEnabled2. This class wires the editor Done
 * key, pushed messages and remembered preferences into those views. A LoginTask shows progress,
 * waits briefly for the spot connection whose status arrives through onStatusChange, calls
 * TradeAuthManager and hands the session to onLoginSuccess, which saves parameters and checkbox
 * states before notifying the LoginCallback. A KeyboardMoveHelper, started in clear and stopped in
 * refresh, shifts the dock up while the soft keyboard would cover the password field; init must
 * run before attachView and clear, since they use the dock and helper it sets up.
 */
package com.garnebex.djappbase.controller.login;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.LoginPage;
import com.garnebex.djcore.error.BusinessException;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.checkbox.XCheckBox;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own layout listener for keyboard visibility, its own connection status listener and
 * its own shift target for the keyboard helper, so all three registrations point at this instance.
 */
public abstract class AbstractLoginController implements ViewTreeObserver.OnGlobalLayoutListener, LoginContract, SpotConnectionManager.StatusChangeListener, KeyboardShiftListener
{
    private static final Logger logger = LoggerFactory.getLogger(AbstractLoginController.class);

    /**
     * Shared by every controller instance; used to turn UI text ids into strings for message
     * boxes.
     */
    protected static ThemeManager mUITheme = ThemeManager.getInstance();

    protected Context mContext;
    protected ViewGroup mViewDock;
    protected ClearableEditText mEditAccount;
    protected ClearableEditText mEditPassword;
    protected XButton  mBtnLogin;
    protected XButton  mBtnRegister;
    protected LoginButton mBtnFacebookLogin;
    protected XProgressBar mProgressBar;

    // 記住帳密
    protected XCheckBox mCheckRememberAccount;
    protected XCheckBox mCheckRememberPassword;

    // 顯示密碼
    protected XCheckBox mCheckMaskPasswd;

    // 開放國際單
    protected XCheckBox mCheckEnableOversea;

    protected TextView mTextForgotPassword;

    /**
     * Updated by onGlobalLayout; hideKeyboard only calls the input method manager when this is
     * true.
     */
    protected boolean mIsKeyboardShown = false;
    /**
     * Latest status from onStatusChange, polled by LoginTask.waitForConnection on its worker
     * thread. It starts at Connected_Continued_OK, so there is a value before any status change
     * arrives.
     */
    protected SpotConnectionManager.SpotStatus mConnectionStatus = SpotConnectionManager.SpotStatus.Connected_Continued_OK;

    /**
     * Last accepted pushed message from handleGcmMessage; onLoginParams blanks its user id and
     * password once a login is submitted.
     */
    protected XpnsMessage mXPNSMessage;
    protected TextView.OnEditorActionListener mEditDoneListener;

    protected KeyboardMoveHelper mMoveLoginUINotify;

    /**
     * Set by setLoginCallback and cleared in refresh; every use checks for null, so results
     * arriving after refresh are not delivered.
     */
    protected LoginContract.LoginCallback mLoginActionCallback;

    /**
     * Set by setInputEnabled; clear reads it to decide whether to focus the account field.
     */
    protected boolean mIsAutoShowKeyboard = false;
    protected boolean mIsAutoLogin = true;

    /**
     * Persists login parameters in the app setting store: written after a successful login and
     * read back by restoreRememberedState.
     */
    protected LoginStore m_lastLoginParam;

    /**
     * Binds the store to the app setting preferences at construction, so it is usable before init.
     */
    public AbstractLoginController()
    {
        m_lastLoginParam = new LoginStore(AppContextHolder.getAppSetting());
    }

    @Override
    public void setLoginCallback(LoginContract.LoginCallback callback)
    {
        mLoginActionCallback = callback;
    }

    /**
     * Order matters: the keyboard helper is created before initViews so subclasses may refer to
     * it. The layout listener is attached only after initViews has had the chance to create
     * mViewDock, and the connection status callback registered last is removed again in refresh.
     */
    @Override
    public void init(Context ctx, PageWindowListener listener)
    {
        mContext = ctx;
        // Shared editor-action handler for the input fields; it turns the keyboard's Done action
        // or a hardware Enter press into a login submission.
        mEditDoneListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only ACTION_DOWN of Enter is matched, so one key press submits once and not
                // again on key up. Input is disabled before the parameters are read, and returning
                // true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    setInputEnabled2(false);
                    onLoginParams(getLoginParam());

                    return true;
                }

                return false;
            }
        };

        mMoveLoginUINotify = createMoveLoginUINotify();

        initViews(ctx);

        if (mViewDock != null)
        {
            mViewDock.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // 註冊連線狀態變化通知
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    public void onPause()
    {

    }

    abstract protected void initViews(Context ctx);

    /**
     * Factory hook that subclasses may override to supply their own KeyboardMoveHelper; init
     * stores the result in mMoveLoginUINotify.
     */
    protected KeyboardMoveHelper createMoveLoginUINotify()
    {
         return new KeyboardMoveHelper();
    }

    /**
     * In builds that are not full-screen, the dock is first centered at wrap-content size and then
     * moved down by adjustDockPosition once its parent has a height. In full-screen builds the
     * dock keeps the layout params it already has.
     */
    @Override
    public void attachView(ViewGroup panelParent)
    {
        if (!AppContextHolder.getAppBuildInfo().mIsFullScreenLoginHolder)
        {
            // 非全螢幕登入時先置中, 再往下調整位置
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mViewDock.setLayoutParams(lp);

            adjustDockPosition();
        }

        panelParent.addView(mViewDock);
    }

    /**
     * Uses a one-shot layout listener because the parent's height is only known after layout. It
     * removes itself on the first callback, so the margin is added once; for a parent 1000 px tall
     * the top margin grows by 400 and gravity switches from CENTER to TOP.
     */
    protected void adjustDockPosition()
    {
        ViewTreeObserver observer = mViewDock.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewUtils.removeOnGlobalLayoutListener(mViewDock, this);

                // 從中間偏上方開始, 高度的 2 / 5
                ViewGroup vg = (ViewGroup) mViewDock.getParent();
                int nParentHeight = vg.getHeight();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mViewDock.getLayoutParams();
                lp.topMargin += nParentHeight * 2 / 5;
                lp.gravity = Gravity.TOP;
                mViewDock.setLayoutParams(lp);
            }
        });
    }

    /**
     * Tears down what init and clear set up: it drops the callback, unregisters the status
     * listener, lets the subclass release its views through release2, then stops the keyboard
     * watch.
     */
    @Override
    public void refresh()
    {
        mLoginActionCallback = null;

        TradeServiceHost.removeStatusCallback(this);

        this.release2();

        if (mMoveLoginUINotify != null)
        {
            mMoveLoginUINotify.stopWatch();
        }
    }

    @Override
    public void release()
    {

    }

    abstract protected void release2();

    /**
     * Measures how much of the root view's height lies outside the visible display frame. Example:
     * a 1920 px root with a visible frame from 0 to 1100 gives an 820 px gap, so the keyboard
     * counts as shown.
     */
    @Override
    public void onGlobalLayout()
    {
        if (mViewDock != null)
        {
            Rect r = new Rect();
            mViewDock.getWindowVisibleDisplayFrame(r);

            int screenHeight = mViewDock.getRootView().getHeight();
            int keypadHeight = screenHeight - (r.bottom - r.top);

            // Gaps above 100 px count as a keyboard; any smaller gap, such as a bar, counts as
            // hidden.
            if (keypadHeight > 100)
            {
                // Keypad is shown
                mIsKeyboardShown = true;
            }
            else
            {
                mIsKeyboardShown = false;
            }
        }
    }

    /**
     * Needs mContext and mViewDock from init; does nothing when the last layout pass saw no
     * keyboard.
     */
    protected void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mIsKeyboardShown)
        {
            imm.hideSoftInputFromWindow(mViewDock.getWindowToken(), 0);
        }
    }

    /**
     * Used for pushed logins: it puts the pushed user id in the account field and empties the
     * password, so an old value is not kept if decryption then fails.
     */
    private void fillCredentials(String userId)
    {
        if (mEditAccount != null)
        {
            mEditAccount.getEditText().setText(userId);
        }

        if (mEditPassword != null)
        {
            mEditPassword.getEditText().setText("");
        }
    }

    /**
     * Subclass switch that actually enables or disables the inputs and buttons; the progress,
     * error and success paths all go through it.
     */
    protected abstract void setInputEnabled2(boolean enable);

    /**
     * Does not touch the views: it only records whether clear should focus the account field.
     */
    @Override
    public void setInputEnabled(boolean enable)
    {
        mIsAutoShowKeyboard = enable;
    }

    abstract public LoginInfo getLoginParam();

    protected boolean isNotBlank(String str)
    {
        return !DjHelper.isNullOrEmpty(str);
    }

    /**
     * After an input check fails, shows the message, re-enables input and selects the account text
     * so the user can retype it.
     */
    protected void showAccountError(int strID)
    {
        MessageBoxFactory.showMessage(mContext, mUITheme.getUIText(strID), true);
        setInputEnabled2(true);
        mEditAccount.requestFocus();
        mEditAccount.selectAllText();
    }

    /**
     * Same steps as showAccountError, but focus and selection go to the password field.
     */
    protected void showPasswordError(int strID)
    {
        MessageBoxFactory.showMessage(mContext, mUITheme.getUIText(strID), true);
        setInputEnabled2(true);
        mEditPassword.requestFocus();
        mEditPassword.selectAllText();
    }

    /**
     * Accepts a pushed message only with a non-empty user id and a valid id type, and a later
     * message replaces an earlier one. Fields are filled only when the account field is empty or
     * the message forces login, so otherwise a typed account is not overwritten.
     */
    @Override
    public void handleGcmMessage(XpnsMessage xpns, boolean isSilentPush)
    {
        if (xpns == null || DjHelper.isNullOrEmpty(xpns.mUserID))
        {
            return;
        }

        if (!xpns.isValidIdType())
        {
            return;
        }

        // 記錄XPNS訊息
        // 取代登入時原有的值
        mXPNSMessage = xpns;

        if (mEditAccount == null)
        {
            return;
        }

        String strAccount = mEditAccount.getEditText().getText().toString();

        // A masked account shows a display id in the field; when LoginIdMasker holds a real id for
        // this broker, that id is what counts as the current account.
        String realID = LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID);

        if (!DjHelper.isNullOrEmpty(realID))
        {
            strAccount = realID;
        }

        if (strAccount.isEmpty() || mXPNSMessage.mForceLogin)
        {
            fillCredentials(mXPNSMessage.mUserID);

            // Decrypts the pushed password with the user id and encode date as inputs. If it
            // throws, the error is logged and the password field stays empty, as fillCredentials
            // left it.
            TimestampedCipher encryptor = new TimestampedCipher();
            try
            {
                String strPassword = encryptor.decryptWithTimestamp(
                    mXPNSMessage.mUserID,
                    mXPNSMessage.mUserPW,
                    mXPNSMessage.mEncodeDate);

                mEditPassword.setText(strPassword);
            }
            catch(Exception ex)
            {
                logger.error("{}", ex);
            }

            // 收到 XPNS 登入時, 不需要 記住 帳號, 密碼 (不寫入記憶體)
            if (mCheckRememberAccount != null)
            {
                mCheckRememberAccount.setChecked(false);
            }

            if (mCheckRememberPassword != null)
            {
                mCheckRememberPassword.setChecked(false);
            }
        }
    }

    /**
     * Entry point for a submitted login on the UI thread. The keyboard is hidden before the task
     * starts, and a null parameter ends the call without starting any task.
     */
    protected void onLoginParams(LoginInfo param)
    {
        // 清除 XPNS 帶入的帳密
        if (mXPNSMessage != null && !DjHelper.isNullOrEmpty(mXPNSMessage.mUserID))
        {
            mXPNSMessage.mUserID = "";
            mXPNSMessage.mUserPW = "";
        }

        hideKeyboard();

        if (param == null)
        {
            return;
        }

        new LoginTask().execute(new LoginInfo[]{param});
    }

    /**
     * Path for a session obtained elsewhere: LoginResultTask only passes the given session and
     * parameters through its background step, then applies the same success and error handling on
     * the UI thread.
     */
    @Override
    public void onLoginRequest(UserSession acct, LoginInfo param)
    {
        new LoginResultTask().execute(acct, param);
    }

    /**
     * Progress and input state change together: showing progress disables input and hiding it
     * re-enables input. INVISIBLE keeps the bar's layout space, so the panel does not jump.
     */
    protected void showProgress()
    {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        setInputEnabled2(false);
    }

    protected void hideProgress()
    {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.INVISIBLE);
        setInputEnabled2(true);
    }

    /**
     * A first login without account data goes straight to the callback, skipping the saved
     * parameters, the onLoginInfo hook and the remembered-state preferences. Otherwise the
     * parameters are saved through both store methods before onLoginDone notifies the callback.
     */
    protected void onLoginSuccess(UserSession member, LoginInfo param)
    {
        if (member.IsFirstLogin_NoAccountData())
        {
            // 首次登入且無帳戶資料
            if (mLoginActionCallback != null)
            {
                mLoginActionCallback.onLoginSuccess(member);
            }
        }
        else // if succeeded
        {
            // 紀錄登入參數
            m_lastLoginParam.saveLoginParam(param);

            // 帳號變換儲存
            m_lastLoginParam.saveLoginParamByTsIdAndUserId(param);

            onLoginInfo(param);

            onLoginDone(member);
        }
    }

    /**
     * Empty hook called after the parameters are saved and before onLoginDone; subclasses may
     * react to the parameters used.
     */
    protected void onLoginInfo(LoginInfo param)
    {

    }

    /**
     * Builds the message from the error's name and code, or uses a generic text when there is no
     * error or its code is empty. When the build has a ts id, the endpoint address and connection
     * status are appended; a status text with four or more dot-separated parts is cut to its last
     * part, so w.x.y.z shows as z, while a three-part text is shown whole.
     */
    protected void showLoginError(NamedItem err)
    {
        String strMsg = "";

        if (err == null || DjHelper.isNullOrEmpty(err.getCode()))
        {
            strMsg = mUITheme.getUIText(AppResources.string.string_LOG_ERR_LoginUnknownFail);
        }
        else
        {
            strMsg = String.format(
                    mUITheme.getUIText(AppResources.string.string_LOG_ERR_LoginFail),
                    err.getName(),
                    err.getCode());
        }

        String tsId = BaseApp.getInstance().getAppBuildInfo().getTsId();
        if (!tsId.isEmpty())
        {
            String conStatus = TradeServiceHost.getSpotStatusText(tsId);

            String[] statuses = conStatus.split("\\.");
            if (statuses.length >= 4)
            {
                conStatus = statuses[statuses.length - 1];
            }

            strMsg += "\n\n" +
                    TradeServiceHost.getEndPoint(tsId).getAddress() +
                    "(" + conStatus + ")";
        }

        MessageBoxFactory.showMessage(mContext, strMsg, true);
    }

    /**
     * Notifies the callback first, then stops keyboard tracking through the layout listener added
     * in init. The three checkbox states are written as 1 or 0 in one preference transaction, and
     * a missing checkbox leaves its key untouched. Input stays disabled after success, and the
     * stored real id for the broker is dropped.
     */
    protected void onLoginDone(UserSession member)
    {
        if (mLoginActionCallback != null)
        {
            mLoginActionCallback.onLoginSuccess(member);
        }

        if (mViewDock != null)
        {
            ViewUtils.removeOnGlobalLayoutListener(mViewDock, this);
        }

        // 記住認證資訊
        EncryptedPreference pref = AppContextHolder.getAppSetting();
        pref.beginTransaction();

        if (mCheckRememberAccount != null)
        {
            pref.putInt4(PreferenceKey.LOGIN_REMEMBER_USERID, (mCheckRememberAccount.isChecked() ? 1:0));
        }

        if (mCheckRememberPassword != null)
        {
            pref.putInt4(PreferenceKey.LOGIN_REMEMBER_PASSWORD, (mCheckRememberPassword.isChecked() ? 1:0));
        }

        if (mCheckEnableOversea != null)
        {
            pref.putInt4(PreferenceKey.LOGIN_ENABLE_OVERSEA, (mCheckEnableOversea.isChecked() ? 1:0));
        }

        pref.commitTransaction();

        setInputEnabled2(false);

        LoginIdMasker.removeRealId(AppContextHolder.getAppBuildInfo().mBrokerID);
    }

    /**
     * Raw AsyncTask: execute receives the session and the parameters as an Object array, in that
     * order.
     */
    public class LoginResultTask extends AsyncTask
    {
        protected UserSession mMember;
        protected LoginInfo mParam;
        protected NamedItem mError;

        @Override
        protected Object doInBackground(Object[] args)
        {
            return this.loadMember(args);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            this.onMemberResult((UserSession)result);
        }

        /**
         * Runs on the UI thread. For a non-FB type a null session is reported as E_UNEXPECTED; for
         * the FB type only the progress is hidden and no success or error is shown. Exceptions
         * thrown while handling success become an error message instead of escaping.
         */
        protected void onMemberResult(UserSession result)
        {
            super.onPostExecute(result);

            boolean isFBLoginType = false;

            if (mParam.mLoginType == LoginType.FB)
            {
                isFBLoginType = true;
            }

            if (!isFBLoginType && result == null)
            {
                this.mError = ErrorCode.E_UNEXPECTED;
            }

            try
            {
                hideProgress();

                if (!isFBLoginType)
                {
                    if (this.mMember != null)
                    {
                        onLoginSuccess(mMember, mParam);
                    }
                    else
                    {
                        showLoginError(mError);
                    }
                }
            }
            catch(BusinessException ex)
            {
                ex.printStackTrace();
                this.mError = ex.getError();
                logger.error("login done error. ex={}", ex);
                showLoginError(this.mError);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                this.mError = new ErrorInfo(ex);
                logger.error("login done error. ex={}", ex);
                showLoginError(this.mError);
            }
        }

        /**
         * Stores both arguments on the task so onMemberResult can read them; the session is also
         * the task result.
         */
        protected UserSession loadMember(Object ... params)
        {
            mMember = (UserSession)params[0];
            mParam = (LoginInfo)params[1];

            return mMember;
        }
    }

    /**
     * Executed with a one-element LoginInfo array; onPreExecute shows progress and disables input
     * before the background login starts.
     */
    public class LoginTask extends AsyncTask
    {
        protected boolean isFBLoginType = false;
        protected LoginInfo mParam;
        protected NamedItem mError;

        @Override
        protected Object doInBackground(Object[] args)
        {
            return this.doLogin((LoginInfo[])args);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            this.onLoginResult((UserSession)result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            showProgress();
        }

        /**
         * A session with the global market right was already handed to onLoginComplete from
         * doLogin, so this returns before hiding progress or running the success path. A null
         * result shows the error recorded in doLogin; with no recorded error, showLoginError falls
         * back to its generic text.
         */
        protected void onLoginResult(UserSession result)
        {
            if (result != null)
            {
                // 具全球市場權限時, 已在 doLogin 中回傳給 callback
                if (result.hasGlobalMarketRight())
                {
                    return;
                }
            }

            super.onPostExecute(result);

            hideProgress();

            if (!isFBLoginType)
            {
                if (result != null)
                {
                    onLoginSuccess(result, mParam);
                }
                else
                {
                    showLoginError(mError);
                }
            }
        }

        /**
         * Polls mConnectionStatus every 500 ms until it is a connected state. Each completed sleep
         * adds one to the count and the loop stops once the count passes 10, so it waits through
         * at most 11 completed sleeps, about 5.5 s. It then returns whether connected or not, and
         * login is attempted either way.
         */
        protected void waitForConnection()
        {
            // 沒有連線時, 最多等待約 5 秒
            int maxRetryCount = 10;
            int retryCount = 0;

            do {
                if (SpotConnectionManager.SpotStatus.isConnectedState(mConnectionStatus))
                {
                    break;
                }

                try
                {
                    Thread.sleep(500);
                    retryCount++;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    logger.error("Wait connected error. ex={}", ex);
                }
            }
            while(retryCount <= maxRetryCount);
        }

        /**
         * Runs on the worker thread, and only the first parameter is used. Both exception kinds
         * are recorded in mError for onLoginResult, and the finally block returns the session,
         * which stays null when login threw.
         */
        protected UserSession doLogin(LoginInfo ... params)
        {
            waitForConnection();

            UserSession member = null;
            TradeAuthManager authManager = TradeAuthManager.getInstance2();

            mParam = params[0];

            try
            {
                member = authManager.login(mParam);
                if (member != null)
                {
                    // 登入成功, 直接回傳給 callback
                    if (member.hasGlobalMarketRight())
                    {
                        // Copied to a final local so the posted Runnable can capture it.
                        final UserSession finalMember = member;

                        // 切換到 UI thread 執行
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback is read only when the posted task runs, so if
                                // refresh cleared it in the meantime nothing is delivered.
                                if (mLoginActionCallback != null)
                                {
                                    mLoginActionCallback.onLoginComplete(finalMember, mParam);
                                }
                            }
                        });
                    }
                }
            }
            catch(BusinessException ex)
            {
                ex.printStackTrace();
                this.mError = ex.getError();
                logger.error("login error. ex={}", ex);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                this.mError = new ErrorInfo(ex);
                logger.error("login error. ex={}", ex);
            }
            finally
            {
                return member;
            }
        }
    }

    /**
     * Keeps the password field above the soft keyboard by asking a KeyboardShiftListener to move
     * the panel. mNeedMoveDist holds the largest upward shift applied, and mIsNeedMoved says
     * whether that shift must be undone when the keyboard hides.
     */
    public class KeyboardMoveHelper implements SoftKeyboardHelper.KeyboardStateListener
    {
        protected boolean mIsNeedMoved = false;
        protected KeyboardShiftListener mNeedMovedListener;

        protected SoftKeyboardHelper mKeyboardStateWatcher;
        protected int mMaxKeyboardHeight;
        protected int mNeedMoveDist;

        public KeyboardMoveHelper()
        {
        }

        /**
         * Uses this helper itself as the keyboard state listener; startWatch lets a caller supply
         * another listener while shifts still go to l.
         */
        public void startKeyboardWatch(KeyboardShiftListener l, View listeningRoot)
        {
            startWatch(l, this, listeningRoot);
        }

        public void startWatch(KeyboardShiftListener l, SoftKeyboardHelper.KeyboardStateListener stateListener, View listeningRoot)
        {
            this.mKeyboardStateWatcher = new SoftKeyboardHelper(listeningRoot, stateListener);
            this.mNeedMovedListener = l;
            this.mKeyboardStateWatcher.setListening(true);
        }

        /**
         * Does nothing when no watch is running. Otherwise it stops listening, releases the
         * watcher and clears it, so a later start creates a new one.
         */
        public void stopWatch()
        {
            if (this.mKeyboardStateWatcher != null)
            {
                this.mKeyboardStateWatcher.setListening(false);
                this.mKeyboardStateWatcher.release();
                this.mKeyboardStateWatcher = null;
            }
        }

        /**
         * Works out how far the bottom of the password field plus the tallest keyboard height seen
         * so far would fall below the display. Example: a 1920 px display, a field top at 1200
         * that is 100 px tall and an 800 px keyboard give 1200 + 100 + 800 - 1920 = 180, so the
         * panel shifts up 180 px. A shift happens only when the distance is positive and at least
         * the largest one already recorded.
         */
        @Override
        public void onKeyboardShown()
        {
            Point ptSize = new Point();
            WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(ptSize);

            int screenHeight = ptSize.y;

            mMaxKeyboardHeight = mMaxKeyboardHeight > mKeyboardStateWatcher.getKeyboardHeight() ? mMaxKeyboardHeight : mKeyboardStateWatcher.getKeyboardHeight();

            // On cutout-capable displays the top safe inset is added to the display height, which
            // lowers the move distance by that inset.
            if (FullScreenHelper.isCutoutSupported()) {
                screenHeight += FullScreenHelper.getDisplayCutout().getSafeInsetTop();
            }

            int[] locationOfKeyboard = new int[2];
            mEditPassword.getLocationInWindow(locationOfKeyboard);
            int bottomOfEdit = locationOfKeyboard[1] + mEditPassword.getHeight();
            int maxBottomWithKeyboard = bottomOfEdit + mMaxKeyboardHeight;

            int nMoveDist = maxBottomWithKeyboard - screenHeight;

            // 有需要移動, 且此次值 >= 需要的最大值, 則更新記錄.
            if (mNeedMovedListener != null && nMoveDist > 0)
            {
                if (nMoveDist >= mNeedMoveDist)
                {
                    mNeedMoveDist = nMoveDist;
                    mIsNeedMoved = true;
                    mNeedMovedListener.shiftBy(nMoveDist);      // shift ↑
                }
            }
        }

        /**
         * Moves the panel back by the recorded distance only if a shift was made; mNeedMoveDist
         * keeps its value for later comparisons.
         */
        @Override
        public void onKeyboardHidden()
        {
            if (this.mIsNeedMoved && mNeedMovedListener != null)
            {
                mNeedMovedListener.shiftBy(-mNeedMoveDist);
                mIsNeedMoved = false;
            }
        }
    }

    /**
     * Each preference counts as on only when it equals 1. With saved parameters, the account and
     * password fields are filled only when their remember box is on, and the mask box is always
     * reset to hidden-password mode. Without saved parameters, the boxes take broker defaults from
     * isFunctionDefaultOn and isOverseaDefault.
     */
    protected void restoreRememberedState()
    {
        // 取得上次設定狀態
        int nRememberAcc = (AppContextHolder.getAppSetting().getInt(PreferenceKey.LOGIN_REMEMBER_USERID) == 1) ? 1 : 0;
        int nRememberPwd = (AppContextHolder.getAppSetting().getInt(PreferenceKey.LOGIN_REMEMBER_PASSWORD) == 1) ? 1 : 0;
        int nEnableOversea = (AppContextHolder.getAppSetting().getInt(PreferenceKey.LOGIN_ENABLE_OVERSEA) == 1) ? 1 : 0;

        LoginInfo lastLoginParam = m_lastLoginParam.loadLoginParam();
        if (lastLoginParam != null)
        {
            // 記住帳號為 CheckBox, User 有可能未記住帳號
            if (mCheckRememberAccount != null && mEditAccount != null)
            {
                if (nRememberAcc != 0)
                {
                    mCheckRememberAccount.setChecked(true);

                    // For FB logins the account comes from the LOGIN_USERID preference instead of
                    // the saved parameters; an empty or missing value clears the field.
                    if (lastLoginParam.mLoginType == LoginType.FB)
                    {
                        String userId = AppContextHolder.getAppSetting().getString(PreferenceKey.LOGIN_USERID, false);
                        if (userId != null && !userId.isEmpty())
                        {
                            LoginIdMasker.putRealId(AppContextHolder.getAppBuildInfo().mBrokerID, userId);
                            mEditAccount.setText(LoginIdMasker.getDisplayId(AppContextHolder.getAppBuildInfo().mBrokerID, userId));
                            mEditAccount.setSelection(userId.length());
                        }
                        else
                        {
                            mEditAccount.setText("");
                        }
                    }
                    else
                    {
                        // The real id is registered with LoginIdMasker while the display id is
                        // shown, so handleGcmMessage can recover the real id from the masker. The
                        // cursor is placed at the real id's length.
                        LoginIdMasker.putRealId(AppContextHolder.getAppBuildInfo().mBrokerID, lastLoginParam.mUserID);
                        mEditAccount.setText(LoginIdMasker.getDisplayId(AppContextHolder.getAppBuildInfo().mBrokerID, lastLoginParam.mUserID));
                        mEditAccount.setSelection(lastLoginParam.mUserID.length());
                    }
                }
                else
                {
                    mEditAccount.setSelection(0);
                }
            }

            // 記住密碼為 CheckBox, User 有可能未記密碼
            if (mCheckRememberPassword != null && mEditPassword != null)
            {
                if (nRememberPwd != 0)
                {
                    mCheckRememberPassword.setChecked(true);

                    // FB logins read the password from the LOGIN_PASSWORD preference; other types
                    // use the password in the saved parameters.
                    if (lastLoginParam.mLoginType == LoginType.FB)
                    {
                        String password = AppContextHolder.getAppSetting().getString(PreferenceKey.LOGIN_PASSWORD, true);
                        if (password != null && !password.isEmpty())
                        {
                            mEditPassword.setText(password);
                            mEditPassword.setSelection(password.length());
                        }
                        else
                        {
                            mEditPassword.setText("");
                        }
                    }
                    else
                    {
                        mEditPassword.setText(lastLoginParam.mMima);
                        mEditPassword.setSelection(lastLoginParam.mMima.length());
                    }
                }
                else
                {
                    mEditPassword.setSelection(0);
                }
            }

            // 國際版UI, 開放國際單為 CheckBox, User 有可能未設定
            if (mCheckEnableOversea != null)
            {
                if (nEnableOversea != 0)
                {
                    mCheckEnableOversea.setChecked(true);
                }
            }

            // 顯示密碼為 CheckBox, User 有可能設定為顯示或不顯示
            if (mCheckMaskPasswd != null && mEditPassword != null)
            {
                mCheckMaskPasswd.setChecked(false);
                // Restores the hidden-password form whatever the mask box showed before.
                mEditPassword.getEditText().setTransformationMethod(new PasswordTransformationMethod());
            }
        }
        else // 無上次登入參數
        {
            if (mCheckRememberAccount != null)
            {
                mCheckRememberAccount.setChecked(this.isFunctionDefaultOn("RememberAccount"));
            }

            if (mCheckRememberPassword != null)
            {
                mCheckRememberPassword.setChecked(this.isFunctionDefaultOn("RememberPwd"));
            }

            if (mCheckEnableOversea != null)
            {
                mCheckEnableOversea.setChecked(this.isOverseaDefault());
            }

            if (mCheckMaskPasswd != null)
            {
                mCheckMaskPasswd.setChecked(false);
                mEditPassword.getEditText().setTransformationMethod(new PasswordTransformationMethod());
            }
        }
    }

    /**
     * Returns true for the first function entry whose name matches and whose defaultValue is 1; no
     * cached configuration or no such entry gives false.
     */
    private boolean isFunctionDefaultOn(String name)
    {
        boolean result = false;

        // 取得券商設定
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

        if (config != null)
        {
            for (LoginPage.LoginFunction item : config.loginPage.functionList)
            {
                if (item.name.isEmpty() || !item.name.equals(name) || item.defaultValue != 1)
                {
                    continue;
                }

                result = true;

                break;
            }
        }

        return result;
    }

    /**
     * Reads the broker returned for a null key and treats defaultOversea equal to 1 as on; any
     * other value, or no cached configuration, gives false.
     */
    private boolean isOverseaDefault()
    {
        boolean result = false;

        // 取得券商設定
        BrokerConfiguration config = TradeDataManager.getInstance().getTradeCache();

        if (config != null && config.brokers.getBroker(null) != null && config.brokers.getBroker(null).defaultOversea == 1)
        {
            result = true;
        }

        return result;
    }

    /**
     * Starts the keyboard watch on the dock with this controller as shift target, so it must
     * follow init, and refresh stops it. The account field requests input focus only when
     * setInputEnabled(true) was called earlier.
     */
    @Override
    public void clear()
    {
        // 配置鍵盤事件監聽器
        mMoveLoginUINotify.startKeyboardWatch(this, this.mViewDock);

        // 需要時自動顯示鍵盤
        if (mIsAutoShowKeyboard && mEditAccount != null)
        {
            mEditAccount.requestInputFocus();
        }
    }

    /**
     * Reads per-function flags from the cached broker configuration and hides what is not allowed.
     * It only sets views to GONE, except the oversea box, which is set to visible or gone. When a
     * flag is absent, the remember options default to off and the FB, sign-up, forgot-password and
     * mask options default to on.
     */
    protected void applyLoginUIConfig()
    {
        BrokerConfiguration tradeCache = TradeDataManager.getInstance().getTradeCache();
        Pair2<Boolean, Boolean> rememberUserId  = BrokerFilters.getFunctionFlags("RememberAccount", tradeCache);
        Pair2<Boolean, Boolean> rememberPwd     = BrokerFilters.getFunctionFlags("RememberPwd", tradeCache);
        Pair2<Boolean, Boolean> fbLogin         = BrokerFilters.getFunctionFlags("FBLogin", tradeCache);
        Pair2<Boolean, Boolean> signUp          = BrokerFilters.getFunctionFlags("XQLiteSignUp", tradeCache);
        Pair2<Boolean, Boolean> forgetPwd       = BrokerFilters.getFunctionFlags("XQLiteForgetPassword", tradeCache);
        Pair2<Boolean, Boolean> maskPwd         = BrokerFilters.getFunctionFlags("MaskPwd", tradeCache);

        boolean canRemUserId    = rememberUserId != null ? rememberUserId.first : false;
        boolean canRemPwd       = rememberPwd != null ? rememberPwd.first : false;
        boolean canFbLogin      = fbLogin != null ? fbLogin.first : true;
        boolean canSignUp       = signUp != null ? signUp.first : true;
        boolean canForgetPwd    = forgetPwd != null ? forgetPwd.first : true;
        boolean canMaskPwd      = maskPwd != null ? maskPwd.first : true;
        boolean canOversea = false;

        // 只有單一券商且開放國際單 UI 時才顯示
        if (tradeCache.brokers.brokers.size() <= 1 &&
                tradeCache.brokers.getBroker(null) != null &&
                tradeCache.brokers.getBroker(null).enableOverseaUI > 0)
        {
            canOversea = true;
        }

        // Hiding a remember option also empties the matching field, so a value filled earlier is
        // not left in it.
        if (!canRemUserId)
        {
            if (mCheckRememberAccount != null)
            {
                mCheckRememberAccount.setVisibility(View.GONE);
                mEditAccount.clearText();
            }
        }

        if (!canRemPwd)
        {
            if (mCheckRememberPassword != null)
            {
                mCheckRememberPassword.setVisibility(View.GONE);
                mEditPassword.setText("");
            }
        }

        // 開放國際單
        if (mCheckEnableOversea != null)
        {
            if (canOversea)
            {
                mCheckEnableOversea.setVisibility(View.VISIBLE);
            }
            else
            {
                mCheckEnableOversea.setVisibility(View.GONE);
            }
        }

        if (!canFbLogin)
        {
            if (mBtnFacebookLogin != null)
            {
                mBtnFacebookLogin.setVisibility(View.GONE);
            }
        }

        if (!canSignUp)
        {
            if (mBtnRegister != null)
            {
                mBtnRegister.setVisibility(View.GONE);
            }
        }

        if (!canForgetPwd)
        {
            if (mTextForgotPassword != null)
            {
                mTextForgotPassword.setVisibility(View.GONE);
            }
        }

        // 顯示密碼
        if (!canMaskPwd)
        {
            if (mCheckMaskPasswd != null)
            {
                mCheckMaskPasswd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Positive distances move the dock up because they are subtracted from its Y; onKeyboardHidden
     * passes the negative of the earlier shift to move it back.
     */
    @Override
    public void shiftBy(int dist)
    {
        this.mViewDock.setY(this.mViewDock.getY() - dist);
    }

    /**
     * Receives status changes once init has registered this controller; only the latest status is
     * kept, for waitForConnection to poll.
     */
    @Override
    public void onStatusChange(Object root, String tsID, SpotConnectionManager.SpotStatus status, ConnectionInfo connInfo)
    {
        mConnectionStatus = status;
    }
}
