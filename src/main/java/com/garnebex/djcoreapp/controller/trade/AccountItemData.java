/*
 * Holds the state of one row in the account list: the login record it shows, its position in the
 * list and whether it is the main account. AccountListView builds one for each account and
 * renumbers them after a deletion.
 */
package com.garnebex.djcoreapp.controller.trade;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;

@Deprecated
public class AccountItemData {
    private String mErrorMessage;
    private LoginInfo mLoginParam;
    private boolean mIsMainAccount = false;
    private LoginType mUILoginType = LoginType.PID;
    /**
     * Kept equal to the row's position in AccountListView's lists. Rebuilding after a removal
     * resets it to 0..n-1.
     */
    private int mIndex;

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public void setLoginParam(LoginInfo param) {
        this.mLoginParam = param;
    }

    public LoginInfo getLoginParam() {
        return this.mLoginParam;
    }

    public boolean isMainAccount() {
        return this.mIsMainAccount;
    }

    public void setMainAccount(boolean isMainAccount) {
        this.mIsMainAccount = isMainAccount;
    }
}
