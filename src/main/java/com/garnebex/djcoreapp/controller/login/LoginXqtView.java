/*
 * Builds the XQ login form: account and password fields, remember-account and remember-password
 * checkboxes, a login button, forgot-password and sign-up links, and a grid of brokers. The
 * constructor inflates the layout, binds the widgets and registers for account updates.
 * prepareLoginParam then fills the broker grid, restores remembered values from the given login
 * parameters and settings, and chooses what the sign-up link opens. Account edits are forwarded to
 * LoginIdMasker, keyed by the presenter's system ID, and buildLoginParam reads the account back
 * from there rather than from the field. The presenter performs the login and reports problems
 * back through the view-contract methods; release clears the account-update callback.
 */
package com.garnebex.djcoreapp.controller.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.controller.webview.PopupWebViewController;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.support.RegistrationManager;
import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginPresenter;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewParam;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewContract;
import com.garnebex.djcoreapp.controller.login.brokers.BrokerListView;
import com.garnebex.djcoreapp.controller.login.helper.LoginPreferences;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.view.account.AccountUpdateListener;
import com.garnebex.djcoreview.widget.cleanable.edittext.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

public class LoginXqtView extends BaseLoginView {
    /**
     * Copied into every LoginInfo this view fills, for both password and biometric login, always
     * together with mEnableOversea set to 1.
     */
    private static final boolean FORCE_ENABLE_OVERSEA = true;

    private View mRootLayout;
    private View mContentLayout;
    private View mLoadingLayout;
    private CleanableEditText mAccountEditText;
    private CleanableEditText mPasswordEditText;
    private CheckBox mRememberAccountCheckBox;
    private CheckBox mRememberPasswordCheckBox;
    private TextView mLoginTextView;
    private TextView mForgotPasswordTextView;
    private TextView mSignUpTextView;
    private View mLoginByBrokerTipLayout;
    private RecyclerView mLoginBrokerRecyclerView;
    private BrokerListAdapter mBrokerListAdapter;

    /**
     * Set from outside through setBrokerListItemClickListener. It reaches the adapter only when
     * updateBrokerList runs, so it must be set before prepareLoginParam to affect the grid.
     */
    private OnClickListener mBrokerListItemClickListener;

