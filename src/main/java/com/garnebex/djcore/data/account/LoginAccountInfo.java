/*
 * Flat record of one saved login, filled from a LoginInfo by fillFrom and read and written through
 * Gson. Every field carries @Since(1.0), so a Gson built with a version below 1.0 skips them all.
 * The login type is stored as the int from getVersionCode(), not as the object.
 */
package com.garnebex.djcore.data.account;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcore.data.login.LoginInfo;

public class LoginAccountInfo {
    @Since(1.0) public int loginType;
    @Since(1.0) public String dataKey;
    @Since(1.0) public String fullUserID;
    @Since(1.0) public String userID;
    @Since(1.0) public String branchID;
    @Since(1.0) public String groupID;
    /**
     * Gson writes and reads this field under the JSON key "password", not under the field name.
     */
    @SerializedName("password") @Since(1.0) public String mima;
    @Since(1.0) public String displayName;
    @Since(1.0) public String tsID;
    @Since(1.0) public boolean lastIsLogined;   //最後上次登入
    @Since(1.0) public boolean isSavePassword;
    @Since(1.0) public int loginModeID;
    @Since(1.0) public int loginSequenceNo;
    @Since(1.0) public boolean isSubAccNeedCAVerify;    //子帳號是否需要簽署CA憑證(子帳號要設定交易密碼)
    @Since(1.0) public String simGameName;      //模擬類型

    /**
     * Copies every field from loginInfo; a null loginInfo or a null mLoginType throws
     * NullPointerException before any field is set.
     */
    public void fillFrom(LoginInfo loginInfo) {
        this.loginType = loginInfo.mLoginType.getVersionCode();
        this.loginModeID = loginInfo.mLoginModeID;
        this.fullUserID = loginInfo.mFullUserID;
        this.userID = loginInfo.mUserID;
        this.branchID = loginInfo.mBranchID;
        this.groupID = loginInfo.mGroupID;
        this.dataKey = loginInfo.mDataKey;
        this.mima = loginInfo.mMima;
        this.tsID = loginInfo.mTSID;
        this.displayName = loginInfo.mDisplayUserName;
        this.isSavePassword = loginInfo.mIsSaveMima;
        this.lastIsLogined = loginInfo.mIsLogined;
        this.loginSequenceNo = loginInfo.mLoginSequenceNo;
        this.isSubAccNeedCAVerify = loginInfo.mIsSubAccNeedCAVerify;
        this.simGameName = loginInfo.mSimGameName;

        // This relies on isSavePassword having just been copied from mIsSaveMima. When that flag
        // is false the mima is dropped, so the record keeps every other login detail but no mima.
        if (!isSavePassword) {
            mima = null;
        }
    }


}
