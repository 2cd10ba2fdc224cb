/*
 * Success or error callback for asynchronous account tasks, keyed by trade system and user.
 */
package com.garnebex.djcore.data.account;

public interface TaskCallback {
    void onTaskSuccessful(String tradeSystem,String userID, Object task);

    void onTaskError(String tradeSystem, String userID, String DjID, String msg);
}
