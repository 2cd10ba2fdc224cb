/*
 * Stand-in for the vendor security SDK (vendor.security), which no registry serves: a key that
 * gives its ASN.1 DER encoding. Only the member com.velrilio.capitalcertlib calls.
 */
package vendor.security.pki.asn1;

public abstract class KeyMaterial {

    /** The key's DER encoding. */
    public abstract byte[] getEncoded();
}
