package tw.com.norvato.chtcalib;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Scanner;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.cert.jcajce.JcaX509ExtensionUtils;

import tw.com.norvato.Base64;
import tw.com.norvato.CertUtil;
import tw.com.norvato.CryptoUtil;
import tw.com.norvato.P7Utility;
import tw.com.norvato.PKCS10.P10Utility;
import tw.com.norvato.PrivateKeyRetrievable;
import tw.com.norvato.TokenException;
import tw.com.norvato.TokenException.HiSecureError;
import tw.com.norvato.provider.ChungHwaProvider;

/**
 * PKCS#12 based token. Created without arguments it works in GenCSR_PFX mode
 * (generate a CSR, then a PFX from the issued certificate); created from a PFX
 * it works in Signature mode (certificate info and PKCS#1/PKCS#7 signatures).
 */
public final class Chtcalib extends PrivateKeyRetrievable {
	static {
		Security.addProvider(new ChungHwaProvider());
	}

	private enum Mode {
		GenCSR_PFX(0), Signature(1);

		private final int value;

		private Mode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static final long serialVersion = -8360674388032620390L;

	// RSA Private Key Start
	KeyStore keyStore;
	StringBuffer alias;
	// RSA Private Key End

	// KeyPair for CSR/PFX
	KeyPair keyPair;

	private int mode;
	private boolean ready;

	public Chtcalib() {
		this.ready = false;
		this.mode = Mode.GenCSR_PFX.getValue();
	}

	/**
	 * Constructor of Chtcalib, which is used to load keystore.
	 * 
	 * @param pfxBase64
	 *            the base64 string of PKCS#12 which is read from pfx file.
	 * @param password
	 *            the password to protect key pair.
	 * @exception TokenException
	 *                if the keystore cannot be loaded for a reason other than a
	 *                wrong password.
	 */
	public Chtcalib(String pfxBase64, String password) throws TokenException {
		this.mode = Mode.Signature.getValue();
		this.ready = true;
		try {
			this.alias = new StringBuffer();
			this.keyStore = loadKeyStore(new ByteArrayInputStream(Base64.decode(pfxBase64)), password, this.alias);
		} catch (TokenException e) {
			if (e.getCode() == HiSecureError.P12_KEYSTORE_WRONG_PASSWORD.getCode()) {
				ready = false;
			} else {
				throw e;
			}
		}
	}

	private Chtcalib(InputStream pfxStream, String password) throws TokenException {
		this.mode = Mode.Signature.getValue();
		this.ready = true;
		try {
			this.alias = new StringBuffer();
			this.keyStore = loadKeyStore(pfxStream, password, this.alias);
		} catch (TokenException e) {
			if (e.getCode() == HiSecureError.P12_KEYSTORE_WRONG_PASSWORD.getCode()) {
				ready = false;
			} else {
				throw e;
			}
		}
	}

	@Override
	public PrivateKey getPrivateKey() {
		return this.rsaKey;
	}

	/**
	 * verify password(PIN)
	 * 
	 * @param password
	 *            password(PIN)
	 * @return true if password(PIN) correct, otherwise false.
	 */
	@Override
	public boolean login(String password) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		if (!this.ready) {
			return false;
		}

		char[] passwordArray = (null == password || password.trim().equals("")) ? null : password.toCharArray();

		// get the private key.
		try {
			this.rsaKey = (RSAPrivateKey) this.keyStore.getKey(this.alias.toString(), passwordArray);
			return true;
		} catch (UnrecoverableKeyException e) {
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	/**
	 * logout from token to clean status.
	 */
	@Override
	public void logout() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}
	}

