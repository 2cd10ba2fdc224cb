/*
 * Builds and runs the trade login screen. It inflates the login layout, binds its widgets into
 * fields inherited from AbstractLoginController, and wires click listeners that save each checkbox
 * choice to the encrypted app settings. The account field is not read directly: every edit is
 * forwarded to LoginIdMasker, and the real ID is read back with getRealId, keyed by the broker ID.
 * When the broker's login type is AID, a sub-company spinner and a search button are shown, and
 * the search queries the branch through TradeAuthManager with this object as the TaskCallback. On
 * login, getLoginParam checks the account, then the sub-company (AID only), then the password, and
 * reports the first one that fails.
 */
package com.garnebex.djappbase.controller.login;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.checkbox.XCheckBox;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.text.UIFontTextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginController extends AbstractLoginController implements TaskCallback, ClearableEditText.OnEditTextChangedListener {

    private final static Logger logger = LoggerFactory.getLogger(LoginController.class);
    /**
     * Bound in initViews; the sub-company dock, spinner and search dock are visible only for AID
     * logins.
     */
    protected UIFontTextView mEditAccountLabel;
    protected ViewGroup mSubCompanyDock;
    protected TradeQueryToolbarView mSubCompanySpinner;
    protected ViewGroup mSearchLoginDock;
    protected XButton mSearchLogin;

    @Override
    protected void initViews(Context context) {
        // The private overload reads mContext, not the context passed in here.
        initViews();
    }

    @Override
    protected void release2() {
        mMoveLoginUINotify.stopWatch();
    }

    @Override
    protected void showLoginError(NamedItem errMsg) {
        // After the base class shows the error, the remember-account box is unchecked; the null
        // check covers views that are not bound yet.
        super.showLoginError(errMsg);
        if (mCheckRememberAccount != null) {
            mCheckRememberAccount.setChecked(false);
        }
    }

    private void initViews() {
        final LayoutInflater view = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view != null) {
            // mViewDock must be set here, because every findViewById call below reads from it.
            mViewDock = (ViewGroup) view.inflate(AppResources.AppLayout.layout_login_xt, null);
        }

        this.applyBackground(mViewDock);

        mEditAccountLabel = mViewDock.findViewById(AppResources.AppId.id_login_xt_labelAccount);
        mEditAccount = mViewDock.findViewById(AppResources.AppId.id_login_xt_editAccount);
        mEditPassword = mViewDock.findViewById(AppResources.AppId.id_login_xt_editPassword);

        mSubCompanyDock = mViewDock.findViewById(AppResources.AppId.id_login_xt_subCompany_dock);
        mSubCompanySpinner = mViewDock.findViewById(AppResources.AppId.id_login_xt_subCompanySpinner);
        mCheckRememberAccount = mViewDock.findViewById(AppResources.AppId.id_login_xt_checkRememberAccount);
        mCheckRememberPassword = mViewDock.findViewById(AppResources.AppId.id_login_xt_checkRememberPassword);
        mCheckEnableOversea = mViewDock.findViewById(AppResources.AppId.id_login_xt_checkEnableOversea);
        mCheckMaskPasswd = mViewDock.findViewById(AppResources.AppId.id_login_xt_checkShowPasswd);

        mSearchLoginDock = mViewDock.findViewById(AppResources.AppId.id_login_xt_btnSearch_dock);
        mSearchLogin = mViewDock.findViewById(AppResources.AppId.id_login_xt_btnSearch);

        mBtnLogin = mViewDock.findViewById(AppResources.AppId.id_login_xt_btnLogin);
        mProgressBar = mViewDock.findViewById(AppResources.AppId.id_login_xt_progressbar);

        // Combines the text class with the password variation and no suggestions; the Done action
        // is routed to mEditDoneListener.
        mEditPassword.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditPassword.setOnEditorActionListener(mEditDoneListener);
        // The password starts masked; mCheckMaskPasswd switches between masked and plain text.
        mEditPassword.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        mEditAccount.setOnEditTextChangedListener(this);
        mCheckRememberPassword.setText(mContext.getResources().getString(AppResources.AppResources2.login_xt_remember_password));
        // Decided once, when the screen is built, from the current broker's login type.
        updateDockVisibility(this.getLoginType());

        // Clears the real ID held for this broker before restoreRememberedState runs, so the
        // masker does not start with an ID left from earlier.
        LoginIdMasker.putRealId(AppContextHolder.getAppBuildInfo().mBrokerID, "");
        restoreRememberedState();
        applyLoginUIConfig();

        mSearchLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchLogin();
            }
        });
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are disabled before the request is built, which blocks a second tap. On a
                // sub-company failure, isOverseaDefault turns them back on. A null result from
                // getLoginParam is passed to onLoginParams as it is.
                LoginController.this.setInputEnabled2(false);
                LoginController.this.onLoginParams(LoginController.this.getLoginParam());
            }
        });
        mCheckRememberAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checkbox writes its state as 1 or 0 inside its own begin/commit
                // transaction.
                EncryptedPreference settings = AppContextHolder.getAppSetting();
                settings.beginTransaction();
                settings.putInt(PreferenceKey.LOGIN_REMEMBER_USERID, mCheckRememberAccount.isChecked() ? 1 : 0);
                settings.commitTransaction();
            }
        });
        mCheckRememberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncryptedPreference settings = AppContextHolder.getAppSetting();
                settings.beginTransaction();
                settings.putInt(PreferenceKey.LOGIN_REMEMBER_PASSWORD, mCheckRememberPassword.isChecked() ? 1 : 0);
                settings.commitTransaction();
            }
        });
        mCheckEnableOversea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncryptedPreference settings = AppContextHolder.getAppSetting();
                settings.beginTransaction();
                settings.putInt(PreferenceKey.LOGIN_ENABLE_OVERSEA, mCheckEnableOversea.isChecked() ? 1 : 0);
                settings.commitTransaction();
            }
        });

        mCheckMaskPasswd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means show: a null transformation displays plain text. Unchecked puts a
                // new password mask back on.
                if (mCheckMaskPasswd.isChecked()) {
                    mEditPassword.getEditText().setTransformationMethod(null);
                }else{
                    mEditPassword.getEditText().setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    @Override
    protected void applyLoginUIConfig() {
        super.applyLoginUIConfig();
    }

    /**
     * Protected, so a subclass can replace the login background.
     */
    protected void applyBackground(final ViewGroup parentView) {
        parentView.setBackgroundResource(AppResources.AppDrawable.bg_login);
    }

    private void updateDockVisibility(int loginType) {
        // AID shows both docks and sets up the spinner, which happens only in this branch. Every
        // other type, including PID, hides them.
        if (loginType == LoginType.AID.getVersionCode()) {
            mSubCompanyDock.setVisibility(View.VISIBLE);
            this.setupSubCompanySpinner(mSubCompanySpinner);

            mSearchLoginDock.setVisibility(View.VISIBLE);
            mSearchLogin.setVisibility(View.VISIBLE);
        }else{
            mSubCompanyDock.setVisibility(View.GONE);

            mSearchLoginDock.setVisibility(View.GONE);
            mSearchLogin.setVisibility(View.GONE);
        }
    }

    private void setupSubCompanySpinner(TradeQueryToolbarView spinner) {
        spinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.STYLE_WHITE);
        spinner.initView();
    }

    private void onSearchLogin() {
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, and only when the base class has recorded it as shown.
        if (super.mIsKeyboardShown) {
            imm.hideSoftInputFromWindow(mViewDock.getWindowToken(), 0);
        }

        // 取得userID
        String accno = LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID).trim();
        if (!this.isNotBlank(accno)) {
            this.showAccountError(AppResources.AppResources2.string_LOG_ERR_InvalidIId);
            return;
        }

        final LoginInfo loginInfo = new LoginInfo();
        loginInfo.mUserID = accno;
        loginInfo.mTSID = AppContextHolder.getAppBuildInfo().getTsId();
        // The result comes back through onTaskSuccessful or onTaskError.
        TradeAuthManager.getInstance2().queryBranch(loginInfo, this);
    }

    @Override
    public LoginInfo getLoginParam() {
        String accno =  LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID).trim();
        if (!this.isNotBlank(accno)) {
            this.showAccountError(AppResources.AppResources2.string_LOG_ERR_InvalidIId);
            return null;
        }

        String subCompany = "";
        // Only AID logins read the sub-company. For PID, subCompany stays "" and becomes the
        // branch ID.
        if (this.getLoginType() == LoginType.AID.getVersionCode()) {
            subCompany = mSubCompanySpinner.getHeaderText();
            // fillCredentials fails on an empty header text. For example, "" gives false, so the
            // invalid sub-company message is shown, inputs are re-enabled and null is returned.
            if (!this.fillCredentials(subCompany)) {
                this.isOverseaDefault();
                return null;
            }
        }

        // Trimmed, so "  abc " becomes "abc" and a password of only spaces is reported as blank.
        final String password = mEditPassword.getT_ext().toString().trim();
        if (!this.isNotBlank(password)) {
            this.showPasswordError(AppResources.AppResources2.string_LOG_ERR_InvalidPassword);
            return null;
        }

        final LoginInfo loginInfo = new LoginInfo();
        // Every login fills the user, password and TSID; AID logins also carry the sub-company as
        // the branch.
        loginInfo.mLoginType = this.getLoginType() == LoginType.AID.getVersionCode() ? LoginType.AID : LoginType.PID;
        loginInfo.mUserID = accno;
        loginInfo.mMima = password;
        loginInfo.mTSID = AppContextHolder.getAppBuildInfo().getTsId();
        loginInfo.mBranchID = subCompany;

        // Sent as 1 when the oversea box is checked, otherwise 0.
        loginInfo.mEnableOversea = mCheckEnableOversea.isChecked() ? 1 : 0;
        return loginInfo;
    }

    private int getLoginType() {
        // Returns the broker's login type code, or PID's code when no broker is cached. Callers
        // compare it with LoginType.getVersionCode().
        final BrokerList.Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.getBroker(null);
        return broker != null ? broker.loginType : LoginType.PID.getVersionCode();
    }

    protected boolean fillCredentials(String companyID) {
        // The default rule accepts any non-null, non-empty ID; subclasses may override it.
        return !DjHelper.isNullOrEmpty(companyID);
    }

    protected void isOverseaDefault() {
        // Shows the invalid sub-company message and re-enables inputs so the user can try again.
        MessageBox.MessageBoxFactory.showMessage(mContext,  mUITheme.getString(AppResources.AppResources2.string_LOG_ERR_InvalidSubCompany), true);
        this.setInputEnabled2(true);
    }

    @Override
    protected void setInputEnabled2(boolean enable) {
        // Covers the login button, both text fields and four checkboxes; the sub-company spinner
        // and search button are not touched.
        mBtnLogin.setEnabled(enable);
        mEditAccount.setEnabled(enable);
        mEditPassword.setEnabled(enable);
        mCheckRememberAccount.setEnabled(enable);
        mCheckRememberPassword.setEnabled(enable);
        mCheckEnableOversea.setEnabled(enable);
        mCheckMaskPasswd.setEnabled(enable);
    }

    @Override
    public void onTaskSuccessful(final String tsID, final String tradeUserId, final Object request) {
        final String accno = LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID).trim();
    }

    @Override
    public void onTaskError(String tsID, String tradeUserId, String errorCode, String errorMsg) {
        // Failures of the branch query are logged at debug level with all four values.
        Log.d("XTLoginController", "onGetBranchError, tsID=" + tsID + ", tradeUserId=" + tradeUserId + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg);
    }

    @Override
    public void onEditTextChanged(View editView, CharSequence s, int start, int before,
                                  int count) {
        // Only account edits are forwarded. The change span (start, before, count) lets the masker
        // update the real ID to match what was typed.
        if (editView == this.mEditAccount) {
            LoginIdMasker.updateMaskedId(AppContextHolder.getAppBuildInfo().mBrokerID,
                    s.toString(), start, before, count);
        }
    }
}
