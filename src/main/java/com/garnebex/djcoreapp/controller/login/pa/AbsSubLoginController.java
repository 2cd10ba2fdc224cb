/*
 * Base login form that keeps the soft keyboard from covering the password field, restores
 * remembered account and password values, and tracks the chosen password type. Keyboard state is
 * followed two ways: a global layout listener sets mIsKeyboardShown, and a SoftKeyboardHelper
 * drives onKeyboardShown and onKeyboardHidden, which shift the layout through mNeedMovedListener
 * and later undo the shift. Remember settings come from stored preferences when present and
 * otherwise from broker function flags in the trade cache, and the last login is read from
 * mLoginParamSetting. The view fields are assigned outside these methods and must be set before
 * startKeyboardWatcher, the remember methods or the keyboard callbacks run. detachListeners undoes
 * both keyboard hooks on teardown.
 */
package com.garnebex.djcoreapp.controller.login.pa;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.login.KeyboardShiftListener;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.version.KeyedItem;
import com.garnebex.djcoreapp.controller.login.LoginSettingStore;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.checkbox.XCheckBox;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

/**
 * 登入控制器主要類別
 */
public abstract class AbsSubLoginController extends RelativeLayout implements
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener,
        SoftKeyboardHelper.KeyboardStateListener {

    protected static ThemeManager mUITheme = ThemeManager.getInstance();

    protected LoginSettingStore mLoginParamSetting;
    /**
     * Current password type, set by onClick from the radio buttons and by applyRememberedLogin
     * from the last login.
     */
    protected PasswordType mPWType;

    protected RadioButton mRadioPWTypeNet;
    protected RadioButton mRadioPWTypeVoice;

    protected XButton mBtnLogin;
    protected XButton mBtnOption;

    protected ClearableEditText mEditAccount;
    protected UIFontTextView mEditAccountLabel;
    protected ClearableEditText mEditPassword;

    protected XCheckBox mCheckEnableOversea;
    protected XCheckBox mCheckRememberAccount;
    protected XCheckBox mCheckRememberPassword;

    protected LinearLayout mPWTypeContainer;
    //flag to remember if keyboard is visible
    protected boolean mIsKeyboardShown = false;
    //flag to determine if need to show keyboard automatically
    protected boolean mIsAutoShowKeyboard = false;
    //Keyboard Shift External Listener
    protected KeyboardShiftListener mNeedMovedListener;
    //determine if the keyboard shift happens
    protected boolean mIsNeedMoved = false;
    //The move distance needed to recover shiftBy(-dist)
    protected int mNeedMoveDist;
    /**
     * Largest keyboard height seen so far; it only grows, so a shorter keyboard never shrinks the
     * computed shift.
     */
    protected int mMaxKeyboardHeight;

    protected LoginClickListener mLoginClickListener;
    //Keyboard state watcher
    protected SoftKeyboardHelper mKeyboardStateWatcher;

    /**
     * Callback that receives the login parameters; it is stored by setLoginClickListener.
     */
    public interface LoginClickListener {
        void onLoginParams(LoginInfo params);
    }

    public AbsSubLoginController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs during construction, so a subclass override of initLoginParams runs before that
        // subclass's own field initializers.
        initLoginParams();
    }

    /**
     * Passes this view as both target and listener to ViewUtils.removeGlobalLayoutListener, the
     * same call detachListeners makes for the listener added in initLoginParams.
     */
    public void bindListeners() {
        ViewUtils.removeGlobalLayoutListener(this, this);
    }

    protected void initLoginParams() {
        // The store wraps the shared app settings; applyRememberedLogin reads the last login from
        // it.
        mLoginParamSetting = new LoginSettingStore(AppContextHolder.getAppSetting());

        //Keyboard height detection
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Does nothing before startKeyboardWatcher or after stopKeyboardWatcher, because the watcher
     * is null then.
     */
    public void notifyKeyboardState(boolean isKeyboardShown) {
        if (mKeyboardStateWatcher != null) {
            mKeyboardStateWatcher.setListening(isKeyboardShown);
        }
    }

    public void startKeyboardWatcher() {
        // This view is both the watched view and the KeyboardStateListener, so the helper calls
        // onKeyboardShown and onKeyboardHidden below.
        mKeyboardStateWatcher = new SoftKeyboardHelper(this, this) {
            @Override
            protected int calcKeyboardHeight(int screenHeight, Rect displayFrame) {
                // Keyboard height is whatever lies below the visible frame, e.g. a screen of 2000
                // with a frame bottom of 1200 gives 800.
                return screenHeight - displayFrame.bottom;
            }

            @Override
            public void setListening(boolean listening) {
                super.setListening(listening);
                // Turning listening off while the keyboard is open still reports it closed, so a
                // shift made in onKeyboardShown can be undone.
                if (!listening && isKeyboardOpened()) {
                    notifyKeyboardClosed();
                }
            }
        };
        // Needs mEditAccount to be set when auto show is on.
        if (mIsAutoShowKeyboard) {
            mEditAccount.requestInputFocus();
        }
    }

    public void setLoginClickListener(LoginClickListener listener) {
        mLoginClickListener = listener;
    }

    public void setNeedMovedListener(KeyboardShiftListener listener) {
        mNeedMovedListener = listener;
    }

    public void setAutoShowKeyboard(boolean autoShow) {
        mIsAutoShowKeyboard = autoShow;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof RadioButton) {
            boolean isChecked = ((RadioButton) view).isChecked();
            // The voice button maps checked to VOICE and unchecked to NET; any other radio button
            // maps the other way, so mPWType follows the clicked button.
            if (view.getId() == AppResources.AppId.id_login_xt_login_pw_voice) {
                mPWType = isChecked ? PasswordType.VOICE : PasswordType.NET;
            } else {
                mPWType = isChecked ? PasswordType.NET : PasswordType.VOICE;
            }
        }
    }

    /**
     * Returns the radio button for NET or VOICE, and the fallback for null or any other type.
     */
    protected RadioButton resolvePwTypeButton(PasswordType type, RadioButton fallback) {
        if (type == null) {
            return fallback;
        }
        switch (type) {
            case NET:
                return mRadioPWTypeNet;
            case VOICE:
                return mRadioPWTypeVoice;
            default:
                return fallback;
        }
    }

    protected void showPwTypeOptions(RadioButton fallback) {
        // The options appear only when the config flag is on and both radio buttons exist;
        // mPWTypeContainer must then be set.
        if (AppConfig.getBooleanParameter("LOGIN_SHOW_PW_TYPE", false) &&
                mRadioPWTypeVoice != null && mRadioPWTypeNet != null) {
            mPWTypeContainer.setVisibility(VISIBLE);

            mRadioPWTypeVoice.setOnClickListener(this);
            mRadioPWTypeNet.setOnClickListener(this);

            // Checking the fallback and running its click sends it through onClick, so mPWType
            // matches the checked button; fallback must not be null.
            fallback.setChecked(true);
            fallback.callOnClick();
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.getWindowVisibleDisplayFrame(r);
        int screenHeight = getRootView().getHeight();
        // Treats anything above 100 px of hidden height as a shown keyboard. Values of 100 or less
        // count as hidden, which absorbs bars and small insets. For example, a screen of
        // 2000 with a visible height of 1200 gives 800, so the keyboard counts as shown.
        int keypadHeight = screenHeight - (r.bottom - r.top);
        if (keypadHeight > 100) {
            mIsKeyboardShown = true;
        } else {
            mIsKeyboardShown = false;
        }
    }

    /**
     * Removes the layout listener first, then stops and releases the watcher.
     */
    public void detachListeners() {
        ViewUtils.removeGlobalLayoutListener(this, this);
        stopKeyboardWatcher();
    }

    public void stopKeyboardWatcher() {
        if (mKeyboardStateWatcher != null) {
            // Stopping listening first lets the overridden setListening report an open keyboard as
            // closed before release, and nulling the field makes later calls no-ops and lets
            // startKeyboardWatcher build a new watcher.
            mKeyboardStateWatcher.setListening(false);
            mKeyboardStateWatcher.release();
            mKeyboardStateWatcher = null;
        }
    }

    protected boolean hasText(String value) {
        return !DjHelper.isNullOrEmpty(value);
    }

    /**
     * The first value of each broker flag pair decides whether the matching checkbox shows; a null
     * pair hides it.
     */
    protected void loadRememberSettings() {
        BrokerConfiguration bc = TradeDataManager.getInstance().getTradeCache();
        Pair2<Boolean, Boolean> accountCfgPair = BrokerFilters.getFunctionFlags("RememberAccount", bc);
        Pair2<Boolean, Boolean> passwordCfgPair = BrokerFilters.getFunctionFlags("RememberPwd", bc);
        // The oversea option shows only when the broker returned by getBroker(null) has
        // enableOverseaUI above zero.
        boolean isEnableOversea = (bc.brokers.getBroker(null).enableOverseaUI > 0);

        boolean isShowAccountCfg = accountCfgPair != null ? accountCfgPair.first : false;
        boolean isShowPasswordCfg = passwordCfgPair != null ? passwordCfgPair.first : false;

        if (!isShowAccountCfg) {
            mCheckRememberAccount.setVisibility(View.GONE);
            // Hiding a remember option also clears its field, so the value is not shown.
            mEditAccount.clearText();
        } else {
            mCheckRememberAccount.setVisibility(View.VISIBLE);
        }

        if (!isShowPasswordCfg) {
            mCheckRememberPassword.setVisibility(View.GONE);
            mEditPassword.setText("");
        } else {
            mCheckRememberPassword.setVisibility(View.VISIBLE);
        }

        // The oversea checkbox is optional here and is skipped when absent.
        if (mCheckEnableOversea != null) {
            if (isEnableOversea) {
                mCheckEnableOversea.setVisibility(View.VISIBLE);
            } else {
                mCheckEnableOversea.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For account and password in turn, a stored preference overrides the broker flags and sets
     * both show and save to the same value, where 1 means on. Without a preference, the broker
     * pair gives show in first and save in second, and a null pair leaves both false. The last
     * login then fills the fields.
     */
    protected void applyRememberedLogin(LoginSwitchController.LoginType loginType,
                                        KeyedItem rememberAccountKey,
                                        KeyedItem rememberPasswordKey,
                                        LoginParamType loginParamType) {
        // Read up front; it only checks the oversea box below and never clears it.
        boolean isEnableOversea = AppContextHolder.getAppSetting().getInt(PreferenceKey.LOGIN_ENABLE_OVERSEA) == 1;
        BrokerConfiguration bc = TradeDataManager.getInstance().getTradeCache();

        boolean isShowAccountCfg = false;
        boolean isSaveAccountForAnimation = false;
        if (AppContextHolder.getAppSetting().contains(rememberAccountKey)) {
            isShowAccountCfg = (AppContextHolder.getAppSetting().getInt(rememberAccountKey) == 1);
            isSaveAccountForAnimation = isShowAccountCfg;
        } else {
            Pair2<Boolean, Boolean> accountCfgPair = BrokerFilters.getFunctionFlags("RememberAccount", bc);
            if (accountCfgPair != null) {
                isShowAccountCfg = accountCfgPair.first;
                isSaveAccountForAnimation = accountCfgPair.second;
            }
        }

        boolean isShowPasswordCfg = false;
        boolean isSavePasswordForAnimation = false;
        if (AppContextHolder.getAppSetting().contains(rememberPasswordKey)) {
            isSavePasswordForAnimation = (AppContextHolder.getAppSetting().getInt(rememberPasswordKey) == 1);
            isShowPasswordCfg = isSavePasswordForAnimation;
        } else {
            Pair2<Boolean, Boolean> passwordCfgPair = BrokerFilters.getFunctionFlags("RememberPwd", bc);
            if (passwordCfgPair != null) {
                isShowPasswordCfg = passwordCfgPair.first;
                isSavePasswordForAnimation = passwordCfgPair.second;
            }
        }

        // The last login is looked up by parameter type and app id; null means nothing remembered.
        LoginInfo lastLoginInfo = mLoginParamSetting.loadLoginParam(loginParamType, AppContextHolder.getAppBuildInfo().getAppId());
        if (lastLoginInfo != null) {
            if (isShowAccountCfg) {
                mCheckRememberAccount.setChecked(isSaveAccountForAnimation);
                // The real user ID is registered under a key built from broker id and login type,
                // and the field shows the display form returned for that same key.
                LoginIdMasker.putRealId(
                        LoginSwitchController.buildTsidKey(AppContextHolder.getAppBuildInfo().mBrokerID, loginType),
                        lastLoginInfo.mUserID
                );
                mEditAccount.setText(
                        LoginIdMasker.getDisplayId(
                                LoginSwitchController.buildTsidKey(AppContextHolder.getAppBuildInfo().mBrokerID, loginType),
                                lastLoginInfo.mUserID
                        )
                );
            }

            if (isShowPasswordCfg) {
                mCheckRememberPassword.setChecked(isSavePasswordForAnimation);
                mEditPassword.setText(lastLoginInfo.mMima);
                // Puts the cursor after the restored password; mMima must not be null here.
                mEditPassword.setSelection(lastLoginInfo.mMima.length());
            } else {
                // With no remembered password the cursor goes to the start.
                mEditPassword.setSelection(0);
            }
            // mCheckEnableOversea must be set here, unlike in loadRememberSettings.
            if (isEnableOversea) {
                mCheckEnableOversea.setChecked(true);
            }

            mPWType = lastLoginInfo.mMimaType;
        } else {
            // With no previous login the checkboxes take the save defaults and the oversea box
            // takes the broker default.
            mCheckRememberAccount.setChecked(isSaveAccountForAnimation);
            mCheckRememberPassword.setChecked(isSavePasswordForAnimation);
            mCheckEnableOversea.setChecked(getDefaultEnableOverseaCheckValue());
        }
    }

    /**
     * True only when the default broker exists and its defaultOversea is 1.
     */
    private boolean getDefaultEnableOverseaCheckValue() {
        BrokerConfiguration bc = TradeDataManager.getInstance().getTradeCache();
        return bc.brokers.getBroker(null) != null &&
                bc.brokers.getBroker(null).defaultOversea == 1;
    }

    /*
     * Focus the empty editbox and show keyboard
     */
    public void focusEmptyField() {
        // Returns early until both fields are bound.
        if (mEditAccount == null || mEditPassword == null) {
            return;
        }
        // Focuses the account field if it is empty, else the password field if empty; with both
        // filled nothing is focused.
        if (mIsAutoShowKeyboard) {
            if (DjHelper.isNullOrEmpty(mEditAccount.getT_ext())) {
                mEditAccount.focusAndShowKeyboard();
            } else if (DjHelper.isNullOrEmpty(mEditPassword.getT_ext())) {
                mEditPassword.focusAndShowKeyboard();
            }
        }
    }

    protected void bindEditorAction() {
        if (mEditPassword != null) {
            mEditPassword.setOnEditorActionListener(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the Done action or on an Enter key down event; event can be null for IME
        // actions, hence the check.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || ((event != null) &&
                (event.getAction() == KeyEvent.ACTION_DOWN) &&
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        ) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before starting the login click.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            if (mBtnLogin != null) {
                mBtnLogin.performClick();
            }
            // Returning true consumes the action so the editor does no default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onKeyboardShown() {
        // shift the layout up when the keyboard would cover the password field
        Point pt = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(pt);
        int screenSizeY = pt.y;
        // When a cutout is supported its top safe inset is added to the screen height.
        screenSizeY = FullScreenHelper.isCutoutSupported() == true ? (screenSizeY + FullScreenHelper.getDisplayCutout().getSafeInsetTop()) : screenSizeY;

        mMaxKeyboardHeight = mMaxKeyboardHeight > mKeyboardStateWatcher.getKeyboardHeight() ? mMaxKeyboardHeight : mKeyboardStateWatcher.getKeyboardHeight();

        int[] location = new int[2];
        mEditPassword.getLocationInWindow(location);
        int y = location[1] + mEditPassword.getHeight();
        // Shift is the password field bottom plus keyboard height minus screen height, e.g. bottom
        // 1500, keyboard 800 and screen 2000 give 300.
        int KeyboardShiftDist = y + mMaxKeyboardHeight - screenSizeY;
        // Shifts only with a listener, a positive distance and one not smaller than the last
        // recorded distance; a shorter later distance causes no shift.
        if (mNeedMovedListener != null && KeyboardShiftDist > 0 && KeyboardShiftDist >= mNeedMoveDist) {
            mNeedMoveDist = KeyboardShiftDist;
            mIsNeedMoved = true;
            mNeedMovedListener.shiftBy(KeyboardShiftDist);
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (mIsNeedMoved && mNeedMovedListener != null) {
            // Undoes the shift by the recorded distance; mNeedMoveDist is kept, so a later shift
            // must be at least that large.
            mNeedMovedListener.shiftBy(-mNeedMoveDist);
            mIsNeedMoved = false;
        }
    }

    /**
     * A branch counts as selected whenever it is not null.
     */
    protected boolean isBranchSelected(SubCompanyResult.Branch selected) {
        return selected != null;
    }

    /**
     * Empty hook run before login; subclasses may override it.
     */
    protected void onPrepareLogin() {
    }
}
