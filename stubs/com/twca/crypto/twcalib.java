/*
 * Stand-in for the TWCA crypto SDK (com.twca.crypto.twcalib, a JNI library in the real app), which
 * no registry serves. The app hands the class to its TWCA providers (daq.cert.TwcaCertFlow →
 * djcoretrade's CATwcaSINOProvider, a CATwcaProvider), which call these members by reflection:
 * key and CSR, certificate import into a key set protected by a PIN, loading it, PKCS#1 and PKCS#7
 * signatures and certificate fields, done with spongycastle. Results are 0 or the TWCA error
 * codes that CATwcaProvider.getErrorMsg knows.
 */
package com.twca.crypto;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.openssl.PEMEncryptedKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.spongycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class twcalib {
    /** spongycastle's provider: the PEM encryption (OpenSSL's key derivation) needs it. */
    static final java.security.Provider SC = new org.spongycastle.jce.provider.BouncyCastleProvider();

    static final int ERROR_KEYLENGTH = 0x7001, ERROR_CN = 0x7002, ERROR_PIN = 0x7003, ERROR_KEYDATA = 0x7004,
            ERROR_CERTDATA = 0x7005, ERROR_PLAINTEXT = 0x7006, ERROR_GENKEY = 0x8001, ERROR_CREATECSR = 0x8002,
            ERROR_LOADRSAKEY = 0x8003, ERROR_P1SIGN = 0x8004, ERROR_IMPORTCERT = 0x8006;
    static final String SIGNATURE = "SHA256withRSA";

    private String csr = "";
    private String keySet = "";
    private KeyPair key;
    private X509Certificate cert;
    private String signature = "";
    private String p7Signature = "";

    /** The real library unpacks its native part here; the stand-in has none to load. */
    public int Load(Context context) {
        return 0;
    }

    /**
     * Makes an RSA key of keyLength bits and a PKCS#10 request for subject ("CN=..."); the key set
     * (getKeySet) holds the key encrypted with pin, the request is getCSR (Base64 DER).
     */
    public int MakeCSR(int keyLength, String subject, String pin) {
        if (keyLength < 1024) {
            return ERROR_KEYLENGTH;
        }
        if (subject == null || !subject.startsWith("CN=") || subject.length() == 3) {
            return ERROR_CN;
        }
        if (pin == null || pin.isEmpty()) {
            return ERROR_PIN;
        }
        KeyPair pair;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(keyLength, new SecureRandom());
            pair = g.generateKeyPair();
        } catch (Exception e) {
            return ERROR_GENKEY;
        }
        try {
            byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), pair.getPublic())
                    .build(new JcaContentSignerBuilder(SIGNATURE).build(pair.getPrivate())).getEncoded();
            csr = Base64.getEncoder().encodeToString(der);
            keySet = pem(pair.getPrivate(), pin);
            return 0;
        } catch (Exception e) {
            return ERROR_CREATECSR;
        }
    }

    /**
     * Adds the issued certificate (Base64 DER or PEM) to a key set from MakeCSR, whose key must
     * open with pin and match the certificate; getKeySet then holds both, and they are loaded.
     */
    public int ImportCert(String keySet, String pin, String certificate, int keyLength) {
        KeyPair pair;
        try {
            pair = openKey(keySet, pin);
        } catch (IllegalStateException e) {
            return ERROR_KEYDATA;
        } catch (Exception e) {
            return ERROR_PIN;
        }
        X509Certificate x509 = parse(certificate);
        if (x509 == null) {
            return ERROR_CERTDATA;
        }
        if (!Arrays.equals(x509.getPublicKey().getEncoded(), pair.getPublic().getEncoded())) {
            return ERROR_IMPORTCERT;
        }
        try {
            this.keySet = keySet.trim() + "\n" + pem(x509, null);
        } catch (Exception e) {
            return ERROR_IMPORTCERT;
        }
        this.key = pair;
        this.cert = x509;
        return 0;
    }

    /** Loads a key set from ImportCert (key and certificate) with its pin. */
    public int LoadRSAKey(String keySet, String pin) {
        try {
            KeyPair pair = openKey(keySet, pin);
            X509Certificate x509 = null;
            try (PEMParser parser = new PEMParser(new StringReader(keySet))) {
                for (Object o; (o = parser.readObject()) != null; ) {
                    if (o instanceof X509CertificateHolder) {
                        x509 = parse(Base64.getEncoder().encodeToString(((X509CertificateHolder) o).getEncoded()));
                    }
                }
            }
            if (x509 == null) {
                return ERROR_LOADRSAKEY;
            }
            this.key = pair;
            this.cert = x509;
            this.keySet = keySet;
            return 0;
        } catch (IllegalStateException e) {
            return ERROR_LOADRSAKEY;
        } catch (Exception e) {
            return ERROR_PIN;
        }
    }

    /** Drops the loaded key and certificate. */
    public int ResetKey() {
        key = null;
        cert = null;
        signature = "";
        p7Signature = "";
        return 0;
    }

    /** A PKCS#1 v1.5 signature (SHA-256) of data with the loaded key, read by getSignature (Base64). */
    public int PKCS1Sign(byte[] data) {
        if (key == null) {
            return ERROR_LOADRSAKEY;
        }
        if (data == null || data.length == 0) {
            return ERROR_PLAINTEXT;
        }
        try {
            Signature signer = Signature.getInstance(SIGNATURE);
            signer.initSign(key.getPrivate());
            signer.update(data);
            signature = Base64.getEncoder().encodeToString(signer.sign());
            return 0;
        } catch (Exception e) {
            return ERROR_P1SIGN;
        }
    }

    /**
     * PKCS#7 SignedData of data with the loaded key and certificate, read by getP7Signature
     * (Base64); withContent 1 puts data into it, 0 makes a detached signature.
     */
    public int PKCS7Sign(byte[] data, int withContent) {
        if (key == null || cert == null) {
            return ERROR_LOADRSAKEY;
        }
        if (data == null || data.length == 0) {
            return ERROR_PLAINTEXT;
        }
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder(SIGNATURE).build(key.getPrivate()), cert));
            gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            p7Signature = Base64.getEncoder().encodeToString(
                    gen.generate(new CMSProcessableByteArray(data), withContent == 1).getEncoded());
            return 0;
        } catch (Exception e) {
            return ERROR_P1SIGN;
        }
    }

    public String getCSR() {
        return csr;
    }

    public String getKeySet() {
        return keySet;
    }

    public String getSignature() {
        return signature;
    }

    public String getP7Signature() {
        return p7Signature;
    }

    /** The loaded certificate, Base64 DER; "" when none is loaded. */
    public String getCert() {
        try {
            return cert == null ? "" : Base64.getEncoder().encodeToString(cert.getEncoded());
        } catch (Exception e) {
            return "";
        }
    }

    /** The subject's CN of the loaded certificate. */
    public String getCN() {
        if (cert == null) {
            return "";
        }
        X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        return subject.getRDNs(BCStyle.CN).length == 0 ? "" : IETFUtils.valueToString(subject.getRDNs(BCStyle.CN)[0].getFirst().getValue());
    }

    /** Serial number, decimal. */
    public String getSN() {
        return cert == null ? "" : cert.getSerialNumber().toString();
    }

    /** Serial number, upper-case hex. */
    public String getHexSN() {
        return cert == null ? "" : cert.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
    }

    public String getIssuer() {
        return cert == null ? "" : X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()).toString();
    }

    /** End of validity as yyyyMMddHHmmss at UTC + hours. */
    public String getNotafterLocalTime(int hours) {
        return cert == null ? "" : time(cert.getNotAfter(), hours);
    }

    /** Start of validity as yyyyMMddHHmmss at UTC + hours. */
    public String getNotbeforeLocalTime(int hours) {
        return cert == null ? "" : time(cert.getNotBefore(), hours);
    }

    private static String time(Date date, int hours) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", hours)));
        return f.format(date);
    }

    private static X509Certificate parse(String certificate) {
        try {
            String body = certificate.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(body)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String pem(Object o, String pin) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            if (pin == null) {
                writer.writeObject(o);
            } else {
                writer.writeObject(o, new JcePEMEncryptorBuilder("DES-EDE3-CBC").setProvider(SC).setSecureRandom(new SecureRandom())
                        .build(pin.toCharArray()));
            }
        }
        return out.toString();
    }

    /** The key of a key set; IllegalStateException when it holds none, another exception for a wrong pin. */
    private static KeyPair openKey(String keySet, String pin) throws Exception {
        try (PEMParser parser = new PEMParser(new StringReader(keySet))) {
            Object o = parser.readObject();
            if (!(o instanceof PEMEncryptedKeyPair)) {
                throw new IllegalStateException("no key");
            }
            return new JcaPEMKeyConverter().getKeyPair(((PEMEncryptedKeyPair) o)
                    .decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(SC).build(pin.toCharArray())));
        }
    }
}
