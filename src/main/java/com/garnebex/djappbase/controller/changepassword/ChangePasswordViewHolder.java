/*
 * Looks up each widget of the change-password screen once from a root view and exposes them as
 * public fields. The strategies use these fields to hide, show and fill the header, checkbox and
 * rule texts, and they read the form input from the four edit texts. The three error labels are
 * also gathered into an array so they can be handled together by index.
 */
package com.garnebex.djappbase.controller.changepassword;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djappbase.R;

public class ChangePasswordViewHolder {
    public com.garnebex.djappbase.controller.titlebar.TitleBar mTitleBar;
    public TextView mBrokerNameTextView;
    public View mBrokerNameDivider;
    public TextView mAccountTextView;
    public TextView mAccountDescTextView;

    public EditText mOldPasswordEditText;
    public EditText mNewPasswordEditText;
    public EditText mPasswordConfirmEditText;
    public EditText mIdVerifyEditText;

    public TextView mOldPwdErrorTextView;
    public TextView mNewPwdErrorTextView;
    public TextView mIdVerifyErrorTextView;

    /**
     * Filled in the constructor in a fixed order: index 0 is the old-password error label, 1 the
     * new-password error label and 2 the ID-verification error label. Code that indexes this array
     * relies on that order.
     */
    public TextView[] mErrorTextViews = new TextView[3];

    public View mIDVerifyLayout;

    public View mOldPwdVisibleChangeView;
    public View mNewPwdVisibleChangeView;
    public View mConfirmPwdVisibleChangeView;

    public CheckBox mCheckBox;
    public TextView mRuleTitleTextView;
    public TextView mRuleContentTextView;
    public View loadingView;

    /**
     * Every field is taken from the given root, which must contain the change-password layout. An
     * ID that is not found leaves its field null, and a view of the wrong widget type fails at the
     * cast.
     */
    public ChangePasswordViewHolder(View view) {
        mTitleBar = new com.garnebex.djappbase.controller.titlebar.TitleBar(view);

        mBrokerNameTextView = (TextView) view.findViewById(R.id.id_changePassword_brokerNameTextView);
        mBrokerNameDivider = view.findViewById(R.id.id_changePassword_brokerNameDivider);

        mAccountTextView = (TextView) view.findViewById(R.id.id_changePassword_accountTextView);
        mAccountDescTextView = (TextView) view.findViewById(R.id.id_changePassword_accountDescTextView);

        mOldPasswordEditText = (EditText) view.findViewById(R.id.id_changePassword_oldPwdEditText);
        mNewPasswordEditText = (EditText) view.findViewById(R.id.id_changePassword_passwordEditText);
        mPasswordConfirmEditText = (EditText) view.findViewById(R.id.id_changePassword_confirmPwdEditText);
        mIDVerifyLayout = view.findViewById(R.id.id_changePassword_idVerifyLayout);
        mIdVerifyEditText = (EditText) view.findViewById(R.id.id_changePassword_idEditText);

        mErrorTextViews[0] = mOldPwdErrorTextView = (TextView) view.findViewById(R.id.id_changePassword_newPwdErrorTextView);
        mErrorTextViews[1] = mNewPwdErrorTextView = (TextView) view.findViewById(R.id.id_changePassword_passwordErrorTextView);
        mErrorTextViews[2] = mIdVerifyErrorTextView = (TextView) view.findViewById(R.id.id_changePassword_idErrorTextView);

        mOldPwdVisibleChangeView = view.findViewById(R.id.id_changePassword_oldPwdVisibleChangeView);
        mNewPwdVisibleChangeView = view.findViewById(R.id.id_changePassword_newPwdVisibleChangeView);
        mConfirmPwdVisibleChangeView = view.findViewById(R.id.id_changePassword_confirmPwdVisibleChangeView);

        mCheckBox = (CheckBox) view.findViewById(R.id.id_changePassword_checkBox);
        mRuleTitleTextView = (TextView) view.findViewById(R.id.id_changePassword_ruleTitleTextView);
        mRuleContentTextView = (TextView) view.findViewById(R.id.id_changePassword_ruleTextView);

        // The loading overlay uses a shared common layout ID rather than a change-password one, so
        // the root must also include that common loading layout.
        loadingView = view.findViewById(R.id.id_common_loading_rootLayout);
    }
}
