/*
 * Callbacks for account and login events, each given the sender object; LogoutReason and
 * LogoutInfo describe why a logout happened and any error attached to it.
 */
package com.garnebex.djcore.data.account;

import com.garnebex.djcore.event.NamedItem;

public interface AccountListener {

    public enum LogoutReason {
        None,
        FromUser,
        DiffUser,
        BackgroundAutoLogout,
        ResetSetting,
        ReAuthFail,
        ForceLogout_DupUser,
        ForceLogout_AutoLogout,
        ForceLogout_Unknown,
    }


    /**
     * Mutable holder with public fields; both start null until whoever sends the notification
     * fills them.
     */
    public class LogoutInfo {
        public LogoutReason reason;
        public NamedItem error;
    }

    public void notifyAccountChanged(Object sender, String oldUserid, boolean isLogin);

    public void notifyLoggedOut(Object sender, LogoutInfo logoutInfo);

    public void notifyLogout(Object sender, String userid, String tsID);

    public void notifyReAuth(Object sender, String userid, String tsID);

    public void notifyLoginResult(Object sender, String userId, String tsid);

    public void notifyLogin(Object sender);

    public void notifyLoginError(Object sender, String errorcode);

}
