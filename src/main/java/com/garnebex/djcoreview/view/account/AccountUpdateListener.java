package com.garnebex.djcoreview.view.account;

/**
 * Told the account (user id) that registration or a sign-up page has just set, so a login form can
 * fill it in.
 */
public interface AccountUpdateListener {
    void onAccountUpdate(String account);
}
