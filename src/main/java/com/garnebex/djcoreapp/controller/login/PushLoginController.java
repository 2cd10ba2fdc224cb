/*
 * Handles a pushed login message. When no user name is known for mTSID, or the message demands a
 * forced login, it decrypts the pushed value with TimestampedCipher using the user id and encode
 * date. It then shows the user id and the result on the view. login clears the kept message's id
 * fields before running the base login.
 */
package com.garnebex.djcoreapp.controller.login;

import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.util.DjHelper;

public class PushLoginController extends LoginPresenterBase {

    private XpnsMessage mXPNSMessage;

    public PushLoginController(String tsid, LoginTypes.LoginViewContract contract, LoginHelper model) {
        super(tsid, contract, model);
    }

    @Override
    protected LoginTypes.LoginViewParam buildLoginInfo(LoginInfo loginParam) {
        LoginTypes.LoginViewParam loginRequest = new LoginTypes.LoginViewParam();
        loginRequest.loginParam = loginParam;
        return loginRequest;
    }

    /**
     * A stored param's mUserID replaces the masked-id lookup even when it is empty. If decryption
     * throws, the error is logged and an empty string is shown.
     */
    @Override
    public void handlePushMessage(XpnsMessage message) {
        if (message == null || DjHelper.isNullOrEmpty(message.mUserID)) {
            return;
        }

        if (!message.isValidIdType()) {
            return;
        }

        mXPNSMessage = message;
        String username = LoginIdMasker.getRealId(mTSID).trim();

        LoginInfo loginParam = mLoginService.findLoginParam(mTSID);
        if (loginParam != null) {
            username = loginParam.mUserID;
        }
        if (!DjHelper.isNullOrEmpty(username) && !mXPNSMessage.mForceLogin) {
            return;
        }

        String decodePwd = "";
        TimestampedCipher cipher = new TimestampedCipher();

        try {
            decodePwd = cipher.decryptWithTimestamp(mXPNSMessage.mUserID, mXPNSMessage.mUserPW, mXPNSMessage.mEncodeDate);
        } catch (Exception e) {
            logger.error("{}", e);
        }
        mView.showMessage(mXPNSMessage.mUserID, decodePwd);
    }

    /**
     * Clearing mUserID and mUserPW means the kept message no longer holds the pushed values once a
     * login starts.
     */
    @Override
    public void login(LoginInfo loginInfo) {
        if (mXPNSMessage != null && !DjHelper.isNullOrEmpty(mXPNSMessage.mUserID)) {
            mXPNSMessage.mUserID = "";
            mXPNSMessage.mUserPW = "";
        }
        super.login(loginInfo);
    }
}
