/*
 * Personal-account login screen that trade brokers' own screens extend. The constructor finds all
 * child views and wires their listeners, and setViewsByBrokerConfig later fills them from the
 * presenter's config. The account field shows a display form of the user ID, while LoginIdMasker
 * keeps the real ID keyed by broker ID; getAccount reads that real ID, not the field's text. A
 * login goes through buildLoginParam to the presenter, and the presenter answers through
 * showLoading, the error methods, showLoginError or onLoginSuccess. Each of these calls
 * hideLoading2 so the inputs are usable again.
 */
package com.garnebex.djcoreapp.controller.trade.accountlogin;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.account.login.TradeLoginContract;
import com.garnebex.djcoreapp.controller.trade.account.login.TradeLoginView;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

/**
 * 個人帳號 base 登入 view，繼承TradeLoginView
 */
public abstract class TradeAccountLoginView extends TradeLoginView {

    protected ImageView mImageView;
    protected EditText mAccountEditText;
    protected EditText mPasswordEditText;
    protected CheckBox mRememberPwdCheckBox;
    protected TextView mLoginTextView;
    protected ThemeManager mUITheme = ThemeManager.getInstance();
    protected View mLoadingView;
    protected View mLoginContentLayout;

    /**
     * initTitleBar runs inside this constructor, so a subclass override runs before that
     * subclass's own instance fields are assigned.
     */
    public TradeAccountLoginView(Context context, ViewController controller) {
        super(context, controller);
        initTitleBar();
    }

    @Override
    protected abstract int getLayoutRes();

    /**
     * Despite its name, this finds and sets up every child view. Subclasses override it, call
     * super first, then wire their extra buttons.
     */
    protected void initTitleBar() {
        mLoginContentLayout = findViewById(AppResources.IdRes.id_trade_account_login_loginContentLayout);
        initImageView();
        initEditTexts();
        initRememberPwdCheckBox();
        initLoginButton();
        initLoadingView();
    }

    @Override
    protected TradeLoginContract.TradeLoginPresenterContract createPresenter() {
        return new TradeAccountLoginPresenter(this);
    }

    private void initImageView() {
        mImageView = findViewById(AppResources.IdRes.id_trade_account_login_imageView);
    }

