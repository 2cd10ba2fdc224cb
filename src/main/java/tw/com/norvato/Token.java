/*
 * Represents one token in a native cryptographic module and turns its objects into Java
 * certificates, RSA public keys, signatures and unwrapped symmetric keys. A caller first opens a
 * session with login, loginRW or soLogin, which store the returned handle in sessionHandle.
 * Signing, decryption, certificate writes and unlock refuse to run while that handle is -1, and
 * logout resets it. Key and certificate operations first ask findObject for handles of one object
 * class, either matching an id (the String and byte[] overloads) or with an empty id and then
 * picking an element by position (the int overloads). They then pass the chosen handle to a native
 * sign, decrypt or read call and convert or check the result, reporting failures as TokenException
 * codes, often after printing a message.
 */
package tw.com.norvato;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.Strings;

/**
 * TokenException is thrown from login and readModulus, which declare no throws clause, so it must
 * be unchecked; callers of any method here can receive it even where none is declared.
 */
public class Token extends GeneralToken {
	public static int ID_ENCRYPT = 1;
	public static int ID_SIGN = 0;
	String readerName;
	String manufacturer;
	String serialNumber;
	String label;
	/**
	 * These numeric class codes equal the values of ObjectClassType; the lookups below pass the
	 * enum values, not these fields.
	 */
	public final long ObjectClass_CKO_DATA = 0L;
	public final long ObjectClass_CKO_CERTIFICATE = 1L;
	public final long ObjectClass_CKO_PUBLIC_KEY = 2L;
	public final long ObjectClass_CKO_PRIVATE_KEY = 3L;
	/**
	 * Handle of the loaded module passed to every native call that takes one; it starts at -1 and
	 * neither constructor here sets it.
	 */
	long moduleHandle = -1L;
	/**
	 * Token number handed to the native lookups; it stays -1 when the no-argument constructor is
	 * used.
	 */
	int tokenId = -1;
	/**
	 * -1 means no open session. The login methods overwrite it with the native result and logout
	 * resets it. getCert, getPublicKey and getModulus pass it to native calls without checking it
	 * first.
	 */
	long sessionHandle = -1L;

	Token() {
	}

	/**
	 * Creates the Java side for one token id with no session open.
	 */
	Token(int tokenId) {
		this.tokenId = tokenId;
		this.sessionHandle = -1L;
	}

	public String getReaderName() {
		return this.readerName;
	}

	public String getManufacturer() {
		return this.manufacturer;
	}

