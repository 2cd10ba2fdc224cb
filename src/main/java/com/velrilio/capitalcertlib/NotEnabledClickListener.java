/*
 * Dialog button handler that reports code 300 with the not-activated message for the certificate
 * id it was built with, and does nothing else.
 */
package com.velrilio.capitalcertlib;

import android.content.DialogInterface;

public class NotEnabledClickListener implements DialogInterface.OnClickListener {

    public final CapitalCertManager manager;
    public final String certId;

    public NotEnabledClickListener(
            final CapitalCertManager manager,
            final String certId
    ) {
        this.manager = manager;
        this.certId = certId;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        manager.listener.onResult(certId, 300, "未開通");
    }
}
