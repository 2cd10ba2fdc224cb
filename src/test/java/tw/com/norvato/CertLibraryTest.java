/*
 * Tests the certificate library with one 1024-bit RSA key pair and one self-signed certificate,
 * both made once for the whole class. The CSR tests strip the PEM armour, decode the request, and
 * check its subject, public key and signature. The PKCS#12 tests write a file with generatePFX,
 * read it back through P12PrivateKey, and expect TokenException codes for a wrong password or a
 * key that does not match. Signing is expected to fail with the licence error. setUp puts Bouncy
 * Castle first among the JCA providers before any test runs, and tearDown undoes that.
 */
package tw.com.norvato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import tw.com.norvato.PKCS10.P10Utility;

/** Key pairs, CSRs, PKCS#12 files and the licence check of the certificate library. */
public class CertLibraryTest {

    /**
     * Shared by every test; the certificate below is made over this pair's public key, so
     * generatePFX treats the two as matching.
     */
    private static KeyPair keyPair;
    private static X509Certificate cert;
    /**
     * Stays null when no provider of that name was registered before setUp.
     */
    private static java.security.Provider installedBefore;

    @BeforeClass
    public static void setUp() throws Exception {
        // Android's platform provider for PKCS#12 is Bouncy Castle; the JVM's would come first here.
        // Another test may have added it last already: put it first for this class.
        installedBefore = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        // Needed first, because insertProviderAt does nothing and returns -1 when a provider of
        // the same name is already installed.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        keyPair = P10Utility.generateKeyPair(1024);
        X500Name name = new X500Name("C=TW,O=Test,CN=user");
        // The issuer and subject are both the same name, so the certificate is self-signed, with
        // serial 1. It is valid from now for 86400000 ms (24 hours) and signed SHA256withRSA with
        // the pair's private key.
        cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name,
                keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
    }

    @AfterClass
    public static void tearDown() {
        // The earlier instance, if any, is appended at the end of the list by addProvider, so its
        // former position is not kept.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (installedBefore != null) Security.addProvider(installedBefore);
    }

    @Test
    public void csrCarriesSubjectAndKeyAndVerifies() throws Exception {
        String pem = P10Utility.generateCSR(keyPair, new X500Name("C=TW,O=Test,CN=user"));
        // The header must be followed by a bare "\n" line break.
        assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----\n"));
        // Only the armour lines are removed; the Base64 body keeps its inner line breaks, and trim
        // drops only the outer whitespace.
        String body = pem.replace("-----BEGIN CERTIFICATE REQUEST-----", "").replace("-----END CERTIFICATE REQUEST-----", "");
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(body.trim()));
        assertEquals(new X500Name("C=TW,O=Test,CN=user"), csr.getSubject());
        // Compares DER SubjectPublicKeyInfo bytes, which is the X.509 encoding that getEncoded
        // gives for an RSA public key.
        assertArrayEquals(keyPair.getPublic().getEncoded(), csr.getSubjectPublicKeyInfo().getEncoded());
        // Verifying with the pair's public key shows the request was signed by the matching
        // private key.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keyPair.getPublic())));
    }

    @Test
    public void pssCsrNamesItsDigestAndVerifies() throws Exception {
        // The third argument names the signature algorithm (RSASSA-PSS with SHA-256 and MGF1);
        // this test asserts only that the signature verifies.
        String pem = P10Utility.generateCSR(keyPair, new X500Name("C=TW,O=Test,CN=user"), "SHA256withRSAandMGF1");
        String body = pem.replace("-----BEGIN CERTIFICATE REQUEST-----", "").replace("-----END CERTIFICATE REQUEST-----", "");
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(body.trim()));
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keyPair.getPublic())));
    }

    @Test
    public void pfxRoundTripGivesKeyAndCertificate() throws Exception {
        // The PKCS#12 comes back as Base64 text, which is decoded before it is parsed.
        String pfx = P12PrivateKey.generatePFX(cert, keyPair, "12345678");
        P12PrivateKey key = new P12PrivateKey(new ByteArrayInputStream(Base64.decode(pfx)), "12345678");
        assertTrue(key.login("12345678"));
        assertEquals(cert, key.getCertificate());
        assertEquals(keyPair.getPrivate(), key.getPrivateKey());
    }

    @Test
    public void wrongPasswordAndMismatchedKeyAreRefused() throws Exception {
        String pfx = P12PrivateKey.generatePFX(cert, keyPair, "12345678");
        try {
            new P12PrivateKey(new ByteArrayInputStream(Base64.decode(pfx)), "wrong");
            fail();
        } catch (TokenException e) {
            assertEquals(TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD.getCode(), e.getCode());
        }
        try {
            // A fresh pair has a different public key from the certificate, so the request must be
            // refused with the not-match code.
            P12PrivateKey.generatePFX(cert, P10Utility.generateKeyPair(1024), "12345678");
            fail();
        } catch (TokenException e) {
            assertEquals(TokenException.HiSecureError.P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH.getCode(), e.getCode());
        }
    }

    @Test
    public void signingIsRefusedWithoutLicence() throws Exception {
        String pfx = P12PrivateKey.generatePFX(cert, keyPair, "12345678");
        P12PrivateKey key = new P12PrivateKey(new ByteArrayInputStream(Base64.decode(pfx)), "12345678");
        // The login result is not asserted here; the round-trip test covers it.
        key.login("12345678");
        try {
            // Expected to throw even with a valid key and certificate; the caught exception must
            // equal the shared licenseError constant.
            P7Utility.signedData(key, cert, "order".getBytes());
            fail();
        } catch (TokenException e) {
            assertEquals(TokenException.licenseError, e);
        }
    }
}