	public String getLabel() {
		return this.label;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	/**
	 * Asks the native layer for token ids and, if the first answer is empty, asks exactly once
	 * more, returning whatever the second call gives, which may still be empty.
	 */
	static int[] fetchTokenIds(long moduleHandle) {
		int[] tokenIds = getTokens(moduleHandle);
		if (tokenIds.length == 0) {
			tokenIds = getTokens(moduleHandle);
		}

		return tokenIds;
	}

	@Override
	public boolean isTokenPresent() {
		// The native call reports presence as 0; any other code, including an error code, reads as
		// absent.
		int iRet = isTokenPresent(this.moduleHandle, this.tokenId);
		return iRet == 0;
	}

	@Override
	public X509Certificate getCert(String certId) throws TokenException {
		// The id becomes bytes through the platform default charset, so a non-ASCII id matches
		// only if the token stored it in that same encoding.
		return this.getCert(certId.getBytes());
	}

	public X509Certificate getCert(byte[] certId) throws TokenException {
		// Only the first matching handle is used; if several certificate objects share the id, the
		// rest are ignored.
		int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), certId);
		if(hiCardType == null || hiCardType.length == 0) {
			System.err.println("Cannot find certificate object by certId: " + new String(certId));
			throw new TokenException(TokenException.HiSecureError.P11_CERT_NOT_FOUND);
		}
		byte[] cert = this.getCert(this.sessionHandle, this.tokenId, hiCardType[0]);
		if(cert == null) {
			throw new TokenException(TokenException.HiSecureError.P11_CERT_READ_FAIL);
		} else {
			X509Certificate certificate = null;

			try {
				// CertificateFactory parses the native bytes as an encoded X.509 certificate; a
				// parse failure is mapped to P11_CERT_FORAMT_TRANS_FAIL instead of letting
				// CertificateException escape.
				certificate = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(cert));
				return certificate;
			} catch (CertificateException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_CERT_FORAMT_TRANS_FAIL);
			}
		}

	}

	/**
	 * Same lookup as getCert(byte[]) but returns the raw certificate bytes without parsing them,
	 * so malformed data is not detected here.
	 */
	public byte[] getCert2(String certId) throws TokenException {
		int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), certId.getBytes());
		if(hiCardType == null || hiCardType.length == 0) {
			System.err.println("Cannot find certificate object by certId: " + certId);
			throw new TokenException(TokenException.HiSecureError.P11_CERT_NOT_FOUND);
		}
		byte[] cert = this.getCert(this.sessionHandle, this.tokenId, hiCardType[0]);
		if(cert == null) {
			throw new TokenException(TokenException.HiSecureError.P11_CERT_READ_FAIL);
		} else {
			return cert;
		}

	}

	/**
	 * The byte array returned by the native query is not kept, and no field of this object is
	 * assigned here.
	 */
	public void getTokenInfo() {
		this.getTokenInfo(this.moduleHandle, this.tokenId);
	}

	@Override
	public boolean login(String pin) {
		// Closing an existing session first keeps at most one session handle per Token; logout
		// clears the handle even when the native close fails, so login always proceeds.
		if(this.sessionHandle != -1L) {
			this.logout();
		}

		// Opens a User session with the ReadOnly flag (4). The native result is a session handle,
		// -1 for failure, or -2, which this method treats as a locked card.
		this.sessionHandle = this.login(this.moduleHandle, this.tokenId, pin.getBytes(), Token.UserType.User.getValue(), Token.SessionType.ReadOnly.getValue());
		// Resetting to -1 before throwing leaves the object logged out, so later calls fail with
		// COMMON_USER_NOT_LOGIN instead of passing -2 on as a session handle.
		if(this.sessionHandle == -2L) {
			this.sessionHandle = -1L;
			//card lock
			throw new TokenException(TokenException.HiSecureError.COMMON_CARD_IS_LOCKED);
		} else {
			return this.sessionHandle != -1L;
		}
	}

	/**
	 * Like login, but requests RW and ReadOnly together, 2 | 4 = 6, and reports only whether the
	 * stored handle differs from -1.
	 */
	public boolean loginRW(String pin) {
		if(this.sessionHandle != -1L) {
			this.logout();
		}

		this.sessionHandle = this.login(this.moduleHandle, this.tokenId, pin.getBytes(), Token.UserType.User.getValue(), Token.SessionType.RW.getValue() | Token.SessionType.ReadOnly.getValue());
		return this.sessionHandle != -1L;
	}

	/**
	 * Logs in as UserType.SO with the same flags as loginRW (6); the static unlock routine below
	 * opens its session this way before calling unlock(String).
	 */
	public boolean soLogin(String pin) {
		if(this.sessionHandle != -1L) {
			this.logout();
		}

		this.sessionHandle = this.login(this.moduleHandle, this.tokenId, pin.getBytes(), Token.UserType.SO.getValue(), Token.SessionType.RW.getValue() | Token.SessionType.ReadOnly.getValue());
		return this.sessionHandle != -1L;
	}

	@Override
	public boolean logout() {
		// With no session there is nothing to close, so it reports success. Otherwise the handle
		// is cleared whatever the native result, and only the return value tells whether the
		// module accepted the logout.
		if(this.sessionHandle == -1L) {
			return true;
		} else if(0 == this.logout(this.moduleHandle, this.sessionHandle)) {
			this.sessionHandle = -1L;
			return true;
		} else {
			this.sessionHandle = -1L;
			return false;
		}
	}

	/**
	 * String-id helper used by unwrap(String, byte[]); it always requests PKCS1Padding.
	 */
	private byte[] decryptByKeyId(String keyId, byte[] ciphedData ) throws TokenException {
		return this.decryptByKeyId(keyId.getBytes(), ciphedData, "RSA/ECB/PKCS1Padding");
	}

	/**
	 * Looks up the private key by id, maps the transformation string to a mechanism and decrypts
	 * with the first matching handle. It needs an open session.
	 */
	protected byte[] decryptByKeyId(byte[] keyId, byte[] ciphedData, String transformation) throws TokenException {
		if(this.sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), keyId);
			if(hiCardType == null || hiCardType.length == 0) {
				System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_PRIVATEKEY_NOT_FOUND);
			}
			byte[] decryptedData = null;

			// Matching uses contains on the uppercased string, tested in this order, so letter
			// case does not matter and only the padding part counts: "RSA/ECB/PKCS1Padding"
			// selects CKM_RSA_PKCS, "RSA/ECB/NoPadding" selects CKM_RSA_X_509, a string containing
			// OAEPPadding selects CKM_RSA_PKCS_OAEP, and anything else throws
			// P11_DECRYPT_ALGORITHM_NOT_SUPPORT.
			transformation = Strings.toUpperCase(transformation);
			if (transformation.contains("PKCS1PADDING")) {
				decryptedData = decrypt(moduleHandle, sessionHandle, ciphedData, hiCardType[0], CK_MECHANISM.CKM_RSA_PKCS.getValue());
			}
			else if (transformation.contains("NOPADDING")) {
				decryptedData = decrypt(moduleHandle, sessionHandle, ciphedData, hiCardType[0], CK_MECHANISM.CKM_RSA_X_509.getValue());
			}
			else if (transformation.contains("OAEPPADDING")) {
				decryptedData = decrypt(moduleHandle, sessionHandle, ciphedData, hiCardType[0], CK_MECHANISM.CKM_RSA_PKCS_OAEP.getValue());
			}
			else {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_ALGORITHM_NOT_SUPPORT);
			}

			// A null result is a native failure. Outside NoPadding a plaintext longer than 120
			// bytes is also rejected: a 24-byte unwrapped key passes, while a 128-byte result
			// passes only in NoPadding mode, where the length test is skipped.
			if (decryptedData == null || (decryptedData.length > 120 && !transformation.contains("NOPADDING"))) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_DECRYPT_FAIL);
			}

			return decryptedData;
		}
	}

	/**
	 * A new MessageDigest is created on each call and hashes the whole array at once, so no digest
	 * state carries over between calls.
	 */
	private static byte[] computeDigest(String algo, byte[] ba) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(algo);
		return md.digest(ba);
	}

	@Override
	public byte[] signSHA1(String keyId, byte[] ba) throws TokenException {
		return this.signSHA1(keyId.getBytes(), ba);
	}

	/**
	 * Hashes the data in Java and has the token sign the prefixed hash, so the native sign call
	 * receives a 35-byte block, not the message. It needs an open session and uses the first
	 * private-key object whose id matches.
	 */
	public byte[] signSHA1(byte[] keyId, byte[] ba) throws TokenException {
		if (sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			byte[] digest = null;
			try {
				digest = computeDigest("SHA1", ba);
			} catch (NoSuchAlgorithmException e) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SHA1_FAIL);
			}

			// digest prefix followed by the hash value
			byte[] dataToSign = new byte[35];
			// SHA-1 yields 20 bytes, so the hash fills positions 15 to 34 (35 - 20 = 15) and the
			// prefix is then written from position 0; the prefix array must be 15 bytes long for
			// the two parts to meet exactly.
			System.arraycopy(digest, 0, dataToSign, 35 - digest.length, digest.length);
			System.arraycopy(sha1DigestPrefix, 0, dataToSign, 0, sha1DigestPrefix.length);

			int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), keyId);
			if(hiCardType == null || hiCardType.length == 0) {
				System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			// The native call signs dataToSign as given; a null result is the only failure signal
			// checked here.
			byte[]  signature = sign(moduleHandle, this.sessionHandle, dataToSign, hiCardType[0]);
			if(signature == null) {
				System.err.println("P11 sign fail@Token.java signSHA1");
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else {
				return signature;
			}
		}
	}

	@Override
	public byte[] signSHA1(String keyId, byte[] ba, X509Certificate cert) throws TokenException {
		return this.signSHA1(keyId.getBytes(), ba, cert);
	}

	/**
	 * Same signing path as signSHA1(byte[], byte[]), then CryptoUtil.verifySHA1 checks the
	 * signature over the original data with the caller's certificate. A mismatch throws
	 * P11_SIGN_SIGN_VERIFY_FAIL, so that certificate must belong to the key chosen by keyId.
	 */
	public byte[] signSHA1(byte[] keyId, byte[] ba, X509Certificate cert) throws TokenException {
		if (sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			byte[] digest = null;
			try {
				digest = computeDigest("SHA1", ba);
			} catch (NoSuchAlgorithmException e) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SHA1_FAIL);
			}

			byte[] dataToSign = new byte[35];
			System.arraycopy(digest, 0, dataToSign, 35 - digest.length, digest.length);
			System.arraycopy(sha1DigestPrefix, 0, dataToSign, 0, sha1DigestPrefix.length);

			int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), keyId);
			if(hiCardType == null || hiCardType.length == 0) {
				System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			byte[]  signature = sign(moduleHandle, this.sessionHandle, dataToSign, hiCardType[0]);
			if(signature == null) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else if(!CryptoUtil.verifySHA1(cert, ba, signature)) {
				System.err.println("verify SHA1 error");
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL);
			} else {
				System.out.println("verify OK");
				return signature;
			}
		}
	}

	@Override
	public byte[] signMD5(String keyId, byte[] ba) throws TokenException {
		return this.signMD5(keyId.getBytes(), ba);
	}

	/**
	 * MD5 counterpart of signSHA1. The verifying certificate is not passed in but looked up with
	 * getCert(keyId), so a certificate object with the same id as the private key must exist, or
	 * P11_CERT_NOT_FOUND is thrown after signing.
	 */
	public byte[] signMD5(byte[] keyId, byte[] ba) throws TokenException {
		if(sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			byte[] digest = null;
			try {
				digest = computeDigest("MD5", ba);
			} catch (NoSuchAlgorithmException e) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_MD5_FAIL);
			}

			byte[] dataToSign = new byte[34];
			// MD5 yields 16 bytes, so the hash fills positions 18 to 33 (34 - 16 = 18) and the
			// prefix is written from position 0.
			System.arraycopy(digest, 0, dataToSign, 34 - digest.length, digest.length);
			System.arraycopy(md5DigestPrefix, 0, dataToSign, 0, md5DigestPrefix.length);

			int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), keyId);
			if(hiCardType == null || hiCardType.length == 0) {
				System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			byte[]  signature = sign(moduleHandle, this.sessionHandle, dataToSign, hiCardType[0]);
			if(signature == null) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else {
				X509Certificate x509Cert = this.getCert(keyId);
				if(!CryptoUtil.verifyMD5(x509Cert, ba, signature)) {
					System.err.println("verify MD-5 error");
					throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL);
				} else {
					System.out.println("verify OK");
					return signature;
				}
			}
		}
	}

	@Override
	public byte[] signRAW(String label, byte[] ba)  throws TokenException {
		return this.signRAW(label.getBytes(), ba);
	}

	/**
	 * Signs the caller's bytes exactly as given, with no hashing or prefix, so the caller must
	 * supply the complete block the key's mechanism expects.
	 */
	public byte[] signRAW(byte[] keyId, byte[] ba) throws TokenException {
		if(this.sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), keyId);
			if(hiCardType == null || hiCardType.length == 0) {
				System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			byte[]  signature = sign(moduleHandle, this.sessionHandle, ba, hiCardType[0]);
			if(signature == null) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else {
				return signature;
			}
		}
	}

	public void addCertObject(X509Certificate cert, String certId, String certLabel, String certUrl, String certHash)  throws TokenException{
		this.addCertObject(cert, certId.getBytes(), certLabel, certUrl, certHash);
	}

	/**
	 * Refuses to add a second certificate object under the same id: any existing match throws
	 * P11_ADD_CERT_ALREADY_EXIST before anything is written. The certificate is stored in its
	 * encoded form together with label, URL and hash strings converted with the default charset.
	 */
	public void addCertObject(X509Certificate cert, byte[] certId, String certLabel, String certUrl, String certHash)  throws TokenException{
		if(sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), certId);
			if(hiCardType != null && hiCardType.length != 0) {
				System.err.println("Certificate object already exists, certId: " + new String(certId));
				throw new TokenException(TokenException.HiSecureError.P11_ADD_CERT_ALREADY_EXIST);
			}
			long lRet;
			try {
				lRet = addCert(moduleHandle, sessionHandle, cert.getEncoded(), certId, certLabel.getBytes(), certUrl.getBytes(),  certHash.getBytes());
			} catch (CertificateEncodingException e) {
				throw new TokenException(TokenException.HiSecureError.P11_ADD_CERT_TRANS_FAIL);
			}

			// The native add returns 0 on success; any other value is printed in hex and mapped to
			// P11_ADD_CERT_FAIL.
			if(0L !=lRet) {
				System.err.println("Add certificate fail, error code: " + Long.toHexString(lRet));
				throw new TokenException(TokenException.HiSecureError.P11_ADD_CERT_FAIL);
			}
		}
	}

	public void updateCertObject(X509Certificate cert, String certId, String certLabel, String certUrl, String certHash)  throws TokenException{
		this.updateCertObject(cert, certId.getBytes(), certLabel, certUrl, certHash);
	}

	/**
	 * Replaces a certificate by deleting it and adding the new one under the same id. Exactly one
	 * existing object must match; none or several throw P11_UPDATE_WRONG_CERT_AMOUNT before
	 * anything changes.
	 */
	public void updateCertObject(X509Certificate cert, byte[] certId, String certLabel, String certUrl, String certHash)  throws TokenException{
		if(sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), certId);
			if(hiCardType == null) {
				System.err.println("Certificate object amount should be 1 , but now is 0");
				throw new TokenException(TokenException.HiSecureError.P11_UPDATE_WRONG_CERT_AMOUNT);
			}
			if(1 != hiCardType.length) {
				System.err.println("Certificate object amount should be 1 , but now is " + hiCardType.length);
				throw new TokenException(TokenException.HiSecureError.P11_UPDATE_WRONG_CERT_AMOUNT);
			}
			// Deletion comes before the add, so if addCertObject below throws, the token is left
			// with no certificate under this id. The add's duplicate check passes because the only
			// match has just been removed.
			long ret = deleteCert(moduleHandle, sessionHandle, hiCardType[0]);
			if(0L !=ret) {
				System.err.println("deleteCert fail, ErrorCode = 0x " + Long.toHexString(ret));
				throw new TokenException(TokenException.HiSecureError.P11_UPDATE_CERT_DELETE_FAIL);
			}
			addCertObject(cert, certId, certLabel, certUrl, certHash);
		}
	}
	/**
	 * Lists every certificate object by passing an empty id and deletes them one after another. A
	 * null or empty list does nothing and raises no error.
	 */
	public void deleteAllCertObject()  throws TokenException {
		if(sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			int[] cardObjects = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), "".getBytes());
			if(cardObjects != null)	{		
				long ret = 0;			
				// The loop stops at the first non-zero result. Certificates deleted before it stay
				// deleted, and the failure is reported once after the loop. With three objects and
				// a failure on the second, the first is gone and the third remains.
				for(int j = 0; j < cardObjects.length; j++) {
					ret = deleteCert(moduleHandle, sessionHandle, cardObjects[j]);						
					if(0L !=ret) {
						break;
					}
				}	
				if(0L !=ret) {
					System.err.println("deleteCert fail, ErrorCode = 0x " + Long.toHexString(ret));
					throw new TokenException(TokenException.HiSecureError.P11_UPDATE_CERT_DELETE_FAIL);
				}
			}
		}
	}

	@Override
	public byte[] unwrap(String keyId, byte[] ciphedData) throws TokenException {
		return this.decryptByKeyId(keyId, ciphedData);
	}

	public byte[] unwrap(byte[] keyId, byte[] ciphedData) throws TokenException {
		return this.decryptByKeyId(keyId, ciphedData, "RSA/ECB/PKCS1Padding");
	}

	@Override
	public Key unwrap(String keyId, byte[] ciphedData, String symmetricAlgorithm) throws TokenException {
		return this.unwrap(keyId.getBytes(), ciphedData, symmetricAlgorithm);
	}

	/**
	 * Decrypts the wrapped key with PKCS1Padding, then builds a key object. Names containing "DES"
	 * (a case-sensitive test) go through SecretKeyFactory: exactly "DES" in any case uses
	 * DESKeySpec, and any other such name, such as "DESede", uses DESedeKeySpec. Other names, such
	 * as "AES", wrap the bytes directly in SecretKeySpec without a length check.
	 */
	public Key unwrap(byte[] keyId, byte[] ciphedData, String symmetricAlgorithm) throws TokenException {
		byte[] keyData = this.decryptByKeyId(keyId, ciphedData, "RSA/ECB/PKCS1Padding");
		if(symmetricAlgorithm.indexOf("DES") != -1) {
			try {
				SecretKeyFactory skf = SecretKeyFactory.getInstance(symmetricAlgorithm);
				// DESKeySpec reads the first 8 bytes and DESedeKeySpec the first 24; shorter input
				// raises InvalidKeyException, which is mapped to P11_DECRYPT_TRANS_FAIL.
				return (Key)(symmetricAlgorithm.compareToIgnoreCase("DES") == 0?skf.generateSecret(new DESKeySpec(keyData)):skf.generateSecret(new DESedeKeySpec(keyData)));
			} catch (NoSuchAlgorithmException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL);
			} catch (InvalidKeySpecException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL);
			} catch (InvalidKeyException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL);
			}
		} else {
			return new SecretKeySpec(keyData, symmetricAlgorithm);
		}
	}

	public PublicKey getPublicKey(String keyId) throws TokenException {
		return this.getPublicKey(keyId.getBytes());
	}

	/**
	 * Builds an RSA public key from the modulus and exponent of the first public-key object with
	 * this id. There is no session check here.
	 */
	public PublicKey getPublicKey(byte[] keyId) throws TokenException {
		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException ex) {
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL);
		}

		int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PUBLIC_KEY.getValue(), keyId);
		if(hiCardType == null || hiCardType.length == 0) {
			System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND);
		}
		// Both values come from the same handle; each read throws P11_PUBLICKEY_TRANS_FAIL if the
		// native side returns null.
		BigInteger mod = this.readModulus(hiCardType[0]);
		BigInteger exp = this.readExponent(hiCardType[0]);
		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(mod, exp);
		try {
			return keyFactory.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException ex) {
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL);
		}
	}

	public BigInteger getModulus(String keyId) throws TokenException {
		return this.getModulus(keyId.getBytes());
	}

	/**
	 * Same lookup as getPublicKey(byte[]), but returns only the modulus, as a positive BigInteger.
	 */
	public BigInteger getModulus(byte[] keyId) throws TokenException {
		int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PUBLIC_KEY.getValue(), keyId);
		if(hiCardType == null || hiCardType.length == 0) {
			System.err.println("Cannot find Public Key object by keyId: " + new String(keyId));
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND);
		} else {
			return this.readModulus(hiCardType[0]);
		}
	}

	public void unlock(String pin)  throws TokenException{
		this.unlock(pin.getBytes());
	}

	/**
	 * Needs an open session. The native result must be 0; anything else is printed in hex and
	 * becomes P11_UNLOCK_FAIL.
	 */
	public void unlock(byte[] pin)  throws TokenException{
		if(sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			long lRet = this.unlock(moduleHandle, sessionHandle, pin);
			if(0L != lRet) {
				System.err.println("unlock fail, ErrorCode = 0x " + Long.toHexString(lRet));
				throw new TokenException(TokenException.HiSecureError.P11_UNLOCK_FAIL);
			}
		}	
	}

	/**
	 * Returns the native status code for the given slot unchanged.
	 */
	public static int perso(Module module, int slotId, byte[] cardInfo) {
		return perso(slotId, cardInfo);
	}

	/**
	 * True only when the native revoke returns 0 for this token's id; no session is needed.
	 */
	public boolean slotRevoke() {	
		return 0L == revoke(tokenId);	
	}	

	/**
	 * Picks a certificate by matching keys, not by position: it takes the public-key object at
	 * certIndex, parses each certificate object in turn and returns the first whose public key
	 * equals it. A read or parse failure on any certificate checked before the match ends the
	 * search with an exception.
	 */
	public X509Certificate getCert(int certIndex) throws TokenException {
		int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), "".getBytes());
		// This runs before the bounds check below, so an index past the public-key list throws
		// P11_PUBLICKEY_PUBLICKEY_NOT_FOUND from getPublicKey; the later check covers a
		// certificate list shorter than certIndex.
		PublicKey signKey =  getPublicKey(certIndex);
		if(hiCardType == null || certIndex >= hiCardType.length) {
			System.err.println("Cannot find certificate object by certIndex: " + certIndex);
			throw new TokenException(TokenException.HiSecureError.P11_CERT_NOT_FOUND);
		}

		for(int j = 0; j < hiCardType.length; j++) {
			byte[] cert = this.getCert(this.sessionHandle, this.tokenId, hiCardType[j]);
			if(cert == null) {
				throw new TokenException(TokenException.HiSecureError.P11_CERT_READ_FAIL);
			} else {
				try {
					X509Certificate e = (X509Certificate)CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(cert));
					boolean isSign = e.getPublicKey().equals(signKey);
					if(isSign) {
						return e;
					}
				} catch (CertificateException ex) {
					throw new TokenException(TokenException.HiSecureError.P11_CERT_FORAMT_TRANS_FAIL);
				}
			}
		}

		// Reached when no certificate holds the public key found at that index.
		throw new TokenException(TokenException.HiSecureError.P11_CERT_NOT_FOUND);
	}

	/**
	 * Unlike getCert(int), this picks the certificate handle only by its position in the empty-id
	 * listing and returns the raw bytes, so the index follows whatever order findObject returns.
	 */
	public byte[] getCert2(int certIndex) throws TokenException {
		int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.CERTIFICATE.getValue(), "".getBytes());
		if(hiCardType == null || certIndex >= hiCardType.length) {
			System.err.println("Cannot find certificate object by certIndex: " + certIndex);
			throw new TokenException(TokenException.HiSecureError.P11_CERT_NOT_FOUND);
		}
		byte[] cert = this.getCert(this.sessionHandle, this.tokenId, hiCardType[certIndex]);
		if(cert == null) {
			throw new TokenException(TokenException.HiSecureError.P11_CERT_READ_FAIL);
		} else {
			return cert;
		}

	}	

	
	/**
	 * Index-based twin of decryptByKeyId: lists all private-key objects with an empty id and
	 * decrypts with the one at position keyId, using the same padding choice and the same 120-byte
	 * result rule.
	 */
	protected byte[] decryptByKeyIndex(int keyId, byte[] ciphedData, String transformation) throws TokenException {
		if (sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes());
			if(hiCardType == null || keyId >= hiCardType.length) {
				System.err.println("Cannot find Public Key object by keyIndex: " + keyId);
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_PRIVATEKEY_NOT_FOUND);
			} else {
				byte[] decryptedData = null;
				transformation = Strings.toUpperCase(transformation);
				if (transformation.contains("PKCS1PADDING")) {
					decryptedData = decrypt(moduleHandle, sessionHandle, ciphedData, hiCardType[keyId], CK_MECHANISM.CKM_RSA_PKCS.getValue());
				} else if (transformation.contains("NOPADDING")) {
					decryptedData = decrypt(moduleHandle, sessionHandle, ciphedData, hiCardType[keyId], CK_MECHANISM.CKM_RSA_X_509.getValue());
				} else if (transformation.contains("OAEPPADDING")) {
					decryptedData = decrypt(moduleHandle, sessionHandle, ciphedData, hiCardType[keyId], CK_MECHANISM.CKM_RSA_PKCS_OAEP.getValue());
				} else {
					throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_ALGORITHM_NOT_SUPPORT);
				}

				if (decryptedData == null || (decryptedData.length > 120 && !transformation.contains("NOPADDING"))) {
					throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_DECRYPT_FAIL);
				}

				return decryptedData;
			}
		}
	}
	
	/**
	 * Builds the same 35-byte prefixed SHA-1 block as the id overloads, but signs with the private
	 * key at position keyId in the empty-id listing. The hash is computed before the key lookup,
	 * so a missing key is reported only after hashing.
	 */
	public byte[] signSHA1(int keyId, byte[] ba) throws TokenException {
		if(this.sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			byte[] digest = null;
			try {
				digest = computeDigest("SHA1", ba);
			} catch (NoSuchAlgorithmException e) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SHA1_FAIL);
			}

			byte[] dataToSign = new byte[35];
			System.arraycopy(digest, 0, dataToSign, 35 - digest.length, digest.length);
			System.arraycopy(sha1DigestPrefix, 0, dataToSign, 0, sha1DigestPrefix.length);
			
			int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes());
			if(hiCardType == null || keyId >= hiCardType.length) {
				System.err.println("Cannot find Public Key object by keyIndex: " + keyId);
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			byte[]  signature = sign(moduleHandle, sessionHandle, dataToSign, hiCardType[keyId]);
			if(signature == null) {
				System.out.println("P11 sign fail@Token.java signSHA1");
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else {
				return signature;
			}
		}
	}

	/**
	 * Signs by position, then verifies with the supplied certificate, which must hold the public
	 * key of the private key at that position.
	 */
	public byte[] signSHA1(int keyId, byte[] ba, X509Certificate cert) throws TokenException{
		if(this.sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			byte[] digest = null;
			try {
				digest = computeDigest("SHA1", ba);
			} catch (NoSuchAlgorithmException e) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SHA1_FAIL);
			}

			byte[] dataToSign = new byte[35];
			System.arraycopy(digest, 0, dataToSign, 35 - digest.length, digest.length);
			System.arraycopy(sha1DigestPrefix, 0, dataToSign, 0, sha1DigestPrefix.length);
			
			int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes());
			if(hiCardType == null || keyId >= hiCardType.length) {
				System.err.println("Cannot find Public Key object by keyIndex: " + keyId);
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			byte[]  signature = sign(moduleHandle, sessionHandle, dataToSign, hiCardType[keyId]);
			if(signature == null) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else if(!CryptoUtil.verifySHA1(cert, ba, signature)) {
				System.err.println("verify SHA1 error");
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL);
			} else {
				System.out.println("verify OK");
				return signature;
			}
		}
	}

	/**
	 * Differs from the other index overloads in two ways: an index past the key list prints a
	 * message and returns null instead of throwing, and verification uses getCert(keyId), which
	 * finds the certificate matching the public key at the same index. So the public-key and
	 * private-key listings must line up by position.
	 */
	public byte[] signMD5(int keyId, byte[] ba) throws TokenException {
		if(sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {
			byte[] digest = null;
			try {
				digest = computeDigest("MD5", ba);
			} catch (NoSuchAlgorithmException e) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_MD5_FAIL);
			}

			byte[] dataToSign = new byte[34];
			System.arraycopy(digest, 0, dataToSign, 34 - digest.length, digest.length);
			System.arraycopy(md5DigestPrefix, 0, dataToSign, 0, md5DigestPrefix.length);
			
			int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes());
			if(hiCardType != null && keyId < hiCardType.length) {
				byte[]  signature = sign(moduleHandle, sessionHandle, dataToSign, hiCardType[keyId]);
				if (signature == null) {
					throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
				} else {
					X509Certificate x509Cert = this.getCert(keyId);
					if (!CryptoUtil.verifyMD5(x509Cert, ba, signature)) {
						System.err.println("verify MD-5 error");
						throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_VERIFY_FAIL);
					} else {
						System.out.println("verify OK");
						return signature;
					}
				}
			} else {
				System.err.println("Cannot find Public Key object by keyIndex: " + keyId);
				return null;
			}
		}
	}
	
	/**
	 * Signs the given bytes unchanged with the private key at position keyId.
	 */
	public byte[] signRAW(int keyId, byte[] ba) throws TokenException {
		if(this.sessionHandle == -1L) {
			throw new TokenException(TokenException.HiSecureError.COMMON_USER_NOT_LOGIN);
		} else {			
			int[] hiCardType = this.findObject(this.sessionHandle, this.tokenId, Token.ObjectClassType.PRIVATE_KEY.getValue(), "".getBytes());
			if(hiCardType == null || keyId >= hiCardType.length) {
				System.err.println("Cannot find Public Key object by keyIndex: " + keyId);
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_PRIVATEKEY_NOT_FOUND);
			}
			byte[]  signature = sign(moduleHandle, this.sessionHandle, ba, hiCardType[keyId]);
			if(signature == null) {
				throw new TokenException(TokenException.HiSecureError.P11_SIGN_SIGN_FAIL);
			} else {
				return signature;
			}
		}
	}
	
	/**
	 * "PKCS1Padding" is enough as a transformation because decryptByKeyIndex matches on a
	 * substring after uppercasing.
	 */
	public byte[] unwrap(int keyIndex, byte[] ciphedData) throws TokenException {
		return this.decryptByKeyIndex(keyIndex, ciphedData, "PKCS1Padding");
	}

	/**
	 * Applies the same key-building rules as unwrap(byte[], byte[], String) to the key decrypted
	 * at position keyIndex.
	 */
	public Key unwrap(int keyIndex, byte[] ciphedData, String symmetricAlgorithm) throws TokenException{
		byte[] keyData = this.decryptByKeyIndex(keyIndex, ciphedData, "PKCS1Padding");
		if(keyData == null) {
			return null;
		} else if(symmetricAlgorithm.indexOf("DES") != -1) {
			try {
				SecretKeyFactory skf = SecretKeyFactory.getInstance(symmetricAlgorithm);
				return (Key)(symmetricAlgorithm.compareToIgnoreCase("DES") == 0?skf.generateSecret(new DESKeySpec(keyData)):skf.generateSecret(new DESedeKeySpec(keyData)));
			} catch (NoSuchAlgorithmException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL);
			} catch (InvalidKeySpecException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL);
			} catch (InvalidKeyException ex) {
				throw new TokenException(TokenException.HiSecureError.P11_DECRYPT_TRANS_FAIL);
			}
		} else{
			return new SecretKeySpec(keyData, symmetricAlgorithm);
		}
	}	
	
	/**
	 * Lists all public-key objects with an empty id and builds an RSA key from the one at
	 * keyIndex; getCert(int) and signMD5(int) depend on this index referring to the same key pair
	 * they use.
	 */
	public PublicKey getPublicKey(int keyIndex) throws TokenException {		
		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException ex) {
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL);
		}

		int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.PUBLIC_KEY.getValue(), "".getBytes());
		if(hiCardType == null || keyIndex >= hiCardType.length) {
			System.err.println("Cannot find Public Key object by keyIndex: " + keyIndex);
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND);
		}
		BigInteger mod = this.readModulus(hiCardType[keyIndex]);
		BigInteger exp = this.readExponent(hiCardType[keyIndex]);
		RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(mod, exp);
		try {
			return keyFactory.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException ex) {
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL);
		}
	}
	
	/**
	 * Modulus of the public key at position keyIndex, without building a full key.
	 */
	public BigInteger getModulus(int keyIndex) throws TokenException {
		int[] hiCardType = this.findObject(sessionHandle, tokenId, Token.ObjectClassType.PUBLIC_KEY.getValue(), "".getBytes());
		if(hiCardType == null || keyIndex >= hiCardType.length) {
			System.err.println("Cannot find Public Key object by keyIndex: " + keyIndex);
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_PUBLICKEY_NOT_FOUND);
		} else {
			return this.readModulus(hiCardType[keyIndex]);
		}

	}

	/**
	 * Reads the modulus as unsigned big-endian bytes. Native bytes {0x80, 0x01} become {0x00,
	 * 0x80, 0x01}, read as 32769, whereas BigInteger would read the two bytes alone as -32767.
	 */
	private BigInteger readModulus(int hiCardObject) {
		byte[] mod = this.getPublicKeyModulus(this.sessionHandle, this.tokenId, hiCardObject);
		if(mod == null) {
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL);
		} else {
			// leading zero byte keeps the value positive
			byte[] modulus = new byte[mod.length + 1];
			System.arraycopy(mod, 0, modulus, 1, mod.length);
			return new BigInteger(modulus);
		}
	}
	
	/**
	 * Same unsigned conversion for the public exponent: {0x01, 0x00, 0x01} becomes 65537. A null
	 * native result throws P11_PUBLICKEY_TRANS_FAIL.
	 */
	private BigInteger readExponent(int hiCardObject) {
		byte[] exp = this.getPublicKeyExponet(this.sessionHandle, this.tokenId, hiCardObject);
		if(exp == null) {
			throw new TokenException(TokenException.HiSecureError.P11_PUBLICKEY_TRANS_FAIL);
		} else {
			byte[] exponent = new byte[exp.length + 1];
			System.arraycopy(exp, 0, exponent, 1, exp.length);
			return new BigInteger(exponent);
		}
	}
	
	/**
	 * Demo entry point: prints the library path and working directory, loads the native library
	 * matching the JVM's 32- or 64-bit data model, logs in to the first token, signs a fixed
	 * message with key id "SIGN" and verifies it with the public key stored under the same id.
	 */
	public static void main(String[] args) {
		System.out.println(System.getProperty("java.library.path"));
		System.out.println(System.getProperty("user.dir"));

		// The library paths are relative, so they resolve against the working directory printed
		// above; if the JVM does not set sun.arch.data.model, getProperty returns null and equals
		// throws NullPointerException.
		if (System.getProperty("sun.arch.data.model").equals("32"))
			Module.initialize(".\\nativelib\\HiCOSPKCS11v32.dll");
		else
			Module.initialize(".\\nativelib\\HiCOSPKCS11v64.dll");

		Module sc = Module.getInstance();

		// An empty list ends the demo before any token is touched.
		int[] tokenIds = sc.getTokens();
		if (tokenIds.length == 0) {
			System.err.println("there is no token present");
			return;
		}

		
		try {
				Token t = sc.getToken(tokenIds[0]);
				// please use your pin to replace 12345678
				if (t.login("12345678")) {
					System.out.println("login success");

					byte[] signaures = t.signSHA1("SIGN", "This is Test".getBytes());
					System.out.println("Verify SHA-1 Signature: " + CryptoUtil.verifySHA1(t.getPublicKey("SIGN"), "This is Test".getBytes(), signaures));
				} else
					System.out.println("login fail");

		} catch (TokenException e) {
                   System.out.println(e.getMessage());

                }
}
	/**
	 * Loads the native library the same way as main, reports for each listed token whether it is
	 * present, then opens an SO session on the first token and calls unlock with a PIN string.
	 */
	public static void unlock() {
		System.out.println(System.getProperty("java.library.path"));
		System.out.println(System.getProperty("user.dir"));
		if (System.getProperty("sun.arch.data.model").equals("32"))
			Module.initialize(".\\nativelib\\HiCOSPKCS11v32.dll");
		else
			Module.initialize(".\\nativelib\\HiCOSPKCS11v64.dll");

		Module sc = Module.getInstance();

		int[] tokenIds = sc.getTokens();

		for (int i = 0; i < tokenIds.length; i++) {
			if (sc.getToken(tokenIds[i]).isTokenPresent()) {
				System.out.println("[" + i + "]th token present");
			} else {
				System.out.println("[" + i + "]th token NOT present");
			}
		}

		// Unlike main, this has no empty-list check, so with no tokens this index throws
		// ArrayIndexOutOfBoundsException.
		Token t = sc.getToken(tokenIds[0]);

		if (t.soLogin("SO_PIN_PLACEHOLDER")) {
			System.out.println("SO login success");

			try {
				t.unlock("12345678");
				System.out.println("unlock successful");
			} catch (TokenException e) {
				System.err.println("unlock fail");
			}

		} else {
			System.err.println("SO login fail");
		}

	}
	

	/**
	 * Native bridge methods. Their callers above read a null or empty array or the value -1 as
	 * failure, and a 0 status as success.
	 */
	private native byte[] getTokenInfo(long moduleHandle, int tokenId);

    private native int isTokenPresent(long moduleHandle, int tokenId);

	/**
	 * Returns a session handle; callers read -1 as failure, and login also reads -2 as a locked
	 * card.
	 */
	private native long login(long moduleHandle, int tokenId, byte[] pin, int userType, int sessionType);

	private native int logout(long moduleHandle, long sessionHandle);

	
	/**
	 * Returns object handles of the given class. Callers pass an id to match, or an empty id when
	 * they select by position, and treat null or an empty array as not found.
	 */
	private native int[] findObject(long session, int tokenId, int objectClass, byte[] objectId);

	private native byte[] getPublicKeyModulus(long session, int tokenId, int hObject);

	private native byte[] getPublicKeyExponet(long session, int tokenId, int hObject);

	private native byte[] getCert(long session, int tokenId, int certId);

	/**
	 * Receives the block already prepared by the caller (a prefixed hash, or raw bytes for
	 * signRAW) and returns the signature; callers treat null as failure.
	 */
	private native byte[] sign(long moduleHandle, long sessionHandle, byte[] ba, int keyId);
	
	/**
	 * mechanism carries a CK_MECHANISM value, widened from int to long.
	 */
	private native byte[] decrypt(long moduleHandle, long sessionHandle, byte[] ciphedData, int keyObject, long mechanism);

	private native long deleteCert(long moduleHandle, long sessionHandle, int certId);
	
	private native long unlock(long moduleHandle, long sessionHandle, byte[] pin);

	private native long addCert(long moduleHandle, long sessionHandle, byte[] cert, byte[] certId, byte[] certLabel, byte[] certUrl, byte[] certHash);

	static native long cfinalize();

	static native int[] getTokens(long moduleHandle);

	static native long initialize(String libraryPath);

	static native int perso(int slotId, byte[] cardInfo);

	static native long revoke(int tokenId);

	/**
	 * Mechanism codes passed to decrypt, numbered like the PKCS#11 constants of the same names;
	 * this class uses CKM_RSA_PKCS, CKM_RSA_X_509 and CKM_RSA_PKCS_OAEP.
	 */
	public static enum CK_MECHANISM {
        CKM_RSA_PKCS_KEY_PAIR_GEN(0),
        CKM_RSA_PKCS(1),
        CKM_RSA_9796(2),
        CKM_RSA_X_509(3),
        CKM_MD2_RSA_PKCS(4),
        CKM_MD5_RSA_PKCS(5),
        CKM_SHA1_RSA_PKCS(6),
        CKM_RIPEMD128_RSA_PKCS(7),
        CKM_RIPEMD160_RSA_PKCS(8),
        CKM_RSA_PKCS_OAEP(9);
		
    private final int value;

    private CK_MECHANISM(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
	/**
	 * Flag bits combined with | at login: ReadOnly alone is 4, and RW | ReadOnly is 6.
	 */
	public static enum SessionType {
        RW(2), ReadOnly(4);
        private final int value;

        private SessionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

	/**
	 * Role codes for login: soLogin passes SO (0), while login and loginRW pass User (1).
	 */
	public static enum UserType {
		SO(0), User(1);
		private final int value;

		private UserType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Object class codes passed to findObject, equal in value to the ObjectClass_CKO_ fields.
	 */
	public static enum ObjectClassType {

		DATA(0), CERTIFICATE(1), PUBLIC_KEY(2), PRIVATE_KEY(3);
		private final int value;

		private ObjectClassType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

}
