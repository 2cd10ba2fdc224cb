/*
 * Drives a broker login screen with two modes, chosen by tabs: PID login and AID login, each with
 * its own account and password fields. The constructor inflates the layout and wires every widget,
 * after which the presenter fills the screen through prepareLoginParam, toggles the AID loading
 * overlay with resetView and showSubCompanies, and supplies branches through showLoginInfo. The
 * field mLoginParamType is the shared switch that decides which field pair, password type, branch
 * id and login type every later read uses. The real account ids are kept in LoginIdMasker under a
 * key built from the TSID and the mode; edits are fed into it as they happen, login reads from it,
 * and both entries are removed once login finishes.
 */
package com.garnebex.djcoreapp.controller.login.variant;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.controller.titlebar.TitleBar;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.login.BaseLoginView;
import com.garnebex.djcoreapp.controller.login.LoginContracts;
import com.garnebex.djcoreapp.controller.login.LoginContracts.SubCompanyLoginPresenter;
import com.garnebex.djcoreapp.controller.login.LoginHelper;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginPresenter;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewContract;
import com.garnebex.djcoreapp.controller.login.LoginTypes.LoginViewParam;
import com.garnebex.djcoreapp.controller.login.pa.LoginParamType;
import com.garnebex.djcoreapp.controller.login.helper.LoginPreferences;
import com.garnebex.djcoreapp.controller.login.subcompany.SubCompanyView;
import com.garnebex.djcoreapp.controller.login.subcompany.SubCompanyView.OnSubCompanySelectedListener;
import com.garnebex.djcoretrade.response.SubCompanyResult;
import com.garnebex.djcoreview.util.ShadowTextWatcher;

import java.util.List;

public class AidPidLoginView extends BaseLoginView implements LoginContracts.BrokerLoginViewContract {

    private TitleBar mTitleBar;
    /**
     * Current mode. It starts as TYPE_IID to match the PID tab, which is first in the tab order,
     * and is changed only by switchToPidLogin and switchToAidLogin.
     */
    private LoginParamType mLoginParamType = LoginParamType.TYPE_IID;
    /**
     * Password type chosen with the radio buttons. It is sent only in AID mode, because
     * getMimaType forces NET for PID.
     */
    private PasswordType mMimaType = PasswordType.NET;
    private View mSubCompanyLayout;
    private TextView mSubCompanyTextView;
    private View mPIDLayout;
    private EditText mPIDAccountEditText;
    private EditText mPIDMimaEditText;
    private View mAIDLayout;
    private EditText mAIDAccountEditText;
    private EditText mAIDMimaEditText;
    private RadioGroup mPasswordGroup;
    private RadioButton mMimaTypeVoiceRadioButton;
    private RadioButton mMimaTypeNetRadioButton;
    private CheckBox mRememberAccountCheckBox;
    private CheckBox mRememberPasswordCheckBox;
    private TextView mLoginTextView;
    private TextView mOpenAccountTextView;
    private View mContentLayout;
    private ImageView mBannerImageView;
    private TabLayout mLoginTypeTabLayout;
    private View mAIDLoadingLayout;
    /**
     * Branch chosen for AID login. It is set from the presenter's list in showLoginInfo or by the
     * selector popup, and it stays null when no list has arrived.
     */
    private SubCompanyResult.Branch mSelectedInfo;
    private View mLoadingLayout;

    public AidPidLoginView(String tsid, Context context, PageWindowListener pageWindowListener, LoginStore loginStore) {
        super(tsid, context, pageWindowListener, loginStore);
        LayoutInflater.from(context).inflate(R.layout.layout_login_xt_aid_pid, this, true);
        initViews();
    }

    protected SubCompanyLoginPresenter newPresenter(String tsid, LoginViewContract loginViewContract, LoginHelper loginHelper) {
        // The returned presenter becomes mPresenter through createPresenter, which is why
        // getPresenter can cast it back to SubCompanyLoginPresenter.
        return new SubCompanyPresenter(tsid, loginViewContract, loginHelper);
    }