    private void initEditTexts() {
        mAccountEditText = findViewById(AppResources.IdRes.id_trade_account_login_accountEditText);
        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes each edit's range to the masker under the current broker ID. This keeps
                // the stored real ID in step with what the user types over the displayed text.
                LoginIdMasker.updateMaskedId(mPresenter.getBrokerID(), s.toString(), start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPasswordEditText = findViewById(AppResources.IdRes.id_trade_account_login_passwordEditText);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Login fires on the keyboard's Done action or on a hardware Enter key-down.
                // Returning true consumes the event, so it is not handled again.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mPresenter.login(buildLoginParam());
                    return true;
                }
                return false;
            }
        });
    }

    private void initRememberPwdCheckBox() {
        mRememberPwdCheckBox = findViewById(AppResources.IdRes.id_trade_account_login_rememberPwdCheckBox);
    }

    private void initLoginButton() {
        mLoginTextView = findViewById(AppResources.IdRes.id_trade_account_login_loginTextView);
        mLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.login(buildLoginParam());
            }
        });
    }

    /**
     * The loading overlay starts hidden and is shown only by showLoading.
     */
    private void initLoadingView(){
        mLoadingView = findViewById(AppResources.IdRes.id_common_loading_rootLayout);
        mLoadingView.setVisibility(GONE);
    }

    @Override
    protected View getKeyboardMoveLayout() {
        return mLoginContentLayout;
    }

    @Override
    public void setViewsByBrokerConfig(TradeLoginContract.BrokerConfig config) {
        // Both fields are cleared first, so data from an earlier broker never remains.
        mTitleBar.setTitle(getLoginTitle(config.broker));
        setImageView(config.broker);
        mAccountEditText.setText("");
        mPasswordEditText.setText("");
        mRememberPwdCheckBox.setVisibility(config.isRememberPwdVisible ? View.VISIBLE : View.GONE);
        // When saved login data exists, the password is restored only if it was saved, and the
        // checkbox copies that saved flag. Otherwise the checkbox takes the broker's default.
        if (config.loginParam != null) {
            if (config.loginParam.mIsSaveMima) mPasswordEditText.setText(config.loginParam.mMima);
            mRememberPwdCheckBox.setChecked(config.loginParam.mIsSaveMima);
        } else {
            if (config.isRememberPwdDefaultCheck) mRememberPwdCheckBox.setChecked(true);
            else mRememberPwdCheckBox.setChecked(false);
        }

        // The real ID is stored before the field text is set. Setting the text fires the watcher
        // above, which then works against the stored ID. With no saved data, the real ID is reset
        // to empty for this broker.
        if (config.loginParam != null) {
            LoginIdMasker.putRealId(config.broker.tsid, config.loginParam.mUserID);
            mAccountEditText.setText(LoginIdMasker.getDisplayId(config.broker.tsid, config.loginParam.mUserID));
        } else {
            LoginIdMasker.putRealId(config.broker.tsid, "");
            mAccountEditText.setText("");
        }

    }

    protected void setImageView(BrokerList.Broker broker) {
        // The broker's banner name, lower-cased, is looked up as a drawable in the app's own
        // package. getIdentifier returns 0 when no drawable has that name.
        final String bannerName = broker.resource.banner.toLowerCase();
        final int drawableId = getContext().getResources().getIdentifier(bannerName, "drawable", getContext().getPackageName());
        mImageView.setImageResource(drawableId);
    }

    /**
     * 顯示loading
     */
    @Override
    public void showLoading() {
        // Disables the title bar buttons, both fields, the checkbox and the login button while the
        // overlay is up. This keeps the user from changing input or sending a second login.
        setViewsEnable(false);
        mLoadingView.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Besides clearing the overlay, this shows a first-login notice dialog and then closes the
        // page, unlike hideLoading2, which only restores the inputs.
        DialogFactory.getInstance()
                .createTitleMessageDialog(getContext())
                .setTitle(mUITheme.getUIText(AppResources.StringRes.string_trade_account_firstLoginTitle))
                .setMessage(mUITheme.getUIText(AppResources.StringRes.string_trade_account_firstLoginTip))
                .setConfirmText(mUITheme.getUIText(AppResources.StringRes.string_trade_account_iGotIt))
                .apply();

        hideLoading2();
        closePage();
    }

    public void hideLoading2() {
        setViewsEnable(true);
        mLoadingView.setVisibility(GONE);
    }

    private void setViewsEnable(boolean enable) {
        mTitleBar.setLeftTextEnabled(enable);
        mTitleBar.setRightTextEnabled(enable);
        mAccountEditText.setEnabled(enable);
        mPasswordEditText.setEnabled(enable);
        mRememberPwdCheckBox.setEnabled(enable);
        mLoginTextView.setEnabled(enable);
    }

    /**
     * Empty and invalid IDs share one message. Any other error type returns 0, which is then
     * passed to getUIText.
     */
    private int getErrorStringRes(LoginErrorType errorType) {
        switch (errorType) {
            case EMPTY_ID:
            case INVALID_ID:
                return AppResources.StringRes.string_LOG_ERR_InvalidIId;
            case EMPTY_MIMA:
                return AppResources.StringRes.string_LOG_ERR_InvalidPassword;
        }
        return 0;
    }

    /**
     * 登入驗證錯誤，顯示錯誤訊息
     */
    @Override
    public void showValidationError(LoginErrorType errorType) {
        // The message is followed by focusing the account field and selecting its text, so the
        // user can retype the ID at once.
        showAccountError(getErrorStringRes(errorType));
        hideLoading2();
    }

    protected void showAccountError(int res) {
        showMessage(mUITheme.getUIText(res));
        mAccountEditText.requestFocus();
        mAccountEditText.selectAll();
    }

    /**
     * 登入驗證錯誤，顯示錯誤訊息
     */
    @Override
    public void showPasswordError(LoginErrorType errorType) {
        // Same pattern as the account error, but focus and selection go to the password field.
        showPasswordError(getErrorStringRes(errorType));
        hideLoading2();
    }

    protected void showPasswordError(int res) {
        showMessage(mUITheme.getUIText(res));
        mPasswordEditText.requestFocus();
        mPasswordEditText.selectAll();
    }

    protected void showMessage(String message) {
        DialogFactory.getInstance()
                .createTitleCloseDialog(getContext())
                .setTitle(message)
                .apply();
    }

    @Override
    public void onLoginSuccess(final String tsID, final String tradeUserId, final boolean addAccount) {
        // Posted to the main thread so the toast and view changes run there, whatever thread
        // delivers the callback.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // Only when an account is added is a 3-second toast shown. It puts the display
                // form of the new ID into an HTML-formatted string.
                if (addAccount){
                    //同證券商 成功加入一個帳號
                    Spanned spanned = HtmlCompat.fromHtml(getContext().getString(AppResources.StringRes.trade_acc_addAccountSuccess, LoginIdMasker.getDisplayId(tsID, tradeUserId)), HtmlCompat.FROM_HTML_MODE_LEGACY);
                    ToastHelper.show(getContext(), spanned, 3000);
                }

                hideLoading2();

                openOverview();
            }
        });
    }

    @Override
    public void showLoginError(final boolean clearPassword, final String message) {
        // The password is cleared only when the presenter asks, before the error dialog appears.
        if (clearPassword) mPasswordEditText.setText("");
        showMessage(message);
        hideLoading2();
    }

    protected String getAccount() {
        // Reads the real ID kept by LoginIdMasker for this broker, not the possibly masked field
        // text, and trims its whitespace.
        return LoginIdMasker.getRealId(mPresenter.getBrokerID()).trim();
    }

    protected String getPassword() {
        return mPasswordEditText.getText().toString().trim();
    }

    protected LoginInfo buildLoginParam() {
        // The account, the trimmed password and the checkbox state come from the screen. The
        // request is always marked as a logged-in, non-biometric login.
        LoginInfo p = new LoginInfo();
        p.mUserID = getAccount();
        p.mMima = getPassword();
        p.mIsSaveMima = mRememberPwdCheckBox.isChecked();
        p.mIsLogined = true;
        p.mIsBioLogin = false;
        return p;
    }

    @Override
    public String getViewID() {
        // Same ID string that TradeLoginKey returns from getViewID2.
        return "TRADE_ACC_LOGIN_REAL_ACCOUNT";
    }
}
