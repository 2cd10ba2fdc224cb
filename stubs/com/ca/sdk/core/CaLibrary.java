/*
 * Stand-in for a CA vendor's crypto SDK (com.ca.sdk.core.CaLibrary), which no registry serves. The
 * app hands the class to its CA providers (daq.cert.BirthdayVerifyCertPlugin → djcoretrade's
 * CAFscaKGIProvider, a CAFscaProvider), which call these members by reflection: keys, PKCS#10,
 * PKCS#12, PKCS#1 and PKCS#7 signing and enveloping, certificate fields, done with spongycastle.
 * Errors are reported through GetErrorCode with the codes CAFscaProvider.getErrorMsg knows.
 */
package com.ca.sdk.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.openssl.PEMEncryptedKeyPair;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.spongycastle.openssl.jcajce.JcaPEMWriter;
import org.spongycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.spongycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CaLibrary {
    /** spongycastle's provider: the PEM encryption (OpenSSL's key derivation) needs it. */
    static final java.security.Provider SC = new org.spongycastle.jce.provider.BouncyCastleProvider();

    /** Hash numbers of Sign, PureSign and CreatePKCS10 (0 there means SHA-256). */
    public static final int CG_ALGOR_SHA1 = 2;
    public static final int CG_ALGOR_SHA256 = 4;
    /** Content ciphers of CertEncrypt. */
    public static final int CG_ALGOR_DES = 16;
    public static final int CG_ALGOR_3DES = 17;

    static final int ERR_GENERAL = 5001, ERR_PARAM = 5005, ERR_CERT = 5040, ERR_KEY = 5043, ERR_P12 = 5046,
            ERR_SIGN = 5061, ERR_GENKEY = 5065, ERR_PASSWORD = 5071;

    private int errorCode;
    private String cert = "";
    private String privateKey = "";

    public int GetErrorCode() {
        return errorCode;
    }

    /** The certificate (Base64 DER) of the last ParsePKCS12. */
    public String GetCert() {
        return cert;
    }

    /** The private key (PEM, encrypted with the PKCS#12 password) of the last ParsePKCS12. */
    public String GetPrivateKey() {
        return privateKey;
    }

    /** Opens a PKCS#12 file: 0, or 5071 for a wrong password, 5046 for a bad file. */
    public int ParsePKCS12(byte[] pfx, String password) {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(pfx), password.toCharArray());
            for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (store.isKeyEntry(alias)) {
                    PrivateKey key = (PrivateKey) store.getKey(alias, password.toCharArray());
                    privateKey = encryptKey(key, password);
                    cert = Base64.getEncoder().encodeToString(store.getCertificate(alias).getEncoded());
                    return errorCode = 0;
                }
            }
            return errorCode = ERR_P12;
        } catch (java.io.IOException e) {
            return errorCode = e.getCause() instanceof UnrecoverableKeyException ? ERR_PASSWORD : ERR_P12;
        } catch (UnrecoverableKeyException e) {
            return errorCode = ERR_PASSWORD;
        } catch (Exception e) {
            return errorCode = ERR_P12;
        }
    }

    /** A new RSA key of bits, as a PEM encrypted with password; hash is not used for a key. */
    public String GenerateRSAKey(int bits, String password, int hash) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(bits, new SecureRandom());
            String pem = encryptKey(g.generateKeyPair().getPrivate(), password);
            errorCode = 0;
            return pem;
        } catch (Exception e) {
            errorCode = ERR_GENKEY;
            return "";
        }
    }

    /** A PKCS#10 request (Base64 DER) for subject, signed with the key; version is always 1. */
    public String CreatePKCS10(String key, String password, String subject, int hash, int version) {
        KeyPair pair = openKey(key, password);
        if (pair == null) {
            return "";
        }
        try {
            byte[] der = new JcaPKCS10CertificationRequestBuilder(new X500Name(subject), pair.getPublic())
                    .build(new JcaContentSignerBuilder(signatureName(hash)).build(pair.getPrivate())).getEncoded();
            errorCode = 0;
            return Base64.getEncoder().encodeToString(der);
        } catch (IllegalArgumentException e) {
            errorCode = ERR_PARAM;
        } catch (Exception e) {
            errorCode = ERR_GENERAL;
        }
        return "";
    }

    /** A PKCS#12 file of the key and its certificate, under exportPassword. */
    public byte[] ComposePKCS12(String key, String password, String certificate, String exportPassword) {
        KeyPair pair = openKey(key, password);
        X509Certificate x509 = pair == null ? null : parse(certificate);
        if (x509 == null) {
            return null;
        }
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("key", pair.getPrivate(), exportPassword.toCharArray(), new Certificate[] {x509});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            store.store(out, exportPassword.toCharArray());
            errorCode = 0;
            return out.toByteArray();
        } catch (Exception e) {
            errorCode = ERR_P12;
            return null;
        }
    }

    /** PKCS#7 SignedData (Base64) holding data, signed with the key, with the signer's certificate. */
    public String Sign(String key, String password, String certificate, String[] chain, byte[] data, int hash) {
        KeyPair pair = openKey(key, password);
        X509Certificate x509 = pair == null ? null : parse(certificate);
        if (x509 == null) {
            return "";
        }
        try {
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder(signatureName(hash)).build(pair.getPrivate()), x509));
            gen.addCertificates(new JcaCertStore(Collections.singletonList(x509)));
            byte[] p7 = gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
            errorCode = 0;
            return Base64.getEncoder().encodeToString(p7);
        } catch (Exception e) {
            errorCode = ERR_SIGN;
            return "";
        }
    }

    /** A bare PKCS#1 v1.5 signature of data. */
    public byte[] PureSign(String key, String password, byte[] data, int hash) {
        KeyPair pair = openKey(key, password);
        if (pair == null) {
            return new byte[0];
        }
        try {
            Signature signer = Signature.getInstance(signatureName(hash));
            signer.initSign(pair.getPrivate());
            signer.update(data);
            byte[] sig = signer.sign();
            errorCode = 0;
            return sig;
        } catch (Exception e) {
            errorCode = ERR_SIGN;
            return new byte[0];
        }
    }

    /** PKCS#7 EnvelopedData (Base64) of data for the holder of certificate, with DES or 3DES. */
    public String CertEncrypt(String certificate, byte[] data, int cipher) {
        X509Certificate x509 = parse(certificate);
        if (x509 == null) {
            return "";
        }
        if (cipher != CG_ALGOR_DES && cipher != CG_ALGOR_3DES) {
            errorCode = ERR_PARAM;
            return "";
        }
        try {
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509));
            byte[] p7 = gen.generate(new CMSProcessableByteArray(data), new JceCMSContentEncryptorBuilder(
                    cipher == CG_ALGOR_DES ? CMSAlgorithm.DES_CBC : CMSAlgorithm.DES_EDE3_CBC).build()).getEncoded();
            errorCode = 0;
            return Base64.getEncoder().encodeToString(p7);
        } catch (Exception e) {
            errorCode = ERR_GENERAL;
            return "";
        }
    }

    public String CertGetSubject(String certificate) {
        X509Certificate x509 = parse(certificate);
        return x509 == null ? "" : X500Name.getInstance(x509.getSubjectX500Principal().getEncoded()).toString();
    }

    public String CertGetIssuer(String certificate) {
        X509Certificate x509 = parse(certificate);
        return x509 == null ? "" : X500Name.getInstance(x509.getIssuerX500Principal().getEncoded()).toString();
    }

    /** Serial number, upper-case hex. */
    public String CertGetSerialNumber(String certificate) {
        X509Certificate x509 = parse(certificate);
        return x509 == null ? "" : x509.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
    }

    /** Start of validity as yyyyMMddHHmmss, local time. */
    public String CertGetNotBeforeString(String certificate) {
        X509Certificate x509 = parse(certificate);
        return x509 == null ? "" : time(x509.getNotBefore());
    }

    /** End of validity as yyyyMMddHHmmss, local time. */
    public String CertGetNotAfterString(String certificate) {
        X509Certificate x509 = parse(certificate);
        return x509 == null ? "" : time(x509.getNotAfter());
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(date);
    }

    static String signatureName(int hash) {
        switch (hash) {
            case 0:
            case CG_ALGOR_SHA256: return "SHA256withRSA";
            case 1: return "MD5withRSA";
            case CG_ALGOR_SHA1: return "SHA1withRSA";
            case 3: return "SHA224withRSA";
            case 5: return "SHA384withRSA";
            case 6: return "SHA512withRSA";
            default: throw new IllegalArgumentException("hash " + hash);
        }
    }

    private X509Certificate parse(String certificate) {
        try {
            String body = certificate.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(body)));
            errorCode = 0;
            return x509;
        } catch (Exception e) {
            errorCode = ERR_CERT;
            return null;
        }
    }

    private static String encryptKey(PrivateKey key, String password) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(key, new JcePEMEncryptorBuilder("DES-EDE3-CBC").setProvider(SC).setSecureRandom(new SecureRandom())
                    .build(password.toCharArray()));
        }
        return out.toString();
    }

    /** The key pair of an encrypted PEM key; null with 5071 for a wrong password, 5043 for a bad key. */
    private KeyPair openKey(String pem, String password) {
        Object read;
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            read = parser.readObject();
        } catch (Exception e) {
            read = null;
        }
        if (!(read instanceof PEMEncryptedKeyPair) && !(read instanceof PEMKeyPair)) {
            errorCode = ERR_KEY;
            return null;
        }
        try {
            PEMKeyPair pair = read instanceof PEMEncryptedKeyPair
                    ? ((PEMEncryptedKeyPair) read).decryptKeyPair(new JcePEMDecryptorProviderBuilder().setProvider(SC).build(password.toCharArray()))
                    : (PEMKeyPair) read;
            errorCode = 0;
            return new JcaPEMKeyConverter().getKeyPair(pair);
        } catch (Exception e) {
            errorCode = ERR_PASSWORD;
            return null;
        }
    }
}
