/*
 * Loads a PKCS#12 keystore from a file path or stream and exposes its first key entry as an RSA
 * private key. The constructors only load the store and remember the alias of the first key entry;
 * login then recovers the key with a password and stores it in the inherited rsaKey, which the Key
 * and RSA getters delegate to. Certificates and the chain are read from the store under that same
 * alias, and one certificate serves both signing and encryption. generatePFX does the reverse,
 * packing a key pair and a chain into a new PKCS#12 store returned as single-line Base64. main and
 * the static test methods run PKCS#1 and PKCS#7 round trips against a loaded file.
 */
package tw.com.norvato;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import tw.com.norvato.provider.ChungHwaProvider;

/**
 * 從 PKCS#12 檔案或串流載入的軟體私密鑰匙物件。
 */
public class P12PrivateKey extends PrivateKeyRetrievable {

	private static final long serialVersionUID = 2520108701454761733L;
	/**
	 * Out parameter filled by loadKeyStore with the first key-entry alias; it stays empty only if
	 * loading throws.
	 */
	StringBuffer keyAlias;
	/**
	 * Loaded keystore; kept so login and the certificate getters can read entries under keyAlias
	 * later.
	 */
	KeyStore ks;

	static {
		// register the CHT provider
		Security.addProvider(new ChungHwaProvider());
	}

	/*
	 * P12私密鑰匙物件
	 */
	public P12PrivateKey(String filePath, String storePassword)
			throws TokenException {
		// A missing file becomes P12_KEYSTORE_FILE_NOT_FOUND before any keystore work starts.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_FILE_NOT_FOUND);
		}
		keyAlias = new StringBuffer();
		try {
			ks = loadKeyStore(fis, storePassword, keyAlias);
		} finally {
			// loadKeyStore closes the stream after a successful load; this finally also closes it
			// when loading throws, and a second close of a FileInputStream has no effect.
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
	}

	public P12PrivateKey(InputStream inputStream, String storePassword)
			throws TokenException {
		// The caller's stream is closed by loadKeyStore after a successful load; if loading
		// throws, closing it is left to the caller.
		keyAlias = new StringBuffer();
		ks = loadKeyStore(inputStream, storePassword, keyAlias);
	}

