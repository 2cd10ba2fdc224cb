/*
 * Receives status messages, loading-state changes and update notices from subscription operations.
 */
package com.garnebex.djmodestocksubscription;

public interface SubscriptionCallback {
    void showMessage(String message);
    void setLoading(boolean loading);
    void onUpdated();
}
