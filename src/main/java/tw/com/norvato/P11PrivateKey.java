/*
 * Adapts a PKCS#11 hardware token to the RSA private key interface. Each instance binds one Token
 * taken from a Module and two optional key labels, and forwards every signing, decryption and
 * certificate request to that Token. An empty label makes a method use the token's fixed key index
 * (Token.ID_SIGN or Token.ID_ENCRYPT); otherwise the label picks the key. Callers log in with a
 * PIN before signing or decrypting and log out afterwards. The static block adds a provider to
 * java.security.Security when the class loads. main and the static test methods parse a
 * certificate and then run key-wrap, PKCS#1 and PKCS#7 round trips against the first token found.
 */
package tw.com.norvato;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import tw.com.norvato.provider.ChungHwaProvider;

/** 智能卡或加密鎖等具有PKCS#11介面的硬體所使用的私密鑰匙物件。在本SDK API中，智能卡與加密鎖的操作皆透過此類別來執行。
 */
public class P11PrivateKey implements ChtRsaPrivateKey {

	/**
	 * Token that receives every operation; set once by the constructor from
	 * module.getToken(tokenId).
	 */
	private Token token = null;

	/**
	 * Label of the signing key and certificate; an empty string selects Token.ID_SIGN, so a null
	 * here makes the length() checks throw.
	 */
	private String signLabel = null;
	/**
	 * Label of the decryption key and certificate; an empty string selects Token.ID_ENCRYPT
	 * instead of a label lookup.
	 */
	private String encLabel = null;

	static {
		// register the CHT provider
		Security.addProvider(new ChungHwaProvider());
	}

	/**
	 * 用來取得智能卡或加密鎖的私密鑰匙物件必須提供Module物件，表示有關P11硬體的資訊。 Token ID則將物件對映至可取得的智能卡或加密鎖；signLabel與encLabel則是對映至可取得的簽章與加密憑證與私密鑰匙。signLabel與encLabel傳入"" (空字串)時使用預設的金鑰。
	 * 
	 * @param module
	 *            有關P11硬體的可取得資訊。
	 * @param tokenId
	 *            可取得的智能卡或加密鎖。
	 * @param signLabel
	 *            P11介面硬體簽章金鑰別名
	 * @param encLabel
	 *            P11介面硬體加密金鑰別名
	 * @throws TokenException
	 */
	public P11PrivateKey(Module module, int tokenId, String signLabel,
			String encLabel) throws TokenException {
		// The license check runs first, so when LicenseGuard.isBlank() is true no field is set and
		// no token is opened.
		if (LicenseGuard.isBlank())
			throw TokenException.licenseError;
		this.signLabel = signLabel;
		this.encLabel = encLabel;
		
		// Any TokenException from the module, such as for an unknown tokenId, propagates out of
		// the constructor.
		token = module.getToken(tokenId);
	}

	/**
	 * Passes empty labels, so every operation uses the token's default sign and encrypt key
	 * indexes.
	 */
	public P11PrivateKey(Module module, int tokenId) throws TokenException {
		this(module, tokenId, "", "");
	}

	/** 用來對使用 RSA 演算法加密的資料進行解密。
	 * @param encrypted
	 */
	@Override
	public byte[] decryptPKCS1(byte[] encrypted, String algorithm)
			throws TokenException {
		// Picks the key by index when encLabel is empty, otherwise by the label's bytes in the
		// platform default charset; the algorithm string is passed through unchanged, e.g.
		// "RSA/ECB/PKCS1Padding".
		return (encLabel.length() == 0) ? token.decryptByKeyIndex(
				Token.ID_ENCRYPT, encrypted, algorithm) : token
				.decryptByKeyId(encLabel.getBytes(), encrypted, algorithm);
	}

	/**
	 * Recovers a symmetric key by RSA-decrypting it on the token and wrapping the plain bytes as a
	 * key of the algorithm named by algorithmKey.
	 */
	@Override
	public Key unwrapPKCS1(byte[] encrypted, String algorithm, String algorithmKey)
			throws TokenException {

		byte[] bArray = decryptPKCS1(encrypted, algorithm);
		// The decrypted bytes become the key material as they are, e.g. 8 decrypted bytes with
		// "DES" give an 8-byte DES SecretKeySpec; SecretKeySpec rejects an empty array with
		// IllegalArgumentException.
		Key aesKey = new SecretKeySpec(bArray, algorithmKey);

		return aesKey;
	}
	
