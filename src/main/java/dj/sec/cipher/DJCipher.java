package dj.sec.cipher;

import dj.sec.CipherUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The ciphers of the packet protocol. AES runs in CBC mode without padding: CipherUtil pads the
 * data with zeros to whole blocks and the reader cuts it back to the length it was told. RSA uses
 * PKCS#1 v1.5 padding, so a block holds at most the key size less 11 bytes.
 */
public enum DJCipher
{
	AES("AES/CBC/NoPadding"),
	RSA("RSA/ECB/PKCS1Padding");

	final String m_sTransformation;

	DJCipher(String sTransformation)
	{
		m_sTransformation = sTransformation;
	}

	public String getTransformation()
	{
		return m_sTransformation;
	}

	/**
	 * @param key a java.security.Key of this cipher's algorithm.
	 * @param params for AES the initial vector (byte[] or String).
	 */
	public byte[] en_crypt(Object key, byte[] data, Object... params) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		return CipherUtil.en_crypt(key, m_sTransformation, data, params);
	}

	public byte[] de_crypt(Object key, byte[] data, Object... params) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		return CipherUtil.de_crypt(key, m_sTransformation, data, params);
	}
}
