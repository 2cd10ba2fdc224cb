/*
 * Formats a password-change body from the values given to the constructor. User and both passwords
 * are passed through StringUtil2.encode, while mode, kind and sync go in raw.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.util.StringUtil2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PasswordChangeRequest extends BaseRequest {
    private static final Logger logger = LoggerFactory.getLogger(PasswordChangeRequest.class);

    public String mBranchID;

    protected String mMode;
    protected String mUserID;
    protected String mMimaOld;
    protected String mMimaNew;
    protected PasswordType mPWType;
    protected String mSyncNetVoicePW;

    public PasswordChangeRequest(String mode, String userId, String oldPasswd, String newPasswd, PasswordType pwType,
            String syncNetVoicePW) {
        super();
        mSyncNetVoicePW = "N";
        mMode = mode;
        mUserID = userId;
        mMimaOld = oldPasswd;
        mMimaNew = newPasswd;
        mPWType = pwType;
        // Replaces the "N" set above with the argument as given; a null here is printed as "null"
        // by String.format.
        mSyncNetVoicePW = syncNetVoicePW;
    }

    @Override
    public String buildRequestBody() {
        // A null password type leaves kind empty instead of failing on getName.
        return String.format("mode=%s&user=%s&oldPassword=%s&newPassword=%s&kind=%s&sync=%s", mMode,
                StringUtil2.encode(mUserID), StringUtil2.encode(mMimaOld), StringUtil2.encode(mMimaNew),
                (mPWType != null) ? mPWType.getName() : "", mSyncNetVoicePW);
    }
}
