/*
 * Builds the account-ID login form for the trade host, including a spinner of sub-company branches
 * that SubCompanyAgent fetches. Typed account text is passed to LoginIdMasker under
 * DISPLAY_AID_TSID_KEY by onEditTextChanged, and buildLoginParams reads the id back from there. It
 * then checks branch, account and password, left-pads the account with zeros and returns a
 * LoginInfo, or null after showing an error. The branch cached by onSpinnerDataChanged picks the
 * login type (AID or AID_F) and the branch id. Checkbox states go into the encrypted app
 * preferences on every click and again in bindListeners.
 */
package com.garnebex.djcoreapp.controller.login.pa;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;

import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoretrade.dataagent.subcompany.SubCompanyAgent;
import com.garnebex.djcoretrade.response.SubCompanyCallback;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.widget.clearable.edittext.ClearableEditText;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageBoxFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 交易主機登入 ---- 帳號登入.
 */
public class XTLoginAIDController extends AbsSubLoginController implements TradeSubCompanySpinnerView.OnSpinnerDataChangeListener, SubCompanyCallback, ClearableEditText.OnEditTextChangedListener {
    private static final Logger logger = LoggerFactory.getLogger(XTLoginAIDController.class);

    /**
     * Minimum account length; shorter ids are left-padded with '0' up to this many characters in
     * buildLoginParams.
     */
    private final static int DEFAULT_ACCOUNT_LENGTH = 7;

    // 子公司Spinner
    protected TradeSubCompanySpinnerView mSubCompanyInfoSpinner;
    /**
     * Starts true and becomes false only after a successful onResult, so a failed or skipped load
     * keeps the list marked for reloading.
     */
    protected boolean mIsSubCompanyInfoDirty = true;

    // 子公司co
    protected SubCompanyAgent mSubCompanyInfoController;

    // 目前選定的子公司
    protected SubCompanyResult.Branch mSelectedSubCompanyInfo;

    //  是否要記住子公司代碼
    protected boolean mIsSubCompanyRemember = false;
    /**
     * Branch id from the last saved AID login, set by applyLoginType only when remembering is
     * enabled, and matched case-insensitively in onResult.
     */
    protected String mBranchID;


    /**
     * Views are built before the branch request, because onResult fills mSubCompanyInfoSpinner and
     * would need it to exist.
     */
    public XTLoginAIDController(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        // Sends the request only if mSubCompanyInfoController already exists (it is created in
        // initLoginParams); otherwise the dirty flag simply stays set.
        loadSubCompanyInfo(true);
    }

    public XTLoginAIDController(Context context) {
        this(context, null);
    }

