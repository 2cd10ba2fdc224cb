/*
 * Hooks through which ChangePasswordView builds the submitted form from its view holder and
 * adjusts the header, fields and actions each time the form is shown.
 */
package com.garnebex.djappbase.controller.changepassword;

import android.content.Context;

import com.garnebex.djcore.data.login.LoginInfo;

public interface ChangePasswordInterceptor {

    ChangePasswordContract.PasswordForm createForm(ChangePasswordViewHolder viewHolder);

    void customizeHeader(Context context, ChangePasswordViewHolder viewHolder, LoginInfo loginInfo);

    void customizeFields(Context context, ChangePasswordViewHolder viewHolder, LoginInfo loginInfo);

    void customizeActions(Context context, ChangePasswordViewHolder viewHolder, LoginInfo loginInfo);

}