	/**
	 * Raw RSA signature over data as given; no hashing happens here, so the caller supplies the
	 * already prepared digest block.
	 */
	public byte[] signPKCS1(byte[] data) throws TokenException {
		return (signLabel.length() == 0) ? token.signRAW(Token.ID_SIGN, data)
				: token.signRAW(signLabel, data);
	}

	/** 使用現有的 P11PrivateKey 物件，取得其所對映的簽章憑證。
	 * @return 該 P11PrivateKey 物件所對映的簽章憑證。
	 * @throws TokenException
	 */
	@Override
	public X509Certificate getSignCertificate() throws TokenException {
		// Certificate lookup follows the same empty-label rule as signPKCS1, so the certificate
		// matches the key that signs.
		return (signLabel.length() == 0) ? token.getCert(Token.ID_SIGN) : token
				.getCert(signLabel);
	}

	/** 使用現有的 P11PrivateKey 物件，取得其所對映的加密憑證。
	 * @return 該 P11PrivateKey 物件所對映的加密憑證。
	 * @throws TokenException
	 */
	@Override
	public X509Certificate getEncCertificate() throws TokenException {
		// Uses the same label rule as decryptPKCS1, so the certificate's public key pairs with the
		// key that decrypts.
		return (encLabel.length() == 0) ? token.getCert(Token.ID_ENCRYPT)
				: token.getCert(encLabel);
	}

	/**
	 * 使用現有的 P11PrivateKey 物件，登入智慧卡硬體或加密鎖硬體。
	 * 
	 * @param pin
	 *            使用者登入密碼。
	 * @return 至登入智慧卡或加密鎖硬體成功時，則回傳為true 。
	 * @throws TokenException
	 */
	@Override
	public boolean login(String pin) throws TokenException {
		// Returns the token's result, so a false return means the PIN was not accepted and the key
		// operations should not be attempted.
		return token.login(pin);
	}

	/**
	 * 當完成了所需的硬體操作功能時，請使用 logout() 結束登入硬體。
	 */
	@Override
	public void logout() {
		// Ends the session opened by login; the test methods call it in finally blocks once login
		// has succeeded.
		token.logout();
	}

	/**
	 * Looks up the public key by the given label alone, independent of signLabel and encLabel.
	 */
	public PublicKey getPublicKey(String label) throws TokenException {
		return token.getPublicKey(label);
	}

	/**
	 * The modulus comes from the signing key, chosen by the same empty-label rule as signPKCS1.
	 */
	@Override
	public BigInteger getModulus() throws TokenException {
		return (signLabel.length() == 0) ? token.getModulus(Token.ID_SIGN)
				: token.getModulus(signLabel);
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Chooses the 32-bit or 64-bit native library from the JVM's sun.arch.data.model property;
		// any value other than "32" selects the 64-bit file.
		String currentPath = System.getProperty("sun.arch.data.model").equals(
				"32") ? ".\\nativelib\\HiCOSPKCS11v32.dll"
				: ".\\nativelib\\HiCOSPKCS11v64.dll";
		// Module.initialize must run before Module.getInstance, which depends on the loaded
		// library.
		Module.initialize(currentPath);

		Module module = Module.getInstance();
		// Token ids currently present; an empty array ends main before any key object is built.
		int tokens[] = module.getTokens();
		if (tokens.length == 0) {
			System.err.println("there is no token present");
			return;			
		}

		// Uses explicit labels, so the label-based branches of every operation are exercised
		// rather than the default indexes.
		P11PrivateKey priv = new P11PrivateKey(module, tokens[0], "SIGN",
				"KEYX");

		X509Certificate cert = priv.getSignCertificate();
		parseCert(cert);

		// The wrap test runs before the PKCS#1 and PKCS#7 tests; each test logs in and out by
		// itself.
		testWrapKey(priv, priv.getEncCertificate());

		// 測試 PKCS#1 Signature & Cipher
		testPKCS1(priv, priv.getSignCertificate(), priv.getEncCertificate());
		// 測試 PKCS#7 Signature & Cipher
		testPKCS7(priv, priv.getSignCertificate(), priv.getEncCertificate());
	}

