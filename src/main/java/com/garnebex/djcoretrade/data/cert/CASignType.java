package com.garnebex.djcoretrade.data.cert;

/**
 * The PKCS#1 and PKCS#7 values are passed through as the signType argument; UNDEFINED is the
 * default.
 */
public enum CASignType {                    // CA簽名，簽名方式
    UNDEFINED,      //未定義
    PKCS1,          //PKCS#1
    PKCS7;          //PKCS#7
}
