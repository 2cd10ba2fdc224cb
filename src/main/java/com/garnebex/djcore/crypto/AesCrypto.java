/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding. The password-based
 * methods digest the password with MessageDigestUtil to make the key and digest the spec string to
 * make the IV, so the same password always gives the same key and IV. encrypt and decrypt need the
 * same password to round-trip. encryptToBase64 wraps encrypt in URL-safe Base64 without line
 * breaks, and encryptWithSplitKey uses raw password bytes instead. Every failure is logged and
 * returned as null rather than thrown.
 */
package com.garnebex.djcore.crypto;

import android.util.Base64;

import com.garnebex.djcore.util.MessageDigestUtil;

import dj.sec.CipherUtil;
import dj.util.Charsets;
import dj.util.SecretKeySpecUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesCrypto
{
	static private final Logger logger = LoggerFactory.getLogger(AesCrypto.class);

	static private final String _CHARSET = "UTF-8";
	static private final String _SPEC = "AES/CBC/PKCS5PADDING";

	public byte[] encrypt(String input, String password)
	{
		try {
			// The IV is the digest of _SPEC, so it is the same for every message; CBC init accepts
			// it only if that digest is 16 bytes.
			byte[] ivByteArray = deriveKey(_SPEC); 		// IV derived from the cipher spec string
			IvParameterSpec ivParamSpec = new IvParameterSpec(ivByteArray);
			Object secretKeySpec = SecretKeySpecUtil.newInstance(deriveKey(password), "AES");

			Cipher encryptAes = Cipher.getInstance(_SPEC);
			CipherUtil.init(encryptAes, Cipher.ENCRYPT_MODE, secretKeySpec, ivParamSpec);

			return encryptAes.doFinal(input.getBytes(_CHARSET));
		}
		catch (Exception ex) {
			logger.error("encrypt exception={}", ex);
		}
		return null;
	}

	public String encryptToBase64(String input, String password)
	{
		try {
			// A null from encrypt makes Base64.encode throw, which the catch handles, so this
			// method also returns null on failure.
			byte[] encrypted = encrypt(input, password);
			byte[] encryptedBase64 = Base64.encode(encrypted, Base64.NO_WRAP | Base64.URL_SAFE);
			return new String(encryptedBase64, Charsets.UTF_8);
		}
		catch (Exception ex) {
			logger.error("encrypt exception={}", ex);
		}
		return null;
	}

	public String decrypt(byte[] result, String password) 
	{
		try {
			byte[] ivByteArray = deriveKey(_SPEC); 		// IV derived from the cipher spec string
			IvParameterSpec ivParamSpec = new IvParameterSpec(ivByteArray);
			Object secretKeySpec = SecretKeySpecUtil.newInstance(deriveKey(password), "AES");

			Cipher decryptAes = Cipher.getInstance(_SPEC);
			CipherUtil.init(decryptAes, Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec);

			// Exceptions from doFinal, such as a padding failure, are logged and give null.
			return new String(decryptAes.doFinal(result), _CHARSET);
		}
		catch (Exception ex) {
			logger.error("decrypt exception={}", ex);
		}
		return null;
	}

	/**
	 * Digests the UTF-8 bytes of the input; it is used for both the key and the IV.
	 */
	private byte[] deriveKey(String input) throws Exception
	{
		return MessageDigestUtil.digest(input.getBytes(_CHARSET));
	}

	/**
	 * Uses the first 16 bytes of the password as key and the last 16 bytes as IV.
	 */
	public byte[] encryptWithSplitKey(String input, String password) 
	{
		try {
			// Uses the platform default charset rather than UTF-8, and the password must be at
			// least 16 bytes or arraycopy throws and null comes back. A 32-byte password gives a
			// key and IV with no shared bytes; a 20-byte one makes them share bytes 4 to 15.
			byte[] key = password.getBytes();
			byte[] copyKey = new byte[16];
			byte[] copyIV = new byte[16];
			System.arraycopy(key, 0, copyKey, 0, 16);
			System.arraycopy(key, key.length - 16, copyIV, 0, 16);
			IvParameterSpec ivParamSpec = new IvParameterSpec(copyIV);
			Object secretKeySpec = SecretKeySpecUtil.newInstance(copyKey, "AES"); 

			Cipher encryptAes = Cipher.getInstance(_SPEC);
			CipherUtil.init(encryptAes, Cipher.ENCRYPT_MODE, secretKeySpec, ivParamSpec);

			return encryptAes.doFinal(input.getBytes(_CHARSET));
		}
		catch (Exception ex) {
			logger.error("encrypt exception={}", ex);
		}
		return null;
	}
}
