/*
 * Shows a trade-account login form in an AlertDialog and serves as the view side of a presenter
 * pair. The constructor inflates the views, creates a TradeAccountLoginPresenter bound to this
 * dialog and hands it the broker taken from LoginDialogParams. Each show() clears the inputs,
 * notifies the presenter and registers back-key and match-report listeners, which dismiss()
 * removes again. Tapping login, or the keyboard's done action on the password field, builds a
 * LoginInfo for the presenter. The presenter answers through the callback methods with loading,
 * errors or success, and dismiss() does nothing from the tap until onLoginFinished runs.
 */
package com.garnebex.djcoreapp.controller.trade.account.login.spinner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.text.HtmlCompat;

import com.garnebex.djappbase.controller.login.LoginErrorType;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.support.ActivityHelper;
import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.trade.account.login.TradeLoginContract;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeAccountLoginPresenter;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.response.SubCompanyResult.Branch;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDialog extends AlertDialog
        implements TradeLoginContract.TradeLoginViewContract {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Created in the constructor before initViews, because initFromParams calls setBroker on it.
     */
    private TradeLoginContract.TradeLoginPresenterContract mPresenter;

    // broker & branch
    private AppCompatSpinner mBranchSpinner;
    private BranchSpinnerAdapter mSpinnerAdapter;
    /**
     * The same list is given to the spinner adapter, so spinner positions index directly into it
     * in onItemSelected.
     */
    private List<Branch> mBranchList;

    // id, password, remember, login btn
    private EditText mIdEditText;
    private EditText mPasswordEditText;
    private CheckBox mRememberCheckBox;
    private TextView mLoginTextView;

    private TextView mErrorTextView;

    private View mContentView;

    private ProgressBar mProgressBar;

    // cancel view
    private TextView mCancelTextView;

    private ImageView mCancelImageView;

    private TextView mTitleTextView;

    /**
     * Starts true so the dialog can be closed before any login attempt. The login tap sets it
     * false and onLoginFinished sets it back; dismiss() checks it.
     */
    private boolean mIsLoginFinish = true;
    private boolean mIsBranchSpinnerVisible;

    /**
     * Holds the chosen branch. It starts from the params and is replaced whenever the spinner
     * reports a selection.
     */
    private String mBranchID = "";
    private String mGroupID = "";

    public LoginDialog(Context context, LoginDialogParams dialogParams) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_account_login_dialog, null);
        mPresenter = new TradeAccountLoginPresenter(this);
        initViews(mContentView);
        setView(mContentView);
        setCanceledOnTouchOutside(false);
        initFromParams(dialogParams);
    }

    /**
     * A saved LoginInfo in params.loginParam takes priority: its mTSID, mBranchID and mGroupID are
     * used and it is passed to the presenter. Otherwise the plain brokerID, branchID and groupID
     * fields are used with a null login param.
     */
    private void initFromParams(LoginDialogParams params) {
        if (params.loginParam != null) {
            mPresenter.setBroker(params.loginParam.mTSID, params.loginParam);
            mBranchID = params.loginParam.mBranchID;
            mGroupID = params.loginParam.mGroupID;
        } else {
            mPresenter.setBroker(params.brokerID, null);
            mBranchID = params.branchID;
            mGroupID = params.groupID;
        }
        mBranchList = params.branchInfList;
        mIsBranchSpinnerVisible = params.isBranchSpinnerVisible;
    }

    /* ---------------------------------------------------------------------------- */
    /* ----------------- Initialization methods for views region ----------------- */
    /* ---------------------------------------------------------------------------- */

    private void initViews(View contentView) {
        initTitle(contentView);
        initCloseImage(contentView);
        initBranchSpinner(contentView);
        initIdAndPasswordFields(contentView);
        initRememberCheckBox(contentView);
        initLoginButton(contentView);
        initCancelButton(contentView);
        initProgressBar(contentView);

        mErrorTextView = contentView.findViewById(R.id.id_widget_login_dialog_errorTextView);
    }

    private void initTitle(View contentView) {
        mTitleTextView = contentView.findViewById(R.id.id_widget_login_dialog_titleTextView);
        mTitleTextView.setText(R.string.trade_acc_add_acc);
    }

    private void initCloseImage(View contentView) {
        mCancelImageView = contentView.findViewById(R.id.id_widget_login_dialog_cancelImageView);
        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initBranchSpinner(View contentView) {
        mBranchSpinner = contentView.findViewById(R.id.id_widget_login_dialog_branchSpinner);
        mBranchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the adapter, which holds this same list, so the index lines
                // up.
                mBranchID = mBranchList.get(position).branchID;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mSpinnerAdapter = new BranchSpinnerAdapter(getContext());
        mBranchSpinner.setAdapter(mSpinnerAdapter);
    }

    private void initIdAndPasswordFields(View contentView) {
        mIdEditText = contentView.findViewById(R.id.id_widget_login_dialog_idEditText);
        mIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit is passed to LoginIdMasker under the current broker ID.
                // buildLoginParam later reads the ID from LoginIdMasker, not from this field.
                LoginIdMasker.updateMaskedId(mPresenter.getBrokerID(), s.toString(), start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the ID turns the login button back on and clears the error and the
                // activated (error) state set by showIdErrorMessage.
                if (!mLoginTextView.isEnabled()) {
                    mLoginTextView.setEnabled(true);
                }

                if (mErrorTextView.getVisibility() == View.VISIBLE) {
                    clearError();
                }

                if (mIdEditText.isActivated()) {
                    mIdEditText.setActivated(false);
                }
            }
        });


        mPasswordEditText = contentView.findViewById(R.id.id_widget_login_dialog_passwordEditText);
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the password hides a shown error and clears the activated state set by
                // showPasswordErrorMessage.
                if (mErrorTextView.getVisibility() == View.VISIBLE) {
                    clearError();
                }

                if (mPasswordEditText.isActivated()) {
                    mPasswordEditText.setActivated(false);
                }
            }
        });
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isDone = false;
                // On the keyboard's done action, the keyboard is hidden and the login button is
                // clicked, so both paths run the same login code. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(),
                            InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    mLoginTextView.performClick();
                    isDone = true;
                }
                return isDone;
            }
        });
    }

    private void initRememberCheckBox(View contentView) {
        mRememberCheckBox = contentView.findViewById(R.id.id_widget_login_dialog_rememberCheckBox);

        // On API level 16 and below, the left padding is replaced with a fixed dimension; the
        // other paddings are kept.
        if (Build.VERSION.SDK_INT <= 16) {
            int width = getContext().getResources().
                    getDimensionPixelSize(R.dimen.dimen_size_32sp);
            mRememberCheckBox.setPadding(width,
                    mRememberCheckBox.getPaddingTop(),
                    mRememberCheckBox.getPaddingRight(),
                    mRememberCheckBox.getPaddingBottom());
        }
        mRememberCheckBox.setText(R.string.trade_acc_keep_password);
    }

    private void initLoginButton(View contentView) {
        mLoginTextView = contentView.findViewById(R.id.id_widget_login_dialog_loginTextView);
        mLoginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the presenter is called so that dismiss() has no effect until one
                // of the result callbacks calls onLoginFinished.
                mIsLoginFinish = false;
                LoginInfo loginInfo = buildLoginParam();

                mPresenter.login(loginInfo);
            }
        });
    }

    private void initCancelButton(View contentView) {
        mCancelTextView = contentView.findViewById(R.id.id_widget_login_dialog_cancelTextView);
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initProgressBar(View contentView) {
        mProgressBar = contentView.findViewById(R.id.id_widget_login_dialog_progressBar);
    }

    // region Dialog Title
    /**
     * 覆寫 title 相關函式為自己的 TextView
     */
    @Override
    public void setTitle(CharSequence title) {
        // mTitleTextView is null until initTitle runs in the constructor, so any earlier call is
        // ignored.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(titleId);
        }
    }
    // endregion

    /* ---------------------------------------------------------------------------- */
    /* ---------------- Initialization methods for views endregion ---------------- */
    /* ---------------------------------------------------------------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_transparent);
    }

    public void dismissSafely() {
        DialogTracker.show(this, mDismissListener);
    }

    private DialogInterface.OnDismissListener mDismissListener;

    @Override
    public void show() {
        // Clearing the fields fires the TextWatchers, which also re-enable the login button and
        // hide any old error. The spinner stays hidden until setViewsByBrokerConfig shows it.
        resetFields();
        mPresenter.onShown();
        // Screenshots are blocked while the dialog is open; dismiss() passes false to allow them
        // again.
        setActivityLocked(true);
        // Registered on every show and removed under the same key in dismiss(), so each show is
        // paired with one dismiss.
        EventBus.register("CALLBACK_KEYEVENT", keyEventNotificationCallback);
        MatchReportCallbacks.addListener(notificationCallback);
        super.show();
    }

    private void resetFields() {
        setInputsEnabled(true);
        mErrorTextView.setVisibility(View.INVISIBLE);
        mIdEditText.setText("");
        mPasswordEditText.setText("");
        mBranchSpinner.setVisibility(View.GONE);
    }

    private void setActivityLocked(boolean isLocked) {
        ActivityHelper.setScreenShotDisabled(getOwnerActivity(), isLocked);
    }

    @Override
    public void dismiss() {
        // While a login request is pending, this returns early, so the close icon, the back key
        // and notification clicks all leave the dialog open.
        if (!mIsLoginFinish) {
            return;
        }

        setActivityLocked(false);
        mContentView.clearFocus();

        EventBus.unregister("CALLBACK_KEYEVENT", keyEventNotificationCallback);
        MatchReportCallbacks.removeListener(notificationCallback);

        // Drops the ID LoginIdMasker holds for this broker, so a later show starts without it.
        LoginIdMasker.removeRealId(mPresenter.getBrokerID());
        super.dismiss();
    }

    /* ---------------------------------------------------------------------------- */
    /* ------------------- Mvp view callback methods region ----------------------- */
    /* ---------------------------------------------------------------------------- */
    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Inputs, including both cancel controls, stay disabled until onLoginFinished turns them
        // back on.
        setInputsEnabled(false);

        clearError();

        mIdEditText.clearFocus();
        mPasswordEditText.clearFocus();
    }

    @Override
    public void hideLoading() {
        // Shows a separate title-and-message dialog, then ends the login state and closes this
        // one.
        DialogFactory.getInstance()
            .createTitleMessageDialog(getContext())
            .setTitle(getContext().getString(R.string.string_trade_account_firstLoginTitle))
            .setMessage(getContext().getString(R.string.string_trade_account_firstLoginTip))
            .setConfirmText(getContext().getString(R.string.string_trade_account_iGotIt))
            .apply();
        // onLoginFinished must come before dismiss(), because dismiss() returns early while
        // mIsLoginFinish is false.
        onLoginFinished();
        dismiss();
    }

    @Override
    public void onLoginSuccess(String brokerID, String brokerLoginID, boolean isRememberPWD) {
        if (isRememberPWD) {
            // With the remember option on, the real ID is stored and the toast shows its display
            // form. The formatted string is parsed as HTML and shown for 3000 ms.
            LoginIdMasker.putRealId(brokerID, brokerLoginID);

            String displayId = LoginIdMasker.getDisplayId(brokerID, brokerLoginID);
            String toastMessage = getContext().getString(R.string.trade_acc_addAccountSuccess, displayId);

            Spanned messageSpanned = HtmlCompat.fromHtml(toastMessage, HtmlCompat.FROM_HTML_MODE_LEGACY);

            int duration = 3000;
            ToastHelper.show(getContext(), messageSpanned, duration);
        }

        onLoginFinished();
        dismiss();
    }

    @Override
    public void showLoginError(boolean isResetPassword, String errorMessage) {
        if (isResetPassword) {
            // The password is cleared before showError, because setting the text fires the
            // password watcher, which would hide an error shown first.
            mPasswordEditText.setText("");
        }

        showError(errorMessage);
        // Unlike the success paths, the dialog stays open so the user can retry.
        onLoginFinished();
    }

    private void showError(String errorMessage) {
        mErrorTextView.setVisibility(View.VISIBLE);
        mErrorTextView.setText(errorMessage);
    }

    @Override
    public void showValidationError(LoginErrorType errorType) {
        showIdErrorMessage(toErrorStringRes(errorType));
        onLoginFinished();
    }

    @Override
    public void showPasswordError(LoginErrorType errorType) {
        showPasswordErrorMessage(toErrorStringRes(errorType));
        onLoginFinished();
    }

    /**
     * EMPTY_ID and INVALID_ID share one message. Any other error type returns null, and the caller
     * then only highlights and focuses the field without showing text.
     */
    private Integer toErrorStringRes(LoginErrorType errorType) {
        Integer errorMessageResId = null;
        switch (errorType) {
            case EMPTY_ID:
            case INVALID_ID:
                errorMessageResId = R.string.string_LOG_ERR_InvalidIId;
                break;
            case EMPTY_MIMA:
                errorMessageResId = R.string.string_LOG_ERR_InvalidPassword;
                break;
        }
        return errorMessageResId;
    }

    public void onLoginFinished() {
        mIsLoginFinish = true;
        mProgressBar.setVisibility(View.GONE);
        setInputsEnabled(true);
    }

    @Override
    public void setViewsByBrokerConfig(TradeLoginContract.BrokerConfig brokerConfig) {
        // The remember box is shown only when the broker config allows it. The spinner is shown
        // only if the params asked for it and the branch list has at least one entry.
        mRememberCheckBox.setVisibility(brokerConfig.isRememberPwdVisible ? View.VISIBLE : View.GONE);

        mBranchSpinner.setVisibility(isBranchSpinnerShouldBeVisible() ? View.VISIBLE : View.GONE);

        if (mBranchSpinner.getVisibility() == View.VISIBLE) {
            mSpinnerAdapter.setBranchInfoList(mBranchList);
            mSpinnerAdapter.notifyDataSetChanged();

            // Selects the entry that matches mBranchID. Once the spinner reports the selection,
            // onItemSelected overwrites mBranchID with that branch's ID, so an ID that matches
            // nothing becomes the first branch's.
            mBranchSpinner.setSelection(findBranchIndex(mBranchID, mBranchList));
        }

        if (brokerConfig.loginParam != null) {
            // A saved login fills the password field only when its mIsSaveMima flag is set, and
            // the checkbox mirrors that flag. Without a saved login, the broker's default check
            // state is used.
            if (brokerConfig.loginParam.mIsSaveMima) {
                mPasswordEditText.setText(brokerConfig.loginParam.mMima);
            }
            mRememberCheckBox.setChecked(brokerConfig.loginParam.mIsSaveMima);
        } else {
            mRememberCheckBox.setChecked(brokerConfig.isRememberPwdDefaultCheck);
        }

        if (brokerConfig.loginParam != null) {
            // The real ID is stored before setText, since the ID watcher passes the new text to
            // LoginIdMasker.updateMaskedId. Without a saved login, an empty ID is stored for the
            // broker.
            LoginIdMasker.putRealId(brokerConfig.broker.tsid, brokerConfig.loginParam.mUserID);
            mIdEditText.setText(LoginIdMasker.getDisplayId(brokerConfig.broker.tsid, brokerConfig.loginParam.mUserID));
        } else {
            LoginIdMasker.putRealId(brokerConfig.broker.tsid, "");
            mIdEditText.setText("");
        }
    }

    /**
     * Returns 0 for a null or empty ID and when nothing matches. For example, with IDs ["A01",
     * "B02"], "B02" gives 1 and "C03" gives 0. Only called when the spinner is visible, which
     * requires a non-null, non-empty list.
     */
    private int findBranchIndex(String branchID, List<Branch> branchList) {
        if (DjHelper.isNullOrEmpty(branchID)) {
            return 0;
        }
        for (int i = 0; i < branchList.size(); i++) {
            if (branchList.get(i).branchID.equals(branchID)) {
                return i;
            }
        }
        return 0;
    }


    private void clearError() {
        // INVISIBLE rather than GONE keeps the error's space in the layout, so the form does not
        // shift when errors appear.
        mErrorTextView.setVisibility(View.INVISIBLE);
        mErrorTextView.setText("");
    }

    /* ---------------------------------------------------------------------------- */
    /* ------------------- Error handling methods region ------------------------- */
    /* ---------------------------------------------------------------------------- */

    /**
     * Displays the given error message for the identification and focuses it.
     * The given error message may be null, in which case no message is shown.
     *
     * @param errorMessage string resource of the message, or null
     */
    protected void showIdErrorMessage(Integer errorMessage) {
        if (errorMessage != null) {
            showError(getContext().getString(errorMessage));
        }

        // The activated state marks the field until its TextWatcher clears it on the next edit.
        mIdEditText.setActivated(true);
        focusAndSelect(mIdEditText);
    }

    /**
     * Displays the given error message for the password and focuses it.
     * The given error message may be null, in which case no message is shown.
     *
     * @param errorMessage string resource of the message, or null
     */
    protected void showPasswordErrorMessage(Integer errorMessage) {
        if (errorMessage != null) {
            showError(getContext().getString(errorMessage));
        }

        mPasswordEditText.setActivated(true);
        focusAndSelect(mPasswordEditText);
    }

    private void focusAndSelect(EditText editText) {
        editText.requestFocus();
        // Selecting all lets the user overwrite the rejected value by typing.
        editText.selectAll();
    }

    private void setInputsEnabled(boolean isEnabled) {
        mIdEditText.setEnabled(isEnabled);
        mPasswordEditText.setEnabled(isEnabled);
        mRememberCheckBox.setEnabled(isEnabled);
        mCancelImageView.setEnabled(isEnabled);
        mCancelTextView.setEnabled(isEnabled);
        mLoginTextView.setEnabled(isEnabled);
    }

    private LoginInfo buildLoginParam() {
        LoginInfo loginInfo = new LoginInfo();
        // The ID comes from LoginIdMasker's stored real ID for the current broker, trimmed, while
        // the password field's text goes into mMima untrimmed. mIsLogined is always true and
        // mIsBioLogin always false here.
        loginInfo.mUserID = LoginIdMasker.getRealId(mPresenter.getBrokerID()).trim();
        loginInfo.mMima = mPasswordEditText.getText().toString();
        loginInfo.mIsSaveMima = mRememberCheckBox.isChecked();
        loginInfo.mIsLogined = true;
        loginInfo.mIsBioLogin = false;
        loginInfo.mBranchID = mBranchID;
        loginInfo.mGroupID = mGroupID;
        return loginInfo;
    }

    private boolean isBranchSpinnerShouldBeVisible() {
        // The params flag alone is not enough. With a null or empty list, the spinner stays hidden
        // and mBranchID keeps its value from the params.
        return mIsBranchSpinnerVisible && mBranchList != null && !mBranchList.isEmpty();
    }

    /* ---------------------------------------------------------------------------- */
    /* -------------- Initialization methods for notifications region; ------------ */
    /* ---------------------------------------------------------------------------- */

    private KeyEventListener keyEventNotificationCallback = new KeyEventListener() {
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // The back key is consumed on key-up even while a login is pending, when dismiss()
            // does nothing, so the dialog cannot be backed out of during a request.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }

            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }
    };

    //callback listener
    private MatchReportCallbacks.MatchReportListener notificationCallback = new MatchReportCallbacks.MatchReportListener() {
        @Override
        public void onMatchReportNotificationClick(PushMsgType pushMessageType) {
            // Clicking a match-report notification closes the dialog, subject to the same
            // pending-login check in dismiss().
            dismiss();
        }

        @Override
        public boolean onMatchReportShowLeaveDialog() {
            return true;
        }
    };

    /**
     * Input for the constructor. When loginParam is set, its broker, branch and group fields
     * override brokerID, branchID and groupID. branchID and groupID default to empty strings.
     */
    public static class LoginDialogParams {
        public String brokerID;
        public LoginInfo loginParam;
        public List<Branch> branchInfList;
        public String branchID = "";
        public String groupID = "";
        public boolean isBranchSpinnerVisible;
    }
}
