/*
 * Base change-password customization for every trade system without its own strategy. It hides the
 * account description and the checkbox, fills the rule text with broker-specific text, and copies
 * the four text fields into a PasswordForm. The household strategy extends it and overrides the
 * header, the rule section and the form.
 */
package com.garnebex.djappbase.controller.changepassword.strategy;

import android.content.Context;
import android.view.View;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordInterceptor;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordViewHolder;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcoretrade.defaults.TradeUtil;

public class DefaultChangePasswordStrategy implements ChangePasswordInterceptor {

    @Override
    public void customizeHeader(Context context, ChangePasswordViewHolder holder, LoginInfo loginInfo) {
        holder.mAccountDescTextView.setVisibility(View.GONE);
    }

    @Override
    public void customizeFields(Context context, ChangePasswordViewHolder holder, LoginInfo loginInfo) {
        holder.mCheckBox.setVisibility(View.GONE);
        // The box is cleared as well as hidden, so no earlier checked state stays behind it.
        holder.mCheckBox.setChecked(false);

    }

    /**
     * The broker text lookup gets the flag "1" only for voice passwords and an empty flag
     * otherwise, with the generic rule string as its third argument.
     */
    @Override
    public void customizeActions(Context context, ChangePasswordViewHolder holder, LoginInfo loginInfo) {
        // 更新券商提示信息
        holder.mRuleContentTextView.setText(TradeUtil.getBrokerText(loginInfo.mTSID,
                (PasswordType.VOICE == loginInfo.mMimaType) ? "1" : "",
                context.getString(R.string.change_psw_rule)));
    }

    @Override
    public ChangePasswordContract.PasswordForm createForm(ChangePasswordViewHolder holder) {
        // No validation happens here: fields are copied exactly as typed, and an empty field gives
        // an empty string.
        ChangePasswordContract.PasswordForm form = new ChangePasswordContract.PasswordForm();

        form.oldPassword = holder.mOldPasswordEditText.getText().toString();
        form.newPassword = holder.mNewPasswordEditText.getText().toString();
        form.confirmPassword = holder.mPasswordConfirmEditText.getText().toString();
        form.iidVerify = holder.mIdVerifyEditText.getText().toString();

        return form;
    }

}
