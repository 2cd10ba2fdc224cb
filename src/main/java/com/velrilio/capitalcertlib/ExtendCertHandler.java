/*
 * Handles the gateway's certificate-extension reply the same way as a new certificate: on 0|data
 * it stores the trimmed data as certPem, rewrites the per-product .cert file with the common name,
 * and dispatches action 2.
 */
package com.velrilio.capitalcertlib;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExtendCertHandler implements MobileGateway.GatewayListener {

    public final CapitalCertManager manager;

    public ExtendCertHandler(final CapitalCertManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(final long token, final int resultCode, final String result) {
        if ((result == null || result.isEmpty())
                || result.contains("E999:")) {
            manager.listener.onResult(manager.productId, 999, "憑證展延連線失敗");
            return;
        }
        // The pipe is escaped because split reads its argument as a regular expression.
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
                    manager.dispatchAction(2);
                    return;
                } catch (final IOException e) {
                    // A write failure falls through to the final report, whose message carries the
                    // raw gateway reply.
                    e.printStackTrace();
                }
            }
        }
        // This is reached for a non-zero code, for fewer than two parts, or after a failed write.
        manager.listener.onResult(manager.productId, 998, "憑證展延失敗 " + result);
    }
}
