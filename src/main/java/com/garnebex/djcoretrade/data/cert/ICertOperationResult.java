/*
 * Describes the outcome of a certificate operation as a result code, a message and an untyped data
 * object. It also holds the set of codes and a holder for a certificate's serial, expiry and flow
 * code.
 */
package com.garnebex.djcoretrade.data.cert;

import java.util.Date;

public interface ICertOperationResult {

    CertResultCode resultCode();
    String resultMsg();
    /**
     * Typed as Object, so callers must know which operation produced it before casting.
     */
    Object resultData();

    enum CertResultCode {
        NOERROR(0),
        ERR_NOCA(1),                //無憑證
        ERR_CAEXPIRED(2),           //憑證逾期
        ERR_CAWILLEXPIRED(3),       //憑證即將過期
        ERR_CAPWDERROR(4),          //憑證密碼錯誤

        ERR_CALOGIN_FAILED(5),      //憑證登入失敗
        ERR_MODULE_FAILED(6),       //模組載入失敗
        ERR_INTERNAL(7),            //internal error
        ERR_RASERVER(8),            //internal ra server error

        ERR_CAEXPIRED_EXTEND(9),
        ERR_CAACTIVATE(10),
        ERR_CANCELED(11),
        ERR_PROVIDER_CODE(99);

        /**
         * The number given to each constant is not stored anywhere, so these codes are compared as
         * constants, not as ints.
         */
        CertResultCode(int code) {}
    }

    /**
     * Plain holder filled through its constructor; its fields are public and can be changed
     * afterwards.
     */
    public static class CertStatusData {
        public CertStatusData(String csn, Date eDate,  CertFlowContext.FlowCode fFlowCode) {
            mSN = csn;
            mDateExpire = eDate;
            mFlowCode = fFlowCode;
        }
        public String mSN;
        public Date mDateExpire;
        public CertFlowContext.FlowCode mFlowCode;
    }

}
