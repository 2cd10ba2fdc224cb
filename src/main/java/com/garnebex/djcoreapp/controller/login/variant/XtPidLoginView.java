/*
 * Login screen where the user enters an ID and password for one trade system, using a
 * GenericLoginPresenter. Construction inflates the layout and looks up each widget;
 * prepareLoginParam then sets the title, banner, remembered account and open-account link from the
 * broker and saved data. The real account ID is kept per trade system in LoginIdMasker, which the
 * account field's watcher updates on each edit and which login reads, while the field itself shows
 * the display form. Errors are mapped to messages and focus the matching field, and a completed or
 * finished login navigates back through the CommandBus.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.login.BaseLoginView;
import com.garnebex.djcoreapp.controller.login.LoginHelper;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginPresenter;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewContract;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewParam;
import com.garnebex.djcoreapp.controller.login.helper.LoginPreferences;
import com.garnebex.djcoreview.util.ShadowTextWatcher;

public class XtPidLoginView extends BaseLoginView {

    protected TitleBar mTitleBar;
    protected ImageView mImageView;

    protected EditText mAccountEditText;
    protected EditText mMimaEditText;

    protected CheckBox mRememberAccountCheckBox;
    protected CheckBox mRememberPasswordCheckBox;
    protected TextView mLoginTextView;

    protected TextView mOpenAccountTextView;

    protected TextView mModifyPasswordTextView;

    protected View mFunctionDividerView;
    protected View mAdjustLayout;
    protected View mContentLayout;

    protected View mLoadingView;

    public XtPidLoginView(String tsid, Context context, PageWindowListener listener, LoginStore store) {
        super(tsid, context, listener, store);

        // The layout is attached to this view before initViews, since every init step looks its
        // widgets up in it; overridable init steps run here during construction, so subclass
        // constructor bodies have not run yet.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_login_xt_pid, this, true);

        initViews();
    }

    private void initViews() {
        initTitleBar();
        initImageView();
        initEditTexts();
        initCheckBoxes();
        initLoginButton();
        initOpenAccountView();
        initModifyPasswordView();
        initFunctionDividerView();
        initLoadingView();

        mAdjustLayout = findViewById(AppResources.IdRes.id_login_xt_pid_adjustLayout);
        mContentLayout = findViewById(AppResources.IdRes.id_login_xt_pid_contentLayout);
    }

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);

        // The back arrow defers to onBackPressed; only when that returns false does it hide the
        // keyboard and dispatch NAV_BACK.
        mTitleBar.setLeftImageClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onBackPressed()) {
                    hideSoftKeyboard();
                    CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
                }
            }
        });
    }

    private void initImageView() {
        mImageView = (ImageView) findViewById(AppResources.IdRes.id_login_xt_pid_imageView);
    }

    private void initEditTexts() {
        mAccountEditText = (EditText) findViewById(AppResources.IdRes.id_login_xt_pid_accountEditText);
        mAccountEditText.addTextChangedListener(new ShadowTextWatcher(mAccountEditText));

        mMimaEditText = (EditText) findViewById(AppResources.IdRes.id_login_xt_pid_mimaEditText);
        mMimaEditText.addTextChangedListener(new ShadowTextWatcher(mMimaEditText));
    }

    private void initCheckBoxes() {
        mRememberAccountCheckBox = (CheckBox) findViewById(AppResources.IdRes.id_login_xt_pid_rememberAccountCheckBox);
        mRememberPasswordCheckBox = (CheckBox) findViewById(AppResources.IdRes.id_login_xt_pid_rememberPasswordCheckBox);
    }

    private void initLoginButton() {
        mLoginTextView = (TextView) findViewById(AppResources.IdRes.id_login_xt_pid_loginTextView);
        mLoginTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.login(buildLoginInfo());
            }
        });
    }

    /**
     * Each login from this screen is a password PID login with the biometric and overseas options
     * off.
     */
    private LoginInfo buildLoginInfo() {
        LoginInfo loginParam = new LoginInfo();
        loginParam.mTSID = mPresenter.getTSID();
        loginParam.mLoginType = LoginType.PID;
        loginParam.mUserID = getAccountString();
        loginParam.mMima = getPasswordString();
        loginParam.mIsBioLogin = false;
        loginParam.mEnableOversea = 0;

        return loginParam;
    }

    private String getAccountString() {
        // Reads the real ID stored in LoginIdMasker for this trade system, not the field text,
        // which may show a display form; the value is trimmed, e.g. " A123 " becomes "A123".
        String userId = LoginIdMasker.getRealId(mPresenter.getTSID());
        return userId.trim();
    }

    private String getPasswordString() {
        return mMimaEditText.getText().toString().trim();
    }

    protected void initOpenAccountView() {
        mOpenAccountTextView = (TextView) findViewById(AppResources.IdRes.id_login_xt_pid_openAccountTextView);
        mOpenAccountTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setupOpenAccount has tagged the view with a broker do nothing.
                if (!(v.getTag() instanceof Broker)) {
                    return;
                }

                openAccount((Broker) v.getTag());
            }
        });
    }

    protected void initModifyPasswordView() {
        mModifyPasswordTextView = (TextView) findViewById(AppResources.IdRes.id_login_xt_pid_modifyPasswordTextView);
        // Hidden by default; subclasses such as TiscLoginView replace this to show it.
        mModifyPasswordTextView.setVisibility(GONE);
    }

    protected void initFunctionDividerView() {
        mFunctionDividerView = findViewById(AppResources.IdRes.id_login_xt_pid_functionDividerView);
        mFunctionDividerView.setVisibility(GONE);
    }

    private void initLoadingView() {
        mLoadingView = findViewById(AppResources.IdRes.id_common_loading_rootLayout);
        mLoadingView.setVisibility(GONE);
    }

    @Override
    protected LoginPresenter createPresenter(String tsid, LoginViewContract view, LoginHelper helper) {
        return new GenericLoginPresenter(tsid, view, helper);
    }

    @Override
    protected void setToolbarTitle(String tsid) {
        // Sets no title; it only resets the real ID that LoginIdMasker stores for this trade
        // system.
        LoginIdMasker.putRealId(tsid, "");
    }

    @Override
    protected View getKeyboardMoveLayout() {
        return mAdjustLayout;
    }

    @Override
    protected View getKeyboardAlignView() {
        return mContentLayout;
    }

    @Override
    protected void showKeyboard() {
        mAccountEditText.requestFocus();
    }

    @Override
    protected View getLoadingLayout() {
        return mLoadingView;
    }

    @Override
    protected void setViewsEnable(boolean enable) {
        // The remember-password checkbox and the password-area link are not toggled here.
        mTitleBar.setLeftImageEnabled(enable);
        mAccountEditText.setEnabled(enable);
        mMimaEditText.setEnabled(enable);
        mRememberAccountCheckBox.setEnabled(enable);
        mLoginTextView.setEnabled(enable);
        mOpenAccountTextView.setEnabled(enable);
    }

    @Override
    protected void onAccountSaved() {
        // Persists the remember-account choice from the checkbox state at the time the account is
        // saved.
        mSettingHelper.setRememberAccount(mRememberAccountCheckBox.isChecked());
    }

    @Override
    public void prepareLoginParam(LoginViewParam viewParam) {
        mTitleBar.setTitle(getBrokerLoginTitle(viewParam.broker));

        showBanner(viewParam.broker);

        // Restore runs before the account watcher is added, so filling the field from saved data
        // is not fed to LoginIdMasker as an edit; the real ID is stored directly instead.
        restoreAccount(viewParam.loginParam, mSettingHelper);
        restorePassword(viewParam.loginParam, mSettingHelper);
        addAccountTextWatcher();

        setupOpenAccount(viewParam.broker);
    }

    private void showBanner(Broker broker) {
        // The broker's banner name is lower-cased and looked up as a drawable in this package,
        // e.g. "Banner_X" resolves drawable banner_x; Resources.getIdentifier returns 0 when no
        // such drawable exists.
        String resourceId = broker.resource.banner.toLowerCase();
        int bannerResId = getContext().getResources().getIdentifier(
                resourceId, "drawable", getContext().getPackageName());

        mImageView.setImageResource(bannerResId);
    }

    private void restoreAccount(LoginInfo loginParam, LoginPreferences setting) {
        // Visibility comes from whether remembering is configured, and the initial check state
        // from the RememberAccount function flag; with no saved login the method stops there.
        mRememberAccountCheckBox.setVisibility(setting.isRememberAccountConfigured() ? VISIBLE : GONE);
        mRememberAccountCheckBox.setChecked(setting.isFunctionEnabled("RememberAccount"));

        if (loginParam == null) {
            return;
        }

        // When the box is visible the saved preference overrides the flag; if checked, the real ID
        // goes to LoginIdMasker, the field shows its display form and the cursor goes to the real
        // ID's length, e.g. 10 for a 10-character ID.
        if (mRememberAccountCheckBox.getVisibility() == View.VISIBLE) {
            mRememberAccountCheckBox.setChecked(setting.isRememberAccount());
            if (mRememberAccountCheckBox.isChecked()) {
                LoginIdMasker.putRealId(loginParam.mTSID, loginParam.mUserID);
                mAccountEditText.setText(LoginIdMasker.getDisplayId(loginParam.mTSID, loginParam.mUserID));
                int pos = loginParam.mUserID != null ? loginParam.mUserID.length() : 0;
                mAccountEditText.setSelection(pos);
            }
        } else {
            mAccountEditText.setSelection(0);
        }
    }

    private void restorePassword(LoginInfo loginParam, LoginPreferences setting) {
        // The checkbox is always hidden here, so the visible branch below never runs and a saved
        // password is never filled in; with a saved login only the cursor reset in the else branch
        // takes effect.
        mRememberPasswordCheckBox.setVisibility(GONE);
        mRememberPasswordCheckBox.setChecked(setting.isFunctionEnabled("RememberPwd"));

        if (loginParam == null) {
            return;
        }

        if (mRememberPasswordCheckBox.getVisibility() == VISIBLE) {
            mRememberPasswordCheckBox.setChecked(setting.isRememberPassword());
            if (mRememberPasswordCheckBox.isChecked()) {
                mMimaEditText.setText(loginParam.mMima);
                int pos = loginParam.mMima != null ? loginParam.mMima.length() : 0;
                mMimaEditText.setSelection(pos);
            }
        } else {
            mMimaEditText.setSelection(0);
        }
    }

    private void addAccountTextWatcher() {
        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAccountTextChanged(s.toString(), start, before, count);
            }
        });
    }

    protected void onAccountTextChanged(String s, int start, int before, int count) {
        logger.debug("TRACE_TEXT_EVENT, onTextChanged, s={}, start={}, before={}, count={}",
            s, start, before, count);

        // Forwards each edit's start, removed count and inserted count, e.g. typing one character
        // at position 3 gives start 3, before 0, count 1, so LoginIdMasker can update the ID it
        // holds for this system.
        LoginIdMasker.updateMaskedId(mPresenter.getTSID(), s, start, before, count);
    }

    private void setupOpenAccount(Broker broker) {
        mOpenAccountTextView.setTag(broker);
        // The link is tagged with the broker even when hidden, and shows only if the broker has an
        // open-account URL.
        mOpenAccountTextView.setVisibility(hasOpenAccountUrl(broker) ? VISIBLE : GONE);
    }

    @Override
    public void showErrorCode(LoginErrorType type) {
        // Account-related errors move focus to the account field and select its text so it can be
        // retyped.
        showAccountErrorAndFocus(getErrorMessageRes(type));
    }

    private void showAccountErrorAndFocus(int messageId) {
        showLoginMessage(mUITheme.getUIText(messageId));

        mAccountEditText.requestFocus();
        mAccountEditText.selectAll();
    }

    /**
     * Empty and invalid IDs share one message and an empty password has its own; any other type
     * returns 0.
     */
    private int getErrorMessageRes(LoginErrorType type) {
        int messageId = 0;
        switch(type) {
            case EMPTY_ID:
            case INVALID_ID:
                messageId = AppResources.StringRes.string_LOG_ERR_InvalidIId;
                break;
            case EMPTY_MIMA:
                messageId = AppResources.StringRes.string_LOG_ERR_InvalidPassword;
                break;

            default:
                break;
        }
        return messageId;
    }

    @Override
    public void showInvalidField(LoginErrorType type) {
        // Uses the same mapping as showErrorCode but focuses and selects the password field.
        showPasswordErrorAndFocus(getErrorMessageRes(type));
    }

    private void showPasswordErrorAndFocus(int messageId) {
        showLoginMessage(mUITheme.getUIText(messageId));

        mMimaEditText.requestFocus();
        mMimaEditText.selectAll();
    }

    @Override
    public void onLoginCompleted(UserSession session, LoginInfo loginParam) {
        super.onLoginCompleted(session, loginParam);
        // After the base handling, completed and finished logins both leave this screen with
        // NAV_BACK.
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    @Override
    public void onLoginFinished(UserSession session, LoginInfo loginParam) {
        super.onLoginFinished(session, loginParam);
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    @Override
    public void showLoginError(NamedItem error) {
        // Codes that isSpecialErrorCode accepts also clear the password; the loading view is
        // hidden before the error dialog appears.
        boolean clearPass = isSpecialErrorCode(error.getCode());
        if (clearPass) {
            mMimaEditText.setText(null);
        }

        hideLoading();
        showLoginErrorDialog(error);
    }

    /**
     * These contract calls are left empty, so messages, login enabling and biometric options have
     * no effect on this screen.
     */
    @Override
    public void showMessage(String msg, String title) {
    }

    @Override
    public void setLoginEnabled(boolean enable) {
    }

    @Override
    public void setBiometricEnabled(boolean visible) {
    }

    @Override
    protected void setupBiometricLoginParam(LoginInfo loginParam) {
    }
}
