package pkt.cipher;

import dj.sec.cipher.DJCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The algorithms a handshake or an Encrypt packet may name ("alg", "etype").
 */
public enum Alg
{
	RSA(DJCipher.RSA),
	AES(DJCipher.AES);

	final DJCipher m_cipher;

	Alg(DJCipher cipher)
	{
		m_cipher = cipher;
	}

	/** The algorithm of that name (any case), or null for a name not supported. */
	public static Alg get(String sName)
	{
		if (sName == null)
			return null;
		for (Alg alg : values())
		{
			if (alg.name().equalsIgnoreCase(sName.trim()))
				return alg;
		}
		return null;
	}

	public DJCipher getCipher()
	{
		return m_cipher;
	}

	public byte[] en_crypt(Key key, byte[] data) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		return m_cipher.en_crypt(key, data);
	}

	public byte[] de_crypt(Key key, byte[] data) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		return m_cipher.de_crypt(key, data);
	}
}
