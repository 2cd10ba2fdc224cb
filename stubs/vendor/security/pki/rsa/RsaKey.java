/*
 * Stand-in for the vendor security SDK (vendor.security), which no registry serves: an RSA
 * private key with its CRT values, encoded as a PKCS#1 RSAPrivateKey (spongycastle's ASN.1).
 */
package vendor.security.pki.rsa;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;

import vendor.security.pki.asn1.KeyMaterial;

public class RsaKey extends KeyMaterial {
    public final BigInteger modulus;
    public final BigInteger publicExponent;
    public final BigInteger privateExponent;
    public final BigInteger primeP;
    public final BigInteger primeQ;
    public final BigInteger primeExponentP;
    public final BigInteger primeExponentQ;
    public final BigInteger crtCoefficient;

    public RsaKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP,
                  BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ, BigInteger crtCoefficient) {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    @Override
    public byte[] getEncoded() {
        try {
            return new RSAPrivateKey(modulus, publicExponent, privateExponent, primeP, primeQ,
                    primeExponentP, primeExponentQ, crtCoefficient).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
