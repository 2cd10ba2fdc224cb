/*
 * Stand-in for the vendor security SDK (vendor.security), which no registry serves: encrypted PEM
 * private keys (OpenSSL's "Proc-Type: 4,ENCRYPTED" form), PKCS#10 requests and certificate
 * serials, with spongycastle. Only the members com.velrilio.capitalcertlib calls.
 */
package vendor.security.pki.pem;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.pkcs.RSAPrivateKey;
import org.spongycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.openssl.PEMEncryptedKeyPair;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.asn1.x500.X500Name;

import vendor.security.pki.rsa.RsaKey;
import vendor.security.pki.x509.CertificateParser;
import vendor.security.util.StringCodec;

public class CryptoUtil2 {
    /** spongycastle's provider: the PEM encryption (OpenSSL's key derivation) needs it. */
    static final java.security.Provider SC = new org.spongycastle.jce.provider.BouncyCastleProvider();


    /** JCA signature name of a hash number: 1 MD5, 2 SHA-1, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6 SHA-512. */
    public static String getSignatureAlgorithm(int hash) {
        switch (hash) {
            case 1: return "MD5withRSA";
            case 2: return "SHA1withRSA";
            case 3: return "SHA224withRSA";
            case 4: return "SHA256withRSA";
            case 5: return "SHA384withRSA";
            case 6: return "SHA512withRSA";
            default: throw new IllegalArgumentException("hash " + hash);
        }
    }

    /**
     * Encrypts a PKCS#1 key (DER) into an "RSA PRIVATE KEY" PEM. The cipher is "DES-EDE3-CBC"; salt
     * is its IV, and the key comes from password and salt as OpenSSL derives it (EVP_BytesToKey, MD5).
     */
    public static String encryptPem(String algorithm, byte[] der, byte[] salt, byte[] password) throws Exception {
        if (!"DES-EDE3-CBC".equals(algorithm)) {
            throw new IllegalArgumentException(algorithm);
        }
        OpenSSLPBEParametersGenerator gen = new OpenSSLPBEParametersGenerator();
        gen.init(password, salt);
        byte[] key = ((KeyParameter) gen.generateDerivedParameters(24 * 8)).getKey();
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(salt));
        String body = StringCodec.encode(cipher.doFinal(der));
        StringBuilder pem = new StringBuilder("-----BEGIN RSA PRIVATE KEY-----\nProc-Type: 4,ENCRYPTED\nDEK-Info: ")
                .append(algorithm).append(',').append(hex(salt)).append("\n\n");
        for (int i = 0; i < body.length(); i += 64) {
            pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
        }
        return pem.append("-----END RSA PRIVATE KEY-----\n").toString();
    }

    /** Decrypts an encrypted PEM key; null when the PEM or the password is wrong. */
    public RsaKey loadKey(String pem, String password) {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            Object read = parser.readObject();
            PEMKeyPair pair = read instanceof PEMEncryptedKeyPair
                    ? ((PEMEncryptedKeyPair) read).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(SC).build(password.toCharArray()))
                    : (PEMKeyPair) read;
            RSAPrivateKey k = RSAPrivateKey.getInstance(pair.getPrivateKeyInfo().parsePrivateKey());
            return new RsaKey(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrime1(),
                    k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient());
        } catch (Exception e) {
            return null;
        }
    }

    /** The JCA private key of an RsaKey; null if the values do not make one. */
    public PrivateKey toPrivateKey(RsaKey key) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(key.modulus, key.publicExponent,
                    key.privateExponent, key.primeP, key.primeQ, key.primeExponentP, key.primeExponentQ, key.crtCoefficient));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A PKCS#10 request (PEM, format 0) for subject dn ("CN=..."), signed with the key of keyPem
     * with the hash numbered as in getSignatureAlgorithm. A key that does not open is an error.
     */
    public String createCsr(String keyPem, String password, String dn, int hash, int format) {
        if (format != 0) {
            throw new IllegalArgumentException("format " + format);
        }
        RsaKey key = loadKey(keyPem, password);
        if (key == null) {
            throw new IllegalArgumentException("key does not open");
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.modulus, key.publicExponent));
            PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), publicKey)
                    .build(new JcaContentSignerBuilder(getSignatureAlgorithm(hash)).build(toPrivateKey(key)));
            StringWriter out = new StringWriter();
            try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
                writer.writeObject(csr);
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serial number (upper-case hex) of a certificate in PEM or Base64; "" for no certificate. */
    public String getSerialNumber(String certPem) {
        if (certPem == null || certPem.trim().isEmpty()) {
            return "";
        }
        BigInteger serial = new CertificateParser(StringCodec.decode(certPem)).tbsCertificate.serialNumber;
        return serial.toString(16).toUpperCase(Locale.ROOT);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
