/*
 * Hosts an ID-number login form and a securities-account login form in one inflated layout,
 * showing whichever the broker's login-type bit flags allow, with a tab group to switch when both
 * are allowed. initViews(Context) must run first: it builds the settings store, inflates the
 * layout, creates both sub-controllers and makes this class their login-click and need-moved
 * listener and the tab group's listener. mLoginType, set by the tab handler, decides which form
 * supplies params, has its inputs toggled, has remember-password reset on error and has its
 * settings saved. A login click hands the form's params to a new LoginTask.
 */
package com.garnebex.djcoreapp.controller.login.pa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djappbase.controller.login.KeyboardShiftListener;
import com.garnebex.djappbase.controller.login.LoginController;
import com.garnebex.djappbase.controller.login.AbstractLoginController.LoginTask;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.login.LoginSettingStore;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginSwitchController
        extends LoginController
        implements
        KeyboardShiftListener,
        AbsSubLoginController.LoginClickListener ,
        DJRadioGroup.OnCheckedChangedListener {

    private static final Logger logger = LoggerFactory.getLogger(LoginSwitchController.class);

    /**
     * Keys join broker id and login type with a comma, e.g. broker id "B1" gives
     * "B1,LOGIN_TYPE_AID"; onLoginDone passes both keys to LoginIdMasker.removeRealId.
     */
    public static final String DISPLAY_AID_TSID_KEY = buildTsidKey(AppContextHolder.getAppBuildInfo().mBrokerID, LoginType.LOGIN_TYPE_AID);
    public static final String DISPLAY_PID_TSID_KEY = buildTsidKey(AppContextHolder.getAppBuildInfo().mBrokerID, LoginType.LOGIN_TYPE_PID);

    /**
     * Selects the active form; separate from the djcore LoginType, whose version codes serve as
     * bit flags in onSearchLogin.
     */
    public enum LoginType {
        LOGIN_TYPE_PID,//:身分證字號
        LOGIN_TYPE_AID//:證券帳號
    }

    protected XTLoginPIDController mPIDController;
    protected XTLoginAIDController mAIDController;
    /**
     * Built in initViews(Context); saveLoginParam writes to it keyed by LoginParamType.
     */
    protected LoginSettingStore mLoginParamSetting;

    protected Context mContext;
    protected DJRadioGroup mLoginSwitchGroup;
    protected DJToolbarRadioButton mBtnSwitchPID, mBtnSwitchAID;
    protected FrameLayout mPIDCtrlHolder, mAIDCtrHolder;

    /**
     * Child index of the tab group checked when no last login is stored; 0 picks the first child.
     */
    protected int mDefalutLoginGroupIndex = 0;
    /**
     * Changed only by onCheckedChanged2; every per-form branch below reads it.
     */
    protected LoginType mLoginType = LoginType.LOGIN_TYPE_PID;
    protected PasswordType mLoginPWType = PasswordType.NET;

    @Override
    protected void initViews(Context context) {
        // Set before onSearchLogin, which needs the context for the inflater and both
        // sub-controllers.
        mContext = context;
        mLoginParamSetting = new LoginSettingStore(AppContextHolder.getAppSetting());
        onSearchLogin();
    }

    @Override
    protected void release2() {
        // Sub-controller listeners are detached after the base release; the null checks cover a
        // release before initViews created them.
        super.release2();
        if (mPIDController != null)
            mPIDController.detachListeners();
        if (mAIDController != null)
            mAIDController.detachListeners();
    }

    /**
     * Creates both sub-controllers from mContext; onSearchLogin calls it before adding them to
     * their holders, so mContext must already be set.
     */
    protected void initViews() {
        mPIDController = new XTLoginPIDController(mContext);
        mAIDController = new XTLoginAIDController(mContext);
        if (mPIDController == null)
            mPIDController = new XTLoginPIDController(mContext);

        if (mAIDController == null)
            mAIDController = new XTLoginAIDController(mContext);
    }

    //初始化dialog
    private void onSearchLogin() {
        //先找出有幾個組件
        int needMovedViewCount = 0;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mInflater != null) {
            // Inflated without a parent; the layout supplies the tab group, both form holders and
            // the progress bar looked up below.
            mViewDock = (ViewGroup) mInflater.inflate(AppResources.LayoutRes.layout_login_xt_pa, null);
        }

        initViews();

        mLoginSwitchGroup = mViewDock.findViewById(AppResources.IdRes.id_login_xt_view_switch_group);
        mBtnSwitchPID = mViewDock.findViewById(AppResources.IdRes.id_login_switch_tab_id_btn);
        mBtnSwitchAID = mViewDock.findViewById(AppResources.IdRes.id_login_switch_tab_account_btn);

        mPIDCtrlHolder = mViewDock.findViewById(AppResources.IdRes.id_login_pid_holder);
        mAIDCtrHolder = mViewDock.findViewById(AppResources.IdRes.id_login_aid_holder);

        // Each form goes into its own holder; from here on visibility is switched on the holders,
        // not the forms.
        mPIDCtrlHolder.addView(mPIDController);
        mAIDCtrHolder.addView(mAIDController);

        mProgressBar = mViewDock.findViewById(AppResources.IdRes.id_login_xt_progressbar);

        // This class receives tab changes plus login clicks and need-moved callbacks from both
        // forms.
        mLoginSwitchGroup.setOnCheckedChangedListener(this);

        mPIDController.setLoginClickListener(this);
        mAIDController.setLoginClickListener(this);

        mAIDController.setNeedMovedListener(this); //同PID
        mPIDController.setNeedMovedListener(this);

        // 券商支援的登入方式（位元旗標），預設只有 PID
        int status = com.garnebex.djcore.data.login.LoginType.PID.getVersionCode();
        // With no broker found, status keeps the PID-only default.
        BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(null);
        if (broker != null)
            status = broker.loginType;

        // Bit test: a status with both the PID and AID bits set shows both holders and counts 2;
        // one with only the AID bit hides the PID holder and counts 1.
        if ((status & com.garnebex.djcore.data.login.LoginType.PID.getVersionCode()) == com.garnebex.djcore.data.login.LoginType.PID.getVersionCode()) {
            mPIDCtrlHolder.setVisibility(View.VISIBLE);
            needMovedViewCount += 1;
        } else {
            // INVISIBLE rather than GONE, so the holder keeps its layout space.
            mPIDCtrlHolder.setVisibility(View.INVISIBLE);
        }

        if ((status & com.garnebex.djcore.data.login.LoginType.AID.getVersionCode()) == com.garnebex.djcore.data.login.LoginType.AID.getVersionCode()) {
            mAIDCtrHolder.setVisibility(View.VISIBLE);
            needMovedViewCount += 1;
        } else {
            mAIDCtrHolder.setVisibility(View.INVISIBLE);
        }

        // The tab group appears only when both forms are allowed, and only then does getLoginType
        // pick a starting tab; with one form, no tab is checked here.
        if (needMovedViewCount > 1) {
            mLoginSwitchGroup.setVisibility(View.VISIBLE);
            getLoginType();
        } else {
            mLoginSwitchGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A saved PID login checks the ID tab and any other saved type the account tab; with nothing
     * saved, the tab at mDefalutLoginGroupIndex is checked, but only if the group has more than
     * one child.
     */
    private void getLoginType() {
        LoginInfo loginInfo = m_lastLoginParam.loadLoginParam();
        if (loginInfo != null) {
            if (loginInfo.mLoginType.equals(com.garnebex.djcore.data.login.LoginType.PID))
                mBtnSwitchPID.setChecked(true);
            else
                mBtnSwitchAID.setChecked(true);
        } else {
            if (mLoginSwitchGroup != null) {
                mLoginSwitchGroup.clearCheck();
                if (mLoginSwitchGroup.getChildCount() > 1)
                    ((DJToolbarRadioButton) mLoginSwitchGroup.getChildAt(mDefalutLoginGroupIndex)).setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged2(View ctx, int checkedId) {
        // Views other than the tab group are ignored. mLoginType follows the checked id at once,
        // while the holder swap and keyboard-state handover run only if the re-fetched button is
        // found and still checked.
        if (ctx == mLoginSwitchGroup) {
            if (checkedId == AppResources.IdRes.id_login_switch_tab_id_btn) {
                this.mLoginType = LoginType.LOGIN_TYPE_PID;
                DJToolbarRadioButton tabButton = ctx.findViewById(checkedId);
                if (tabButton != null && tabButton.isChecked()) {
                    setKeyboardShifter(LoginType.LOGIN_TYPE_PID);
                    mPIDController.notifyKeyboardState(true);
                    mAIDController.notifyKeyboardState(false);
                }
            } else if (checkedId == AppResources.IdRes.id_login_switch_tab_account_btn) {
                this.mLoginType = LoginType.LOGIN_TYPE_AID;
                DJToolbarRadioButton tabButton = ctx.findViewById(checkedId);
                if (tabButton != null && tabButton.isChecked()) {
                    setKeyboardShifter(LoginType.LOGIN_TYPE_AID);
                    mPIDController.notifyKeyboardState(false);
                    mAIDController.notifyKeyboardState(true);
                }
            }
        }
    }

    /**
     * Only holder visibility changes: the chosen form's holder becomes VISIBLE and the other
     * INVISIBLE, each set only when not already in that state.
     */
    private void setKeyboardShifter(LoginType loginType) {
        if (loginType == LoginType.LOGIN_TYPE_PID) {
            if (mAIDCtrHolder.getVisibility() == View.VISIBLE)
                mAIDCtrHolder.setVisibility(View.INVISIBLE);

            if (mPIDCtrlHolder.getVisibility() != View.VISIBLE)
                mPIDCtrlHolder.setVisibility(View.VISIBLE);

        } else if (loginType == LoginType.LOGIN_TYPE_AID) {
            if (mPIDCtrlHolder.getVisibility() == View.VISIBLE)
                mPIDCtrlHolder.setVisibility(View.INVISIBLE);

            if (mAIDCtrHolder.getVisibility() != View.VISIBLE)
                mAIDCtrHolder.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected void setInputEnabled2(boolean enabled) {
        // The tab group and both tabs follow enabled, but only the active form's inputs do; the
        // other form's inputs are left unchanged.
        mLoginSwitchGroup.setEnabled(enabled);
        mBtnSwitchPID.setEnabled(enabled);
        mBtnSwitchAID.setEnabled(enabled);

        if (mLoginType == LoginType.LOGIN_TYPE_PID)
            mPIDController.setInputsEnabled(enabled);
        else if (mLoginType == LoginType.LOGIN_TYPE_AID)
            mAIDController.setInputsEnabled(enabled);

    }

    @Override
    public LoginInfo getLoginParam() {
        // Params are built by whichever form mLoginType selects.
        if (mLoginType == LoginType.LOGIN_TYPE_PID)
            return mPIDController.buildLoginParams();
        else if (mLoginType == LoginType.LOGIN_TYPE_AID)
            return mAIDController.buildLoginParams();
        return null;
    }

    @Override
    public void onLoginParams(LoginInfo loginInfo) {
        // Null params from a form abort the attempt before inputs are disabled.
        if (loginInfo == null)
            return;

        // Inputs are disabled before the task starts, and a new LoginTask is created for each
        // attempt.
        setInputEnabled2(false);
        LoginTask mLoginTask = new LoginTask();
        mLoginTask.execute(loginInfo);
    }

    @Override
    protected void onLoginSuccess(UserSession userSession, LoginInfo loginInfo) {
        // Per-form settings are saved in both branches; a first login with no account data only
        // reports the session to the callback, while any other login also stores the last-login
        // record and goes through onLoginDone.
        saveLoginParam(loginInfo);
        if (userSession.IsFirstLogin_NoAccountData()) {
            if (mLoginActionCallback != null)
                mLoginActionCallback.onLoginSuccess(userSession);
        } else {
            // Saved before onLoginDone, so getLoginType reads it at once.
            m_lastLoginParam.saveLoginParam(loginInfo);
            onLoginDone(userSession);
        }
    }

    @Override
    protected void showLoginError(NamedItem errItem) {
        super.showLoginError(errItem);
        // After the base error handling, only the active form has its remember-password state
        // reset.
        if (mLoginType == LoginType.LOGIN_TYPE_PID)
            mPIDController.resetRememberPassword();
        else if (mLoginType == LoginType.LOGIN_TYPE_AID)
            mAIDController.resetRememberPassword();
    }

    protected void saveLoginParam(LoginInfo loginInfo) {
        // Null params are ignored; the active form picks the key, PID to TYPE_IID and AID to
        // TYPE_AID.
        if (loginInfo != null) {
            if (mLoginType == LoginType.LOGIN_TYPE_PID)
                mLoginParamSetting.saveLoginSetting(LoginParamType.TYPE_IID, loginInfo);
            else if (mLoginType == LoginType.LOGIN_TYPE_AID)
                mLoginParamSetting.saveLoginSetting(LoginParamType.TYPE_AID, loginInfo);
        }
    }

    @Override
    protected void onLoginDone(UserSession userSession) {
        // The session is reported first; the global-layout listener is then removed from the dock,
        // and the active form is rebound and locked against input.
        if (mLoginActionCallback != null)
            mLoginActionCallback.onLoginSuccess(userSession);

        if (mViewDock != null)
            ViewUtils.removeOnGlobalLayoutListener(mViewDock, this);

        if (mLoginType == LoginType.LOGIN_TYPE_PID) {
            mPIDController.bindListeners();
            mPIDController.setInputsEnabled(false);
        } else if (mLoginType == LoginType.LOGIN_TYPE_AID) {
            mAIDController.bindListeners();
            mAIDController.setInputsEnabled(false);
        }

        // Both keys are cleared whichever form was used.
        LoginIdMasker.removeRealId(DISPLAY_AID_TSID_KEY);
        LoginIdMasker.removeRealId(DISPLAY_PID_TSID_KEY);
    }

    static String buildTsidKey(String brokerId, LoginType loginType) {
        return brokerId + "," + loginType;
    }

    @Override
    public void setInputEnabled(boolean auto) {
        // Only stores the auto-show-keyboard flag and passes it to each form that exists; no input
        // is enabled or disabled here.
        mIsAutoShowKeyboard = auto;
        if (mPIDController != null)
            mPIDController.setAutoShowKeyboard(mIsAutoShowKeyboard);

        if (mAIDController != null)
            mAIDController.setAutoShowKeyboard(mIsAutoShowKeyboard);
    }

    /**
     * Holders are checked PID first, so when both are visible only the PID form focuses an empty
     * field; with both hidden nothing happens.
     */
    @Override
    public void onPause() {
        // Checks the holders' visibility, not the controllers' own; the holders are what the tab
        // switch toggles.
        if (mPIDCtrlHolder.getVisibility() == View.VISIBLE)
            mPIDController.focusEmptyField();
        else if (mAIDCtrHolder.getVisibility() == View.VISIBLE)
            mAIDController.focusEmptyField();
    }

    @Override
    public void clear() {
        // Both forms' keyboard watchers restart; each form whose holder is visible is then told
        // its keyboard state is on, AID before PID, so both are told when both holders show.
        if (mAIDController != null) {
            mAIDController.startKeyboardWatcher();
            if (mAIDCtrHolder.getVisibility() == View.VISIBLE)
                mAIDController.notifyKeyboardState(true);
        }

        if (mPIDController != null) {
            mPIDController.startKeyboardWatcher();
            if (mPIDCtrlHolder.getVisibility() == View.VISIBLE)
                mPIDController.notifyKeyboardState(true);
        }
    }
}