	/**
	 * 此方法為使用PKCS7的測試函式，其中含有 SignedData()、VerifyData()、EnvelopedData()與 DecryptData()
	 * 等四個測試函式。
	 * 
	 * @param priv
	 *            硬體的 P11PrivateKey()。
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
			// Numbers in parentheses are step labels in the printed report: 1 login, 2 signature,
			// 3 decryption.
			System.out.println((1) + ". login success");
			try {

			// Test Sign Data
			byte[] signedData = P7Utility.signedData(priv, signCert,
					"Test Text (to be signed)".getBytes());
			// Test Verify Data
			if (P7Utility.verifyData(signedData))
				System.out.println((2) + ". PKCS#7 signature verify ok");
			else
				System.err.println((2) + ". PKCS#7 signature verify fail");

			// Test Enveloped Data
			byte[] envelopedData = P7Utility.envelopedData( encCert,
					"Test Text (to be decrypted)");
			// Test Decypt Data
			byte[] data = P7Utility.decryptData(priv,
					envelopedData);
			// Compares with the default-charset decoding of the decrypted bytes, matching how the
			// plaintext was encoded.
			if (new String(data).equals("Test Text (to be decrypted)"))
				System.out.println((3) + ". PKCS#7 decryption verify ok");
			else
				System.err.println((3) + ". PKCS#7 decryption verify fail");
			} finally {
				// Logout runs after a successful login, even when an operation above throws.
				priv.logout();
			}
		} else {
			System.err.println((1) + ". login fail");
		}
		System.out.println("********* PKCS#7 Test } *********");
	}

	/**
	 * 此方法為使用PKCS1的測試函式，其中含有Signature物件的 Signature簽章與加密解密動作以及 getInstance()、initSign()、update()、sign()、initVerify()與 verify()等六個測試函式。
	 * 
	 * @param priv
	 *            硬體的 P11PrivateKey()。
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
		System.out
				.println("********* PKCS#1 Signature & Cipher Test { *********");
		// 測試PKCS#1 加密解密與簽章驗章
		if (priv.login("12345678")) {

			System.out.println((1) + ". login success");
			// The signing and decryption steps below sit inside try so that logout still runs in
			// finally when one of them throws.
			try {

			// 測試Signature取得Instance與簽章動作
			Signature rsaSignature = Signature.getInstance("SHA1withRSA",
					"CHT");
			// priv is handed to the Signature as its private key, so signing goes through this
			// class rather than a software key.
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
			// If any of the caught exceptions occurs, only its stack trace is printed and
			// encrypted stays null for the decryption step.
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

			// 測試使用硬體解密
			byte[] decrypted = priv.decryptPKCS1(encrypted,
					"RSA/ECB/PKCS1Padding");
			// Success means the token's private key reversed encryption done with the encryption
			// certificate's public key.
			if (new String(decrypted).equals("Test Text (to be decrypted)"))
				System.out.println((3) + ". PKCS#1 decryption ok");
			else
				System.err.println((3) + ". PKCS#1 decryption fail");
			} finally {
				priv.logout();
			}
		} else {
			System.err.println((1) + ". login fail");
		}
		System.out
				.println("********* PKCS#1 Signature & Cipher Test } *********");
	}

	/**
	 * 此方法為使用PKCS#1 Wrap的測試函式，其中含有Cipher物件的Cipher加密與解密動作。
	 * @param priv
	 *            硬體的 P11PrivateKey()。
	 * @param encCertificate
	 *            加密憑證。
	 * @throws TokenException
	 * @throws IOException
	 * @throws CertificateException
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 * @throws InvalidKeySpecException
	 * @throws KeyStoreException
	 */
	public static void testWrapKey(ChtRsaPrivateKey priv,
			X509Certificate encCertificate) throws TokenException, IOException,
			CertificateException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeyException, SignatureException,
			InvalidKeySpecException, KeyStoreException {
		System.out
				.println("********* PKCS#1 Wrap Test { *********");
		// 測試PKCS#1 加密解密與簽章驗章
		if (priv.login("12345678")) {

			System.out.println((1) + ". login success");
			// Everything after login runs inside try so that logout in finally follows a
			// successful login even when an operation throws.
			try {

			// 產生一組對稱式金鑰做為PKCS#1 Wrap的Key
			String algorithmKey = "DES";
			Cipher cipher = null;
			// Generates a random DES key in software; the name aesKey is kept although the
			// algorithm is DES.
			SecretKey aesKey = KeyGenerator.getInstance(algorithmKey).generateKey();

			// 使用對稱式金鑰加密資料
			byte[] data = null;
			byte[] encrypted = null;
			try {
				cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				// Encrypts the sample text with the software key first, so the unwrapped key can
				// later be proven by decrypting it.
				cipher.init(Cipher.ENCRYPT_MODE, aesKey);
				encrypted = cipher
						.doFinal("Test Text (to be decrypted)".getBytes());
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			// 以Cipher物件PKCS#1 Wrap對稱式金鑰(此例為DES)
			byte[] wrappedKey = null;
			try {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				// Wrapping uses the encryption certificate's public key, so only the matching
				// private key on the token can unwrap it.
				cipher.init(Cipher.WRAP_MODE, encCertificate.getPublicKey());
				wrappedKey = cipher.wrap(aesKey);

			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}

			// 使用Cipher的Unwrap取得Key，參數除了要輸出的KEY後兩個參數則是指其
			// 對稱式或非對稱式與原本對稱式金鑰的種類
			Key unwrappedKey = null;
			try {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",
						"CHT");
				// The named provider receives priv as the unwrap key, so the RSA decryption is
				// done by this class's token.
				cipher.init(Cipher.UNWRAP_MODE, priv);
				// The second and third arguments name the wrapped key's algorithm and mark it as a
				// secret key for rebuilding.
				unwrappedKey = cipher.unwrap(wrappedKey, "DES",
						javax.crypto.Cipher.SECRET_KEY);
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}

			// 使用取得的對稱式金鑰解開之前對稱式金鑰加密的資料
			try {
				cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				// Uses the recovered key with the same DES/ECB/PKCS5Padding transformation used
				// for encryption; step 2 passes only if the round trip restores the text.
				cipher.init(Cipher.DECRYPT_MODE, unwrappedKey);
				data = cipher.doFinal(encrypted);
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}

			// 驗證解開的資料是否為原本的字串
			if (new String(data).equals("Test Text (to be decrypted)"))
				System.out.println((2) + ". PKCS#1 decryption ok");
			else
				System.err.println((2) + ". PKCS#1 decryption fail");
			} finally {
				// Logout runs after a successful login, as in the other tests.
				priv.logout();
			}
		} else {
			System.err.println((1) + ". login fail");
		}
		System.out
				.println("********* PKCS#1 Wrap Test } *********");
	}

