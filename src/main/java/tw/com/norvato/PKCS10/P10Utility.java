/*
 * Builds PKCS#10 certificate signing requests from a key pair and an X.500 subject name, and
 * returns them as PEM text or as bare Base64 lines. Every public CSR method funnels into
 * buildCertRequestBytes, which reads the public key into a SubjectPublicKeyInfo, signs the request
 * info with the private key, picks the matching algorithm identifier (via pssAlgId for RSA-PSS),
 * re-parses the result and verifies its signature before returning the DER bytes. All methods are
 * static and share no mutable state; the static initializer runs PRNGFixes.apply once at class
 * load, before any key or signature is made. main is a demo that writes a CSR, reads an issued
 * certificate from the console and packs a PKCS#12 file.
 */
package tw.com.norvato.PKCS10;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Scanner;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.RSASSAPSSparams;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import tw.com.norvato.Base64;
import tw.com.norvato.CertUtil;
import tw.com.norvato.CryptoUtil;
import tw.com.norvato.P12PrivateKey;
import tw.com.norvato.TokenException;

/**
 * 客戶端PKCS#10通訊工具
 *
 */
public class P10Utility {

    //fixes SecureRandom on Android devices
    static {
        // Runs once when the class is first loaded, so it always precedes generateKeyPair and
        // every signing call in this class.
        PRNGFixes.apply();
    }

