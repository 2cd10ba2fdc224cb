/*
 * Builds the personal-ID login form for the trade host, without a branch spinner. Typed account
 * text is passed to LoginIdMasker under DISPLAY_PID_TSID_KEY by onEditTextChanged.
 * buildLoginParams reads the id back from there, checks account and password, and returns a
 * LoginInfo with type PID, or null after showing an error. Remembered id and password use the IID
 * preference keys and TYPE_IID. Checkbox states are written to the encrypted app preferences on
 * every click and again in bindListeners.
 */
package com.garnebex.djcoreapp.controller.login.pa;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;

public class XTLoginPIDController extends AbsSubLoginController implements ClearableEditText.OnEditTextChangedListener {
    public XTLoginPIDController(Context context) {
        this(context, null);
    }

    public XTLoginPIDController(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews();
    }

    /**
     * Resets the id kept under DISPLAY_PID_TSID_KEY to an empty string so a new session starts
     * with no account.
     */
    @Override
    protected void initLoginParams() {
        super.initLoginParams();

        LoginIdMasker.putRealId(LoginSwitchController.DISPLAY_PID_TSID_KEY, "");
    }

    /**
     * Inflates the PID layout and binds the inherited widget fields. It then restores remembered
     * login and checkbox state, preselects the net password-type button and wires the click
     * listeners.
     */
    private void initViews() {
        ((LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
                AppResources.AppLayout.layout_login_xt_iid, this);

        // find views
        mEditAccountLabel = findViewById(AppResources.AppId.id_login_xt_labelAccount);
        mEditAccount = findViewById(AppResources.AppId.id_login_xt_editAccount);
        mEditPassword = findViewById(AppResources.AppId.id_login_xt_editPassword);
        mCheckRememberAccount = findViewById(AppResources.AppId.id_login_xt_checkRememberAccount);
        mCheckRememberPassword = findViewById(AppResources.AppId.id_login_xt_checkRememberPassword);
        mCheckEnableOversea = findViewById(AppResources.AppId.id_login_xt_checkEnableOversea);
        mBtnLogin = findViewById(AppResources.AppId.id_login_xt_btnLogin);
        mBtnOption = findViewById(AppResources.AppId.id_login_xt_btnOption);

        // pw type
        mPWTypeContainer = findViewById(AppResources.AppId.id_login_xt_login_pw_container);
        mRadioPWTypeNet = findViewById(AppResources.AppId.id_login_xt_login_pw_net);
        mRadioPWTypeVoice = findViewById(AppResources.AppId.id_login_xt_login_pw_voice);

        // Account edits must reach onEditTextChanged, because buildLoginParams reads the id from
        // LoginIdMasker rather than from the field.
        mEditAccount.setOnEditTextChangedListener(this);

        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password field gets plain text input with no suggestions, shown masked, and a Done
        // IME action.
        mEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mCheckRememberPassword.setText(getContext().getResources().getString(AppResources.AppResources2.login_xt_remember_password));

        // apply login type
        applyRememberedLogin(LoginSwitchController.LoginType.LOGIN_TYPE_PID, PreferenceKey.LOGIN_IID_REMEMBER_USERID, PreferenceKey.LOGIN_IID_REMEMBER_PASSWORD, LoginParamType.TYPE_IID);

        // apply remember account / remember passw / support oversea
        loadRememberSettings();

        // check RadioButton
        showPwTypeOptions(mRadioPWTypeNet);

        // set listeners
        mBtnLogin.setOnClickListener(new OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             onLoginClicked();
                                         }
                                     }
        );