	/**
	 * 此方法為解析X509Certificate物件並輸出其內容。
	 * @param cert
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	public static void parseCert(X509Certificate cert)
			throws CertificateEncodingException, NoSuchAlgorithmException {

		System.out.println("********* Parse Certificate { *********");

		// Prints each field of the certificate in turn; the CertUtil helpers derive the subject
		// CN, key usage, thumbprint and person id.
		System.out.println("[憑證剖析] 1.1 憑證效期開始時間:" + cert.getNotBefore());
		System.out.println("[憑證剖析] 1.2 憑證效期結束時間:" + cert.getNotAfter());
		System.out.println("[憑證剖析] 2. Subject Name:"
				+ cert.getSubjectDN().toString());
		System.out.println("[憑證剖析] 2.1 Subject Name's CN:"
				+ CertUtil.getSubjectCN(cert));
		System.out.println("[憑證剖析] 3. KeyUsage:" + CertUtil.getKeyUsage(cert));
		System.out
				.println("[憑證剖析] 4. Issuer:" + cert.getIssuerDN().toString());
		System.out.println("[憑證剖析] 5. 憑證序號:"
				+ cert.getSerialNumber().toString());
		System.out.println("[憑證剖析] 6. 憑證拇指紋:" + CertUtil.getSHA1(cert));
		System.out.println("[憑證剖析] 7.身份證後四碼: " + CertUtil.getPersonId(cert));

		System.out.println("********* Parse Certificate } *********");
	}

	/**
	 * Returns null for the algorithm name.
	 */
	@Override
	public String getAlgorithm() {
		return null;
	}

	/**
	 * Returns null, so no encoded key bytes are available from this object.
	 */
	@Override
	public byte[] getEncoded() {
		return null;
	}

	/**
	 * Returns null for the key format, matching getEncoded.
	 */
	@Override
	public String getFormat() {
		return null;
	}

}