    /**
     * Attached to the account field only at the end of prepareLoginParam. The restored account
     * text set before that point does not pass through it; restoreRememberAccount writes the real
     * ID into the masker directly instead.
     */
    private TextWatcher mAccountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onAccountTextChanged(s.toString(), start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // Log in on the IME "done" action or an Enter key press
    private TextView.OnEditorActionListener mEditDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Logs in on the IME done action or a hardware Enter key-down. For example,
            // IME_ACTION_NEXT with a null event returns false so the system handles it. Enter
            // ACTION_DOWN logs in whatever the actionId, while the matching Enter key-up returns
            // false.
            if (actionId != EditorInfo.IME_ACTION_DONE
                    && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                return false;
            }
            mPresenter.login(buildLoginParam());
            return true;
        }
    };

    public LoginXqtView(Context context, PageWindowListener pageHost, LoginStore loginStore) {
        super(TradeSystem.XQ.getSID(), context, pageHost, loginStore);
        // The layout is attached to this view, so findViewById in initViews works right away;
        // registerAccountListener comes after because its callback uses the bound edit texts.
        LayoutInflater.from(context).inflate(R.layout.layout_login_xqt, this, true);
        initViews();
        registerAccountListener();
    }

    @Override
    protected LoginPresenter createPresenter(String tsid, LoginViewContract viewContract, LoginHelper loginHelper) {
        return new PushLoginController(tsid, viewContract, loginHelper);
    }

    // region Override: BaseLoginView
    @Override
    protected void setToolbarTitle(String title) {
        // Sets no visible title here; it only stores an empty real ID in LoginIdMasker under the
        // given title string.
        LoginIdMasker.putRealId(title, "");
    }

    @Override
    protected View getKeyboardMoveLayout() {
        return mRootLayout;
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
    protected void setupBiometricLoginParam(LoginInfo loginInfo) {
        // Uses the same oversea values as buildLoginParam, so biometric and password logins send
        // matching options.
        loginInfo.mForceEnableOversea = FORCE_ENABLE_OVERSEA;
        loginInfo.mEnableOversea = 1;
    }

    @Override
    protected View getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    protected void setViewsEnable(boolean enable) {
        mAccountEditText.setEnabled(enable);
        mPasswordEditText.setEnabled(enable);
        mRememberAccountCheckBox.setEnabled(enable);
        mRememberPasswordCheckBox.setEnabled(enable);

        // Only the two fields, both checkboxes and the login button are toggled; the
        // forgot-password and sign-up links and the broker grid stay clickable while a login runs.
        mLoginTextView.setEnabled(enable);
    }

    /**
     * The presenter turns the whole login form on or off while a login runs.
     */
    @Override
    public void setLoginEnabled(boolean enabled) {
        setViewsEnable(enabled);
    }

    @Override
    protected void onAccountSaved() {
        // Reads both checkboxes at save time, so settings also reflect states set through
        // setCheckBoxState. That path calls setChecked, which does not fire the click listeners
        // that normally persist the state.
        mSettingHelper.setRememberAccount(mRememberAccountCheckBox.isChecked());
        mSettingHelper.setRememberPassword(mRememberPasswordCheckBox.isChecked());
    }
    // endregion

    // =============================================================================================

    private void initViews() {
        bindEditTexts();
        setupCheckBoxes();
        setupButtons();
        setupBrokerList();

        mRootLayout = findViewById(R.id.id_login_xqt_rootLayout);
        mContentLayout = findViewById(R.id.id_login_xqt_contentLayout);
        mLoadingLayout = findViewById(R.id.id_common_loading_rootLayout);
    }

    private void bindEditTexts() {
        mAccountEditText = (CleanableEditText) findViewById(R.id.id_login_xqt_accountEditText);
        mAccountEditText.addTextChangedListener(new ShadowTextWatcher(mAccountEditText));

        mPasswordEditText = (CleanableEditText) findViewById(R.id.id_login_xqt_passwordEditText);
        mPasswordEditText.addTextChangedListener(new ShadowTextWatcher(mPasswordEditText));

        // Only the password field gets the done listener, so finishing the account field never
        // starts a login.
        mPasswordEditText.setOnEditorActionListener(mEditDoneListener);
    }

    private void onAccountTextChanged(String account, int start, int before, int count) {
        logger.debug("TRACE_TEXT_EVENT, onTextChanged, s={}, start={}, before={}, count={}", account, start, before, count);

        // The masker receives the whole text plus the changed range and the presenter's system ID;
        // getAccountString and openForgotPassword later read the real ID back under the same
        // system ID.
        LoginIdMasker.updateMaskedId(mPresenter.getTSID(), account, start, before, count);
    }

    private void setupCheckBoxes() {
        mRememberAccountCheckBox = (CheckBox) findViewById(R.id.id_login_xqt_rememberAccountCheckBox);
        mRememberAccountCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener runs after the box has toggled, so isChecked is the new state;
                // it is saved and then passed to the presenter. Programmatic setChecked does not
                // reach this code, but performClick does.
                mSettingHelper.setRememberAccount(mRememberAccountCheckBox.isChecked());
                mPresenter.onWindowFocusChanged(mRememberAccountCheckBox.isChecked());
            }
        });

        mRememberPasswordCheckBox = (CheckBox) findViewById(R.id.id_login_xqt_rememberPasswordCheckBox);
        mRememberPasswordCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettingHelper.setRememberPassword(mRememberPasswordCheckBox.isChecked());
                // Same pattern as the account checkbox: persist the new state, then pass it on to
                // the presenter.
                mPresenter.onWindowVisible(mRememberPasswordCheckBox.isChecked());
            }
        });
    }

    private void setupButtons() {
        mLoginTextView = (TextView) findViewById(R.id.id_login_xqt_loginTextView);
        mLoginTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh LoginInfo from the current field contents on every press.
                mPresenter.login(buildLoginParam());
            }
        });

        // Its click action is attached later in updateSignUpButton, because the action depends on
        // whether any brokers survive filtering.
        mSignUpTextView = (TextView) findViewById(R.id.id_login_xqt_sighUpTextView);
        mForgotPasswordTextView = (TextView) findViewById(R.id.id_login_xqt_forgotPasswordTextView);
        mForgotPasswordTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgotPassword();
            }
        });
    }

    private void setupBrokerList() {
        mLoginByBrokerTipLayout = findViewById(R.id.id_login_xqt_loginByBrokerTipLayout);

        mBrokerListAdapter = new BrokerListAdapter(getContext());

        mLoginBrokerRecyclerView = (RecyclerView) findViewById(R.id.id_login_xqt_loginBrokerRecyclerView);
        // The grid's own size does not depend on adapter contents, so data changes skip a full
        // relayout of the RecyclerView.
        mLoginBrokerRecyclerView.setHasFixedSize(true);
        mLoginBrokerRecyclerView.setAdapter(mBrokerListAdapter);
    }

    private LoginInfo buildLoginParam() {
        LoginInfo loginInfo = new LoginInfo();
        // A non-biometric login of type PID built from the form's account and password.
        loginInfo.mLoginType = LoginType.PID;
        loginInfo.mUserID = getAccountString();
        loginInfo.mMima = getPasswordString();
        // This system ID comes from the app build info, not from the presenter's getTSID, which
        // keys the masker.
        loginInfo.mTSID = AppContextHolder.getAppBuildInfo().getTSID();
        loginInfo.mForceEnableOversea = FORCE_ENABLE_OVERSEA;
        loginInfo.mEnableOversea = 1;
        loginInfo.mIsBioLogin = false;
        return loginInfo;
    }

    private String getAccountString() {
        // The account comes from the masker, not from the field text, and is trimmed; a stored "
        // abc " becomes "abc".
        return LoginIdMasker.getRealId(mPresenter.getTSID()).trim();
    }

    private String getPasswordString() {
        // Trims the password too, so leading and trailing spaces are never sent.
        return mPasswordEditText.getText().toString().trim();
    }

    private void openForgotPassword() {
        hideSoftKeyboard();

        PopupWebViewController webViewController = new PopupWebViewController(getContext());
        // Passes the real account ID, read from the masker, to the forgot-password window.
        webViewController.openForgetPasswordWindow(LoginIdMasker.getRealId(mPresenter.getTSID()));
    }

    private void registerAccountListener() {
        RegistrationManager registrationManager = RegistrationManager.getInstance();
        // With no manager instance, no account-update callback is registered and release likewise
        // skips clearing it.
        if (registrationManager != null) {
            registrationManager.setAccUpdateNotify(new AccountUpdateListener() {
                @Override
                public void onAccountUpdate(String newAccount) {
                    hideSoftKeyboard();
                    // An empty account only hides the keyboard. A non-empty one replaces the field
                    // text, puts the cursor at the end and clears the password so it is not sent
                    // with the new account.
                    if (!newAccount.isEmpty()) {
                        mAccountEditText.setText(newAccount);
                        mAccountEditText.setSelection(newAccount.length());
                        mPasswordEditText.setText("");
                    }
                }
            });
        }
    }

    @Override
    public void prepareLoginParam(LoginViewParam loginState) {
        // filterBrokers dereferences the cache and its brokers field directly, so both must be
        // non-null here; only the innermost list may be null.
        final BrokerConfiguration xq = TradeDataManager.getInstance().getTradeCache();
        final List<Broker> brokers = filterBrokers(xq);
        updateBrokerList(brokers);

        restoreRememberAccount(loginState.loginParam, mSettingHelper);
        restoreRememberPassword(loginState.loginParam, mSettingHelper);
        // Takes the filtered list, so the sign-up choice matches what the broker grid shows.
        updateSignUpButton(mSettingHelper, brokers);

        mAccountEditText.addTextChangedListener(mAccountTextWatcher);

        // Visibility comes only from settings, independent of the broker list.
        mForgotPasswordTextView.setVisibility(mSettingHelper.isForgetPasswordEnabled() ? VISIBLE : GONE);
    }

    private void updateSignUpButton(LoginPreferences settings, List<Broker> brokers) {
        // For example, an empty list shows the register label and opens the sign-up web window,
        // while three brokers show the open-account label and open BrokerListView.
        if (brokers.isEmpty()) {
            mSignUpTextView.setText(R.string.string_LOG_XQRegister);
            mSignUpTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                    openRegisterPage();
                }
            });
        }
        else {
            mSignUpTextView.setText(R.string.string_LOG_XQOpenAccountNow);
            mSignUpTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard();
                    openOpenAccountPage();
                }
            });
        }

        // The action chosen above is kept even when settings hide the link.
        mSignUpTextView.setVisibility(settings.isSignUpEnabled() ? VISIBLE : GONE);
    }

    private void openRegisterPage() {
        PopupWebViewController helper = new PopupWebViewController(getContext());
        helper.openSignUpWindow();
    }

    private void openOpenAccountPage() {
        // Without a page host, tapping the open-account link does nothing beyond hiding the
        // keyboard.
        if (mPageHost == null) {
            return;
        }

        BrokerListView brokerListView = new BrokerListView(getContext(), mPageHost);
        // Opens the broker list as a full-screen popup through the page host, passing this view as
        // the source.
        mPageHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, brokerListView);
    }

    private void restoreRememberPassword(LoginInfo loginParam, LoginPreferences settings) {
        // Visibility follows whether remembering the password is configured; the initial check
        // comes from the "RememberPwd" function flag and stays if loginParam is null.
        mRememberPasswordCheckBox.setVisibility(settings.isRememberPasswordConfigured() ? VISIBLE : GONE);
        setCheckBoxState(mRememberPasswordCheckBox, settings.isFunctionEnabled("RememberPwd"));

        if (loginParam == null) {
            return;
        }

        // When visible, the stored preference replaces the flag state, and a checked box fills the
        // password with the cursor at its end (0 if null). When hidden, only the cursor is reset.
        if (mRememberPasswordCheckBox.getVisibility() == VISIBLE) {
            setCheckBoxState(mRememberPasswordCheckBox, settings.isRememberPassword());

            if (mRememberPasswordCheckBox.isChecked()) {
                mPasswordEditText.setText(loginParam.mMima);
                mPasswordEditText.setSelection(loginParam.mMima != null ? loginParam.mMima.length() : 0);
            }
        }
        else {
            mPasswordEditText.setSelection(0);
        }
    }

    // =============================================================================================

    private void restoreRememberAccount(LoginInfo loginParam, LoginPreferences settings) {
        // Visibility follows whether remembering the account is configured; the initial check
        // comes from the "RememberAccount" function flag and stays if loginParam is null.
        mRememberAccountCheckBox.setVisibility(settings.isRememberAccountConfigured() ? VISIBLE : GONE);
        setCheckBoxState(mRememberAccountCheckBox, settings.isFunctionEnabled("RememberAccount"));

        if (loginParam == null) {
            return;
        }

        if (mRememberAccountCheckBox.getVisibility() == VISIBLE) {
            setCheckBoxState(mRememberAccountCheckBox, settings.isRememberAccount());

            if (mRememberAccountCheckBox.isChecked()) {
                // The real ID is stored before the field gets the display form, so
                // getAccountString returns the stored value even though the field shows what
                // getDisplayId returns.
                LoginIdMasker.putRealId(loginParam.mTSID, loginParam.mUserID);
                mAccountEditText.setText(LoginIdMasker.getDisplayId(loginParam.mTSID, loginParam.mUserID));
                mAccountEditText.setSelection(loginParam.mUserID != null ? loginParam.mUserID.length() : 0);
            }
        }
        else {
            mAccountEditText.setSelection(0);
        }
    }

    private void updateBrokerList(List<Broker> brokers) {
        if (brokers.isEmpty()) {
            mLoginByBrokerTipLayout.setVisibility(GONE);
            return;
        }

        mLoginByBrokerTipLayout.setVisibility(VISIBLE);

        // Columns are capped at three: two brokers give two columns, seven brokers give three
        // columns over three rows.
        final int gridCount = Math.min(3, brokers.size());
        mLoginBrokerRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridCount));
        mBrokerListAdapter.setOnItemClickListener(mBrokerListItemClickListener);
        mBrokerListAdapter.setBrokerList(brokers);
        // The whole grid is rebound, since the list is replaced rather than edited item by item.
        mBrokerListAdapter.notifyDataSetChanged();
    }

    private List<Broker> filterBrokers(BrokerConfiguration brokerConfiguration) {
        final List<Broker> brokers = new ArrayList<>();

        // A null inner list yields an empty result, which hides the broker tip and makes the
        // sign-up link open registration.
        if (brokerConfiguration.brokers.brokers == null) {
            return brokers;
        }

        for (Broker broker : brokerConfiguration.brokers.brokers) {
            // Brokers whose tsid is a campus or trade system by DjHelper are dropped; the rest
            // keep their configured order.
            if (DjHelper.isSysCampus(broker.tsid) || DjHelper.isSysTrade(broker.tsid)) {
                continue;
            }
            brokers.add(broker);
        }

        return brokers;
    }

    private void setCheckBoxState(CheckBox checkBox, boolean checked) {
        checkBox.setChecked(checked);
        // Snaps the check drawable to its final state so restored values appear without the toggle
        // animation.
        checkBox.jumpDrawablesToCurrentState(); // Disable unchecked animation
    }

    public void setBrokerListItemClickListener(OnClickListener brokerListItemClickListener) {
        mBrokerListItemClickListener = brokerListItemClickListener;
    }

    public void setRememberAccountChecked(boolean isAccountEnabled) {
        // XOR is true only when the wanted state differs; for example wanting true while unchecked
        // clicks once. performClick runs the listener, so settings and presenter update as if the
        // user had tapped the box.
        if (isAccountEnabled ^ mRememberAccountCheckBox.isChecked()) {
            mRememberAccountCheckBox.performClick();
        }
    }

    @Override
    public void setBiometricEnabled(boolean isPasswordEnabled) {
        // Same toggle-by-click as setRememberAccountChecked, applied to the remember-password box
        // and its listener.
        if (isPasswordEnabled ^ mRememberPasswordCheckBox.isChecked()) {
            mRememberPasswordCheckBox.performClick();
        }
    }

    @Override
    public void showMessage(String account, String password) {
        mAccountEditText.setText(account);
        mPasswordEditText.setText(password);

        // Both boxes are unchecked without firing click listeners, so stored settings stay
        // unchanged.
        setCheckBoxState(mRememberAccountCheckBox, false);
        setCheckBoxState(mRememberPasswordCheckBox, false);
    }

    // region Implements: LoginViewContract
    @Override
    public void showErrorCode(LoginErrorType loginErrorType) {
        showAccountError(toErrorStringId(loginErrorType));
    }

    private int toErrorStringId(LoginErrorType loginErrorType) {
        // Empty and invalid IDs share one message, and an empty password gets its own; any other
        // type maps to 0.
        switch (loginErrorType) {
            case EMPTY_ID:
            case INVALID_ID:
                return R.string.string_LOG_ERR_InvalidAccount;

            case EMPTY_MIMA:
                return R.string.string_LOG_ERR_InvalidPassword;

            default:
                return 0;
        }
    }

    private void showAccountError(final int errorStringId) {
        showLoginMessage(mUITheme.getString(errorStringId));

        // Focusing and selecting the account text lets the user overwrite it at once.
        mAccountEditText.requestFocus();
        mAccountEditText.selectAll();
    }

    @Override
    public void showInvalidField(LoginErrorType loginErrorType) {
        // Shares the string mapping with showErrorCode but focuses and selects the password field
        // instead.
        showPasswordError(toErrorStringId(loginErrorType));
    }

    private void showPasswordError(final int errorResourceId) {
        showLoginMessage(mUITheme.getString(errorResourceId));

        mPasswordEditText.requestFocus();
        mPasswordEditText.selectAll();
    }

    @Override
    public void showLoginError(NamedItem loginResult) {
        if (isSpecialErrorCode(loginResult.getCode())) {
            // Uses plain setChecked, so the stored remember-password setting is left unchanged and
            // the toggle animation plays.
            mRememberPasswordCheckBox.setChecked(false);
            mPasswordEditText.setText(null);
        }

        // The dialog is shown for every login error, whether or not the fields were cleared first.
        showLoginErrorDialog(loginResult);
    }
    // endregion Implements: LoginViewContract

    @Override
    public void release() {
        super.release();

        RegistrationManager registrationManager = RegistrationManager.getInstance();
        if (registrationManager != null) {
            // Clears the callback registered at construction, so the manager no longer holds this
            // view's listener.
            registrationManager.setAccUpdateNotify((AccountUpdateListener) null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false to report that this view does not consume the back press.
        return false;
    }
}