        mBtnOption.setOnClickListener(new OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              onOptionClicked();
                                          }
                                      }
        );

        // Each toggle writes 1 or 0 to its IID or oversea preference key at once, in its own
        // transaction.
        mCheckRememberAccount.setOnClickListener(new OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         EncryptedPreference settings = AppContextHolder.getAppSetting();
                                                         settings.beginTransaction();
                                                         settings.putInt4(PreferenceKey.LOGIN_IID_REMEMBER_USERID, mCheckRememberAccount.isChecked() ? 1 : 0);
                                                         settings.commitTransaction();
                                                     }
                                                 }
        );

        mCheckRememberPassword.setOnClickListener(new OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          EncryptedPreference settings = AppContextHolder.getAppSetting();
                                                          settings.beginTransaction();
                                                          settings.putInt4(PreferenceKey.LOGIN_IID_REMEMBER_PASSWORD, mCheckRememberPassword.isChecked() ? 1 : 0);
                                                          settings.commitTransaction();
                                                      }
                                                  }
        );

        mCheckEnableOversea.setOnClickListener(new OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       EncryptedPreference settings = AppContextHolder.getAppSetting();
                                                       settings.beginTransaction();
                                                       settings.putInt4(PreferenceKey.LOGIN_ENABLE_OVERSEA, mCheckEnableOversea.isChecked() ? 1 : 0);
                                                       settings.commitTransaction();
                                                   }
                                               }
        );

        // Runs after all fields and listeners exist.
        this.bindEditorAction();
        this.onPrepareLogin();
    }


    /**
     * Re-enables or disables all seven inputs together; the show* error methods call it with true.
     */
    public void setInputsEnabled(final boolean enabled) {
        mBtnLogin.setEnabled(enabled);
        mBtnOption.setEnabled(enabled);

        mEditAccount.setEnabled(enabled);
        mEditPassword.setEnabled(enabled);

        mCheckRememberAccount.setEnabled(enabled);
        mCheckRememberPassword.setEnabled(enabled);
        mCheckEnableOversea.setEnabled(enabled);
    }

    /**
     * Unlike the AID form, there is no branch check and no zero padding: the trimmed id is sent as
     * it is. Failure order is account, then password.
     */
    public LoginInfo buildLoginParams() {
        Context context = this.getContext();

        if (context != null) {
            // hide keyboard
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the inherited mIsKeyboardShown flag is set.
            if (mIsKeyboardShown) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }

        // check account
        String userID = LoginIdMasker.getRealId(LoginSwitchController.DISPLAY_PID_TSID_KEY).trim();
        if (!hasText(userID)) {
            showInvalidAccount();
            return null;
        }

        // check password
        String userPassword = mEditPassword.getT_ext().toString().trim();
        if (!hasText(userPassword)) {
            showInvalidPassword();
            return null;
        }

        // create login info params for later use
        LoginInfo params = new LoginInfo();

        // The login type is always PID here, and mBranchID is not set.
        params.mLoginType = LoginType.PID;
        params.mUserID = userID;
        params.mMima = userPassword;
        params.mTSID = AppContextHolder.getAppBuildInfo().mBrokerID;
        params.mEnableOversea = mCheckEnableOversea.isChecked() ? 1 : 0;
        params.mMimaType = mPWType;

        return params;
    }

    /**
     * Passes null to the listener when buildLoginParams fails validation.
     */
    private void onLoginClicked() {
        if (mLoginClickListener != null) {
            mLoginClickListener.onLoginParams(buildLoginParams());
        }
    }

    protected void onOptionClicked() {
        // can override if needed
    }

    /**
     * Shows the IID account error, then re-enables inputs and selects the account text so it can
     * be retyped at once.
     */
    private void showInvalidAccount() {
        MessageBoxFactory.showMessage(
                this.getContext(),
                this.getContext().getResources().getString(AppResources.AppResources2.string_iid_login_invalid_account),
                true);

        setInputsEnabled(true);
        mEditAccount.requestFocus();
        mEditAccount.selectAllText();
    }

    /**
     * Same flow as showInvalidAccount, but it focuses and selects the password field.
     */
    private void showInvalidPassword() {
        MessageBoxFactory.showMessage(
                this.getContext(),
                this.getContext().getResources().getString(AppResources.AppResources2.string_iid_login_invalid_password),
                true);

        setInputsEnabled(true);
        mEditPassword.requestFocus();
        mEditPassword.selectAllText();
    }


    public void clearViews() {
        mEditAccountLabel = null;
        mEditAccount = null;
        mEditPassword = null;
        mCheckRememberAccount = null;
        mCheckRememberPassword = null;
        mBtnLogin = null;
        mBtnOption = null;
   }


    /**
     * After clearViews the widget fields are null, so methods that use them should not be called
     * again.
     */
    @Override
    public void detachListeners() {
        super.detachListeners();

        clearViews();
    }


    /**
     * Saves the three checkbox states in one transaction, with the same keys and 1/0 values as the
     * click listeners.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();

        EncryptedPreference settings = AppContextHolder.getAppSetting();

        settings.beginTransaction();
        settings.putInt4(PreferenceKey.LOGIN_IID_REMEMBER_USERID, mCheckRememberAccount.isChecked() ? 1 : 0);
        settings.putInt4(PreferenceKey.LOGIN_IID_REMEMBER_PASSWORD, mCheckRememberPassword.isChecked() ? 1 : 0);
        settings.putInt4(PreferenceKey.LOGIN_ENABLE_OVERSEA, mCheckEnableOversea.isChecked() ? 1 : 0);
        settings.commitTransaction();
    }

    public void resetRememberPassword() {
        mCheckRememberPassword.setChecked(false);
    }

    /**
     * Only account-field edits are passed on, with their start, before and count values, to update
     * the id under DISPLAY_PID_TSID_KEY.
     */
    @Override
    public void onEditTextChanged(View v, CharSequence s, int start, int before, int count) {
        if (v == mEditAccount) {
            LoginIdMasker.updateMaskedId(LoginSwitchController.DISPLAY_PID_TSID_KEY, s.toString(), start, before, count);
        }
    }

    /**
     * Each time the form becomes visible, focus moves to an empty field via focusEmptyField.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            this.focusEmptyField();
        }
    }
}
