/*
 * Builds and checks CMS (PKCS#7) messages. The signedData overloads fill in defaults and all lead
 * to one method that signs content with a ChtRsaPrivateKey and DER-encodes a SignedData. The
 * verifyData methods parse a SignedData, either with its content inside or with the content
 * supplied separately, and check every signer against a certificate carried in the message.
 * envelopedData encrypts a string for one certificate with triple-DES, and decryptData opens such
 * an envelope by handing the private key to TLRecipient. A static initializer registers the JCA
 * providers when the class loads, and the shared bcProvider instance is passed explicitly for
 * digesting, verification and encryption.
 */
package tw.com.norvato;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSEnvelopedDataParser;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.CMSSignedDataParser;
import org.spongycastle.cms.CMSTypedStream;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.RecipientInformationStore;
import org.spongycastle.cms.SignerInfoGeneratorBuilder;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.bc.BcDigestCalculatorProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.util.Store;

import tw.com.norvato.provider.ChungHwaProvider;

public class P7Utility {

	/**
	 * A separate BouncyCastle instance, passed by object through setProvider so that digest,
	 * verify and envelope steps do not depend on provider lookup by name; verifyData refuses to
	 * run unless its getVersion() equals the expected value.
	 */
	public static Provider bcProvider;

	static {
		// Adds BouncyCastle only when no provider named SC is registered yet, so loading this
		// class does not stack a second copy.
		if (Security.getProvider("SC") == null)	{ // make sure provider is loaded
			Security.addProvider(new BouncyCastleProvider());
		}

		bcProvider = new BouncyCastleProvider();
		
		// addProvider appends at the lowest preference, so plain lookups prefer earlier providers;
		// the signing path reaches a provider by name instead.
		Security.addProvider(new ChungHwaProvider());
		
	}

