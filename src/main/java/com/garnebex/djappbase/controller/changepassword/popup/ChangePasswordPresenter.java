/*
 * Change-password presenter for the popup. It submits the form through the trade auth service
 * using the login parameters set on it, then shows the view's logout dialog on success or a
 * message dialog with the error code and text on failure.
 */
package com.garnebex.djappbase.controller.changepassword.popup;

import com.garnebex.djappbase.controller.changepassword.BasePasswordPresenter;
import com.garnebex.djappbase.controller.changepassword.ChangePasswordContract;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.account.TaskCallback;

public class ChangePasswordPresenter extends BasePasswordPresenter {

    public ChangePasswordPresenter(ChangePasswordContract.FormView view) {
        super(view);
    }

    @Override
    protected LoginType getLoginType() {
        return LoginType.AID;
    }

    @Override
    protected void doChangePassword(ChangePasswordContract.PasswordForm form) {
        // For any login type other than PID, the user ID is sent as branch ID, a dash, then user
        // ID; for example, branch 12 and user 345 give 12-345.
        if (mLoginParam.mLoginType != LoginType.PID) {
            mLoginParam.mUserID = mLoginParam.mBranchID + "-" + mLoginParam.mUserID;
        }
        TradeAuthManager.getInstance2().changePassword(mLoginParam, form.oldPassword, form.newPassword, new TaskCallback() {

            @Override
            public void onTaskSuccessful(String from, String action, Object obj) {
                mView.showLogoutDialog(true);
            }

            @Override
            public void onTaskError(String from, String action, String code, String msg) {
                mView.showMessageDialog(code, msg);
            }
        });
    }

    /**
     * Called on back to log the account out. Any exception is only printed, so closing goes ahead.
     */
    public void cancelRequest() {
        try {
            TradeAuthManager.getInstance2().logoutAccount(mLoginParam, null);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
