/*
 * Builds the body of a trade request from a LoginInfo and an xqid on the LogoutRequest base. The
 * constructor copies the inputs, and buildRequestBody picks one of two formats.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.util.StringUtil2;
import com.garnebex.djcore.util.DjHelper;

public class TradeQuery extends LogoutRequest {

    public LoginType mLoginType;
    public String mTradeUserID;
    public int mLoginModeID;
    public String mBranchID;
    public String mXQID;

    public TradeQuery(LoginInfo info, String xqid){
        this.mLoginType = info.mLoginType;
        this.mTradeUserID = info.mUserID;
        this.mLoginModeID = info.mLoginModeID;
        this.mBranchID = info.mBranchID;
        this.mXQID = xqid;
    }

    @Override
    public String buildRequestBody() {
        String body;
        // With a branch id, mode is the login type's version code and bid and xqid are sent.
        // Without one, mode is mLoginModeID and only the encoded user follows. The xqid goes in
        // unencoded.
        if(!DjHelper.isNullOrEmpty(this.mBranchID))
            body = String.format("type=Trade&mode=%d&bid=%s&user=%s&xqid=%s", mLoginType.getVersionCode(), mBranchID, StringUtil2.encode(mTradeUserID), mXQID);
        else
            body = String.format("type=Trade&mode=%d&user=%s", mLoginModeID, StringUtil2.encode(mTradeUserID));
        return body;
    }

}
