/*
 * Pairs a certificate with the signature it produced, kept both as text and as raw bytes.
 */
package com.garnebex.djcoretrade.data.order2;

public class CertSignature {
    public String cert;//憑證
    public String signString;//簽名後string
    public byte[] signData;//簽名後byte

}
