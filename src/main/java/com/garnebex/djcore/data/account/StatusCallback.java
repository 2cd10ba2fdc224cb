/*
 * Callback told when a trade system branch changes login state.
 */
package com.garnebex.djcore.data.account;

public interface StatusCallback {

    void onStatusChanged(String tradeSystem, String branchID, LoginState status);

}
