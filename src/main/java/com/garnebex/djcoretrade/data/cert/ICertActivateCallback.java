/*
 * Callback for a certificate activation prompt, receiving the entered PIN or a cancel.
 */
package com.garnebex.djcoretrade.data.cert;

public interface ICertActivateCallback {
    public void onConfirmActivate(String PIN);
    public void onCancelActivate();
}
