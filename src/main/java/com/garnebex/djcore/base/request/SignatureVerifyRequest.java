/*
 * Formats a signature-check body from four strings given to the constructor. Each is passed
 * through StringUtil2.encode and placed in a fixed order: data, signature, certificate sequence
 * number, certificate.
 */
package com.garnebex.djcore.base.request;

import com.garnebex.djcore.util.StringUtil2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureVerifyRequest extends BaseRequest {
    private static final Logger logger = LoggerFactory.getLogger(SignatureVerifyRequest.class);

    public String mBranchID;

    protected String mDataToSign;
    protected String mDataSignature;
    protected String mCaCertSeqNo;
    protected String mCaCert;
    
    public SignatureVerifyRequest(String dataToSign, String dataSignature, String caCertSeqNo, String caCert) {
        super();
        mDataToSign = dataToSign;
        mDataSignature = dataSignature;
        mCaCertSeqNo = caCertSeqNo;
        mCaCert = caCert;
    }

    @Override
    public String buildRequestBody() {
        // Every field is encoded here, including the certificate text.
        return String.format("dataToSign=%s&dataSignature=%s&caCertSeqNo=%s&caCert=%s", StringUtil2.encode(mDataToSign), StringUtil2.encode(mDataSignature),
                StringUtil2.encode(mCaCertSeqNo), StringUtil2.encode(mCaCert));
    }
}
