/*
 * Contract for registering a timeout callback with a delay in milliseconds, and for cancelling it.
 */
package com.garnebex.djcoretrade.request;

public interface TimeoutManager {

    interface TimeoutCallback {
        void onTimeout(TimeoutManager sender);
    }

    void removeTimeout(TimeoutCallback callback);

    void addTimeout(TimeoutCallback callback, int milliseconds);
}