	@Override
	public boolean login(String password) {
		char[] protParam = null;

		// A null, empty or whitespace-only password becomes a null protection parameter, e.g. "  "
		// is treated as no password.
		if (password != null && !password.trim().equals(""))
			protParam = password.toCharArray();
		else
			protParam = null;

		try {
			// On success rsaKey holds the recovered key, which getAlgorithm, getModulus and the
			// other getters use; a wrong password gives UnrecoverableKeyException and false.
			rsaKey = (RSAPrivateKey) ks.getKey(keyAlias.toString(), protParam);
			return true;
		} catch (UnrecoverableKeyException e) {
			return false;
		} catch (KeyStoreException e) {
			// A KeyStoreException prints its trace and falls through to the final return false.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Does nothing; the key recovered by login remains in rsaKey.
	 */
	@Override
	public void logout() {
	}

	public X509Certificate getCertificate() throws TokenException {
		try {
			// Returns the certificate stored under the key alias; a KeyStoreException becomes
			// P12_KEYSTORE_GETCERT_FAIL.
			return (X509Certificate) ks.getCertificate(keyAlias.toString());
		} catch (KeyStoreException e) {
			throw new TokenException(
					TokenException.HiSecureError.P12_KEYSTORE_GETCERT_FAIL);
		}
	}

	public X509Certificate[] getCertificateChain() throws KeyStoreException {
		Certificate[] certs = ks.getCertificateChain(keyAlias.toString());
		// Copies the chain into a typed array, casting each element to X509Certificate in the
		// original order.
		X509Certificate[] retCerts = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			retCerts[i] = (X509Certificate) certs[i];
		}
		return retCerts;
	}

	private KeyStore loadKeyStore(InputStream stream, String storePassword,
			StringBuffer keyAlias) throws TokenException {
		// Always PKCS12; a platform without that type gives P12_KEYSTORE_NAME_NOT_EXIST.
		String type = "PKCS12";
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance(type);
		} catch (KeyStoreException e2) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_NAME_NOT_EXIST);
		}
		// Blank passwords map to null in the same way as in login.
		char[] keystorePassword = storePassword != null
				&& !storePassword.trim().equals("") ? storePassword
				.toCharArray() : null;
		try {
			// The stream is closed only after a successful load; the catch blocks leave it open.
			ks.load(stream, keystorePassword);
			stream.close();
		} catch (NoSuchAlgorithmException e) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		} catch (CertificateException e) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		} catch (IOException e) {
			// Two known exception messages are mapped to P12_KEYSTORE_WRONG_PASSWORD by substring
			// match; every other IOException is reported as a wrong format.
			if (e.getMessage().contains("failed to decrypt safe contents entry"))
				throw new TokenException(
						tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
			if (e.getMessage()
					.contains(
							"PKCS12 key store mac invalid - wrong password or corrupted file."))
				throw new TokenException(
						tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		}
		Enumeration<String> enum1;
		try {
			enum1 = ks.aliases();
		} catch (KeyStoreException ksExcep) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		}
		String keyAliasTemp = null;
		boolean isHaveKey = false;
		// use the first alias that holds a key entry
		while (enum1.hasMoreElements()) {
			keyAliasTemp = enum1.nextElement();
			try {
				// Entries holding only a certificate are skipped, so the chosen alias always
				// refers to a key entry.
				if (ks.isKeyEntry(keyAliasTemp)) {
					keyAlias.append(keyAliasTemp);
					isHaveKey = true;
					break;
				}
			} catch (KeyStoreException ksExcep) {
				throw new TokenException(
						tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
			}
		}
		// A store with no key entry is rejected here, so a constructed object always has a
		// non-empty keyAlias.
		if (!isHaveKey) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_KEY_NOT_FOUND);
		}
		return ks;
	}

	/**
	 * Finds the first certificate in the chain whose subject equals the entry certificate's
	 * issuer; a self-signed certificate matches itself, and null is returned when nothing matches.
	 */
	public X509Certificate getIssuer() throws KeyStoreException {
		X509Certificate certificate = this.getCertificate();
		X509Certificate[] certificateList = this.getCertificateChain();
		for (int i = 0; i < certificateList.length; i++) {
			if (certificate.getIssuerDN().equals(
					certificateList[i].getSubjectDN()))
				return certificateList[i];
		}
		return null;
	}

	/**
	 * Delegates to the key recovered by login; before a successful login rsaKey has not been set
	 * by this class.
	 */
	@Override
	public String getAlgorithm() {
		return this.rsaKey.getAlgorithm();
	}

	@Override
	public byte[] getEncoded() {
		return this.rsaKey.getEncoded();
	}

	@Override
	public String getFormat() {
		return this.rsaKey.getFormat();
	}

	@Override
	public BigInteger getModulus() {
		return this.rsaKey.getModulus();
	}

	@Override
	public BigInteger getPrivateExponent() {
		return this.rsaKey.getPrivateExponent();
	}

	/**
	 * Exposes the recovered key object itself, as set by login.
	 */
	@Override
	public PrivateKey getPrivateKey() {
		return this.rsaKey;
	}

	/**
	 * The single key-entry certificate serves as both the encryption and the signing certificate.
	 */
	@Override
	public X509Certificate getEncCertificate() throws TokenException {
		return this.getCertificate();
	}

	@Override
	public X509Certificate getSignCertificate() throws TokenException {
		return this.getCertificate();
	}

	/**
	 * Wraps one certificate in a single-element chain; a null certificate is passed on as a null
	 * chain.
	 */
	public static String generatePFX(X509Certificate cert, KeyPair ekp, String password)
			throws TokenException {
		return generatePFX((cert == null)?null:new X509Certificate[] { cert }, ekp, password);
	}
	
	/**
	 * Builds a password-protected PKCS#12 store holding ekp's private key and the chain, and
	 * returns it as Base64 text.
	 */
	public static String generatePFX(X509Certificate[] chain, KeyPair ekp,
			String password) throws TokenException {
		String sb = null;

		boolean checkPrivateKeyMatchWithCerts = false;
		// At least one chain certificate must carry ekp's public key, e.g. a chain of [leaf, CA]
		// passes when the leaf's key equals ekp.getPublic().
		for (int i = 0; i < chain.length; i++) {
			if (chain[i].getPublicKey().equals(ekp.getPublic())) {
				checkPrivateKeyMatchWithCerts = true;
				break;
			}
		}
		if (!checkPrivateKeyMatchWithCerts)
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH);

		KeyStore store = null;
		try {
			store = KeyStore.getInstance("PKCS12");
			// Loading with a null stream creates an empty store ready for new entries.
			store.load(null, (password == null) ? null : password.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL);
		}

		try {
			// The key is stored under a fixed alias, protected by the same password that later
			// protects the whole file.
			store.setKeyEntry("chtKeyAlias", (ekp == null) ? null
					: ekp.getPrivate(),
					(password == null) ? null : password.toCharArray(), chain);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL);
		}

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Serialises the store in memory; any failure here or in encoding becomes
			// P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL.
			store.store(bos,
					(password == null) ? null : password.toCharArray());

			// Both CRLF and LF are removed, so the result is one unbroken Base64 line whatever
			// line endings encodeLines produces.
			sb = Base64.encodeLines(bos.toByteArray()).replace("\r\n", "")
					.replace("\n", "");
		} catch (Exception e) {
			throw new TokenException(
					tw.com.norvato.TokenException.HiSecureError.P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL);
		}
		return sb;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		String p12 = "D:/GTestCA.pfx";

		String rightPassword = "12345678";

		// The same password opens the store here and recovers the key later, because each test
		// calls login with it.
		P12PrivateKey privateKey = new P12PrivateKey(p12, rightPassword);

		// One certificate is passed as both signing and encryption certificate, matching
		// getSignCertificate and getEncCertificate.
		X509Certificate cert = privateKey.getCertificate();

		// 測試 PKCS#1 Signature & Cipher
		testPKCS1(privateKey, cert, cert);
		// 測試 PKCS#7 Signature & Cipher
		testPKCS7(privateKey, cert, cert);
	}

	/**
	 * 此方法為使用PKCS7的測試函式，其中含有 SignedData()、VerifyData()、EnvelopedData()與 DecryptData()
	 * 等四個測試函式。
	 * 
	 * @param priv
	 *            私密鑰匙物件。
	 * @param signCert
	 *            簽章憑證。
	 * @param encCert
	 *            加密憑證。
	 * @throws Exception
	 */
	public static void testPKCS7(ChtRsaPrivateKey priv,
			X509Certificate signCert, X509Certificate encCert)
			throws Exception {
		System.out.println("********* PKCS#7 Test { *********");
		// test PKCS#7
		if (priv.login("12345678")) {
			// Steps run in order 1 login, 2 signature check, 3 envelope decryption, and each
			// result is printed with its number.
			System.out.println((1) + ". login success");

			// Test Sign Data
			byte[] signedData = P7Utility.signedData(priv, signCert,
					"Test Text (to be signed)".getBytes());
			// Test Verify Data
			if (P7Utility.verifyData(signedData))
				System.out.println((2) + ". PKCS#7 signature verify ok");
			else
				System.err.println((2) + ". PKCS#7 signature verify fail");

			// Test Enveloped Data
			byte[] envelopedData = P7Utility.envelopedData(encCert,
					"Test Text (to be decrypted)");
			// Test Decypt Data
			byte[] data = P7Utility.decryptData(priv, envelopedData);
			// Decrypting the envelope made for encCert only succeeds when priv holds the matching
			// private key.
			if (new String(data).equals("Test Text (to be decrypted)"))
				System.out.println((3) + ". PKCS#7 decryption verify ok");
			else
				System.err.println((3) + ". PKCS#7 decryption verify fail");
			// logout runs only on this normal path; an exception thrown above skips it.
			priv.logout();
		} else {
			System.err.println((1) + ". login fail");
		}
		System.out.println("********* PKCS#7 Test } *********");
	}

	/**
	 * 此方法為使用PKCS1的測試函式，其中含有Signature物件的 Signature簽章與加密解密動作以及 getInstance()、initSign()、update()、sign()、initVerify()與 verify()等六個測試函式。
	 * 
	 * @param priv
	 *            私密鑰匙物件。
	 * @param signCert
	 *            簽章憑證。
	 * @param encCert
	 *            加密憑證。
	 * @throws IOException
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws TokenException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws InvalidKeySpecException
	 * @throws KeyStoreException
	 */
	public static void testPKCS1(ChtRsaPrivateKey priv,
			X509Certificate signCert, X509Certificate encCert)
			throws TokenException, IOException, CertificateException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, SignatureException, InvalidKeySpecException,
			KeyStoreException {
		System.out.println("********* PKCS#1 Test { *********");
		// 測試PKCS#1 加密解密與簽章驗章
		if (priv.login("12345678")) {

			// The key must already be recovered by login before initSign, since signing uses it.
			System.out.println((1) + ". login success");

			// 測試Signature取得Instance與簽章動作
			Signature rsaSignature = Signature.getInstance("SHA1withRSA",
					"CHT");
			rsaSignature.initSign(priv);
			rsaSignature.update("Test Text (to be signed)".getBytes());
			byte[] signed = rsaSignature.sign();

			// 測試Signature取得經由憑證取得的Instance與驗章動作
			rsaSignature.initVerify(signCert);
			rsaSignature.update("Test Text (to be signed)".getBytes());
			if (rsaSignature.verify(signed))
				System.out
						.println((2)
								+ ". PKCS#1 signature verify(through Certificate) ok");
			else
				System.err
						.println((2)
								+ ". PKCS#1 signature verify(through Certificate) fail");

			// 測試Cipher取得Instance與經由憑證取得公開鑰匙後加密
			Cipher rsaCipher = null;
			// If a caught exception occurs, encrypted stays null and is passed on to decryptPKCS1
			// as is.
			byte[] encrypted = null;
			try {
				rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsaCipher.init(Cipher.ENCRYPT_MODE, encCert.getPublicKey());
				encrypted = rsaCipher
						.doFinal("Test Text (to be decrypted)".getBytes());
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			// 測試使用私密鑰匙解密
			byte[] decrypted = priv.decryptPKCS1(encrypted,
					"RSA/ECB/PKCS1Padding");
			// Success means the private key reverses encryption done with the certificate's public
			// key, using the default charset on both sides.
			if (new String(decrypted).equals("Test Text (to be decrypted)"))
				System.out.println((3) + ". PKCS#1 decryption ok");
			else
				System.err.println((3) + ". PKCS#1 decryption fail");

			// Called after both checks on this path; a thrown exception above skips it.
			priv.logout();
		} else {
			System.err.println((1) + ". login fail");
		}
		System.out.println("********* PKCS#1 Test } *********");
	}

}