	/**
	 * Single-certificate form: the signer certificate is also the only embedded certificate,
	 * content is encapsulated, and the algorithm is passed on as null.
	 */
	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate x509, byte[] content) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {
		
		// The licence is checked here and again in the final overload, so this wrapper fails
		// before building its one-element certificate array.
		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

		X509Certificate[] x509s = { x509 };
		return signedData(privateKey, x509s, x509, content);
	}
	
	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate x509, byte[] content, String algorithm) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {

		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

		X509Certificate[] x509s = { x509 };
		return signedData(privateKey, x509s, x509, content, algorithm);
	}
	
	/**
	 * With includeContent false the result is a detached signature, and the content must be
	 * supplied separately, as verifyData(p7Head, p7Content) does.
	 */
	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate x509, byte[] content, boolean includeContent) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {
		
		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

		X509Certificate[] x509s = { x509 };
		return signedData(privateKey, x509s, x509, content, includeContent);
	}

	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate x509, byte[] content, boolean includeContent, String algorithm) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {
		
		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

		X509Certificate[] x509s = { x509 };
		return signedData(privateKey, x509s, x509, content, includeContent, algorithm);
	}

	/**
	 * Chain form: every entry of x509s is embedded in the message, while x509 alone identifies the
	 * signer; content is encapsulated by default.
	 */
	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate[] x509s, X509Certificate x509, byte[] content) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {
		
		return signedData(privateKey, x509s, x509, content, true );
	}

	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate[] x509s, X509Certificate x509, byte[] content, String algorithm) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {
		
		return signedData(privateKey, x509s, x509, content, true, algorithm);
	}
	

	/**
	 * Passes a null algorithm, so the choice is left to CryptoUtil.getSigAlgorithm.
	 */
	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate[] x509s, X509Certificate x509, byte[] content, boolean includeContent) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {

		return signedData(privateKey, x509s, x509, content, includeContent, null);
	}
	
	/**
	 * Every signedData overload ends here. x509 must belong to privateKey, because its encoding
	 * becomes the signer identifier that verifyData matches against the embedded certificates.
	 * Digests use the lightweight BC calculator, while the signature itself is produced through
	 * the provider named in setProvider.
	 */
	public static byte[] signedData(ChtRsaPrivateKey privateKey,
			X509Certificate[] x509s, X509Certificate x509, byte[] content, boolean includeContent, String algorithm) throws TokenException, CertificateEncodingException, OperatorCreationException, IOException, CMSException {

		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

		List certificates = new ArrayList();
		CMSProcessableByteArray msg = new CMSProcessableByteArray(content);

		// An empty x509s gives a message with no embedded certificates, which verifyData rejects
		// because it looks up signer certificates only inside the message.
		for (int i = 0; i < x509s.length; i++) {
			certificates.add(x509s[i]);
		}
		
		Store certStore = new JcaCertStore(certificates);

		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

		// SignerInfoGeneratorBuilder takes the issuer and serial number for the signer identifier
		// from the certificate holder and wraps a content signer built on privateKey.
		gen.addSignerInfoGenerator(
				new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
						.build(new JcaContentSignerBuilder(
								CryptoUtil.getSigAlgorithm(algorithm)).setProvider("CHT").build(privateKey),
								new X509CertificateHolder(x509.getEncoded())));
		
		gen.addCertificates(certStore);

		// includeContent true puts the content inside the SignedData; false leaves it out, so the
		// output holds only certificates and signer infos.
		CMSSignedData p7Data = gen.generate(msg, includeContent);
		return p7Data.toASN1Structure().getEncoded("DER");
	}
	
	/**
	 * Attached form: p7Data must be a complete SignedData with its content inside. A parse failure
	 * is printed and returned as false; only the licence and version checks in the shared method
	 * throw.
	 */
	public static boolean verifyData(byte[] p7Data) throws TokenException {

		CMSSignedDataParser p7Parser = null;

		try {
			p7Parser = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().setProvider(bcProvider).build(), p7Data);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return verifyData(p7Parser);

	}
	
	/**
	 * p7Head is wrapped as the signed content stream and p7Content is parsed as the encoded
	 * SignedData, so the content comes first and the signature structure second.
	 */
	public static boolean verifyData(byte[] p7Head, byte[] p7Content) throws TokenException {
		
		CMSSignedDataParser p7Parser = null;
		
		try {
			p7Parser = new CMSSignedDataParser(
				new JcaDigestCalculatorProviderBuilder().setProvider(bcProvider).build(), 
				new CMSTypedStream(new ByteArrayInputStream(p7Head)), p7Content);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return verifyData(p7Parser);

	}

	/**
	 * Returns true only when at least one signer is present and each one verifies against a
	 * certificate found in the message itself. Any exception while reading or verifying yields
	 * false.
	 */
	public static boolean verifyData(CMSSignedDataParser p7Parser)
			throws TokenException {

		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}		
		
		/**
		 * make sure the right version of BouncyCastle JCE is used
		 */
		if (!(new Double(1.47).equals(bcProvider.getVersion()))) {
			String resource = "";
			String errorName = " BC version = " + bcProvider.getVersion();
			throw new TokenException(TokenException.HiSecureError.COMMON_WRONG_BC_JCE_VERSION, resource, errorName);
		}		
		
		Store x509Certs = null;
		SignerInformationStore p7SignerInfos = null;

		try {
			// The parser computes digests while the content streams through, so the content has to
			// be read to the end before the signer infos can be verified.
			p7Parser.getSignedContent().drain();
			x509Certs = p7Parser.getCertificates();
			p7SignerInfos = p7Parser.getSignerInfos();
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}		

		// An empty signer set counts as failure, so a message that carries only certificates never
		// verifies.
		if (p7SignerInfos.getSigners().isEmpty()) {
			return false;
		}

		for (Iterator i = p7SignerInfos.getSigners().iterator(); i.hasNext();) {

			SignerInformation signer = (SignerInformation) i.next();
			// Only the first certificate matching the signer identifier is used; a signer with no
			// matching embedded certificate fails the whole message.
			Iterator certIt = x509Certs.getMatches(signer.getSID()).iterator();
			if (!certIt.hasNext()) {
				return false;
			}
			X509CertificateHolder x509 = (X509CertificateHolder) certIt.next();

			boolean verified = false;
			
			try {
				// The public key comes from the embedded certificate and the check runs through
				// bcProvider; an exception from any signer is treated like a bad signature.
				verified = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bcProvider).build(x509));
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			if (!verified) {
				return false;
			}

		}

		return true;

	}

	/**
	 * Encrypts for exactly one recipient. content.getBytes() uses the platform default charset, so
	 * the reader must decode with the same charset to get the original string back.
	 */
	public static byte[] envelopedData(X509Certificate x509, String content) throws TokenException, CertificateEncodingException, CMSException, IOException {
		
		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

        CMSProcessableByteArray msg = new CMSProcessableByteArray(content.getBytes());

        CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();

        // Key transport: a fresh content key is encrypted with the RSA public key in x509.
        gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509).setProvider(bcProvider));
        // Content encryption is fixed to triple-DES CBC, an algorithm that TLRecipient's tables
        // map to both a key name and a transformation.
        CMSEnvelopedData p7Data = gen.generate(
        		msg,
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.DES_EDE3_CBC).setProvider(bcProvider).build());
        
        return p7Data.toASN1Structure().getEncoded("DER");
	}
	
	/**
	 * Tries each recipient in turn with the same key and returns the first plaintext that
	 * decrypts. When all recipients fail, the last CMSException is rethrown; with no recipients at
	 * all the result is null.
	 */
	public static byte[] decryptData(ChtRsaPrivateKey privateKey, byte[] p7Data) throws CMSException, IOException, TokenException {
	
		if (LicenseGuard.isBlank()) {
			throw TokenException.licenseError;
		}

		CMSEnvelopedDataParser p7Parser = new CMSEnvelopedDataParser(p7Data);
		RecipientInformationStore recipients = p7Parser.getRecipientInfos();
		
		CMSException lastError = null;
		for (Iterator i = recipients.getRecipients().iterator(); i.hasNext();) {
			RecipientInformation recipient = (RecipientInformation)i.next();
			try {
				// TLRecipient turns any failure to recover the content key into a CMSException, so
				// a recipient entry made for another key moves the loop on to the next one.
				return recipient.getContent(new TLRecipient(privateKey));
			}
			catch (CMSException e) {
				lastError = e;
			}
		}
		
		if (lastError != null) {
			throw lastError;
		}
		
		return null;
		
	}

	/**
	 * Manual round-trip run. On Windows it loads the PKCS#11 library matching the JVM's 32- or
	 * 64-bit data model; on Linux it stops; other systems skip initialisation and go straight to
	 * Module.getInstance().
	 */
	public static void main(String args[]) throws CertificateException,
			IOException, Exception {

		String p12FilePath = "D:\\temp\\tester.pfx";
		String p12FilePIN = "12345678";
		
		String pkcs11LibPath = "";
		if (System.getProperty("os.name").startsWith("Windows")) {
			if (System.getProperty("sun.arch.data.model").equals("32")) {
				pkcs11LibPath = ".\\nativelib\\HiCOSPKCS11v32.dll";
			}
			else {
				pkcs11LibPath = ".\\nativelib\\HiCOSPKCS11v64.dll";
			}
			
			Module.initialize(pkcs11LibPath);
		}
		else if (System.getProperty("os.name").startsWith("Linux")) {
			System.err.println("only run in Windows system");
			
			return;
		}		
		
		Module module = Module.getInstance();
		
		/**
		 * get token list
		 */
		int[] slots = module.getTokens();
		// Stops when no token is present; otherwise only the first slot is used.
		if (!(slots.length > 0)) {
			System.err.println("there is no token present");
			
			return;
		}

		P11PrivateKey privateKey = new P11PrivateKey(module, slots[0], "SIGN", "KEYX");
		P12PrivateKey privateKeyP12 = new P12PrivateKey(p12FilePath, p12FilePIN);

		testPKCS7(privateKey, privateKey.getSignCertificate(), privateKey.getEncCertificate());
		testPKCS7(privateKeyP12, privateKeyP12.getCertificate(), privateKeyP12.getCertificate());		

	}
	
	/**
	 * Exercises one key: it logs in, signs and verifies with x509S, then envelopes for x509E and
	 * decrypts with the same key, so step 3 passes only if x509E belongs to privateKey. logout
	 * runs only when none of the earlier steps throws.
	 */
	public static void testPKCS7(ChtRsaPrivateKey privateKey, X509Certificate x509S, X509Certificate x509E) throws Exception {
		
		System.out.println("********* PKCS#7 Test { *********");
		
		/**
		 * login to cryptographic token
		 */
		if (privateKey.login("12345678")) {
			System.out.println("" + 1 + ". login success");
		
			/**
			 * verify PKCS#7 signature
			 */
			byte[] p7Data = signedData(privateKey, x509S, "Test Text (to be signed)".getBytes());
			if (verifyData(p7Data)) {
				System.out.println("" + 2 + ". PKCS#7 signature verify ok");
			}
			else {
				System.err.println("" + 2 + ". PKCS#7 signature verify fail");
			}
			
			/**
			 * verify PKCS#7 decryption
			 */
			String plain = "Test Text (to be decrypted)";
			p7Data = envelopedData(x509E, plain);
			p7Data = decryptData(privateKey, p7Data);
			if (new String(p7Data).equals(plain)) {
				System.out.println("" + 3 + ". PKCS#7 decryption verify ok");
			}
			else {
				System.err.println("" + 3 + ". PKCS#7 decryption verify fail");
			}
		
			/**
			 * logout from cryptographic token
			 */
			privateKey.logout();
		}
		else {
			System.err.println("" + 1 + ". login fail");
		}
		
		System.out.println("********* PKCS#7 Test } *********");
		
	}	
	
}
