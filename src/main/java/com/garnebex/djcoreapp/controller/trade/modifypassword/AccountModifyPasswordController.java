/*
 * Presenter for changing the password of a chosen trade account under login type AID.
 * ModifyPasswordView hands it the account's login parameters through setLoginParam before starting
 * it. doChangePassword sends the old and new passwords through TradeAuthManager, and on success
 * asks the view for the logout dialog.
 */
package com.garnebex.djcoreapp.controller.trade.modifypassword;

import com.garnebex.djappbase.controller.changepassword.BasePasswordPresenter;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.TaskCallback;

public class AccountModifyPasswordController extends BasePasswordPresenter {
    public AccountModifyPasswordController(ChangePasswordContract.FormView view) {
        super(view);
    }

    @Override
    protected LoginType getLoginType() {
        return LoginType.AID;
    }

    @Override
    protected void doChangePassword(ChangePasswordContract.PasswordForm newPasswordForm) {
        LoginInfo loginInfo = resolveAccountLogin(mLoginParam);
        TradeAuthManager.getInstance2().changePassword(loginInfo, newPasswordForm.oldPassword, newPasswordForm.newPassword, new TaskCallback() {
            @Override
            public void onTaskSuccessful(String requestID, String message, Object result) {
                // isCurrentUser compares the account's TSID and user ID with the active login.
                // ModifyPasswordView treats true as the full logout flow and false as logging out
                // only this account.
                mView.showLogoutDialog(isCurrentUser(mLoginParam.mTSID, mLoginParam.mUserID));
            }

            @Override
            public void onTaskError(String requestID, String message, String errorCode, String errorMsg) {
                mView.showMessageDialog(errorCode, errorMsg);
            }
        });
    }


}
