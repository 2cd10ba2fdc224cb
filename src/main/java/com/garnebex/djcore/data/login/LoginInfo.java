/*
 * Mutable record of one login attempt or saved login: trade system, login and password types, user
 * and branch ids, social and mFacebook identities, and flags that track login progress. String
 * fields start as empty strings, so equals and hashCode can call methods on them. copy builds a
 * new instance from selected fields. equals and hashCode define identity by the same six ids, so
 * instances work as hash collection keys as long as those ids stay unchanged.
 */
package com.garnebex.djcore.data.login;

public class LoginInfo {
    public String mTSID = "";
    public LoginType mLoginType = LoginType.NONE;
    public PasswordType mMimaType = PasswordType.NET;
    public String mSyncNetVoicePW = "N";
    public String mUserID = "";
    public String mMima = "";
    public String mBranchID = "";
    public int mLoginModeID = 0;
    public String mFullUserID = "";
    public String mGroupID = "";
    public String mDataKey = "";

    public String socialUserId = "";
    public String socialLoginToken = "";
    public String socialUserName = "";

    public String mFacebookID = "";
    public String mFacebookToken = "";
    public String mFacebookName = "";

    public String mDisplayUserName = "";
    public boolean mIsSaveMima;

    public int mEnableOversea = 0;
    public boolean mForceEnableOversea = false; // 強制允許海期帳號登入

    public boolean mIsBioLogin = false;
    public boolean mIsLogined = false;
    public boolean mIsLoginLast = false;
    public int mLoginSequenceNo; //登入順序
    public boolean mIsSubAccNeedCAVerify = false;

    public String mSimGameName;

    public boolean mHadExecutedLogin = false;
    public boolean mIsLoginFail = false;
    public String mErrorMsg;

    /**
     * Not every field is copied: mForceEnableOversea, mIsBioLogin, mHadExecutedLogin,
     * socialLoginToken and the three mFacebook fields keep their defaults in the copy. A null
     * argument throws NullPointerException.
     */
    public static LoginInfo copy(LoginInfo pInfo) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.mTSID = pInfo.mTSID;
        loginInfo.mLoginType = pInfo.mLoginType;
        loginInfo.mMimaType = pInfo.mMimaType;
        loginInfo.mSyncNetVoicePW = pInfo.mSyncNetVoicePW;
        loginInfo.mUserID = pInfo.mUserID;
        loginInfo.mMima = pInfo.mMima;
        loginInfo.mBranchID = pInfo.mBranchID;
        loginInfo.mLoginModeID = pInfo.mLoginModeID;
        loginInfo.mFullUserID = pInfo.mFullUserID;
        loginInfo.mGroupID = pInfo.mGroupID;
        loginInfo.mDataKey = pInfo.mDataKey;

        loginInfo.socialUserId = pInfo.socialUserId;
        loginInfo.socialUserName = pInfo.socialUserName;

        loginInfo.mDisplayUserName = pInfo.mDisplayUserName;
        loginInfo.mIsSaveMima = pInfo.mIsSaveMima;
        loginInfo.mEnableOversea = pInfo.mEnableOversea;
        loginInfo.mIsLogined = pInfo.mIsLogined;
        loginInfo.mIsLoginLast = pInfo.mIsLoginLast;
        loginInfo.mLoginSequenceNo = pInfo.mLoginSequenceNo;
        loginInfo.mIsSubAccNeedCAVerify = pInfo.mIsSubAccNeedCAVerify;
        loginInfo.mSimGameName = pInfo.mSimGameName;
        loginInfo.mIsLoginFail = pInfo.mIsLoginFail;
        loginInfo.mErrorMsg = pInfo.mErrorMsg;
        return loginInfo;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof LoginInfo)) return false;

        LoginInfo that = (LoginInfo) o;

        // Each compared field must be non-null on this instance, where a null throws
        // NullPointerException; a null on the other instance only makes the result unequal.
        if (!mTSID.equals(that.mTSID)) return false;
        if (!mUserID.equals(that.mUserID)) return false;
        if (!mBranchID.equals(that.mBranchID)) return false;
        if (!mGroupID.equals(that.mGroupID)) return false;
        if (!mFullUserID.equals(that.mFullUserID)) return false;
        return socialUserId.equals(that.socialUserId);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over the same six fields as equals; for example, two logins
        // that differ only in mMima hash alike and compare equal.
        int result = mTSID.hashCode();
        result = 31 * result + mUserID.hashCode();
        result = 31 * result + mBranchID.hashCode();
        result = 31 * result + mGroupID.hashCode();
        result = 31 * result + mFullUserID.hashCode();
        result = 31 * result + socialUserId.hashCode();
        return result;
    }
}
