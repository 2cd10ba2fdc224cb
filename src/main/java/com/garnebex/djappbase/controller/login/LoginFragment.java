/*
 * Builds the login screen from a layout and turns its input into login requests for the base
 * controller. initViews must run first: it fetches the RegistrationManager and calls bindViews,
 * which sets mViewDock and every widget field the other methods use; release2 later removes the
 * listeners bindViews attached. Each account text change is passed to LoginIdMasker under the
 * broker id, and button states, the forgot-password page and getLoginParam read the real id from
 * there, not from the edit text. The buttons are enabled in two exclusive groups: with an account
 * id only login is enabled, without one register and Facebook are.
 */
package com.garnebex.djappbase.controller.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.Utility;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.webview.PopupWebViewController;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.support.RegistrationManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.base.callbacks.ForegroundCallbacks;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoreview.facebook.FacebookHelper;
import com.garnebex.djcoreview.view.account.AccountUpdateListener;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.button.XButton;
import com.garnebex.djcoreview.widget.checkbox.XCheckBox;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFragment extends AbstractLoginController implements AccountUpdateListener, ClearableEditText.OnEditTextChangedListener {

    /**
     * Because this is the constant true, getLoginParam sets mEnableOversea to 1 on every request
     * it builds.
     */
    protected static final boolean FORCE_ENABLE_OVERSEA = true;
    private static final Logger logger = LoggerFactory.getLogger(LoginFragment.class);

    /**
     * Holds the Facebook button and the forgot-password text; adjustButtonWidths sets its width to
     * the shared button width.
     */
    protected RelativeLayout mFooterBtnDock;

    /**
     * Registered as the account-update notifier so onAccountUpdate receives new ids; released and
     * nulled in release2.
     */
    private RegistrationManager mHelper;

    @Override
    protected void initViews(Context context) {

        // The helper is fetched before bindViews because bindViews registers this fragment with it
        // at its end.
        mHelper = RegistrationManager.getInstance();

        bindViews();
        adjustButtonWidths();
    }

    @Override
    protected void release2() {
        mCheckRememberAccount.setOnClickListener(null);
        mCheckRememberPassword.setOnClickListener(null);
        mBtnLogin.setOnClickListener(null);
        mBtnRegister.setOnClickListener(null);
        mBtnFacebookLogin.setOnClickListener(null);
        // Registering a null callback with the shared callback manager stops Facebook results from
        // reaching this released fragment.
        mBtnFacebookLogin.registerCallback(FacebookHelper.getCallbackManager(), null);
        mTextForgotPassword.setOnClickListener(null);

        if (mHelper != null)
        {
            mHelper.setAccUpdateNotify(null);
            mHelper = null;
        }

        mMoveLoginUINotify.stopWatch();
    }

    @Override
    protected void onLoginInfo(LoginInfo loginInfo) {

        // Only Facebook logins trigger the foreground-changed notification; other login types do
        // nothing here.
        if (LoginType.FB == loginInfo.mLoginType) {
            ForegroundCallbacks.notifyForegroundChanged(true);
        }
    }

    @Override
    protected void showLoginError(NamedItem item) {
        // After the base class shows the error, widths and button states are re-derived from the
        // stored id.
        super.showLoginError(item);
        adjustButtonWidths();
        refreshRememberState();
    }

    /**
     * Whether the account field was last seen empty; starts true so the first non-empty change
     * switches the buttons once.
     */
    private boolean mIsChangedTextEmpty = true;

    /**
     * Capture view instances and bind their listeners.
     */
    private void bindViews() {

        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // If the system returns no inflater, mViewDock keeps its previous value.
        if (inflater != null) {
            mViewDock = (ViewGroup) inflater.inflate(AppResources.AppLayout.layout_login_xq, null);
        }

        mViewDock.setBackgroundResource(AppResources.AppDrawable.bg_login);

        mEditAccount = (ClearableEditText) mViewDock.findViewById(AppResources.AppId.id_login_xq_editAccount);
        // With LOGIN_APP_NAME_HINT on, the account hint is the app name directly followed by the
        // account hint string.
        if (AppConfig.getBooleanParameter("LOGIN_APP_NAME_HINT", false))
        {
            mEditAccount.setHint(String.format("%s%s",
                    mContext.getString(AppResources.AppString.app_name),
                    mContext.getString(AppResources.AppString.string_LOG_XQAccountHint)));
        }

        mEditPassword = (ClearableEditText) mViewDock.findViewById(AppResources.AppId.id_login_xq_editPassword);
        mCheckRememberAccount = (XCheckBox) mViewDock.findViewById(AppResources.AppId.id_login_xq_checkRememberAccount);
        mCheckRememberPassword = (XCheckBox) mViewDock.findViewById(AppResources.AppId.id_login_xq_checkRememberPassword);
        mBtnLogin = (XButton) mViewDock.findViewById(AppResources.AppId.id_login_xq_btnLogin);
        mBtnRegister = (XButton) mViewDock.findViewById(AppResources.AppId.id_login_xq_btnReg);

        mFooterBtnDock = (RelativeLayout) mViewDock.findViewById(AppResources.AppId.id_login_xq_footerBtnDock);
        mBtnFacebookLogin = (LoginButton)mFooterBtnDock.findViewById(AppResources.AppId.id_login_xq_btnFacebookLogin);
        mBtnFacebookLogin.setToolTipMode(LoginButton.ToolTipMode.NEVER_DISPLAY);

        mTextForgotPassword = (TextView)mFooterBtnDock.findViewById(AppResources.AppId.id_login_xq_textForgotPassword);
        mProgressBar = (XProgressBar) mViewDock.findViewById(AppResources.AppId.id_login_xq_progressbar);

        // Registered before the masker reset and state restore, so text set from here on reaches
        // onEditTextChanged.
        mEditAccount.setOnEditTextChangedListener(this);
        // Resets the stored real id for this broker to empty before remembered state is restored
        // and read back by refreshRememberState.
        LoginIdMasker.putRealId(AppContextHolder.getAppBuildInfo().mBrokerID, "");

        restoreRememberedState();
        applyLoginUIConfig();

        // Set initial status
        refreshRememberState();

        mCheckRememberAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EncryptedPreference localSetting = AppContextHolder.getAppSetting();
                // Each checkbox click writes 1 for checked or 0 for unchecked inside one
                // begin/commit transaction.
                localSetting.beginTransaction();
                localSetting.putInt4(PreferenceKey.LOGIN_REMEMBER_USERID, mCheckRememberAccount.isChecked() ? 1 : 0);
                localSetting.commitTransaction();
            }
        });

        mCheckRememberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EncryptedPreference localSetting = AppContextHolder.getAppSetting();
                localSetting.beginTransaction();
                localSetting.putInt4(PreferenceKey.LOGIN_REMEMBER_PASSWORD, mCheckRememberPassword.isChecked() ? 1 : 0);
                localSetting.commitTransaction();
            }
        });

        mEditPassword.setInputType(0x80081);
        mEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing the keyboard's done action on the password field goes to mEditDoneListener.
        mEditPassword.setOnEditorActionListener(mEditDoneListener);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go non-clickable first.
                setInputEnabled2(false);

                // getLoginParam returns null after showing an error when the id or password is
                // blank; that null is still passed on.
                LoginInfo loginParam = getLoginParam();

                onLoginParams(loginParam);
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRegister();
            }
        });

        mBtnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Inputs are disabled before the progress bar appears; they are not re-enabled
                // here when Facebook login ends.
                setInputEnabled2(false);

                onFacebookClick();
            }
        });

        mTextForgotPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openForgotPassword();
            }
        });

        // On Facebook success, the access token is used to fetch the user's graph profile, and its
        // id and first name become a Facebook LoginInfo.
        mBtnFacebookLogin.registerCallback(FacebookHelper.getCallbackManager(), new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                onFacebookResult((LoginResult) o);
            }

            public void onFacebookResult(LoginResult fbLoginResult) {

                Utility.GraphMeRequestWithCacheCallback requestCb = new Utility.GraphMeRequestWithCacheCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        String facebookID = jsonObject.optString("id");
                        // Without an id no login can be built, so only the progress indicator is
                        // hidden.
                        if (TextUtils.isEmpty(facebookID)) {
                            hideProgress();
                            return;
                        }

                        String fbName = jsonObject.optString("first_name");
                        // Only when debug logging is enabled are both name and id logged;
                        // otherwise the name alone, at debug level.
                        if (AppDebug.isLogEnabled()) {
                            logger.info("Facebook Login {} {}", fbName, facebookID);
                        } else {
                            logger.debug("Facebook Login {}" , fbName);
                        }

                        LoginInfo loginParam = new LoginInfo();
                        loginParam.mLoginType = LoginType.FB;
                        loginParam.mFacebookID = facebookID;
                        loginParam.mFacebookToken = fbLoginResult.getAccessToken().getToken();
                        // The display name combines both values, e.g. first name Ann and id 42
                        // give "Ann(42)".
                        loginParam.mFacebookName = fbName + "(" + facebookID + ")";

                        new LoginTask().execute(loginParam);

                        // The bar is hidden directly, not through hideProgress, once the login
                        // task has been started.
                        if (mProgressBar.getVisibility() == View.VISIBLE)
                            mProgressBar.setVisibility(View.INVISIBLE);
                    }


                    @Override
                    public void onFailure(FacebookException exception) {
                        hideProgress();
                    }
                };

                Utility.getGraphMeRequestWithCacheAsync(fbLoginResult.getAccessToken().getToken(), requestCb);
            }

            // Cancel, error and profile-request failure each only hide the progress indicator.
            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(FacebookException e) {
                hideProgress();
            }

        });

        // Lets RegistrationManager push a newly registered account id into the form through
        // onAccountUpdate.
        if (mHelper != null) {
            mHelper.setAccUpdateNotify(LoginFragment.this);
        }
    }

    /**
     * Update the button states depending on whether an account id is entered.
     */
    private void refreshRememberState() {
        // Treats both null and the empty string as no account id.
        String text = LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID);
        if (text == null || "".equals(text)) {
            updateButtonStates(true);
            mIsChangedTextEmpty = true;
        } else {
            updateButtonStates(false);
            mIsChangedTextEmpty = false;
        }
    }

    @Override
    public LoginInfo getLoginParam() {
        LoginInfo params = new LoginInfo();

        // parse user id
        String idStr = LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID).trim();
        if (isNotBlank(idStr)) {
            params.mUserID = idStr;
        } else {
            // Validation stops at the first failure: a blank id shows only the account error, and
            // the password is not checked.
            showAccountError(AppResources.AppString.string_LOG_ERR_InvalidAccount);
            return null;
        }

        // parse password
        String mimaStr = mEditPassword.getT_ext().toString().trim();
        if (isNotBlank(mimaStr)) {
            params.mMima = mimaStr;
        } else {
            showPasswordError(AppResources.AppString.string_LOG_ERR_InvalidPassword);
            return null;
        }

        // Only id/password logins pass through here; the broker id goes into mTSID.
        params.mLoginType = LoginType.PID;
        params.mTSID = AppContextHolder.getAppBuildInfo().mBrokerID;
        params.mForceEnableOversea = FORCE_ENABLE_OVERSEA;
        if(params.mForceEnableOversea){
            params.mEnableOversea = 1;
        }

        return params;
    }

    private void openRegister() {
        hideKeyboard();
        new PopupWebViewController(mContext).openSignUpWindow();
    }

    private void openForgotPassword() {
        hideKeyboard();
        // The forgot-password page receives the real id from LoginIdMasker, which may be empty.
        new PopupWebViewController(mContext).openForgetPasswordWindow(LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID));
    }

    private void onFacebookClick() {
        startFacebookLogin();
    }

    /**
     * Only shows progress; the Facebook button's own click handling performs the login itself.
     */
    private void startFacebookLogin() {
        showProgress();
    }

    // Set the Facebook button's login text through reflection
    private void isFunctionDefaultOn(String defaultEnabled) {
        // Writes the private loginText field of the SDK's LoginButton by reflection; if the field
        // is missing or inaccessible, the trace is printed and nothing else changes.
        try {
            Field field = LoginButton.class.getDeclaredField("loginText");
            field.setAccessible(true);
            field.set(mBtnFacebookLogin, defaultEnabled);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // Give the buttons and the footer the same width, at least the minimum width
    private void adjustButtonWidths() {
        // Register's natural width sets the target, raised to the minimum dimension when smaller:
        // measured 180 px with a 200 px minimum gives 200, measured 240 gives 240.
        mBtnRegister.measure(-2, -2);
        int target = mBtnRegister.getMeasuredWidth();

        int minWidth = mContext.getResources().getDimensionPixelSize(AppResources.AppDimen.login_xq_loginbutton_minwidth);
        if (minWidth >= target) {
            target = minWidth;
        }

        mBtnRegister.setWidth(target);
        mBtnLogin.setWidth(target);
        isFunctionDefaultOn(mContext.getResources().getString(AppResources.AppString.ids_login_facebook_login));
        // The footer's layout params are changed in place, so requestLayout is needed for the new
        // width to apply.
        ViewGroup.LayoutParams params = mFooterBtnDock.getLayoutParams();
        params.width = target;
        mFooterBtnDock.requestLayout();

        // The login text is handed to the Facebook button again so that it is shown.
        mBtnFacebookLogin.setLoginText(mContext.getResources().getString(AppResources.AppString.ids_login_facebook_login));
    }

    @Override
    protected void setInputEnabled2(boolean enabled) {
        mEditAccount.setEnabled(enabled);
        mEditPassword.setEnabled(enabled);
        mCheckRememberAccount.setEnabled(enabled);
        mCheckRememberPassword.setEnabled(enabled);
        mTextForgotPassword.setEnabled(enabled);
        // Enabling does not enable every button; it re-applies the account-based grouping, so
        // login stays disabled while no id is stored.
        if (enabled)
        {
            updateButtonStates(LoginIdMasker.getRealId(AppContextHolder.getAppBuildInfo().mBrokerID).isEmpty());
        }
        else
        {
            // Disabling turns off all three buttons and gives each its disabled colors.
            mBtnLogin.setEnabled(enabled);
            mBtnRegister.setEnabled(enabled);
            mBtnFacebookLogin.setEnabled(enabled);

            applyButtonColors(enabled, enabled, enabled);
        }
    }

    /**
     * Enabled state and colors always change together: empty account enables register and
     * Facebook, otherwise only login.
     */
    private void updateButtonStates(boolean isAccountEmpty) {
        mBtnLogin.setEnabled(!isAccountEmpty);
        mBtnRegister.setEnabled(isAccountEmpty);
        mBtnFacebookLogin.setEnabled(isAccountEmpty);

        applyButtonColors(!isAccountEmpty, isAccountEmpty, isAccountEmpty);
    }

    @Override
    public void onEditTextChanged(View view, CharSequence s, int start, int before, int count) {
        // Button states are recomputed only when the field becomes empty or leaves the empty
        // state, not on every keystroke within non-empty text.
        if (TextUtils.isEmpty(s)) {
            updateButtonStates(true);
            mIsChangedTextEmpty = true;
        } else if (mIsChangedTextEmpty) {
            updateButtonStates(false);
            mIsChangedTextEmpty = false;
        }

        logger.debug("TRACE_TEXT_EVENT, onTextChanged, s={}, start={}, before={}, count={}"
                ,s.toString() ,start ,before, count);

        // The change position and lengths let the masker apply this same edit to the real id it
        // stores for the broker.
        LoginIdMasker.updateMaskedId(AppContextHolder.getAppBuildInfo().mBrokerID, s.toString(), start, before, count);
    }

    @Override
    public void onAccountUpdate(String useridName){
        hideKeyboard();
        // An empty id leaves the form untouched apart from hiding the keyboard.
        if (!useridName.isEmpty()) {
            mEditAccount.setText(useridName);
            mEditAccount.setSelection(useridName.length());
            mEditAccount.updateClearButton(true);
            // The password is cleared because it belonged to the previous account.
            mEditPassword.clearText();
        }
    }

    /**
     * The three flags map in order to the login, register and Facebook buttons; each gets its
     * enabled or disabled colors.
     */
    private void applyButtonColors(boolean firstBtn, boolean secondBtn, boolean thirdBtn) {
        if (firstBtn) {
            mBtnLogin.setTextColorKey(AppResources.AppColor.color_login_text_background);
        }

        else {
            mBtnLogin.setTextColorKey(AppResources.AppColor.color_login_text_background_disabled);
        }

        if (secondBtn) {
            mBtnRegister.setTextColorKey(AppResources.AppColor.color_register_text_background_enabled);
        }

        else {
            mBtnRegister.setTextColorKey(AppResources.AppColor.color_register_text_background_disabled);
        }

        if (thirdBtn) {
            // The Facebook button uses a text color plus a background resource, unlike the other
            // two, which use color keys.
            mBtnFacebookLogin.setTextColor(ContextCompat.getColor(mContext, AppResources.AppColor.color_facebook_login_button_background_enabled));
            mBtnFacebookLogin.setBackgroundResource(AppResources.AppColor.color_facebook_login_button_background_item2);
        } else {
            mBtnFacebookLogin.setTextColor(ContextCompat.getColor(mContext, AppResources.AppColor.color_facebook_login_button_background_disabled));
            mBtnFacebookLogin.setBackgroundResource(AppResources.AppColor.color_facebook_login_button_background_item1);
        }
    }

}
