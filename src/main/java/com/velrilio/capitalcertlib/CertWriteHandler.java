/*
 * Handles the gateway's reply to a certificate request. For a reply of the form 0|data, the
 * trimmed data is stored as the manager's certPem and written with the common name to a
 * per-product .cert file, and then action 2 is dispatched. Connection failures report 999, and any
 * other outcome reports 998.
 */
package com.velrilio.capitalcertlib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CertWriteHandler implements MobileGateway.GatewayListener {

    public final CapitalCertManager manager;

    public CertWriteHandler(final CapitalCertManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(final long token, final int resultCode, final String result) {
        if ((result == null || result.isEmpty())
                || result.contains("E999:")) {
            manager.listener.onResult(manager.productId, 999, "產生憑證請求檔案連線失敗");
            return;
        }

        // split takes a regular expression, so the pipe is escaped; "0|ABC" gives the parts "0"
        // and "ABC".
        String[] parts = result.split("\\|");
        if (parts.length >= 2) {
            String returnCode = parts[0];
            String certRequestBase64 = parts[1];
            if (returnCode.equals("0")) {
                // 產生憑證資料
                manager.certPem = certRequestBase64.trim();
                // 寫出本機
                try {
                    final File directory = new File(manager.filesDir, manager.certDirName);
                    // FileWriter replaces any existing file, and a missing directory makes it
                    // throw, which is reported as 998 below.
                    final FileWriter writer = new FileWriter(
                            directory.getAbsolutePath()
                                    + File.separator
                                    + manager.productId
                                    + ".cert"
                    );
                    try {
                        writer.write(manager.commonName + "\n" + manager.certPem);
                    } finally {
                        writer.close();
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    manager.listener.onResult(manager.productId, 998, "產生憑證請求檔案失敗");
                    return;
                }
                manager.dispatchAction(2);
                return;
            }
        }
        manager.listener.onResult(manager.productId, 998, "產生憑證請求檔案失敗");
    }
}
