/*
 * Reports failures of token, key store, certificate request and certificate work as one unchecked
 * exception tied to a HiSecureError constant. The constructor builds the message from a resource
 * prefix, the constant's fixed text and a detail suffix. getCode and getCodeInHexString read the
 * constant's code back, as an int or as hex text. One shared instance, licenseError, stands for
 * the missing-licence case.
 */
package tw.com.norvato;

/**
 * Error of a token, key store or certificate operation, carrying a HiSecureError code.
 */
public class TokenException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Thrown by the signing calls while no licence is installed (LicenseGuard.isBlank()). */
	public static final TokenException licenseError = new TokenException(HiSecureError.COMMON_LICENSE_ERROR);

	/**
	 * The error codes: the high byte names the group (common, CSR, PKCS#11, PKCS#12, certificate
	 * parsing, tax certificates, the signing library), the low byte the error within it.
	 */
	public enum HiSecureError {
		/**
		 * Each group numbers its errors from 0x01 upward with no gaps, with hex digits A to F
		 * continuing the count, so 0x300A follows 0x3009. For example, 0x1004 splits into group
		 * byte 0x10 and error byte 0x04.
		 */
		COMMON_USER_NOT_LOGIN(0x1001, "user not logged in"),
		COMMON_CARD_IS_LOCKED(0x1002, "card is locked"),
		COMMON_WRONG_BC_JCE_VERSION(0x1003, "wrong JCE provider version"),
		COMMON_LICENSE_ERROR(0x1004, "no valid licence"),
		CSR_NEW_KEY_GENERATOR_FAIL(0x2001, "cannot create key generator"),
		CSR_NEW_SECURE_RANDOM_FAIL(0x2002, "cannot create secure random"),
		CSR_NEW_CERT_REQUEST_INFO_FAIL(0x2003, "cannot create certification request info"),
		CSR_FORM_CERT_REQUEST_INFO_FAIL(0x2004, "cannot encode certification request info"),
		CSR_SIGN_CERT_REQUEST_INFO_FAIL(0x2005, "cannot sign certification request info"),
		CSR_SIGN_VERIFY_FAIL(0x2006, "certification request signature does not verify"),
		CSR_MARSHAL_CSR_FAIL(0x2007, "cannot encode certification request"),
		P11_CERT_NOT_FOUND(0x3001, "certificate not found on token"),
		P11_CERT_READ_FAIL(0x3002, "cannot read certificate from token"),
		P11_CERT_FORAMT_TRANS_FAIL(0x3003, "cannot convert certificate"),
		P11_SIGN_PRIVATEKEY_NOT_FOUND(0x3004, "signing key not found on token"),
		P11_SIGN_SIGN_FAIL(0x3005, "token signing failed"),
		P11_SIGN_SIGN_VERIFY_FAIL(0x3006, "token signature does not verify"),
		P11_SIGN_SHA1_FAIL(0x3007, "SHA-1 digest failed"),
		P11_SIGN_MD5_FAIL(0x3008, "MD5 digest failed"),
		P11_PUBLICKEY_PUBLICKEY_NOT_FOUND(0x3009, "public key not found on token"),
		P11_PUBLICKEY_TRANS_FAIL(0x300A, "cannot convert public key"),
		P11_DECRYPT_PRIVATEKEY_NOT_FOUND(0x300B, "decryption key not found on token"),
		P11_DECRYPT_DECRYPT_FAIL(0x300C, "token decryption failed"),
		P11_DECRYPT_TRANS_FAIL(0x300D, "cannot convert decrypted data"),
		P11_DECRYPT_ALGORITHM_NOT_SUPPORT(0x300E, "decryption algorithm not supported"),
		P11_ADD_CERT_FAIL(0x300F, "cannot add certificate to token"),
		P11_ADD_CERT_TRANS_FAIL(0x3010, "cannot convert certificate to add"),
		P11_ADD_CERT_ALREADY_EXIST(0x3011, "certificate already on token"),
		P11_UPDATE_WRONG_CERT_AMOUNT(0x3012, "wrong number of certificates to update"),
		P11_UPDATE_CERT_DELETE_FAIL(0x3013, "cannot delete certificate from token"),
		P11_UNLOCK_FAIL(0x3014, "cannot unlock token"),
		P12_KEYSTORE_FILE_NOT_FOUND(0x4001, "key store file not found"),
		P12_KEYSTORE_NAME_NOT_EXIST(0x4002, "key store type not available"),
		P12_KEYSTORE_WRONG_FORMAT(0x4003, "wrong key store format"),
		P12_KEYSTORE_WRONG_PASSWORD(0x4004, "wrong key store password"),
		P12_KEYSTORE_KEY_NOT_FOUND(0x4005, "no key in key store"),
		P12_KEYSTORE_GETCERT_FAIL(0x4006, "cannot read certificate from key store"),
		P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL(0x4007, "cannot create PFX key store"),
		P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH(0x4008, "certificate does not match key"),
		P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL(0x4009, "cannot import key and certificates"),
		P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL(0x400A, "cannot write PFX"),
		P12_CIPHER_WRONG_ALGORITH(0x400B, "wrong cipher algorithm"),
		P12_CIPHER_WRONG_PADDING_NAME(0x400C, "wrong cipher padding"),
		P12_CIPHER_INVALID_KEY(0x400D, "invalid cipher key"),
		P12_CIPHER_ILLEGAL_BLOCKSIZE(0x400E, "illegal cipher block size"),
		P12_CIPHER_BAD_PADDING(0x400F, "bad cipher padding"),
		PARSE_CERT_GET_X509NAME_FAIL(0x5001, "cannot read certificate name"),
		TAX_NOT_CHT_ISSUER(0x6001, "certificate not issued by the expected CA"),
		TAX_UNDEFINED_CERT_TYPE_ID(0x6002, "undefined certificate type"),
		TAX_WRONG_CERT_TYPE_ID(0x6003, "wrong certificate type"),
		TAX_WRONG_SN(0x6004, "wrong serial number"),
		MITAKE_WRONG_MODE_SHOULD_SIGNATURE(0x7001, "not in signature mode"),
		MITAKE_WRONG_MODE_SHOULD_GEN_CSR_PFX(0x7002, "not in CSR/PFX mode"),
		MITAKE_GEN_PRIVATEKEY_BEFORE_GEN_PFX(0x7003, "generate the private key before the PFX"),
		MITAKE_STORE_PRIVATEKEY_FAIL(0x7004, "cannot store private key"),
		MITAKE_WRONG_CERT_FORMAT(0x7005, "wrong certificate format"),
		MITAKE_PKCS1_SIG_FAIL(0x7006, "PKCS#1 signing failed"),
		MITAKE_PKCS7_SIG_FAIL(0x7007, "PKCS#7 signing failed"),
		MITAKE_MD5_DIGEST_FAIL(0x7008, "MD5 digest failed");

		/**
		 * These are private, yet the enclosing TokenException reads them directly, which Java
		 * allows for nested members. message has no getter, so it reaches callers only through
		 * getMessage.
		 */
		private final int code;
		private final String message;

		HiSecureError(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return code;
		}
	}

	private final HiSecureError error;

	public TokenException(HiSecureError error) {
		// Empty resource and detail leave the exception's message equal to the error's own text.
		this(error, "", "");
	}

	/** resource names where it happened; detail is appended to the error's message. */
	public TokenException(HiSecureError error, String resource, String detail) {
		// The parts are joined with no separator, so callers put any spacing in resource and
		// detail: resource "card: ", COMMON_CARD_IS_LOCKED and detail " (retry)" give "card: card
		// is locked (retry)". A null resource or detail appears as the text "null", and a null
		// error throws NullPointerException here.
		super(resource + error.message + detail);
		this.error = error;
	}

	public int getCode() {
		// Same value as error.getCode(); for P12_KEYSTORE_WRONG_PASSWORD it is 0x4004, or 16388 in
		// decimal.
		return error.code;
	}

	public String getCodeInHexString() {
		// %04X writes at least four upper-case hex digits, zero-padded, so 0x300A gives "0x300A".
		// Every code defined here fits in four digits.
		return String.format("0x%04X", error.code);
	}
}
