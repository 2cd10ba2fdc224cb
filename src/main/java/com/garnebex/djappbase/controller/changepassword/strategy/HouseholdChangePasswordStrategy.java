/*
 * Customization for the PSCAP trade system, chosen by the factory. With a voice password it shows
 * a voice-password tip in the header and hides the rule section. Otherwise it lists the trade
 * accounts tied to the login in the header and shows the rule section with broker text. The form
 * it builds never asks to sync the voice password.
 */
package com.garnebex.djappbase.controller.changepassword.strategy;

import android.content.Context;
import android.view.View;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordViewHolder;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.List;

public class HouseholdChangePasswordStrategy extends DefaultChangePasswordStrategy {

    @Override
    public void customizeHeader(Context context, ChangePasswordViewHolder holder, LoginInfo loginInfo) {
        if (PasswordType.VOICE == loginInfo.mMimaType) {

            holder.mAccountDescTextView.setVisibility(View.VISIBLE);
            holder.mAccountDescTextView.setText(context.getString(R.string.string_password_changeVoicePasswordTip));

        } else {

            // The accounts come from the auth service's account data. With no data or an empty
            // account list, the description is left untouched, because this override does not call
            // the default one that hides it.
            TradeAuthManager tradeAuthManager = TradeAuthManager.getInstance2();
            UserAccountData userAccountData = tradeAuthManager.findUIDAccountByParam(loginInfo);

            if (userAccountData != null && userAccountData.getAccounts() != null && !userAccountData.getAccounts().isEmpty()) {
                List<TradeAccount> accounts = userAccountData.getAccounts();
                StringBuilder builder = new StringBuilder();

                // Joins display IDs with commas and no spaces; for example, A1, B2 and C3 give
                // A1,B2,C3, which then fills the placeholder of the household account string.
                for (int i = 0; i < accounts.size(); i++) {
                    builder.append(accounts.get(i).getDisplayAID());
                    if (i != accounts.size() - 1) {
                        builder.append(',');
                    }
                }
                holder.mAccountDescTextView.setVisibility(View.VISIBLE);
                holder.mAccountDescTextView.setText(context.getString(R.string.string_password_household_account_xxx, builder.toString()));
            }
        }
    }

    /**
     * Same as the default: the checkbox is hidden and unchecked.
     */
    @Override
    public void customizeFields(Context context, ChangePasswordViewHolder holder, LoginInfo loginInfo) {
        super.customizeFields(context, holder, loginInfo);
    }

    @Override
    public void customizeActions(Context context, ChangePasswordViewHolder holder, LoginInfo loginInfo) {
        // 语音密码情况下不显示电子交易密码规则
        if (PasswordType.VOICE == loginInfo.mMimaType) {

            holder.mRuleTitleTextView.setVisibility(View.GONE);
            holder.mRuleContentTextView.setVisibility(View.GONE);

        }
        else {

            // Both rule views are made visible explicitly, so an earlier voice-password call
            // cannot leave them hidden. Unlike the default, the broker text flag is always empty
            // here, since voice passwords never reach this branch.
            holder.mRuleTitleTextView.setVisibility(View.VISIBLE);
            holder.mRuleContentTextView.setVisibility(View.VISIBLE);

            // 更新券商提示信息
            holder.mRuleContentTextView.setText(TradeUtil.getBrokerText(loginInfo.mTSID,
                    "",
                    context.getString(R.string.change_psw_rule)));
        }
    }

    @Override
    public ChangePasswordContract.PasswordForm createForm(ChangePasswordViewHolder holder) {
        ChangePasswordContract.PasswordForm form = super.createForm(holder);

        // 一律不同步密码
        form.isSyncNetVoicePassword = false;

        return form;
    }
}