    /**
     * 通訊工具測試方法
     */
    public static void main(String[] args) throws Exception {

        // Only file, I/O and TokenException failures are caught and printed; any other exception
        // escapes through the throws clause of main.
        try {

            //輔助物件
            String output = Environment.getExternalStorageDirectory().getPath() + "/tmp/demo.csr";
            // The writer is opened before the key is generated, so the finally block below closes
            // it even if key or CSR generation throws.
            PrintWriter out = new PrintWriter(output);

            //產生密鑰對供CSR使用
            KeyPair keyPair;
            try {
                // A 1024-bit RSA pair; the same pair is reused below so the PKCS#12 private key
                // matches the public key inside the CSR.
                keyPair = generateKeyPair(1024);
                // Uses the overload with no algorithm, so the signature algorithm is whatever
                // CryptoUtil.getSigAlgorithm returns for null.
                String csr = generateCSR(keyPair, new X500Name("C=Test,O=ExampleOrg,CN=testuser"));
                out.print(csr);
            } finally {
                out.close();
            }
            System.out.println("finish PKCS#10 operation");

            // 讀取Console Input
            Scanner new_cons = new Scanner(System.in);
            System.out.println("Enter certificate: ");
            // Scanner.next reads only up to the first whitespace, so the pasted certificate must
            // be a single Base64 token with no line breaks.
            String first = new_cons.next();

            // The chain order is the certificate entered on the console first, followed by two
            // fixed Base64-encoded certificates, and it is passed to generatePFX in that order.
            X509Certificate[] certChain = {CertUtil.generateCert(Base64.decode(first)),
                    CertUtil.generateCert(Base64.decode("MIIFQDCCAyigAwIBAgIQG8k8Hlrr21h/O0yDJmBmazANBgkqhkiG9w0BAQUFADBLMQswCQYDVQQGEwJUVzE8MDoGA1UECgwzKOa4rOippueUqCkgR292ZXJubWVudCBSb290IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTEyMDEwMTE2MDAwMFoXDTI3MDEwMTE2MDAwMFowVjELMAkGA1UEBhMCVFcxEjAQBgNVBAoMCeihjOaUv+mZojEzMDEGA1UECwwqKOa4rOippueUqCkg5pS/5bqc5ris6Kmm5oaR6K2J566h55CG5Lit5b+DMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvdcd3HARjQUCvigrfY6fWlevYuOiJTqju2hL3ElVgswj5lGCAK5YxbUF8GsA/Rfy6cpjle1mwoLpMvsgCQZJ0zOrVNMu4XB1aId1luweIXTGWfBmj6a8k19C5sJHuWVXjx+If87DXP19htnUAK5LGGE/S1HKmtmwdd0l9uNXEQmIUTJ4Ej0cWfTS1AT3FveMAk/Ux9D6nbtRPqM6lMLPtsrVz4hFpkQ6PGtOrr+HAFHt3iAJaNxq3ytEUGtV7KLTiQ9rFU/qK5aS0b16zrU+Ndro4L6VpLG+gtxrDSvtPSFkbO/1x0iuT0CegniqhdI5HxsnU24lLzOI4ZYMha5ckQIDAQABo4IBEzCCAQ8wHwYDVR0jBBgwFoAUghzFjM4F7inE8mGU9+QYdLBzLdgwHQYDVR0OBBYEFI5babTaHFBcY8gEE2hBBssR41daMA4GA1UdDwEB/wQEAwIBBjAUBgNVHSAEDTALMAkGB2CGdmUAAwAwEgYDVR0TAQH/BAgwBgEB/wIBADA8BgNVHR8ENTAzMDGgL6AthitodHRwOi8vMjEwLjI0MS42OS4xODEvcmVwb3NpdG9yeS9DUkwvQ0EuY3JsMFUGCCsGAQUFBwEBBEkwRzBFBggrBgEFBQcwAoY5aHR0cDovLzIxMC4yNDEuNjkuMTgxL3JlcG9zaXRvcnkvQ2VydHMvSXNzdWVkVG9UaGlzQ0EucDdiMA0GCSqGSIb3DQEBBQUAA4ICAQBRTwbiryl7uBIW5JUQ0pF35ZMooBPt6BL3C6Wcb5stqxhO/j2yzf7Mj5YZAcBYsOIUKiTu63LsZw07JLiVS4i8xyX9sIxw3/pPa3JJG5VtUal9ZJiY/vpXhRLJQub/2+rQdQC4O9Xfv5TPcVCSAm/bA7ye8wORrR4CuCR6xd7rkqyNHyNk1ppy8D4Y31ArX1PyVlcTkHjUshnk9wy6AX98DhGABvP0OHwGAUBopHUYMNU/ImN5z+aN7xmM9QsDdiMqobvrPODpW4e+4zhz1JmxK14xPhJQlDij5+Uek2qaQpXuakJo2+0X9Z5ldo0lpzvyXJbH/ZJIyNutnWvWJEDS/atboKLOjfwPxzFI8lFHDV5FN9CpbvbI4gaQ+VkBYGW+qTJsNM4s8bUr0VEdPyML28/ta0vDEC7kyh+OI3+BsOncTXplYOB3NMXrcKkLfmqkvjwGlJj5EXXoE3XICGXlcE7CsUxNwNqNzoiNuA8nVPUYd2PzEB8s0w86lge3aI96XNk92lnfYUlLgNcgJ8Av5saaL4+XMxBK9BPnpEhS6b/m6GHzeZ9Rjm/N0VSqYuwzrLWh2Gzt/w7y4sL1i1m8h8h0Cr2q4yE5mKLzUuJggxQ4+89/wpPzYDFIhJj/66R8e0UMPcYQE8RdwA/sC7XWEX8n/mjRPvxl2EfYDAzHxw==")),
                    CertUtil.generateCert(Base64.decode("MIIFizCCA3OgAwIBAgIRAPzu8O/ZgPNUQFZNPRIGOH0wDQYJKoZIhvcNAQEFBQAwSzELMAkGA1UEBhMCVFcxPDA6BgNVBAoMMyjmuKzoqabnlKgpIEdvdmVybm1lbnQgUm9vdCBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw0xMTEyMzExNjAwMDBaFw0zNjEyMzExNjAwMDBaMEsxCzAJBgNVBAYTAlRXMTwwOgYDVQQKDDMo5ris6Kmm55SoKSBHb3Zlcm5tZW50IFJvb3QgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwggIiMA0GCSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQC/sr43FrZDNfef/u7XBPfJQ4Dyg4mdEMpJnfnOAlCGJDUKY2Hfb8/ZHmW2gPjHVG4/hYc6MnX5j+o7YwOd5nmohCO5oCArPyIcDRYFvJl/v5NefENrjaT5vfbAtLczxAHefnUzqJW0NfH0+R7tFgqi9WbPkleTUfQsQobbPQjwkxgs2/zIpiaOSKm0ieCrQm00J/SYKguSMZYAVkO+UG4SF33SNcDJCHaHvDPE6sQZxKve9Ec/UkIOPcc0ztduzfPhsEGnOFHZOonV53lhlp9o17Mwh8mOSOLMRgWdLbXg1jtKJYIKGqGjH9FZmmn9Xro8EraV+x8qmSgLzGKbfqnNg3HUpqbhDRhSLB9YgF/72rBeJOgvWJH1rC4NkA3vhJ60eZQqAaat4CnH/S/vzX45l/qbpqzEU89UsbAHvhgazjI2knOBIXEGt04zYl5bDb8uEaZ6roT31o7nKNua3DYsNQ80onfXOUmKqqGPD1wcX9pZjmuY72I5pIwqKbz+beh5FjHORY3ZEt/IjS2Dq//u1qH7PhHINKogiH3AqFOQJ+JKVgITLOUgNRcrFAaRGwf914zdc91ugHTTmWy0jrVBDTYdyM2KbXC5mKibpcrc12iK+uFWrNyBKZXninHYzRUD+jQiwEegMpZT/jhSjWJz/066kEyHeZ4GqEWWM1fYcwIDAQABo2owaDAdBgNVHQ4EFgQUghzFjM4F7inE8mGU9+QYdLBzLdgwDAYDVR0TBAUwAwEB/zA5BgRnKgcABDEwLzAtAgEAMAkGBSsOAwIaBQAwBwYFZyoDAAAEFLDtxToWWT8CUF9nTCq5gBoNYf0YMA0GCSqGSIb3DQEBBQUAA4ICAQBvg8KlqZRqI6ef8xkDBKPqFIrsrixTmQD91fZpifpSpXuon0RndxGGHrNpMicd45AKqwDm9pnVtX6NMRbgCLQzOzRj/oc+BbOHWhQejzHUGZhFl4ZtBn95sT2DtVn/RR8o3acKsAJCqkgFIu1lpZ7TcArzrh9+PEPa9mzWwtNBh2Z4cGKcn/K445frf+wiI23EDWmd4t6PFfT7uMjzwwMaCFLS9gbgedjt7sAUqvs6nKVZooAlVk9NJ5vZKaBexZReDK8+pras8U7Fw2dmdka0vxg3HceqiD+3Zc47eCTsmyqULI84XujHES+lcfEolWHbFcCIFTG+fDxgSafwyuAGOSiTHCICk0iDaV2r/lU1fDKnFwsuP9H3QgDBT5Ge7UKeZwuCwmHK3QHTC6pvWgfKwm0U9G0Vcnm8IJqcEl1vP3+QvJRZfTODMp3IWSOWL3sM3IhrAwDnUvpZAF0AU5m7qpVYifEfYJHV68N1R7Rp4jOa2yelRPDSIrFc6uwzVYfEULDDblGWxkUzbnRcj+pgLETuuXSh6fhvwqVx6xNiojuTt06YYdlkiALLbWpvbxG5XoALEvQKpOToNWIDV6hUNeQa/LZu3+/JloAgqdfUguW7pKforpt06p5uFQUrW9gIpWRPdW8kmcDGuBT+J5t/YyBNPH5WWFLlagIbLIgefQ=="))};

            System.out.println("PFX: ");
            System.out.println(
                    P12PrivateKey.generatePFX(certChain, keyPair, "12345678"));

            FileOutputStream fos = new FileOutputStream("D:/GTestCA.pfx");
            // generatePFX is called a second time; its string result is Base64-decoded and the raw
            // bytes are written to the file.
            fos.write(Base64.decode(P12PrivateKey.generatePFX(certChain, keyPair, "12345678")));
            fos.close();

        } catch (FileNotFoundException ex) {
            System.out.println("FileNotFoundException : " + ex);
        } catch (IOException ex) {
            System.out.println("IOException : " + ex);
        } catch (TokenException ex) {
            System.out.println("(errorCode, message) = (" + ex.getCodeInHexString()
                    + ", " + ex.getMessage() + ")");
        }
    }

