package pkt.cipher;

import dj.logger.DJLog;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.SecretKeySpec;

import pkt.enums.CipherType;
import pkt.enums.PayloadType;
import pkt.java.BasePacket;
import pkt.java.CodecFormat;

import pkts.EncryptPacket;

/**
 * The packet cipher of one end of a trade server session: the asymmetric key for the handshake
 * (either half of an RSA pair, DER encoded: PKCS#8 for the private half, X.509 for the public
 * one) and the AES session key that the HelloStatus packet hands over. AES runs in CBC mode with
 * an all-zero initial vector.
 */
public class ClientPktCipher
{
	static final String sm_sIV = new String(new char[16]);

	Alg m_asymAlg;
	Key m_asymKey;
	SecretKeySpec m_aesKey;

	/**
	 * Reads the DER key as a private key, else as a public key; a key that is neither is
	 * reported and leaves the cipher without an asymmetric key.
	 */
	public void initAsymKila(Alg alg, byte[] der)
	{
		m_asymAlg = alg;
		m_asymKey = null;
		try
		{
			KeyFactory kf = KeyFactory.getInstance(alg.name());
			try
			{
				m_asymKey = kf.generatePrivate(new PKCS8EncodedKeySpec(der));
			}
			catch (Exception e)
			{
				m_asymKey = kf.generatePublic(new X509EncodedKeySpec(der));
			}
		}
		catch (Exception e)
		{
			DJLog.assertException(e);
		}
	}

	public void initAESKila(byte[] key)
	{
		m_aesKey = new SecretKeySpec(key, "AES");
	}

	public Key getAsymKey()
	{
		return m_asymKey;
	}

	public EncryptPacket encryptAsym(BasePacket packet, Alg alg, PayloadType payloadType, CodecFormat codecFmt)
	{
		if (m_asymKey instanceof PrivateKey)
			return packet.encryptAsym((PrivateKey) m_asymKey, alg, payloadType, codecFmt);
		return packet.encryptAsym((PublicKey) m_asymKey, alg, payloadType, codecFmt);
	}

	public EncryptPacket encryptAES(BasePacket packet, PayloadType payloadType, CodecFormat codecFmt)
	{
		return packet.encryptAES(m_aesKey, sm_sIV, payloadType, codecFmt);
	}

	/**
	 * Decrypts with the key the packet's etype names; null when the etype is unknown or the
	 * packet cannot be decrypted.
	 */
	public BasePacket de_crypt(EncryptPacket packet, PayloadType payloadType, CodecFormat codecFmt)
	{
		CipherType ct = CipherType.getType(packet.m_etype);
		if (ct == CipherType.AES)
			return BasePacket.decryptAES(m_aesKey, sm_sIV, packet, payloadType, codecFmt);
		if (ct == CipherType.RSA)
		{
			if (m_asymKey instanceof PrivateKey)
				return BasePacket.decryptRSA((PrivateKey) m_asymKey, packet, payloadType, codecFmt);
			return BasePacket.decryptRSA((PublicKey) m_asymKey, packet, payloadType, codecFmt);
		}
		DJLog.assertFalse("ClientPktCipher.de_crypt, etype not supported: " + packet.m_etype);
		return null;
	}
}
