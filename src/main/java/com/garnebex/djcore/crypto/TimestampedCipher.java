/*
 * Encrypts a string with AES-CBC using a key and IV both built from a timestamp. The key is a
 * digest of id, a dash and the formatted timestamp, and the IV is the time to the second, padded
 * to 16 bytes. encryptWithTimestamp returns the Base64 ciphertext together with the formatted
 * timestamp. decryptWithTimestamp needs the same id and that exact timestamp string to rebuild the
 * key and IV. The plaintext holds id, input and timestamp joined by tabs, and decryption returns
 * the middle field.
 */
package com.garnebex.djcore.crypto;

import android.util.Base64;

import com.garnebex.djcore.util.MessageDigestUtil;
import com.garnebex.djcore.util.Pair2;

import dj.sec.CipherUtil;
import dj.util.SecretKeySpecUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class TimestampedCipher
{
	static private final String _CHARSET = "UTF-8";
	static private final String _AESSPEC = "AES/CBC/PKCS7PADDING";

	/**
	 * Both methods use this one formatter; SimpleDateFormat keeps mutable state, so concurrent
	 * calls on one instance need outside synchronization.
	 */
	private SimpleDateFormat m_dtFmt = new SimpleDateFormat("yyyyMMdd-HHmmss");

	/**
	 * @return Pair2 of (Base64 cipher text, timestamp)
	 */
	public Pair2<String, String> encryptWithTimestamp(String id, String input, Date dt) throws Exception
	{
		String timestamp = m_dtFmt.format(dt);

		// The IV uses the form without the dash, so it differs from the timestamp string that is
		// returned and used in the key.
		byte[] iv = timestampIv(dt);			// 取得時戳 IV

		byte[] keyEX = passThrough((id + "-" + timestamp).getBytes(_CHARSET));	// AESKey
		keyEX = transformBytes(keyEX);

		Cipher cipher = Cipher.getInstance(_AESSPEC);
		CipherUtil.init(cipher, Cipher.ENCRYPT_MODE, SecretKeySpecUtil.newInstance(keyEX, "AES"), new IvParameterSpec(iv));

		String payload = id
				+ "\t" + input			// plaintext
				+ "\t" + timestamp;

		byte[] cipherTextBin = cipher.doFinal(payload.getBytes(_CHARSET));
		byte[] cipherTextB64 = Base64.encode(cipherTextBin, Base64.NO_WRAP);
		String cipherText = new String(cipherTextB64, _CHARSET);

		return new Pair2<String, String>(cipherText, timestamp);
	}

	public String decryptWithTimestamp(String id, String cipherText, String timestamp) throws Exception
	{
		// Parsing gives second precision, which is all the IV format keeps, so the IV rebuilt here
		// matches the one made from the original Date.
		java.util.Date dt = m_dtFmt.parse(timestamp); 

		byte[] iv = timestampIv(dt);

		byte[] key = passThrough((id + "-" + timestamp).getBytes(_CHARSET));
		key = transformBytes(key);

		Cipher cipher = Cipher.getInstance(_AESSPEC);
		CipherUtil.init(cipher, Cipher.DECRYPT_MODE, SecretKeySpecUtil.newInstance(key, "AES"), new IvParameterSpec(iv));

		byte[] plainBin = cipher.doFinal(Base64.decode(cipherText.getBytes(_CHARSET), Base64.NO_WRAP));
		String plain = new String(plainBin, _CHARSET);

		// 取出明碼
		String[] plains = plain.split("\\t");
		// If the input itself contains a tab, only the part before its first tab is returned.
		return plains[1];
	}

	/**
	 * Timestamp formatted as yyyyMMddHHmmss, padded with '0' to 16 bytes.
	 */
	private byte[] timestampIv(Date dt) throws Exception
	{
		// The 14-character result gets two '0' characters added, making the 16 bytes an AES IV
		// needs.
		SimpleDateFormat fmtTMX = new SimpleDateFormat("yyyyMMddHHmmss");
		String timestamp = fmtTMX.format(dt);
		while (timestamp.length() < 16)
			timestamp += "0";

		return timestamp.getBytes(_CHARSET);
	}

	private byte[] transformBytes(byte[] srcbin) throws Exception
	{
		return MessageDigestUtil.digest(srcbin);
	}

	/**
	 * Returns the same array it was given, unchanged.
	 */
	private byte[] passThrough(byte[] srcbin)
	{
		return srcbin;
	}
}