    /**
     * 產生指定大小的密鑰對
     *
     * @param size 密鑰長度
     * @return KeyPair
     */
    public static KeyPair generateKeyPair(int size) throws TokenException {

        //產生密鑰對供CSR使用
        KeyPairGenerator keyGen;
        try {
            // Always RSA, whatever key type the CSR signature algorithm expects; the lookup
            // failure is mapped to its own TokenException code.
            keyGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_NEW_KEY_GENERATOR_FAIL);
        }
        SecureRandom secRand;
        try {
            // The random source is looked up separately so its failure gets a distinct error code
            // from the key generator failure.
            secRand = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_NEW_SECURE_RANDOM_FAIL);
        }
        // An unsupported size makes the JCA generator throw an unchecked
        // InvalidParameterException, which is not converted to TokenException here.
        keyGen.initialize(size, secRand);
        KeyPair keyPair = keyGen.generateKeyPair();

        return keyPair;
    }

    /**
     * 產生PEM格式的CSR
     *
     * @param keyPair 密鑰對 (由generateKeyPair()取得)
     * @param subject 主體名稱
     * @return CSR字串
     */
    public static String generateCSR(KeyPair keyPair, X500Name subject)
            throws TokenException {

        // Passes a null algorithm, leaving the choice to CryptoUtil.getSigAlgorithm.
        return generateCSR(keyPair, subject, null);
    }

    /**
     * 產生PEM格式的CSR
     *
     * @param keyPair 密鑰對 (由generateKeyPair()取得)
     * @param subject 主體名稱
     * @param algorithm 簽章演算法 (可為null)
     * @return CSR字串
     */
    public static String generateCSR(KeyPair keyPair, X500Name subject, String algorithm)
            throws TokenException {

        // The header ends with a newline and the trailer starts with one, so the markers always
        // sit on their own lines around the Base64 body.
        String header = "-----BEGIN CERTIFICATE REQUEST-----\n";
        String trailer = "\n-----END CERTIFICATE REQUEST-----\n";

        byte[] certRequestBytes;
        certRequestBytes = buildCertRequestBytes(keyPair, subject, algorithm);

        StringBuilder value = new StringBuilder();
        value.append(header);
        // The body is the DER encoding of the complete signed request, already verified in
        // buildCertRequestBytes.
        value.append(Base64.encodeLines(certRequestBytes));
        value.append(trailer);
        return value.toString();
    }

    /**
     * 產生Raw Base64 編碼的CSR字串
     *
     * @param keyPair 密鑰對 (由generateKeyPair()取得)
     * @param subject 主體名稱
     * @return CSR字串
     * @throws TokenException
     */
    public static String generateRawCSR(KeyPair keyPair, X500Name subject)
            throws TokenException {

        // Passes a null algorithm, leaving the choice to CryptoUtil.getSigAlgorithm.
        return generateRawCSR(keyPair, subject, null);
    }

    /**
     * 產生Raw Base64 編碼的CSR字串
     *
     * @param keyPair 密鑰對 (由generateKeyPair()取得)
     * @param subject 主體名稱
     * @param algorithm 簽章演算法 (可為null)
     * @return CSR字串
     */
    public static String generateRawCSR(KeyPair keyPair, X500Name subject, String algorithm)
            throws TokenException {

        byte[] certRequestBytes;
        certRequestBytes = buildCertRequestBytes(keyPair, subject, algorithm);

        StringBuilder value = new StringBuilder();
        // Same encoding as the PEM form, only without the BEGIN and END marker lines.
        value.append(Base64.encodeLines(certRequestBytes));
        return value.toString();
    }

    /**
     * Delegates with a null algorithm, like the public two-argument overloads.
     */
    private static byte[] buildCertRequestBytes(KeyPair keyPair, X500Name subject)
            throws TokenException {
        return buildCertRequestBytes(keyPair, subject, null);
    }

    private static byte[] buildCertRequestBytes(KeyPair keyPair, X500Name subject, String algorithm)
            throws TokenException {

        AlgorithmIdentifier sigAlgId;

        // The returned name is used both to create the Signature engine and to choose the
        // identifier below, so it must match one of the names tested there or the request cannot
        // be formed.
        String sigalgo = CryptoUtil.getSigAlgorithm(algorithm);

        // getEncoded gives the DER SubjectPublicKeyInfo of the key, which is parsed back into an
        // ASN.1 sequence here.
        byte[] encoded = keyPair.getPublic().getEncoded();

        ByteArrayInputStream bIn = new ByteArrayInputStream(encoded);
        ASN1InputStream dIn = new ASN1InputStream(bIn);
        // An empty attribute set, so the request carries no attributes such as requested
        // extensions.
        DERSet set = new DERSet();

        SubjectPublicKeyInfo keyInfo;
        CertificationRequestInfo _reqInfo;
        try {
            ASN1Sequence seq = (ASN1Sequence) dIn.readObject();
            keyInfo = new SubjectPublicKeyInfo(seq);
            _reqInfo = new CertificationRequestInfo(subject, keyInfo, set);
        } catch (IOException ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_NEW_CERT_REQUEST_INFO_FAIL);
        }

        DERBitString signature;
        try {
            Signature signature_engine = Signature.getInstance(sigalgo);
            signature_engine.initSign(keyPair.getPrivate());
            // The signature covers the DER encoding of the request info, as PKCS#10 requires.
            signature_engine.update(_reqInfo.getEncoded());
            signature = new DERBitString(signature_engine.sign());
        } catch (Exception ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_SIGN_CERT_REQUEST_INFO_FAIL);
        }

        CertificationRequest certRequest;
        PKCS10CertificationRequest p10Req;

        try {
            // Matching ignores case, so "sha256withrsa" selects the same identifier as
            // "SHA256withRSA".
            if ("SHA1withRSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption);
            } else if ("SHA256withRSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption);
            } else if ("SHA384withRSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha384WithRSAEncryption);
            } else if ("SHA512withRSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha512WithRSAEncryption);
            } else if ("SHA1withECDSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA1);
            } else if ("SHA256withECDSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
            } else if ("SHA384withECDSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA384);
            } else if ("SHA512withECDSA".equalsIgnoreCase(sigalgo)) {
                sigAlgId = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA512);
            } else if ("SHA1withRSAandMGF1".equalsIgnoreCase(sigalgo)) {
                // This branch attaches no PSS parameters to the identifier, unlike the three PSS
                // branches below.
                sigAlgId = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS);
            } else if ("SHA256withRSAandMGF1".equalsIgnoreCase(sigalgo)) {
                // The salt length equals the digest length in bytes: 32 for SHA-256, 48 for
                // SHA-384, 64 for SHA-512.
                sigAlgId = pssAlgId(NISTObjectIdentifiers.id_sha256, 32);
            } else if ("SHA384withRSAandMGF1".equalsIgnoreCase(sigalgo)) {
                sigAlgId = pssAlgId(NISTObjectIdentifiers.id_sha384, 48);
            } else if ("SHA512withRSAandMGF1".equalsIgnoreCase(sigalgo)) {
                sigAlgId = pssAlgId(NISTObjectIdentifiers.id_sha512, 64);
            } else {
                // A name that signed successfully above but is not listed here lands in this
                // branch; the catch below turns it into CSR_FORM_CERT_REQUEST_INFO_FAIL.
                throw new RuntimeException("Unsupported algorithm " + sigalgo);
            }
            certRequest = new CertificationRequest(_reqInfo, sigAlgId, signature);
            // Re-parsing the encoded bytes means the check below verifies exactly the structure
            // that will be returned.
            p10Req = new PKCS10CertificationRequest(certRequest.getEncoded());
        } catch (Exception ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_FORM_CERT_REQUEST_INFO_FAIL);
        }

        try {
            // Verification uses the identifier stored in the request, so an identifier that does
            // not describe how the bytes were actually signed fails here.
            if (p10Req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keyPair.getPublic())) == false) {
                throw new TokenException(TokenException.HiSecureError.CSR_SIGN_VERIFY_FAIL);
            }
        } catch (Exception ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_SIGN_VERIFY_FAIL);
        }

        byte[] certRequestBytes;
        try {
            // certRequest is the same object already encoded and verified above, so this yields
            // those verified bytes.
            certRequestBytes = certRequest.getEncoded();
        } catch (IOException ex) {
            throw new TokenException(TokenException.HiSecureError.CSR_MARSHAL_CSR_FAIL);
        }

        return certRequestBytes;
    }

    /**
     * Builds an RSASSA-PSS identifier whose hash and MGF1 hash are the same digest, with explicit
     * NULL hash parameters, the given salt length and the default trailer field; for example
     * id_sha384 with 48 gives SHA-384, MGF1 with SHA-384, salt 48.
     */
    private static AlgorithmIdentifier pssAlgId(ASN1ObjectIdentifier digestOid, int saltLength) {
        AlgorithmIdentifier hashAlgId = new AlgorithmIdentifier(digestOid, DERNull.INSTANCE);
        return new AlgorithmIdentifier(PKCSObjectIdentifiers.id_RSASSA_PSS, new RSASSAPSSparams(hashAlgId,
                new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, hashAlgId),
                new ASN1Integer(saltLength), RSASSAPSSparams.DEFAULT_TRAILER_FIELD));
    }
}
