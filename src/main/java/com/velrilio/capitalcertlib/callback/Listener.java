/*
 * Receives text messages and a result carrying a certificate serial, error code and tag.
 */
package com.velrilio.capitalcertlib.callback;

public interface Listener {
    void onMessage(String message);
    void onResult(String certSN, int error,String tag);
}
