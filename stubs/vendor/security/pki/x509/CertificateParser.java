/*
 * Stand-in for the vendor security SDK (vendor.security), which no registry serves: the fields of
 * an X.509 certificate (DER) that the app reads, parsed with spongycastle.
 */
package vendor.security.pki.x509;

import java.math.BigInteger;

import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;

public class CertificateParser {
    public final TbsCertificate tbsCertificate;

    /** Parses a DER certificate; malformed input throws IllegalArgumentException. */
    public CertificateParser(byte[] der) {
        this.tbsCertificate = new TbsCertificate(Certificate.getInstance(der).getTBSCertificate());
    }

    public static class TbsCertificate {
        public final BigInteger serialNumber;
        public final Validity validity;

        TbsCertificate(TBSCertificate tbs) {
            this.serialNumber = tbs.getSerialNumber().getValue();
            this.validity = new Validity(tbs.getStartDate(), tbs.getEndDate());
        }
    }

    public static class Validity {
        /** Time.getDate() gives the java.util.Date. */
        public final Time notBefore;
        public final Time notAfter;

        Validity(Time notBefore, Time notAfter) {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        }
    }
}
