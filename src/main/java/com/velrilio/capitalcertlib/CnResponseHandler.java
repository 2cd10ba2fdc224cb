/*
 * Handles the gateway's common-name reply: only return code 66521 with a second pipe-separated
 * part is accepted, and then the trimmed name is stored and the gateway's resultCode is dispatched
 * as the next action.
 */
package com.velrilio.capitalcertlib;

public class CnResponseHandler implements MobileGateway.GatewayListener {

    public final CapitalCertManager manager;

    public CnResponseHandler(final CapitalCertManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(final long token, final int resultCode, final String result) {
        if ((result == null || result.isEmpty())
                || result.contains("E999:")) {
            manager.listener.onResult(manager.productId, 999, "憑證CN取得連線失敗");
            return;
        }
        String[] parts = result.split("\\|");
        if (parts.length >= 2) {
            String returnCode = parts[0];
            String commonName = parts[1];
            if (returnCode.equals("66521")) {
                // The write handlers put this name on the first line of the .cert file.
                manager.commonName = commonName.trim();
                manager.dispatchAction(resultCode);
                return;
            }
        }
        manager.listener.onResult(manager.productId, 998, "憑證CN取得失敗");
    }
}
