/*
 * Receives the outcome of a LoginTask on the main thread: the session and param on success, or the
 * error item.
 */
package com.garnebex.djcoreapp.controller.login;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.event.NamedItem;

public interface LoginListener {
    void onLoginSuccess(UserSession session, LoginInfo param);

    void onLoginError(NamedItem error);
}
