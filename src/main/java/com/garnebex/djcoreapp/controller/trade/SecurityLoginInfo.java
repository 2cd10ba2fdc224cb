/*
 * Holds a broker id, its login type and a remember-password value, all fixed at construction.
 */
package com.garnebex.djcoreapp.controller.trade;

import com.garnebex.djcore.data.login.LoginType;

/**
 * 證劵公司登入資訊
 *
 */
@Deprecated
public class SecurityLoginInfo {
    private String mTSID;                                   //證券商代號
    private LoginType mUILoginType = LoginType.PID;     //登入模式
    private String mRememberPwd;                          //是否需要記憶密碼
    
    public SecurityLoginInfo(String tsid, int uiLoginType, String rememberPwd) {
        mTSID = tsid;
        mRememberPwd = rememberPwd;
        // The integer login type is converted with LoginType.fromValue; rememberPwd is stored as
        // the String it is given.
        mUILoginType = LoginType.fromValue(uiLoginType);
    }

    public String getTSID() {
        return mTSID;
    }

    public LoginType getUILoginType() {
        return mUILoginType;
    }
}
