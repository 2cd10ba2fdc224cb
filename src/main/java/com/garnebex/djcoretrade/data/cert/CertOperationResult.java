/*
 * Holds one certificate operation outcome as a result code, message text and optional payload,
 * read back through the ICertOperationResult getters. Constructors without a code default to
 * NOERROR, and constructors without a message use an empty string. The fields are public, so
 * callers can change a result after it is built.
 */
package com.garnebex.djcoretrade.data.cert;

public class CertOperationResult implements ICertOperationResult {
    public ICertOperationResult.CertResultCode mCode;
    public String mMsg;
    public Object mObj;

    public CertOperationResult() {
        mCode = ICertOperationResult.CertResultCode.NOERROR;
        mMsg = "";
        mObj = null;
    }

    public CertOperationResult(CertResultCode code, String msg) {
        mCode = code;
        mMsg = msg;
        mObj = null;
    }

    public CertOperationResult(CertResultCode code, String msg, Object obj) {
        mCode = code;
        mMsg = msg;
        mObj = obj;
    }

    /**
     * Success result that carries only a payload, such as the cookie passed back by
     * getOrderNewCookie.
     */
    public CertOperationResult(Object obj) {
        mCode = ICertOperationResult.CertResultCode.NOERROR;
        mMsg = "";
        mObj = obj;
    }

    @Override
    public ICertOperationResult.CertResultCode resultCode() {
        return mCode;
    }

    @Override
    public String resultMsg() {
        return mMsg;
    }

    @Override
    public Object resultData() {
        return mObj;
    }
}
