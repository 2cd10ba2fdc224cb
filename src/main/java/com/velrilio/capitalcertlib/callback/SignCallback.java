package com.velrilio.capitalcertlib.callback;

/**
 * Result of CapitalCertManager.reportCertInfo: the signature with the certificate's details, or
 * an error code and message.
 */
public interface SignCallback {
    void onMessage(String productId, String data, String signature, String commonName, String serialNumber,
                   String certData, String issueDate, String validDate, String issuerDN, String subjectDN, String certSha1);

    void onResult(String productId, int error, String message);
}
