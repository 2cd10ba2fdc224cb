/*
 * Presenter for changing the password of the current login under login type PID. The constructor
 * binds the presenter to TradeAuthManager's current login. Trade systems accepted by
 * TradeSystem.isXqOrMdj go to changeXqPassword and all others to changePassword. Both share one
 * callback, which on success always requests the full logout dialog.
 */
package com.garnebex.djcoreapp.controller.trade.modifypassword;

import com.garnebex.djappbase.controller.changepassword.BasePasswordPresenter;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.trade.TradeSystem;

public class ModifyPasswordController extends BasePasswordPresenter {
    public ModifyPasswordController(ChangePasswordContract.FormView modifyPasswordView) {
        super(modifyPasswordView);
        // The login parameters are set here rather than by the view, because this form always
        // edits the session that is signed in now.
        setLoginParam(TradeAuthManager.getInstance2().getCurrentLogin());
    }

    /**
     * Passing true to showLogoutDialog, unlike AccountModifyPasswordController, which asks
     * isCurrentUser.
     */
    private TaskCallback loginCallback = new TaskCallback() {
        @Override
        public void onTaskSuccessful(String requestID, String message, Object result) {
            mView.showLogoutDialog(true);
        }

        @Override
        public void onTaskError(String requestID, String message, String errorCode, String errorMsg) {
            mView.showMessageDialog(errorCode, errorMsg);
        }
    };

    @Override
    protected LoginType getLoginType() {
        return LoginType.PID;
    }

    @Override
    protected void doChangePassword(ChangePasswordContract.PasswordForm newPasswordForm) {
        LoginInfo loginInfo = resolveAccountLogin(mLoginParam);
        // The branch depends only on the trade system ID in the login parameters, not on the form
        // contents.
        if (TradeSystem.isXqOrMdj(mLoginParam.mTSID)) {
            TradeAuthManager.getInstance2().changeXqPassword(loginInfo, newPasswordForm.oldPassword, newPasswordForm.newPassword, loginCallback);
        } else {
            TradeAuthManager.getInstance2().changePassword(loginInfo, newPasswordForm.oldPassword, newPasswordForm.newPassword, loginCallback);
        }
    }
}
