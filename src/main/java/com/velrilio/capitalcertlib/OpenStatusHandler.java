/*
 * Handles the activation-status reply: an empty reply reports 999, and otherwise the certificate
 * is marked active and onMessage fires.
 */
package com.velrilio.capitalcertlib;

public class OpenStatusHandler implements HttpRequestThread.HttpStringCallback {

    public final CapitalCertManager manager;

    public OpenStatusHandler(final CapitalCertManager manager) {
        this.manager = manager;
    }

    @Override
    public void onString(final long token, final String result) {
        if (result == null || result.isEmpty()) {
            manager.listener.onResult(manager.productId, 999, "憑證開通連線失敗");
        } else {
            // Any occurrence of 999 in the text, such as inside E999:, reports 300 with the raw
            // reply.
            if (result.contains("999")) {
                manager.listener.onResult(manager.productId, 300, result);
            } else {
                manager.statusMessage = "憑證狀態正常";
                CapitalCertManager.setCertActive(manager, true);
                manager.listener.onMessage(manager.productId);
            }
        }
    }
}
