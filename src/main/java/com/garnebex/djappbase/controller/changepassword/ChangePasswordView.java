/*
 * Abstract Android screen that shows the password-change form and carries out its presenter's
 * FormView calls. The constructor inflates the layout, wraps it in a ChangePasswordViewHolder and
 * wires the title bar, text watchers and show/hide toggles; the presenter then fills the form
 * through showPasswordForm. Typing clears field errors and re-checks the confirm button.
 * Confirming builds a PasswordForm through the interceptor and submits it, and the presenter
 * answers with showError, onChangeSuccess, showLogoutDialog or showMessageDialog. Subclasses
 * provide the presenter and the close and logout actions.
 */
package com.garnebex.djappbase.controller.changepassword;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.changepassword.strategy.DefaultChangePasswordStrategy;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreview.util.ShadowTextWatcher;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageDialog2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChangePasswordView extends LinearLayout implements ChangePasswordContract.FormView {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Used by the default createForm, customizeHeader, customizeFields and customizeActions, so
     * replacing it through setActionInterceptor changes how the form is built and how the next
     * showPasswordForm customizes it.
     */
    protected ChangePasswordInterceptor mInterceptor = new DefaultChangePasswordStrategy();

    protected ChangePasswordViewHolder mViewHolder;

    /**
     * Follows the enabled state passed to setButtonStatus: false while a change request is in
     * progress, and set back to true by showPasswordForm.
     */
    protected boolean mCanClose = true;
    /**
     * Shared by the three show/hide toggles. Each toggle's tag is the EditText it controls, set in
     * bindVisibilityToggles, and the toggle's activated flag is that field's visible state.
     */
    private View.OnClickListener mVisibleChangeClickLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the activated flag first, then applies the new flag as the field's visibility.
            v.setActivated(!v.isActivated());
            if (v.getTag() instanceof EditText) {
                setPasswordVisible((EditText) v.getTag(), v.isActivated());
            }
        }
    };
    /**
     * This initializer runs after the LinearLayout constructor but before initViews and before any
     * subclass field initializers, so createPresenter must not rely on subclass fields.
     */
    protected ChangePasswordContract.Presenter mPresenter = createPresenter();

    public ChangePasswordView(Context context) {
        super(context);
        initViews(context);
    }

    protected void initViews(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, AppResources.AppColor.color_default_79));
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);

        // Inflated with this view as the attached parent, so the holder built next is given a view
        // that already contains the layout's children.
        LayoutInflater.from(getContext()).inflate(AppResources.AppLayout.layout_password_change_password, this, true);

        mViewHolder = new ChangePasswordViewHolder(this);
        initTitleBar();
        bindTextWatchers();
        bindVisibilityToggles();
        bindIdVerifyWatcher();
        setupRuleText();
    }

    protected void initTitleBar() {
        mViewHolder.mTitleBar.setTitle(AppResources.AppString.trade_acc_modify_password);
        mViewHolder.mTitleBar.showTextButtons();
        mViewHolder.mTitleBar.setLeftTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        mViewHolder.mTitleBar.setRightTextClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClicked();
            }
        });
        // Confirm starts disabled; updateConfirmButton enables it once the required fields have
        // text.
        mViewHolder.mTitleBar.setRightTextEnabled(false);
    }

    protected void onBackClicked() {
        onClose();
    }

    /**
     * Old errors are cleared before submitting so that only the codes from this attempt stay
     * shown.
     */
    protected void onConfirmClicked() {
        clearErrors();
        mPresenter.submitPasswordChange(createForm(mViewHolder));
    }

    protected ChangePasswordContract.PasswordForm createForm(ChangePasswordViewHolder mViewHolder) {
        return mInterceptor.createForm(mViewHolder);
    }

    private void bindTextWatchers() {
        // Each field gets a ShadowTextWatcher plus a watcher that clears the field's error text
        // and the activated flag that showError sets, then re-checks the confirm button.
        mViewHolder.mOldPasswordEditText.addTextChangedListener(new ShadowTextWatcher(mViewHolder.mOldPasswordEditText));
        mViewHolder.mOldPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mViewHolder.mOldPwdErrorTextView.setText("");
                if (mViewHolder.mOldPasswordEditText.isActivated()) {
                    mViewHolder.mOldPasswordEditText.setActivated(false);
                }
                updateConfirmButton();
            }
        });

        mViewHolder.mNewPasswordEditText.addTextChangedListener(new ShadowTextWatcher(mViewHolder.mNewPasswordEditText));
        mViewHolder.mNewPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mViewHolder.mNewPwdErrorTextView.setText("");
                if (mViewHolder.mNewPasswordEditText.isActivated()) {
                    mViewHolder.mNewPasswordEditText.setActivated(false);
                }
                updateConfirmButton();
            }
        });

        mViewHolder.mPasswordConfirmEditText.addTextChangedListener(new ShadowTextWatcher(mViewHolder.mPasswordConfirmEditText));
        mViewHolder.mPasswordConfirmEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm field clears the new-password error text because showError puts
                // codes 3 and 4 there.
                mViewHolder.mNewPwdErrorTextView.setText("");
                if (mViewHolder.mPasswordConfirmEditText.isActivated()) {
                    mViewHolder.mPasswordConfirmEditText.setActivated(false);
                }
                updateConfirmButton();
            }
        });
    }

    /**
     * Example: with old, new and confirm filled and the ID row visible but empty, confirm stays
     * disabled. Filling the ID field, or hiding the row, enables it.
     */
    protected void updateConfirmButton() {
        if (mViewHolder.mOldPasswordEditText.length() > 0 &&
                mViewHolder.mNewPasswordEditText.length() > 0 &&
                mViewHolder.mPasswordConfirmEditText.length() > 0) {
            if (mViewHolder.mIDVerifyLayout.getVisibility() == VISIBLE && mViewHolder.mIdVerifyEditText.length() <= 0) {
                mViewHolder.mTitleBar.setRightTextEnabled(false);
            } else {
                mViewHolder.mTitleBar.setRightTextEnabled(true);
            }
        } else {
            mViewHolder.mTitleBar.setRightTextEnabled(false);
        }
    }

    protected void clearErrors() {
        // Clears every error text view the holder lists, whichever field it belongs to.
        for (TextView errorTV : mViewHolder.mErrorTextViews) {
            errorTV.setText(null);
        }
    }

    private void bindVisibilityToggles() {
        mViewHolder.mOldPwdVisibleChangeView.setTag(mViewHolder.mOldPasswordEditText);
        mViewHolder.mOldPwdVisibleChangeView.setOnClickListener(mVisibleChangeClickLisener);
        // Applies the input type that matches the toggle's current activated state, so each field
        // starts in step with its toggle.
        setPasswordVisible(mViewHolder.mOldPasswordEditText, mViewHolder.mOldPwdVisibleChangeView.isActivated());

        mViewHolder.mNewPwdVisibleChangeView.setTag(mViewHolder.mNewPasswordEditText);
        mViewHolder.mNewPwdVisibleChangeView.setOnClickListener(mVisibleChangeClickLisener);
        setPasswordVisible(mViewHolder.mNewPasswordEditText, mViewHolder.mNewPwdVisibleChangeView.isActivated());

        mViewHolder.mConfirmPwdVisibleChangeView.setTag(mViewHolder.mPasswordConfirmEditText);
        mViewHolder.mConfirmPwdVisibleChangeView.setOnClickListener(mVisibleChangeClickLisener);
        setPasswordVisible(mViewHolder.mPasswordConfirmEditText, mViewHolder.mConfirmPwdVisibleChangeView.isActivated());
    }

    private void bindIdVerifyWatcher() {
        mViewHolder.mIdVerifyEditText.addTextChangedListener(new ShadowTextWatcher(mViewHolder.mIdVerifyEditText));
        mViewHolder.mIdVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mViewHolder.mIdVerifyErrorTextView.setText("");
                if (mViewHolder.mIdVerifyEditText.isActivated()) {
                    mViewHolder.mIdVerifyEditText.setActivated(false);
                }
                updateConfirmButton();
            }
        });
    }


    /**
     * 設定密碼隱藏或顯示
     */
    private void setPasswordVisible(EditText editText, boolean visible) {
        // The selection start is saved and restored around setInputType so the cursor keeps its
        // place when the field switches between hidden and visible.
        int selectionStart = editText.getSelectionStart();
        if (visible) {
            // The visible-password variation is combined with TYPE_CLASS_TEXT, as in the hidden
            // case.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        editText.setSelection(selectionStart);
    }

    private void setupRuleText() {
        // ScrollingMovementMethod lets the rule text scroll inside its own TextView.
        mViewHolder.mRuleContentTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Locks or unlocks both title-bar buttons together. onChangeSuccess locks them while a request
     * runs, and showLogoutDialog and showMessageDialog unlock them.
     */
    protected void setButtonStatus(boolean isEnable) {
        mViewHolder.mTitleBar.setLeftTextEnabled(isEnable);
        mViewHolder.mTitleBar.setRightTextEnabled(isEnable);
        mCanClose = isEnable;
    }

    public void setActionInterceptor(ChangePasswordInterceptor strategy) {
        mInterceptor = strategy;
    }

    protected void showLoading(boolean isShow) {
        if (isShow) {
            mViewHolder.loadingView.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 當Presenter通知form的顯示模式
     */
    @Override
    public void showPasswordForm(LoginType changeMimaLoginType, LoginInfo loginParam, int iidVerifyNumber) {
        // The interceptor's header and field hooks run before the ID row and password fields are
        // reset, so any text, hint, filter or input type they set on those fields is replaced
        // here. customizeActions runs last, so its changes stay.
        setBrokerNameViews(loginParam);
        setAccountTextView(loginParam);
        customizeHeader(getContext(), mViewHolder, loginParam);
        customizeFields(getContext(), mViewHolder, loginParam);
        setIDVerifyLayout(iidVerifyNumber);
        resetOldPassword();
        resetNewPassword();
        resetConfirmPassword();
        customizeActions(getContext(), mViewHolder, loginParam);
        mCanClose = true;
    }

    /**
     * 關於券商名稱的顯示與否
     */
    protected void setBrokerNameViews(LoginInfo loginParam) {
        // The broker name row is hidden by default; a subclass can override this to show it.
        mViewHolder.mBrokerNameTextView.setVisibility(GONE);
        mViewHolder.mBrokerNameDivider.setVisibility(GONE);
    }

    protected void setAccountTextView(LoginInfo loginParam) {
        // Shows the login parameter's user ID inside the account string resource.
        mViewHolder.mAccountTextView.setText(getContext().getString(AppResources.AppString.string_password_account_xxx, loginParam.mUserID));
    }

    protected void customizeHeader(Context context, ChangePasswordViewHolder mViewHolder, LoginInfo loginParam) {
        mInterceptor.customizeHeader(context, mViewHolder, loginParam);
    }

    protected void customizeFields(Context context, ChangePasswordViewHolder mViewHolder, LoginInfo loginParam) {
        mInterceptor.customizeFields(context, mViewHolder, loginParam);
    }

    protected void setIDVerifyLayout(int iidVerifyNumber) {
        // A count of 0 or less hides the ID row, which also makes updateConfirmButton ignore the
        // ID field. Otherwise the length filter replaces any filters already on the field and caps
        // input at the count, so 4 allows at most four characters.
        if (iidVerifyNumber <= 0) {
            mViewHolder.mIDVerifyLayout.setVisibility(GONE);
            mViewHolder.mIdVerifyEditText.setText("");
        } else {
            mViewHolder.mIDVerifyLayout.setVisibility(VISIBLE);
            mViewHolder.mIdVerifyEditText.setText("");
            mViewHolder.mIdVerifyEditText.setHint(getIidHint(iidVerifyNumber));
            mViewHolder.mIdVerifyEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(iidVerifyNumber)
            });
        }
    }

    protected void resetOldPassword() {
        mViewHolder.mOldPasswordEditText.setText("");
        // The toggle is deactivated along with the field, so each reset field comes back hidden
        // with its toggle in step.
        mViewHolder.mOldPwdVisibleChangeView.setActivated(false);
        setPasswordVisible(mViewHolder.mOldPasswordEditText, false);
    }

    protected void resetNewPassword() {
        mViewHolder.mNewPasswordEditText.setText("");
        mViewHolder.mNewPwdVisibleChangeView.setActivated(false);
        setPasswordVisible(mViewHolder.mNewPasswordEditText, false);
    }

    protected void resetConfirmPassword() {
        mViewHolder.mPasswordConfirmEditText.setText("");
        mViewHolder.mConfirmPwdVisibleChangeView.setActivated(false);
        setPasswordVisible(mViewHolder.mPasswordConfirmEditText, false);
    }

    /**
     * Example: 3 gives the prefix, then the three text, then the suffix. Counts outside 1 to 9
     * fall back to the five text.
     */
    protected String getIidHint(int iidVerifyNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(AppResources.AppString.string_password_hint_iid_prefix));
        switch (iidVerifyNumber) {
            case 1:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_one));
                break;
            case 2:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_two));
                break;
            case 3:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_three));
                break;
            case 4:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_four));
                break;
            case 5:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_five));
                break;
            case 6:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_six));
                break;
            case 7:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_seven));
                break;
            case 8:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_eight));
                break;
            case 9:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_nine));
                break;
            default:
                sb.append(getContext().getResources().getString(AppResources.AppString.string_password_hint_iid_five));
                break;
        }
        sb.append(getContext().getString(AppResources.AppString.string_password_hint_iid_suffix));
        return sb.toString();
    }


    protected void customizeActions(Context context, ChangePasswordViewHolder mViewHolder, LoginInfo loginParam) {
        mInterceptor.customizeActions(context, mViewHolder, loginParam);
    }

    @Override
    public void showError(int errCode) {
        // Codes 3 and 4 share the new-password error text but mark the confirm field. Codes
        // outside 1 to 6, including 0, change nothing.
        switch (errCode) {
            case 1:
                mViewHolder.mOldPwdErrorTextView.setText(getErrorMessage(errCode));
                mViewHolder.mOldPasswordEditText.setActivated(true);
                break;
            case 2:
                mViewHolder.mNewPwdErrorTextView.setText(getErrorMessage(errCode));
                mViewHolder.mNewPasswordEditText.setActivated(true);
                break;
            case 3:
            case 4:
                mViewHolder.mNewPwdErrorTextView.setText(getErrorMessage(errCode));
                mViewHolder.mPasswordConfirmEditText.setActivated(true);
                break;
            case 5:
            case 6:
                mViewHolder.mIdVerifyErrorTextView.setText(getErrorMessage(errCode));
                mViewHolder.mIdVerifyEditText.setActivated(true);
                break;
        }
    }

    /**
     * Returns an empty string for any code outside 1 to 6.
     */
    protected String getErrorMessage(int errCode) {
        String message = "";
        switch (errCode) {
            case 1:
                message = getContext().getString(AppResources.AppString.trade_acc_org_psw_empty);
                break;
            case 2:
                message = getContext().getString(AppResources.AppString.trade_acc_new_psw_empty);
                break;
            case 3:
                message = getContext().getString(AppResources.AppString.trade_acc_confirm_psw_empty);
                break;
            case 4:
                message = getContext().getString(AppResources.AppString.trade_acc_new_psw_diff);
                break;
            case 5:
                message = getContext().getString(AppResources.AppString.string_password_iid_empty);
                break;
            case 6:
                message = getContext().getString(AppResources.AppString.string_password_invalid_iid);
                break;
        }
        return message;
    }

    @Override
    public void onChangeSuccess() {
        hideKeyboard();
        setButtonStatus(false);
        showLoading(true);
        clearFocus();
    }

    protected void hideKeyboard() {
        if (getContext() != null) {
            // Hides the soft keyboard tied to this view's window token.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void showLogoutDialog(boolean isMainAccount) {
        setButtonStatus(true);
        showLoading(false);
        new TitleMessageDialog2(getContext())
                .setMessage(getLogoutMessage(isMainAccount))
                .setMainActionClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLogoutConfirmed(isMainAccount);
                    }
                })
                .show();
    }

    /**
     * The default text ignores isMainAccount; subclasses can vary it.
     */
    protected CharSequence getLogoutMessage(boolean isMainAccount) {
        return getContext().getString(AppResources.AppString.string_password_change_password_success_and_logout);
    }


    @Override
    public void showMessageDialog(String message, String behavior) {
        setButtonStatus(true);
        showLoading(false);
        String showMessage = DjHelper.appendInParens(message, behavior);
        DialogFactory.getInstance()
                .createTitleMessageDialog(getContext())
                .setMessage(showMessage)
                .apply();
    }

    /**
     * 當關閉的時候要做甚麼事情
     */
    protected abstract void onClose();

    /**
     * 確認登出詢問後要做甚麼事情
     */
    protected abstract void onLogoutConfirmed(boolean isMainAccount);

    /**
     * Called during field initialization, before initViews has run, so the new presenter must not
     * touch the view holder while it is being created.
     */
    protected abstract ChangePasswordContract.Presenter createPresenter();
}