    @Override
    protected LoginPresenter createPresenter(String tsid, LoginViewContract loginViewContract, LoginHelper loginHelper) {
        return newPresenter(tsid, loginViewContract, loginHelper);
    }

    @Override
    public SubCompanyLoginPresenter getPresenter() {
        return (SubCompanyLoginPresenter)mPresenter;
    }

    // Key under which the account id is kept, per TSID and login type
    protected String buildKey(String tsid, LoginParamType loginParamType) {
        // For example, TSID "T1" in AID mode gives "T1_TYPE_AID", so the two modes of one broker
        // never share a stored id.
        return tsid + "_" + loginParamType.name();
    }

    @Override
    protected void setToolbarTitle(String tsid) {
        // Both stored real ids are reset to empty here, so a new screen does not start from an id
        // left over from an earlier one.
        LoginIdMasker.putRealId(buildKey(tsid, LoginParamType.TYPE_IID), "");
        LoginIdMasker.putRealId(buildKey(tsid, LoginParamType.TYPE_AID), "");
    }

    @Override
    protected View getKeyboardMoveLayout() {
        return mContentLayout;
    }

    @Override
    protected View getKeyboardAlignView() {
        return mLoginTextView;
    }

    @Override
    protected void showKeyboard() {
        // Focus goes to the account field of the visible mode, so the keyboard opens on the field
        // the user can see.
        if (LoginParamType.TYPE_IID == mLoginParamType) mPIDAccountEditText.requestFocus();
        else mAIDAccountEditText.requestFocus();
    }

    @Override
    protected View getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    protected void setupBiometricLoginParam(LoginInfo loginInfo) {

    }

    @Override
    protected void setViewsEnable(boolean enabled) {
        mPIDAccountEditText.setEnabled(enabled);
        mPIDMimaEditText.setEnabled(enabled);
        mAIDAccountEditText.setEnabled(enabled);
        mAIDMimaEditText.setEnabled(enabled);
        mRememberAccountCheckBox.setEnabled(enabled);
        mMimaTypeNetRadioButton.setEnabled(enabled);
        mMimaTypeVoiceRadioButton.setEnabled(enabled);
        mLoginTextView.setEnabled(enabled);
    }

    @Override
    protected void onAccountSaved() {
        // Saves the checkbox state as the remember-account setting, which restoreAccounts reads
        // the next time the screen is prepared.
        mSettingHelper.setRememberAccount(mRememberAccountCheckBox.isChecked());
    }

    /**
     * Each init step looks up and wires its own widgets. Every one of them must run here in the
     * constructor, before the presenter calls prepareLoginParam, which uses them.
     */
    private void initViews() {
        initTitleBar();
        initLoginTypeTabs();
        initSubCompanyViews();
        initAccountViews();
        initPasswordViews();
        initRememberViews();
        initLoginButton();
        initOpenAccountView();
        mContentLayout = findViewById(R.id.id_login_xt_aid_pid_contentLayout);
        mBannerImageView = findViewById(R.id.id_login_xt_aid_pid_bannerImageView);
        mAIDLoadingLayout = findViewById(R.id.id_login_xt_aid_pid_aidLoadingLayout);
        mLoadingLayout = findViewById(R.id.id_common_loading_rootLayout);
    }

