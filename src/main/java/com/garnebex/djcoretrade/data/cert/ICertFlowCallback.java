/*
 * Receives the outcomes of a certificate flow: a cancel, a notification with provider and context,
 * an error with its result, or an automated result.
 */
package com.garnebex.djcoretrade.data.cert;

public interface ICertFlowCallback {

    void onCertFlowCancel();

    void onCertFlowNotify(final ICertProvider certProvider, CertFlowContext certFlowContext);

    void onCertFlowError(final CertFlowContext certFlowContext, ICertOperationResult result);

    void onAutomationCertFlowNotify(ICertOperationResult result);
}