	/**
	 * get the sole RSA private key certificate.
	 * 
	 * @return the certificate
	 */
	public X509Certificate getCertificate() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		if (null == this.keyStore) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_GETCERT_FAIL);
		}

		try {
			return (X509Certificate) this.keyStore.getCertificate(this.alias.toString());
		} catch (KeyStoreException e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_GETCERT_FAIL);
		}
	}

	/**
	 * Gets the CA certificate chain associated with the specified certificate.
	 * 
	 * @return an array of X509Certificate objects.
	 * @throws KeyStoreException
	 */
	public X509Certificate[] getCertificateChain() throws KeyStoreException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		if (null == this.keyStore) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_GETCERT_FAIL);
		}

		// get the chain of the key entry from the keystore
		Certificate[] retXChains = this.keyStore.getCertificateChain(this.alias.toString());

		X509Certificate[] xchains = new X509Certificate[retXChains.length];
		for (int i = 0; i < retXChains.length; i++) {
			xchains[i] = (X509Certificate) retXChains[i];
		}

		return xchains;
	}

	private KeyStore loadKeyStore(InputStream pfxStream, String password, StringBuffer alias) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		// get PKCS#12 keystore instance
		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance("PKCS12");
		} catch (KeyStoreException e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_NAME_NOT_EXIST);
		}

		char[] passwordArray = (null == password || password.trim().equals("")) ? null : password.toCharArray();
		try {
			ks.load(pfxStream, passwordArray);
			pfxStream.close();
		} catch (NoSuchAlgorithmException e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		} catch (CertificateException e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		} catch (IOException e) {
			String msg = e.getMessage();
			if (msg != null && msg.contains("failed to decrypt safe contents entry")) {
				throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
			} else if (msg != null && msg.contains("PKCS12 key store mac invalid - wrong password or corrupted file.")) {
				throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
			} else {
				throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
			}
		}

		// get aliases of keystore
		Enumeration<String> eAlias = null;
		try {
			eAlias = ks.aliases();
		} catch (KeyStoreException e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		}
		boolean keyAliasFound = false;
		while (eAlias.hasMoreElements()) {
			String currAlias = eAlias.nextElement();
			try {
				if (ks.isKeyEntry(currAlias)) {
					alias.append(currAlias); // get first alias
					keyAliasFound = true;
					break;
				}
			} catch (KeyStoreException e) {
				throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
			}

		}
		if (!keyAliasFound) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_KEY_NOT_FOUND);
		}

		return ks;
	}

	/**
	 * Gets the CA certificate associated with the RSA private key certificate.
	 * If the chain holds no issuer of that certificate, returns null.
	 * 
	 * @return the CA certificate, or null.
	 * @throws KeyStoreException
	 */
	public X509Certificate getIssuer() throws KeyStoreException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		X509Certificate mycard = this.getCertificate();
		X509Certificate[] certChains = this.getCertificateChain();
		for (int i = 0; i < certChains.length; i++) {
			if (mycard.getIssuerDN().equals(certChains[i].getSubjectDN())) {
				return certChains[i];
			}
		}
		// do not have CA certificate
		return null;
	}

	/**
	 * Get the algorithm of the RSA private key.
	 * 
	 * @return the algorithm
	 */
	@Override
	public String getAlgorithm() {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return rsaKey.getAlgorithm();
	}

	/**
	 * Gets the DER encoded form of the key for the RSA private key.
	 * 
	 * @return the DER encoded form of the key as a String of bytes.
	 */
	@Override
	public byte[] getEncoded() {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return rsaKey.getEncoded();
	}

	/**
	 * Gets the format for the RSA private key if it supports encoding.
	 * 
	 * @return the encoding format of the key
	 */
	@Override
	public String getFormat() {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return rsaKey.getFormat();
	}

	/**
	 * Gets the modulus from the RSA private key.
	 * 
	 * @return the modulus
	 */
	@Override
	public BigInteger getModulus() {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return rsaKey.getModulus();
	}

	/**
	 * Gets the private exponent from the RSA private key.
	 * 
	 * @return the private exponent
	 */
	@Override
	public BigInteger getPrivateExponent() {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return rsaKey.getPrivateExponent();
	}

	/**
	 * get the encrypt certificate object of the ID of HiPKI.
	 * 
	 * @return the certificate object
	 */
	@Override
	public X509Certificate getEncCertificate() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return this.getCertificate();
	}

	/**
	 * get the signature certificate object of the ID of HiPKI.
	 * 
	 * @return the certificate object
	 */
	@Override
	public X509Certificate getSignCertificate() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return this.getCertificate();
	}

	/**
	 * Generates PFX/PKCS#12 keystore from a single certificate.
	 * 
	 * @param cert
	 *            the signed certificate.
	 * @param pair
	 *            the key pair.
	 * @param password
	 *            the password of the keystore.
	 * @return base64 pfx string.
	 * @throws TokenException
	 */
	public static String generatePFX(X509Certificate cert, KeyPair pair, String password) throws TokenException {
		return generatePFX(cert == null ? null : new X509Certificate[] { cert }, pair, password);
	}

	/**
	 * Generates PFX/PKCS#12 keystore holding the private key of pair and the
	 * certificate chain certs. One of certs must carry the public key of pair.
	 * 
	 * @param certs
	 *            the signed certificate chain.
	 * @param pair
	 *            the key pair.
	 * @param password
	 *            the password of the keystore.
	 * @return base64 pfx string.
	 * @throws TokenException
	 */
	public static String generatePFX(X509Certificate[] certs, KeyPair pair, String password) throws TokenException {

		// 1. 檢查憑證與key是否吻合
		boolean foundCertsMatchedKeyPairs = false;
		for (int i = 0; i < certs.length; i++) {
			if (certs[i].getPublicKey().equals(pair.getPublic())) {
				foundCertsMatchedKeyPairs = true;
				break;
			}
		}
		if (!foundCertsMatchedKeyPairs) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH);
		}

		/* 2.生成空白 PKCS#12 憑證儲存庫 */
		// 2.1 取得空白 PKCS#12 憑證儲存庫
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, password == null ? null : password.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL);
		}

		// 3. 設定私鑰、憑證鏈與別名到 PKCS#12 憑證儲存庫
		try {
			// setKeyEntry:將私鑰與憑證鏈存入PKCS12憑證儲存庫
			keyStore.setKeyEntry("chtKeyAlias", (null == pair) ? null : pair.getPrivate(), password == null ? null : password.toCharArray(), certs);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL);
		}

		// 4.回傳PKCS#12 base64的憑證儲存庫字串
		try {
			ByteArrayOutputStream p12FileOutStream = new ByteArrayOutputStream();
			keyStore.store(p12FileOutStream, password != null ? password.toCharArray() : null);
			String p12Base64 = Base64.encodeLines(p12FileOutStream.toByteArray()).replace("\r\n", "").replace("\n", "");
			return p12Base64;
		} catch (Exception e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL);
		}
	}

	/**
	 * Generates PFX/PKCS#12 with a temporary self-signed certificate.
	 * 
	 * @param pair
	 *            the key pair.
	 * @param password
	 *            the password of the keystore.
	 * @return base64 pfx string.
	 * @throws TokenException
	 */
	public static String generatePFX(KeyPair pair, String password) throws TokenException {

		/* 1.生成空白 PKCS#12 憑證儲存庫 */
		// 1.1 取得空白 PKCS#12 憑證儲存庫
		KeyStore keyStore = null;
		try {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, password == null ? null : password.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL);
		}

		// 2. 設定私鑰、憑證鏈與別名到 PKCS#12 憑證儲存庫
		try {
			// setKeyEntry:將私鑰與憑證鏈存入PKCS12憑證儲存庫
			keyStore.setKeyEntry("chtKeyAlias", (null == pair) ? null : pair.getPrivate(), password == null ? null : password.toCharArray(), new X509Certificate[] { genCert(pair) });
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL);
		}

		// 3.回傳PKCS#12 base64的憑證儲存庫字串
		try {
			ByteArrayOutputStream p12FileOutStream = new ByteArrayOutputStream();
			keyStore.store(p12FileOutStream, password != null ? password.toCharArray() : null);
			String p12Base64 = Base64.encodeLines(p12FileOutStream.toByteArray()).replace("\r\n", "").replace("\n", "");
			return p12Base64;
		} catch (Exception e) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL);
		}
	}

	public static  X509Certificate genCert(KeyPair pair) {
		X509Certificate ret = null;

		try {
			Security.addProvider(new BouncyCastleProvider());

			// step 1:准備資料
			X500NameBuilder x500NameBld = new X500NameBuilder(BCStyle.INSTANCE);
			x500NameBld.addRDN(BCStyle.OU, "TmpCertOU");
			x500NameBld.addRDN(BCStyle.O, "TmpCertO");
			x500NameBld.addRDN(BCStyle.CN, "TmpCertCN");

			// 証書時効
			Calendar calendar = Calendar.getInstance();
			Date certNotBefore = calendar.getTime(); // 做成日を設定
			calendar.add(Calendar.YEAR, 10); // 有効期間10年
			Date certNotAfter = calendar.getTime(); // 有効期限を設定

			// 證書序列號（任意の値）
			BigInteger bigInt = BigInteger.valueOf(System.currentTimeMillis());

			// step 2:誰と誰の情報を組み合わせるか
			X509v3CertificateBuilder v3CertGen = new JcaX509v3CertificateBuilder(x500NameBld.build()// 発行者情報
					, bigInt // シリアル番号
					, certNotBefore // 証明書の有効開始日
					, certNotAfter // 証明書の有効期限
					, x500NameBld.build() // 所有者情報
					, pair.getPublic()); // 公開キー

			// step 3:補充証書（何の加工を加えるか）
			// Subject Key Identifier 拡張
			v3CertGen.addExtension(X509Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pair.getPublic()));

			// step 4:署名者の秘密キーによる作成したデータへの署名
			ContentSigner sigGen = new JcaContentSignerBuilder("SHA256WithRSAEncryption").setProvider("SC").build(pair.getPrivate());

			// step 5:証書の作成と出力
			X509CertificateHolder certHolder = v3CertGen.build(sigGen);
			X509Certificate cert = new JcaX509CertificateConverter().setProvider("SC").getCertificate(certHolder);

			cert.checkValidity(new Date()); // 有効期間確認
			cert.verify(cert.getPublicKey()); // 自分の公開キーで署名確認
			
			ret = cert;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret;
	}


	/**
	 * PKCS#1 signature process.
	 * 
	 * @param data
	 *            the hash of data or data itself.
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS1Sign(byte[] data) throws TokenException {
		return PKCS1Sign(data, null);
	}

	/**
	 * PKCS#1 signature process.
	 * 
	 * @param data
	 *            the hash of data or data itself.
	 * @param digestname
	 *            the OID of data's hash
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS1Sign(byte[] data, String digestname) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		// look for sign algorithm
		Signature signature;
		try {
			String algName = CryptoUtil.getSigAlgorithm(digestname);
			signature = Signature.getInstance(algName);
			signature.initSign(this);
			signature.update(data);
			byte[] newsignature = signature.sign();
			return newsignature;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.MITAKE_PKCS1_SIG_FAIL);
		}
	}

	/**
	 * PKCS#1 signature process.
	 * 
	 * @param text
	 *            data string
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS1Sign(String text) throws TokenException {
		return PKCS1Sign(text, null);
	}

	/**
	 * PKCS#1 signature process.
	 * 
	 * @param text
	 *            data string
	 * @param digestname
	 *            the OID of data's hash
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS1Sign(String text, String digestname) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		byte[] data;
		try {
			data = text.getBytes("UTF-8");
			return PKCS1Sign(data, digestname);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * PKCS#7 signature process.
	 * 
	 * @param data
	 *            data
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS7Sign(byte[] data) throws TokenException {
		return PKCS7Sign(data, null);
	}

	/**
	 * PKCS#7 signature process.
	 * 
	 * @param data
	 *            data
	 * @param digestname
	 *            the OID of data's hash
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS7Sign(byte[] data, String digestname) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		try {
			return P7Utility.signedData(this, this.getCertificate(), data, digestname);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.MITAKE_PKCS7_SIG_FAIL);
		}
	}

	/**
	 * PKCS#7 signature process.
	 * 
	 * @param text
	 *            data string.
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS7Sign(String text) throws TokenException {
		return PKCS7Sign(text, null);
	}

	/**
	 * PKCS#7 signature process.
	 * 
	 * @param text
	 *            data string
	 * @param digestname
	 *            the OID of data's hash
	 * @return the signature
	 * @throws TokenException
	 */
	public byte[] PKCS7Sign(String text, String digestname) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		byte[] data;
		try {
			data = text.getBytes("UTF-8");
			return PKCS7Sign(data, digestname);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get subject CN of certificate.
	 * 
	 * @return the data string.
	 * @throws TokenException
	 */
	public String getCN() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return CertUtil.getSubjectCN(this.getCertificate());
	}

	/**
	 * get serial number of certificate
	 * 
	 * @return the data string
	 * @throws TokenException
	 */
	public String getSN() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		return this.getCertificate().getSerialNumber().toString(16);
	}

	/**
	 * get certificate valid time and format is yyyyMMddHHmmss.
	 * 
	 * @return certificate valid time
	 * @throws TokenException
	 */
	public String getStartTime() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		X509Certificate cert = this.getCertificate();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(cert.getNotBefore());
	}

	/**
	 * get certificate valid time and format is yyyyMMddHHmmss.
	 * 
	 * @return certificate valid time
	 * @throws TokenException
	 */
	public String getEndTime() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		X509Certificate cert = this.getCertificate();
		return new SimpleDateFormat("yyyyMMddHHmmss").format(cert.getNotAfter());
	}

	/**
	 * get the base64 data string of certificate.
	 * 
	 * @return the data string.
	 * @throws TokenException
	 */
	public String getCert() throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		X509Certificate cert = this.getCertificate();
		try {
			return Base64.encodeLines(cert.getEncoded()).replace("\r\n", "").replace("\n", "");
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get the hash value of data.
	 * 
	 * @param data
	 *            data
	 * @return the hash value.
	 * @throws TokenException
	 */
	public byte[] md5(byte[] data) throws TokenException {
		if (Mode.GenCSR_PFX.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_SIGNATURE);
		}

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.MITAKE_MD5_DIGEST_FAIL);
		}
	}

	/**
	 * generate a new key pair and its CSR.
	 * 
	 * @param length
	 *            the length of key.
	 * @param subjectName
	 *            the data that used to generate the CSR file.
	 * @param password
	 *            the password to protect PFX file.
	 * @param context
	 *            for android. If this parameter is null, the private key is stored in
	 *            /mnt/sdcard/tempPrivatekey.pfx, otherwise in the app's filesdir.
	 * @param isFormatBase64
	 *            true for P10Utility.generateCSR, false for P10Utility.generateRawCSR.
	 * @return the CSR string.
	 * @throws TokenException
	 */
	public String generateCSR(int length, String subjectName, String password, Context context, boolean isFormatBase64) throws TokenException {
		return this.generateCSR(length, subjectName, password, context, isFormatBase64, null);
	}

	/**
	 * generate a new key pair and its CSR.
	 * 
	 * @param length
	 *            the length of key.
	 * @param subjectName
	 *            the data that used to generate the CSR file.
	 * @param password
	 *            the password to protect PFX file. This parameter can be null.
	 * @param context
	 *            for android. If this parameter is null, the private key is stored in
	 *            /mnt/sdcard/tempPrivatekey.pfx, otherwise in the app's filesdir.
	 * @param isFormatBase64
	 *            true for P10Utility.generateCSR, false for P10Utility.generateRawCSR.
	 * @param challenge
	 *            the challenge password of the PKCS#10 request.
	 * @return the CSR string.
	 * @throws TokenException
	 */
	public String generateCSR(int length, String subjectName, String password, Context context, boolean isFormatBase64, String challenge) throws TokenException {
		if (Mode.Signature.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_GEN_CSR_PFX);
		}

		String CSR = null;

		// 1.產生金鑰對
		keyPair = P10Utility.generateKeyPair(length);

		// 準備outputStream, 以輸出私鑰磁檔(tempPrivatekey.pfx)
		String certpath = context == null ? "/mnt/sdcard" : context.getFilesDir().getAbsolutePath();
		certpath += File.separator + "tempPrivatekey.pfx";
		FileOutputStream pfxOutput;
		try {
			pfxOutput = new FileOutputStream(certpath);
		} catch (FileNotFoundException e) {
			throw new TokenException(HiSecureError.MITAKE_STORE_PRIVATEKEY_FAIL, "", ", Open InputStream Fail path:" + certpath);
		}

		// 2.寫入暫存私鑰PFX檔
		String pfxBase64 = Chtcalib.generatePFX(keyPair, password);
		try {
			pfxOutput.write(Base64.decodeLines(pfxBase64));
			pfxOutput.close();
		} catch (Exception e) {
			throw new TokenException(HiSecureError.MITAKE_STORE_PRIVATEKEY_FAIL, "", ", PFX base64 decode or InputStream write(close) fail:" + e.getMessage());
		}

		// 3.生成 PKCS#10 的 CSR byte 陣列
		X500Name x500Name = new X500Name(subjectName);
		if (isFormatBase64) {
			CSR = P10Utility.generateCSR(keyPair, x500Name, challenge);
		} else {
			CSR = P10Utility.generateRawCSR(keyPair, x500Name, challenge);
		}
		return CSR;
	}
	
	/**
	 * generate PFX to pick up certificate.
	 * 
	 * @param cert
	 *            the certificate from issuer.
	 * @param password
	 *            the password to protect PFX file.
	 * @param context
	 *            for android. If this parameter is null, the private key is read from
	 *            /mnt/sdcard/tempPrivatekey.pfx, otherwise from the app's filesdir.
	 * @return the PFX string.
	 * @throws TokenException
	 */
	public String generatePFX(String cert, String password, Context context) throws TokenException {
		if (Mode.Signature.getValue() == this.mode) {
			throw new TokenException(HiSecureError.MITAKE_WRONG_MODE_SHOULD_GEN_CSR_PFX);
		}

		/* 建立InputStream, 以讀取私鑰磁檔(tempPrivatekey.pfx) */
		String certpath = context == null ? "/mnt/sdcard" : context.getFilesDir().getAbsolutePath();
		certpath += File.separator + "tempPrivatekey.pfx";
		FileInputStream fis;
		try {
			fis = new FileInputStream(certpath);
		} catch (FileNotFoundException e) {
			throw new TokenException(HiSecureError.MITAKE_GEN_PRIVATEKEY_BEFORE_GEN_PFX);
		}

		/* 讀取暫存私鑰PFX檔 */
		Chtcalib pTxKeyStoreCHTCAlib;
		try {
			pTxKeyStoreCHTCAlib = new Chtcalib(fis, password);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		boolean isLoginSuccess = pTxKeyStoreCHTCAlib.login(password);
		if (!isLoginSuccess) {
			throw new TokenException(HiSecureError.P12_KEYSTORE_WRONG_PASSWORD, "", ", Load PrivateKey password wrong.");
		}
		PrivateKey privateKey = pTxKeyStoreCHTCAlib.getPrivateKey();
		PublicKey pubKey = pTxKeyStoreCHTCAlib.getCertificate().getPublicKey();
		KeyPair keyPair = new KeyPair(pubKey, privateKey);

		// 將憑證字串轉換成X509Certificate憑證物件
		X509Certificate issuedCert = null;
		try {
			issuedCert = CertUtil.generateCert(Base64.decode(cert));
		} catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(HiSecureError.MITAKE_WRONG_CERT_FORMAT);
		}

		return Chtcalib.generatePFX(new X509Certificate[] { issuedCert }, keyPair, password);
	}

	private static void main(String[] args) {
		runSelfTest();
		demoCsrAndPfx();
	}

	private static void demoCsrAndPfx(){
		Chtcalib chtcalib = new Chtcalib();
		
		// 1. Generate CSR
		String csr = chtcalib.generateCSR(1024, "CN=A123456789-00", "12345678", null, false);
		System.out.println("CSR:\n" + csr);
		
		// 2. Get the certificate issued for the CSR
		Scanner input = new Scanner(System.in);
		System.out.println("Enter certificate: ");
		String cert = input.next();
		
		// 3. Generate PFX
		System.out.println("PFX:\n" + chtcalib.generatePFX(cert, "12345678", null));
	}
	
	private static void runSelfTest() {
		try {
			// Constructs a Chtcalib object from a base64 PKCS#12 string.
			Chtcalib chtcalib = new Chtcalib("MIIIigIBAzCCCEQGCSqGSIb3DQEHAaCCCDUEgggxMIIILTCCAyoGCSqGSIb3DQEHAaCCAxsEggMXMIIDEzCCAw8GCyqGSIb3DQEMCgECoIICsjCCAq4wKAYKKoZIhvcNAQwBAzAaBBS9r01p/1EuYmyfmJOCnW/4Pc06XAICBAAEggKAcpdNCbA/Jpf3TeaGulq5yP/NAuFiv7IjZsNkDBEHbA4La6B+vF8GeXuZiHEESSKRIegIc140Qj1yq2M+H0/gP0DIJenGAxO2YYHNzCh3in6/YaphrG4e2pIsn6z8IxwO0lI1uoKJ9jfPah0wjyHgUken8Jdxf4ngfS235SVvzMpBHAE+uNDw/r4jCkUaqHbKXYFORbRlkVuuTNPlWFPOfCTvjqKtdHMsLw9FW/J4lC4KKnMJiPJimJmwhpmOim1VI777KHkE1wvq3KUInSSP/bJn0JJegDBtQ3y3JgsctrDbW5xv1OdVdDxnvuf+J7bCFB8HVjAqFKL1RJrPT6aDgqpQL0w2/L/vYUXXgWK3SnfdsD5CRrdv+Tf1rmNW942AHFQODqLqS9ImIQSyfq2z36UMzoxTe3xHF13Vk6KbaB0cKyviLl3CHmz/YAUWUysfJroDwT9n9P2SUR1n0fxsG31fSQZV1GWIJgVMrFMLklg4GurT7XfspADrmX+UV7brb4/RWyvaNSNZ41NAn8Z290VBrkfNGzj+dp3jh1lF/IQ81cqOttKeMdEbjurkyVM8CL1UhhK71H7QWnocpfFXNgMrgHGFvZyjifDfW5bMqMi3gzpYwIyBWqZMX8rIbaCbLehdK424FWNrEIbDgeV3XAVAIMvPWEyYTfqnQ7F9ZZTbdRxRlYBNDaDIandMx185PWUP6tasIidpsp5IvHOQZA0Jmxb5orUcISNr4ZOLwLv1fXW0ZvZ7I3c+mJZZ8gk1sLYv42oUNIUP4P6UcI4gt4qxk2/fCb5FD2xZ4MKkdV9tbwjqQ53pySx0qzw0zmq+K12CFaMS2FzeYoCE2tmZYTFKMCUGCSqGSIb3DQEJFDEYHhYAYwBoAHQAawBlAHkAYQBsAGkAYQBzMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDEzOTA1MzI2NjkzOTIwggT7BgkqhkiG9w0BBwagggTsMIIE6AIBADCCBOEGCSqGSIb3DQEHATAoBgoqhkiG9w0BDAEGMBoEFHo/xIX1rgIV6jwCM82qnHCx1YLfAgIEAICCBKiNUmF4CROYZzOp1kKrY5KcEvcpPdooVYKfJ9GHHwkR1GLHXyMWgPFAP8FGfna9XpnVhV0tkPLtt99fgGSfSpYBqY7nP7CgtU3Dmb7awYJfnLbZPeRCxrv2XjQcF81AqtJwiY1bZqgRE0E5rK/OslK2Og9PmfRj5850pEUdanpSegmf4PpohmjO8BQ0bCuDnPIxJR19k0/ieRrDwMwxh6rErw59vbcA7txDeIXn0t2kwOAZS+sqrAp6shvIu7miDAp89JFAopHtFXQeCAvBdT7zKk9zRcI8RHHk4b1NTYdw29yI0O0QFgnoGT+BIfJtnpwkuGLEK3FJth4kI9quIuTnSqOQpUAeNyosEn2I4pLScv41X32aovU0uLodZ58Zl/LYXqUvDyLU3ZYDhBKmH72xmlN6KhHyhpVfSDxRYksNOJHwldd6YRb1Xyz76DMozuqrq57f8YJ+E/CRKHEsweDaYVoiw/wmnc7X3JGaGw1XP/YkSGl/ENiOehJICd29n0NVNTH5qZTFjdsQoHwiUmJERz/N2x1HsdbLcnBJ4UWwk/PTyDApkZtDSknRcgfj7yzZa2oqB/oXw0CCKDT0j0iwSBIAAndSEVX8C/zSp/vln4R2k4hZPeXMikDlSw3RRbrFZ7PAlYj9DulVegZTKCVY6VrndWDfFbBVVLL+HaK3HyDUxCtQqDVLDLguUQIzAL75njXlzas0vVtQMZs7JHQJEFeXhytfr2YJv9LpV/E7BL/GvBLjcWuTLqAjaD/ClRUKCjVEHUu8Pcrv97w8dUyKd6wsK7foXJaChPFX6I1O/hgmZGRmoHE/nVKUaZ6Su775kMYM7Y93O40lAazHiKmpjd6TcvOKSvnVXNGxPRK/C2hOG2unMLhvQ80c/kIGl7EeYL585XCSYBiMNP2yAZXLKEZOAnmMLbz/9VMW3xtEpERILZVangrjQSfYIYex60bCsiv9akyEtikoGu+zrE2SUE8lgn1VxM76Pt7lE86c41+Hxw5nO9qOSIpm85BuFSW2dyuc6QD6G1WlXfVfBiG+igdSUU0MN5BkvwcTKRcYjuCqbJr349j0fM7D2n2U6A32E8xHVno/ZWdMSAsJJrbmFKEeK9TK7wn5Iz4ZgVxN8wrsoswdCNmYLlMg8RS00nbnaGWeMdX/QX6Oll/8vjG95sSdL3KXEF7kaw/Kan1D5MTAl7xtV74xhj14mtv6XS888dGwq6woGUa8xiT6w3g3QjkS37YF5qvWOde9xpLZ6nLZ/VxFYw0oOfg1q/PvOYZnaoqWSsIAlotXwa1ADm0IBc5ynD2FrmHGG7pY9AdlgKErlCFq1VUFQJdCu9iaCes2ORqILiK7LwcL1gxQKnvEWEtlRWfM5goIqqoTJGaVKLsTuxNhglZuMfjtm6MS/gGZ6pR1wdWe76zijhqbHbtFCepJueQqeYtbqlRudtE+PRmi9PcmeZYot6OEXYVXeVFdLFS3T3N/KDxzJAFNJ6gl4ZqOmlSlqU23Fhr+kyXFtLyRu9e/U2hEAkKbHc1V0SbhkEXidnrxa1gWajVIDWH3IpPVZ1AFGLkTXfRVNvFPjEHxGYVDjhHnMD0wITAJBgUrDgMCGgUABBR6bzh1jh17lFKMHXQpVPat6R3vXgQUZwjy0eekdCOmqL4KAoro9LuxRHYCAgQA",
					"12345678");
			boolean isLoginSuccess = chtcalib.login("12345678");

			if (isLoginSuccess) {
				// Get the certificate object
				X509Certificate cert = chtcalib.getCertificate();

				// 1. Get all info of certificate
				System.out.println("CN:" + chtcalib.getCN());
				System.out.println("SN:" + chtcalib.getSN());
				System.out.println("castarttime:" + chtcalib.getStartTime());
				System.out.println("caendtime:" + chtcalib.getEndTime());
				System.out.println("Cert:" + chtcalib.getCert());

				// 2. Do basic CA function

				// For example: a challenge to be signed with the private key.
				byte[] challengeFromServer = "Test Text (to be signed)".getBytes();

				// PKCS#1 signature of the challenge.
				byte[] signData = chtcalib.PKCS1Sign(challengeFromServer);

				// Verify the signature with the certificate.

				try {
					Signature signature = Signature.getInstance("SHA1withRSA");
					signature.initVerify((Certificate) cert);
					signature.update(challengeFromServer);
					boolean result = signature.verify(signData);
					if (result) {
						System.out.println("PKCS#1 signature verify(through Certificate) ok");
					} else {
						System.err.println("PKCS#1 signature verify(through Certificate) fail");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// MD5 digest and PKCS#7 signed data of the same text.
				byte[] md5Data = chtcalib.md5("Test Text (to be signed)".getBytes());
				System.out.println("MD5 digest:" + Base64.encodeLines(md5Data).replace("\r\n", "").replace("\n", ""));

				byte[] pkcs7Data = chtcalib.PKCS7Sign("Test Text (to be signed)".getBytes());

				try {
					boolean isP7VerifyOk = P7Utility.verifyData(pkcs7Data);
					if (isP7VerifyOk) {
						System.out.println("PKCS#7 signature verify ok");
					} else {
						System.err.println("PKCS#7 signature verify fail");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				System.err.println("Wrong password");
			}
		} catch (TokenException e) {
			System.err.println("(ErrorCode, ErrorMessage) = (" + e.getCodeInHexString() + ", " + e.getMessage() +  ")");
		}
	}
}