    private void initTitleBar() {
        mTitleBar = new TitleBar(this);
        mTitleBar.showImageButtons();
        mTitleBar.setRightImageVisible(false);
        mTitleBar.setLeftImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the base class handles back itself, for example by closing a popup, the page
                // is left open.
                if (onBackPressed()) return;
                hideSoftKeyboard();
                CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
            }
        });
    }

    private void initLoginTypeTabs() {
        mLoginTypeTabLayout = findViewById(R.id.id_login_xt_aid_pid_bannerTabLayout);
        // The tab order matters: selectLoginTypeTab assumes index 0 is PID and index 1 is AID, and
        // the tag stored on each tab decides which switch method runs.
        mLoginTypeTabLayout.addTab(mLoginTypeTabLayout.newTab().setText(R.string.string_login_xt_pid_login).setTag(LoginParamType.TYPE_IID));
        mLoginTypeTabLayout.addTab(mLoginTypeTabLayout.newTab().setText(R.string.string_login_xt_aid_login).setTag(LoginParamType.TYPE_AID));
        // The listener is added after both tabs, so the automatic selection of the first tab is
        // not reported. Selecting a tab that is already selected reaches onTabReselected, which
        // does nothing, so no switch happens.
        mLoginTypeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (LoginParamType.TYPE_IID == tab.getTag()) switchToPidLogin();
                else switchToAidLogin();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initSubCompanyViews() {
        mSubCompanyLayout = findViewById(R.id.id_login_xt_aid_pid_subCompanyLayout);
        mSubCompanyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubCompanySelector();
            }
        });
        mSubCompanyTextView = findViewById(R.id.id_login_xt_aid_pid_subCompanyTextView);
    }

    private void showSubCompanySelector() {
        // The popup gets the current branch so it can mark it, and reports a new choice back
        // through mSelectSubCompanyListener.
        SubCompanyView subCompanyView = new SubCompanyView(getContext(), mSelectedInfo, getPresenter().getSubCompanyList());
        subCompanyView.setSelectSubCompanyListener(mSelectSubCompanyListener);
        mPageHost.onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, null, subCompanyView);
    }

    private void initAccountViews() {
        mPIDLayout = findViewById(R.id.id_login_xt_aid_pid_pidLayout);
        mPIDAccountEditText = findViewById(R.id.id_login_xt_aid_pid_pidAccountEditText);
        // Each field gets its own ShadowTextWatcher. The watchers that feed LoginIdMasker are
        // added later, in addAccountTextWatchers.
        mPIDAccountEditText.addTextChangedListener(new ShadowTextWatcher(mPIDAccountEditText));
        mPIDMimaEditText = findViewById(R.id.id_login_xt_aid_pid_pidMimaEditText);
        mPIDMimaEditText.addTextChangedListener(new ShadowTextWatcher(mPIDMimaEditText));
        // Pressing done in either password field logs in directly, through mEditDoneListener.
        mPIDMimaEditText.setOnEditorActionListener(mEditDoneListener);

        mAIDLayout = findViewById(R.id.id_login_xt_aid_pid_aidLayout);
        mAIDAccountEditText = findViewById(R.id.id_login_xt_aid_pid_aidAccountEditText);
        mAIDAccountEditText.addTextChangedListener(new ShadowTextWatcher(mAIDAccountEditText));
        mAIDMimaEditText = findViewById(R.id.id_login_xt_aid_pid_aidMimaEditText);
        mAIDMimaEditText.addTextChangedListener(new ShadowTextWatcher(mAIDMimaEditText));
        mAIDMimaEditText.setOnEditorActionListener(mEditDoneListener);
    }

    protected void onAccountTextChanged(LoginParamType loginParamType, String s, int start, int before, int count) {
        logger.debug("TRACE_TEXT_EVENT, onTextChanged, s={}, start={}, before={}, count={}", s, start, before, count);
        // The change is passed on with its start, before and count values, so LoginIdMasker can
        // edit the stored real id in step with the text shown in the field.
        LoginIdMasker.updateMaskedId(buildKey(getPresenter().getTSID(), loginParamType), s, start, before, count);
    }

    private void initPasswordViews() {
        mPasswordGroup = findViewById(R.id.id_login_xt_aid_pid_passwordGroup);
        mMimaTypeVoiceRadioButton = findViewById(R.id.id_login_xt_aid_pid_passwordTypeVoiceRadioButton);
        mMimaTypeVoiceRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMimaType = PasswordType.VOICE;
            }
        });
        mMimaTypeNetRadioButton = findViewById(R.id.id_login_xt_aid_pid_passwordTypeNetRadioButton);
        mMimaTypeNetRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMimaType = PasswordType.NET;
            }
        });
        // performClick both checks the button in the group and runs its click listener, so
        // mMimaType and the radio state stay in agreement.
        setMimaTypeRadioButtonSelected(mMimaType);
    }

    private void setMimaTypeRadioButtonSelected(PasswordType mimaType) {
        switch (mimaType) {
            case NET: mMimaTypeNetRadioButton.performClick(); break;
            case VOICE: mMimaTypeVoiceRadioButton.performClick(); break;
        }
    }

    private void initRememberViews() {
        mRememberAccountCheckBox = findViewById(R.id.id_login_xt_aid_pid_rememberAccountCheckBox);
        mRememberPasswordCheckBox = findViewById(R.id.id_login_xt_aid_pid_rememberPasswordCheckBox);
    }

    private void initLoginButton() {
        mLoginTextView = findViewById(R.id.id_login_xt_aid_pid_loginTextView);
        mLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login data is built at click time, so it reflects the mode, fields and
                // branch as they are at that moment.
                LoginInfo loginInfo = buildLoginParam();
                getPresenter().login(loginInfo);
            }
        });
    }

    private void initOpenAccountView() {
        mOpenAccountTextView = findViewById(R.id.id_login_xt_aid_pid_openAccountTextView);
        mOpenAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Broker set by updateOpenAccount. Until prepareLoginParam has run
                // there is no Broker tag, and a click does nothing.
                if(!(v.getTag() instanceof Broker)) return;
                openAccount((Broker)v.getTag());
            }
        });
    }

    private LoginInfo buildLoginParam() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.mTSID = getPresenter().getTSID();
        // The user id comes from the id stored in LoginIdMasker for the current mode, not from the
        // field text, which may show a display form of the id.
        loginInfo.mUserID = LoginIdMasker.getRealId(buildKey(getPresenter().getTSID(), mLoginParamType)).trim();
        loginInfo.mMima = getPassword();
        loginInfo.mBranchID = getBranchID();
        loginInfo.mIsLogined = true;
        loginInfo.mIsBioLogin = false;
        loginInfo.mLoginType = getLoginType();
        // The password type sent comes from getMimaType.
        loginInfo.mMimaType = getMimaType();
        loginInfo.mEnableOversea = 0;
        return loginInfo;
    }

    private PasswordType getMimaType() {
        // PID login always sends NET. Only AID login uses the radio choice.
        return LoginParamType.TYPE_IID == mLoginParamType ? PasswordType.NET : mMimaType;
    }

    protected String getPassword() {
        return LoginParamType.TYPE_IID == mLoginParamType ? mPIDMimaEditText.getText().toString().trim() : mAIDMimaEditText.getText().toString().trim();
    }

    protected String getBranchID() {
        // A branch id is sent only for AID login with a branch selected: AID with branch "02"
        // gives "02", while PID, or AID with no branch, gives "".
        return LoginParamType.TYPE_AID == mLoginParamType ? (null != mSelectedInfo ? mSelectedInfo.branchID : "") : "";
    }

    private LoginType getLoginType() {
        if (LoginParamType.TYPE_IID == mLoginParamType) return LoginType.PID;
        // In AID mode the branch's type code decides the login type: a branch whose type equals
        // TYPE_FUTURE's code "F" gives AID_F, and any other code gives AID.
        return mSelectedInfo.type.equals(ProductType.TYPE_FUTURE.getType()) ? LoginType.AID_F : LoginType.AID;
    }

    private int getErrorMessageRes(LoginErrorType loginErrorType) {
        switch (loginErrorType) {
            case EMPTY_ID:
            // Empty and invalid ids share one message, which names a PID or an account according
            // to the current mode.
            case INVALID_ID: return LoginParamType.TYPE_IID == mLoginParamType ? R.string.string_LOG_ERR_InvalidIId : R.string.string_LOG_ERR_InvalidAccount;
            case EMPTY_MIMA: return R.string.string_LOG_ERR_InvalidPassword;
            // Any other error type has no message here and yields 0.
            default: return 0;
        }
    }

    @Override
    public void prepareLoginParam(LoginViewParam viewData) {
        mTitleBar.setTitle(getBrokerLoginTitle(viewData.broker));
        showBanner(viewData.broker);
        restoreAccounts(viewData.pidLoginParam, viewData.aidLoginParam, mSettingHelper);
        restorePasswords(viewData.pidLoginParam, viewData.aidLoginParam, mSettingHelper);
        addAccountTextWatchers();
        selectLoginTypeTab(viewData.loginParamType);
        updateOpenAccount(viewData.broker);
    }

    @Override
    public void resetView() {
        // The AID section shows its loading overlay until showSubCompanies hides it, once the
        // presenter has the branch list.
        mAIDLoadingLayout.setVisibility(VISIBLE);
    }

    @Override
    public void showSubCompanies() {
        mAIDLoadingLayout.setVisibility(GONE);
    }

    @Override
    public void showLoginInfo(LoginViewParam viewData) {
        // With branches present, the saved AID login picks its branch by id; otherwise the first
        // branch is used.
        if (null != viewData.subCompanyList && !viewData.subCompanyList.isEmpty()) {
            mSelectedInfo = viewData.subCompanyList.get(0);
            if (null != viewData.aidLoginParam) mSelectedInfo = findSubCompany(viewData.subCompanyList, viewData.aidLoginParam.mBranchID);
            setSubCompanyTextView(mSelectedInfo);
        } else {
            // With no branches, AID login cannot be offered, so the screen is forced to PID and
            // the tabs are hidden.
            selectLoginTypeTab(LoginParamType.TYPE_IID);
            mLoginTypeTabLayout.setVisibility(GONE);
        }
    }

    @Override
    public void showMessage(String title, String message) {

    }

    @Override
    public void setLoginEnabled(boolean enabled) {

    }

    @Override
    public void setBiometricEnabled(boolean enabled) {

    }

    private void showBanner(Broker broker) {
        // The banner name is lowercased before the lookup because Android resource names are
        // lowercase. getIdentifier returns 0 when no drawable has that name.
        String bannerFileName = broker.resource.banner.toLowerCase();
        int bannerResID = getContext().getResources().getIdentifier(bannerFileName, "drawable", getContext().getPackageName());
        mBannerImageView.setImageResource(bannerResID);
    }

    private void setSubCompanyTextView(SubCompanyResult.Branch branch) {
        mSubCompanyTextView.setText(branch.branchDispXQM);
    }

    private void selectLoginTypeTab(LoginParamType loginParamType) {
        TabLayout.Tab tab = LoginParamType.TYPE_IID == loginParamType ? mLoginTypeTabLayout.getTabAt(0) : mLoginTypeTabLayout.getTabAt(1);
        // getTabAt returns null for an index that does not exist, hence the check. Selecting the
        // tab runs the switch method through the tab listener.
        if (null != tab) tab.select();
    }

    // Falls back to the first branch when no branch matches the given id
    private SubCompanyResult.Branch findSubCompany(List<SubCompanyResult.Branch> list, String branchId) {
        // For example, with branches "01" and "02", id "02" returns the second one, while id "99"
        // or null falls through to the first.
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).branchID.equals(branchId)) return list.get(i);
        }
        return list.get(0);
    }

    private void restoreAccounts(LoginInfo pidLoginInfo, LoginInfo aidLoginInfo, LoginPreferences preferences) {
        // The checkbox is shown only when remember-account is configured. Its checked state is
        // first taken from the RememberAccount function flag.
        mRememberAccountCheckBox.setVisibility(preferences.isRememberAccountConfigured() ? VISIBLE : GONE);
        mRememberAccountCheckBox.setChecked(preferences.isFunctionEnabled("RememberAccount"));
        // When the checkbox is hidden, nothing is restored and both cursors are placed at the
        // start.
        if (mRememberAccountCheckBox.getVisibility() != VISIBLE) {
            mPIDAccountEditText.setSelection(0);
            mAIDAccountEditText.setSelection(0);
            return;
        }
        // When the checkbox is visible, the user's saved setting replaces the flag, and the ids
        // are restored only if that setting is on.
        mRememberAccountCheckBox.setChecked(mSettingHelper.isRememberAccount());
        if (!mRememberAccountCheckBox.isChecked()) return;
        if (null != pidLoginInfo) {
            // The real id is stored first, so that getDisplayId and later login reads use the same
            // key and value.
            LoginIdMasker.putRealId(buildKey(getPresenter().getTSID(), LoginParamType.TYPE_IID), pidLoginInfo.mUserID);
            mPIDAccountEditText.setText(LoginIdMasker.getDisplayId(buildKey(mPresenter.getTSID(), LoginParamType.TYPE_IID), pidLoginInfo.mUserID));
            // The cursor is placed after the id, or at 0 when the id is null.
            mPIDAccountEditText.setSelection(null == pidLoginInfo.mUserID ? 0 : pidLoginInfo.mUserID.length());
        }
        if (null != aidLoginInfo) {
            LoginIdMasker.putRealId(buildKey(getPresenter().getTSID(), LoginParamType.TYPE_AID), aidLoginInfo.mUserID);
            mAIDAccountEditText.setText(LoginIdMasker.getDisplayId(buildKey(getPresenter().getTSID(), LoginParamType.TYPE_AID), aidLoginInfo.mUserID));
            mAIDAccountEditText.setSelection(null != aidLoginInfo.mUserID ? aidLoginInfo.mUserID.length() : 0);
        }
    }

    private void restorePasswords(LoginInfo pidLoginInfo, LoginInfo aidLoginInfo, LoginPreferences preferences) {
        mRememberPasswordCheckBox.setVisibility(GONE);
        mRememberPasswordCheckBox.setChecked(preferences.isFunctionEnabled("RememberPwd"));
        if (mRememberPasswordCheckBox.getVisibility() != VISIBLE) {
            mAIDMimaEditText.setSelection(0);
            mPIDMimaEditText.setSelection(0);
            return;
        }
        mRememberPasswordCheckBox.setChecked(preferences.isRememberPassword());
        if (!mRememberPasswordCheckBox.isChecked()) return;
        if (null != pidLoginInfo) {
            mPIDMimaEditText.setText(pidLoginInfo.mMima);
            mPIDMimaEditText.setSelection(null == pidLoginInfo.mMima ? 0 : pidLoginInfo.mMima.length());
        }
        if (null != aidLoginInfo) {
            mAIDMimaEditText.setText(aidLoginInfo.mMima);
            mAIDMimaEditText.setSelection(null != aidLoginInfo.mMima ? aidLoginInfo.mMima.length() : 0);
        }
    }

    private void addAccountTextWatchers() {
        // Each watcher passes its own mode, so edits in either field update only that mode's
        // stored id.
        mPIDAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAccountTextChanged(LoginParamType.TYPE_IID, s.toString(), start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mAIDAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onAccountTextChanged(LoginParamType.TYPE_AID, s.toString(), start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void switchToPidLogin() {
        // Switching modes changes only the visible layout and the checkbox label. Both field pairs
        // keep their text and their stored ids.
        mLoginParamType = LoginParamType.TYPE_IID;
        mPIDLayout.setVisibility(VISIBLE);
        mAIDLayout.setVisibility(GONE);
        mRememberAccountCheckBox.setText(R.string.string_login_xt_rememberPID);
    }

    private void switchToAidLogin() {
        mLoginParamType = LoginParamType.TYPE_AID;
        mPIDLayout.setVisibility(GONE);
        mAIDLayout.setVisibility(VISIBLE);
        mRememberAccountCheckBox.setText(R.string.string_login_xt_rememberAccount);
    }

    private void updateOpenAccount(Broker broker) {
        mOpenAccountTextView.setTag(broker);
        // The open-account link is shown only when the broker has an open-account URL, and the tag
        // gives the click handler its broker.
        mOpenAccountTextView.setVisibility(hasOpenAccountUrl(broker) ? VISIBLE : GONE);
    }

    @Override
    public void showErrorCode(LoginErrorType errorType) {
        // Account errors put the message up and then focus and select the account field of the
        // current mode, so the user can retype it.
        showAccountErrorAndFocus(getErrorMessageRes(errorType));
    }

    private void showAccountErrorAndFocus(int resID) {
        showLoginMessage(mUITheme.getString(resID));
        // getAccountEditText reads mLoginParamType each time, so focus lands in whichever mode is
        // active when the error arrives.
        getAccountEditText().requestFocus();
        getAccountEditText().selectAll();
    }

    private EditText getAccountEditText() {
        return LoginParamType.TYPE_IID == mLoginParamType ? mPIDAccountEditText : mAIDAccountEditText;
    }

    @Override
    public void showInvalidField(LoginErrorType errorType) {
        // Field errors use the same message lookup but move focus to the password field of the
        // current mode.
        showPasswordErrorAndFocus(getErrorMessageRes(errorType));
    }

    private void showPasswordErrorAndFocus(int resID) {
        showLoginMessage(mUITheme.getString(resID));
        getMimaEditText().requestFocus();
        getMimaEditText().selectAll();
    }

    private EditText getMimaEditText() {
        return LoginParamType.TYPE_IID == mLoginParamType ? mPIDMimaEditText : mAIDMimaEditText;
    }

    @Override
    public void onLoginCompleted(UserSession userSession, LoginInfo loginInfo) {
        // After the base class handles the session, the page is closed.
        super.onLoginCompleted(userSession, loginInfo);
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    @Override
    public void onLoginFinished(UserSession userSession, LoginInfo loginInfo) {
        // Both modes' stored real ids are removed, whichever mode was used, so no id stays in
        // LoginIdMasker after a successful login.
        LoginIdMasker.removeRealId(buildKey(loginInfo.mTSID, LoginParamType.TYPE_IID));
        LoginIdMasker.removeRealId(buildKey(loginInfo.mTSID, LoginParamType.TYPE_AID));
        onAccountSaved();
        // The callback is optional and gets the session before the page is closed.
        if (null != mLoginActionCallback) mLoginActionCallback.onLoginSuccess(userSession);
        CommandBus.dispatchCommand(new UrlCommand(CommandId.NAV_BACK));
    }

    @Override
    public void showLoginError(NamedItem error) {
        // For the error codes isSpecialErrorCode accepts, the password field of the current mode
        // is cleared before the dialog shows.
        if (isSpecialErrorCode(error.getCode())) {
            getMimaEditText().setText(null);
        }
        // The loading overlay is hidden first, so the error dialog is not left behind a busy
        // indicator.
        hideLoading();
        showLoginErrorDialog(error);
    }

    /**
     * Called by the SubCompanyView popup. It stores the chosen branch, which getBranchID and
     * getLoginType then read, and shows its display name.
     */
    private OnSubCompanySelectedListener mSelectSubCompanyListener = new OnSubCompanySelectedListener() {
        @Override
        public void onSelected(SubCompanyResult.Branch info) {
            mSelectedInfo = info;
            setSubCompanyTextView(mSelectedInfo);
        }
    };

    private TextView.OnEditorActionListener mEditDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
            // The IME done action, or a hardware Enter key-down, starts login. Returning true
            // consumes the event, while Enter key-up and other actions return false and keep their
            // default handling.
            if (actionID == EditorInfo.IME_ACTION_DONE || (null != keyEvent && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                getPresenter().login(buildLoginParam());
                return true;
            }
            return false;
        }
    };

    /**
     * Maps product kinds to the one-letter type codes carried by branches. Only TYPE_FUTURE is
     * compared, in getLoginType.
     */
    enum ProductType {
        TYPE_STOCK("S"), TYPE_FUTURE("F");

        public String m_type;

        ProductType(String type) {
            m_type = type;
        }

        public String getType() {
            return m_type;
        }
    }
}