    /**
     * Resets the id kept under DISPLAY_AID_TSID_KEY to an empty string, then creates and starts
     * the sub-company agent.
     */
    @Override
    public void initLoginParams() {
        super.initLoginParams();
        LoginIdMasker.putRealId(LoginSwitchController.DISPLAY_AID_TSID_KEY, "");

        // Must run before loadSubCompanyInfo can send anything, since that method skips the
        // request while the agent is null.
        initSubCompanyInfoController();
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


    /**
     * The agent is keyed by the app id from the build info and must be started before
     * requestSubCompanyInfo is used; detachListeners releases it.
     */
    private void initSubCompanyInfoController() {
        mSubCompanyInfoController = new SubCompanyAgent(
                AppContextHolder.getAppBuildInfo().getAppId());

        mSubCompanyInfoController.start();
    }

    /**
     * Inflates the layout into this view and binds the inherited widget fields. It then restores
     * remembered login and checkbox state, chooses the password-type radio button and wires the
     * click listeners.
     */
    private void initViews() {
        ((LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(AppResources.LayoutRes.layout_login_xt_aid, this);

        // find views
        mSubCompanyInfoSpinner = findViewById(AppResources.IdRes.id_login_xt_subcompany_info_spinner);
        mEditAccountLabel = findViewById(AppResources.IdRes.id_login_xt_labelAccount);
        mEditAccount = findViewById(AppResources.IdRes.id_login_xt_editAccount);
        mEditPassword = findViewById(AppResources.IdRes.id_login_xt_editPassword);
        mCheckRememberAccount = findViewById(AppResources.IdRes.id_login_xt_checkRememberAccount);
        mCheckRememberPassword = findViewById(AppResources.IdRes.id_login_xt_checkRememberPassword);
        mCheckEnableOversea = findViewById(AppResources.IdRes.id_login_xt_checkEnableOversea);
        mBtnLogin = findViewById(AppResources.IdRes.id_login_xt_btnLogin);
        mBtnOption = findViewById(AppResources.IdRes.id_login_xt_btnOption);

        // apply password settings
        mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password is entered as plain text with no suggestions and shown masked; the IME action
        // is Done, which bindEditorAction can react to.
        mEditPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Routes account edits to onEditTextChanged so LoginIdMasker stays in step with what is
        // typed.
        mEditAccount.setOnEditTextChangedListener(this);

        // pw type
        mPWTypeContainer = findViewById(AppResources.IdRes.id_login_xt_login_pw_container);
        mRadioPWTypeNet = findViewById(AppResources.IdRes.id_login_xt_login_pw_net);
        mRadioPWTypeVoice = findViewById(AppResources.IdRes.id_login_xt_login_pw_voice);

        mCheckRememberPassword.setText(getContext().getResources().getString(AppResources.StringRes.login_xt_remember_password));

        // set sub company spinner
        setupSubCompanySpinner(mSubCompanyInfoSpinner);

        // apply login type
        applyLoginType(LoginSwitchController.LoginType.LOGIN_TYPE_AID);

        // apply remember account / remember passw / support oversea
        loadRememberSettings();

        // check pw type
        RadioButton defaultCheckedButton = resolvePwTypeButton(mPWType, mRadioPWTypeVoice);
        // mPWType and the voice radio button are passed to resolvePwTypeButton, and the result is
        // the button preselected among the password-type options.
        showPwTypeOptions(defaultCheckedButton);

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

        // Each checkbox click writes its new state as 1 or 0 in its own preference transaction, so
        // the choice survives even if bindListeners never runs.
        mCheckRememberAccount.setOnClickListener(new OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         EncryptedPreference settings = AppContextHolder.getAppSetting();
                                                         settings.beginTransaction();
                                                         settings.putInt4(PreferenceKey.LOGIN_AID_REMEMBER_USERID, mCheckRememberAccount.isChecked() ? 1 : 0);
                                                         settings.commitTransaction();
                                                     }
                                                 }
        );

        mCheckRememberPassword.setOnClickListener(new OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          EncryptedPreference settings = AppContextHolder.getAppSetting();
                                                          settings.beginTransaction();
                                                          settings.putInt4(PreferenceKey.LOGIN_AID_REMEMBER_PASSWORD, mCheckRememberPassword.isChecked() ? 1 : 0);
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

        this.bindEditorAction();
        // Runs last, after all fields and listeners are set up.
        this.onPrepareLogin();
    }

    /**
     * Registers this controller so spinner selection changes reach onSpinnerDataChanged.
     */
    private void setupSubCompanySpinner(TradeSubCompanySpinnerView subCompanySpinner) {
        subCompanySpinner.setOnSpinnerDataChangeListener(this);
    }


    /**
     * Used by the show* error methods to re-enable every input after a failed check.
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
     * Checks run in a fixed order: branch, account, password. Each failure shows a message,
     * re-enables inputs and returns null. Note that the login type and branch id come from
     * mSelectedSubCompanyInfo, not from the local spinner read used for the check.
     */
    public LoginInfo buildLoginParams() {
        Context context = this.getContext();

        if (context != null) {
            // 隱藏鍵盤
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when the inherited mIsKeyboardShown flag says it is up.
            if (mIsKeyboardShown) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        }

        // 檢查子公司資訊
        SubCompanyResult.Branch selectedSubCompanyInfo = mSubCompanyInfoSpinner.getSelectedSpinnerItem();
        // isBranchSelected decides whether the spinner selection counts; an unaccepted selection
        // stops the build here.
        if (!isBranchSelected(selectedSubCompanyInfo)) {
            showInvalidSubCompanyInfo();
            return null;
        }

        // 檢查帳號資訊
        String userID = LoginIdMasker.getRealId(LoginSwitchController.DISPLAY_AID_TSID_KEY).trim();
        // The account comes from LoginIdMasker, not from the edit text, and is trimmed before the
        // empty check.
        if (!hasText(userID)) {
            showInvalidAccount();
            return null;
        }

        // 交易主機的帳號有最小長度限制
        int currentLen = userID.length();
        // Example: "12345" has length 5, so the loop runs 7 - 5 = 2 times and gives "0012345"; ids
        // of 7 or more characters are left as they are.
        if (currentLen < DEFAULT_ACCOUNT_LENGTH) {
            for (int i = 0; i < DEFAULT_ACCOUNT_LENGTH - currentLen; i++) {
                userID = "0" + userID;
            }
            // 修正EditView上的帳號
            mEditAccount.setText(userID);
        }

        // 檢查密碼
        String userPassword = mEditPassword.getT_ext().trim();
        if (!hasText(userPassword)) {
            showInvalidPassword();
            return null;
        }

        // create login info params for later use
        LoginInfo params = new LoginInfo();

        // setLoginType and setBranchID both read the cached branch from onSpinnerDataChanged.
        setLoginType(params);

        params.mUserID = userID;
        params.mMima = userPassword;
        params.mTSID = AppContextHolder.getAppBuildInfo().mBrokerID;
        params.mEnableOversea = mCheckEnableOversea.isChecked() ? 1 : 0;
        params.mMimaType = mPWType;

        setBranchID(params);

        return params;
    }

    /**
     * The listener is called even when validation fails, so it receives null in that case.
     */
    private void onLoginClicked() {
        if (mLoginClickListener != null) {
            mLoginClickListener.onLoginParams(buildLoginParams());
        }
    }

    /**
     * A cached branch whose type equals the TYPE_FUTURE type gives AID_F; any other type, or no
     * cached branch, gives AID.
     */
    private void setLoginType(LoginInfo params) {
        // 期貨登入
        if (mSelectedSubCompanyInfo != null &&
                mSelectedSubCompanyInfo.type.equals(SubCompanyAgent.BranchType.TYPE_FUTURE.getType())) {

            params.mLoginType = LoginType.AID_F;
        } else {
            params.mLoginType = LoginType.AID;
        }
    }

    /**
     * With no cached branch the id is an empty string, never null.
     */
    private void setBranchID(LoginInfo params) {
        if (mSelectedSubCompanyInfo != null) {
            params.mBranchID = mSelectedSubCompanyInfo.branchID;
        } else {
            params.mBranchID = "";
        }
    }


    protected void onOptionClicked() {
        // can be overrided if needed
    }


    /**
     * After the shared id/password restore, this decides whether the branch is remembered too.
     * That needs a saved TYPE_AID login for this app id and a first flag of true for
     * "RememberAccount" from BrokerFilters. The fields set here are read later by onResult.
     */
    protected void applyLoginType(LoginSwitchController.LoginType loginType) {
        // apply remembered id and password
        super.applyRememberedLogin(loginType, PreferenceKey.LOGIN_AID_REMEMBER_USERID, PreferenceKey.LOGIN_AID_REMEMBER_PASSWORD, LoginParamType.TYPE_AID);

        // 要記住子公司ID?
        LoginInfo lastLoginInfo = mLoginParamSetting.loadLoginParam(LoginParamType.TYPE_AID, AppContextHolder.getAppBuildInfo().getAppId());

        if (lastLoginInfo != null) {
            Pair2<Boolean, Boolean> result = BrokerFilters.getFunctionFlags("RememberAccount", TradeDataManager.getInstance().getTradeCache());

            if (result != null && result.first) {
                mIsSubCompanyRemember = true;
                mBranchID = lastLoginInfo.mBranchID;
            } else {
                mIsSubCompanyRemember = false;
            }
        } else {
            mIsSubCompanyRemember = false;
        }
    }


    private void showInvalidSubCompanyInfo() {
        MessageBoxFactory.showMessage(
                this.getContext(),
                this.getContext().getResources().getString(AppResources.StringRes.string_aid_login_invalid_subcompany_info),
                true);

        setInputsEnabled(true);
    }

    private void showInvalidAccount() {
        MessageBoxFactory.showMessage(
                this.getContext(),
                this.getContext().getResources().getString(AppResources.StringRes.string_aid_login_invalid_account),
                true);

        setInputsEnabled(true);
        mEditAccount.requestFocus();
        mEditAccount.selectAllText();
    }


    private void showInvalidPassword() {
        MessageBoxFactory.showMessage(
                this.getContext(),
                this.getContext().getResources().getString(AppResources.StringRes.string_aid_login_invalid_password),
                true);

        setInputsEnabled(true);
        mEditPassword.requestFocus();
        mEditPassword.selectAllText();
    }


    public void clearViews() {
        mSubCompanyInfoSpinner = null;
        mEditAccountLabel = null;
        mEditAccount = null;
        mEditPassword = null;
        mCheckRememberAccount = null;
        mCheckRememberPassword = null;
        mBtnLogin = null;
        mBtnOption = null;
        mSubCompanyInfoController = null;
        mSelectedSubCompanyInfo = null;
    }



    /**
     * The agent is released before clearViews sets it to null. After this, methods that touch the
     * view fields would hit null references, so they should not run again.
     */
    @Override
    public void detachListeners() {
        super.detachListeners();

        mSubCompanyInfoController.release();

        clearViews();
    }


    /**
     * Saves all three checkbox states in one preference transaction, using the same 1/0 encoding
     * as the click listeners.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();

        EncryptedPreference settings = AppContextHolder.getAppSetting();

        settings.beginTransaction();

        settings.putInt4(PreferenceKey.LOGIN_AID_REMEMBER_USERID, mCheckRememberAccount.isChecked() ? 1 : 0);
        settings.putInt4(PreferenceKey.LOGIN_AID_REMEMBER_PASSWORD, mCheckRememberPassword.isChecked() ? 1 : 0);
        settings.putInt4(PreferenceKey.LOGIN_ENABLE_OVERSEA, mCheckEnableOversea.isChecked() ? 1 : 0);

        settings.commitTransaction();
    }


    public void resetRememberPassword() {
        mCheckRememberPassword.setChecked(false);
    }


    /**
     * forceLoad marks the list dirty first; with false, the request is sent only while no
     * successful result has arrived yet.
     */
    private void loadSubCompanyInfo(boolean forceLoad) {
        if (forceLoad) {
            mIsSubCompanyInfoDirty = true;
        }

        if (!mIsSubCompanyInfoDirty) {
            return;
        }

        if (mSubCompanyInfoController != null) {
            // A new token object is passed with each request.
            Object token = new Object();

            mSubCompanyInfoController.requestSubCompanyInfo(this, token, null);
        }
    }

    /**
     * A null result is ignored. On error the failure is logged and the dirty flag stays true. On
     * success the spinner is refilled and a branch preselected: the remembered one when
     * mIsSubCompanyRemember is set, otherwise the first in the list.
     */
    @Override
    public void onResult(SubCompanyResult result) {
        if (result == null) {
            return;
        }

        if (result.error == null) {
            // The spinner is cleared before the new list is set so entries from an earlier load do
            // not stay in it.
            mSubCompanyInfoSpinner.clear();
            mSubCompanyInfoSpinner.setDataList(result.mSubCompanyList);

            // 要記住子公司ID?
            if (mIsSubCompanyRemember) {
                // 自動選中記住的現有branchId
                mSubCompanyInfoSpinner.setSelectedSpinnerItem(findBranchInfo(result.mSubCompanyList, mBranchID));
            } else {
                // 自動選中第1個
                mSubCompanyInfoSpinner.setSelectedSpinnerItem(result.mSubCompanyList.get(0));
            }

            mIsSubCompanyInfoDirty = false;
        } else {
            logger.error("onSubCompanyInfoResult, error={}({})", result.error.getErrorMessage(), result.error.getErrorCode());
        }
    }

    /**
     * Returns the first branch whose id matches branchID ignoring case, or null when the list is
     * null or nothing matches.
     */
    private SubCompanyResult.Branch findBranchInfo(List<SubCompanyResult.Branch> list, String branchID) {
        if (list != null) {
            for (SubCompanyResult.Branch info : list) {
                if (info.branchID.equalsIgnoreCase(branchID)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Caches the spinner's current selection; this field is what setLoginType and setBranchID read
     * when the login is built.
     */
    @Override
    public void onSpinnerDataChanged() {
        SubCompanyResult.Branch selectedSubCompanyInfo = mSubCompanyInfoSpinner.getSelectedSpinnerItem();

        if (selectedSubCompanyInfo != mSelectedSubCompanyInfo) {
            mSelectedSubCompanyInfo = selectedSubCompanyInfo;
        }
    }


    /**
     * Only account-field edits are passed on, with the same start, before and count values, so
     * LoginIdMasker can apply the change to the id it keeps under DISPLAY_AID_TSID_KEY.
     */
    @Override
    public void onEditTextChanged(View v, CharSequence s, int start, int before, int count) {
        if (v == mEditAccount) {
            LoginIdMasker.updateMaskedId(LoginSwitchController.DISPLAY_AID_TSID_KEY, s.toString(), start, before, count);
        }
    }
}
