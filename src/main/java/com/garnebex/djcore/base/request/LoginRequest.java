/*
 * Holds login inputs as public fields with non-null defaults; body building and parsing fall back
 * to BaseRequest's defaults.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;

public class LoginRequest extends BaseRequest {

    public String mTSID = "";
    public LoginType mLoginType = LoginType.NONE;
    public String mUserID = "";
    public String mMima = "";

    public PasswordType mPWType = PasswordType.NET;

}
