/*
 * Read-only view of a certificate's details, offering its encoded forms, identity fields, serial
 * and fingerprint, and validity times as both strings and dates.
 */
package com.garnebex.djcoretrade.data.cert;

import java.util.Date;

public interface ICAInfo {
    public String Cert();
    public String CSR();
    public String Subject();
    public String CommonName();
    public String SeqNO();
    public String EndTime();
    public String StartTime();
    public String Issuer();
    public String HexSN();
    public String Finger();
    public Date NotBefore();
    public Date NotAfter();
}
