/*
 * CMS key-transport recipient that decrypts with a ChtRsaPrivateKey instead of a JCA key.
 * createCipher decrypts the content-encryption key through privateKey.decryptPKCS1 and builds the
 * matching symmetric cipher from the static OID tables; getRecipientOperator wraps that cipher in
 * a stream decryptor through which the CMS library reads the content. Content can be decrypted
 * only when its OID appears in both cipherNames and cipherTransforms.
 */
package tw.com.norvato;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.KeyTransRecipient;
import org.spongycastle.cms.Recipient;
import org.spongycastle.cms.RecipientOperator;
import org.spongycastle.operator.InputDecryptor;

public class TLRecipient implements KeyTransRecipient, Recipient {

	private static final Map<String, Integer> keySizes = new HashMap<String, Integer>();
	/**
	 * Algorithm name for SecretKeySpec, looked up by content-encryption OID.
	 */
	protected static final Map<String, String> cipherNames = new HashMap<String, String>();
	/**
	 * Full JCE transformation per OID, used for both the key-encryption OID (rsaEncryption) and
	 * the content OID; an OID missing here makes createCipher fail.
	 */
	protected static final Map<String, String> cipherTransforms = new HashMap<String, String>();
	protected static final Map<String, String> macNames = new HashMap<String, String>();

	InputStream stream;
	ChtRsaPrivateKey privateKey;

	static {
		keySizes.put(CMSAlgorithm.DES_EDE3_CBC.getId(), Integer.valueOf(192));
		keySizes.put(CMSAlgorithm.AES128_CBC.getId(), Integer.valueOf(128));
		keySizes.put(CMSAlgorithm.AES192_CBC.getId(), Integer.valueOf(192));
		keySizes.put(CMSAlgorithm.AES256_CBC.getId(), Integer.valueOf(256));

		cipherNames.put(CMSAlgorithm.DES_EDE3_CBC.getId(), "DESEDE");
		cipherNames.put(CMSAlgorithm.AES128_CBC.getId(), "AES");
		cipherNames.put(CMSAlgorithm.AES192_CBC.getId(), "AES");
		cipherNames.put(CMSAlgorithm.AES256_CBC.getId(), "AES");
		cipherNames.put(CMSAlgorithm.RC2_CBC.getId(), "RC2");
		cipherNames.put(CMSAlgorithm.CAST5_CBC.getId(), "CAST5");
		cipherNames.put(CMSAlgorithm.CAMELLIA128_CBC.getId(), "Camellia");
		cipherNames.put(CMSAlgorithm.CAMELLIA192_CBC.getId(), "Camellia");
		cipherNames.put(CMSAlgorithm.CAMELLIA256_CBC.getId(), "Camellia");
		cipherNames.put(CMSAlgorithm.SEED_CBC.getId(), "SEED");

		cipherTransforms.put(CMSAlgorithm.DES_EDE3_CBC.getId(),
				"DESEDE/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.AES128_CBC.getId(),
				"AES/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.AES192_CBC.getId(),
				"AES/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.AES256_CBC.getId(),
				"AES/CBC/PKCS5Padding");
		cipherTransforms.put(PKCSObjectIdentifiers.rsaEncryption.getId(),
				"RSA/ECB/PKCS1Padding");
		cipherTransforms.put(CMSAlgorithm.CAST5_CBC.getId(),
				"CAST5/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.CAMELLIA128_CBC.getId(),
				"Camellia/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.CAMELLIA192_CBC.getId(),
				"Camellia/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.CAMELLIA256_CBC.getId(),
				"Camellia/CBC/PKCS5Padding");
		cipherTransforms.put(CMSAlgorithm.SEED_CBC.getId(),
				"SEED/CBC/PKCS5Padding");		
		
		macNames.put(CMSAlgorithm.DES_EDE3_CBC.getId(), "DESEDEMac");
		macNames.put(CMSAlgorithm.AES128_CBC.getId(), "AESMac");
		macNames.put(CMSAlgorithm.AES192_CBC.getId(), "AESMac");
		macNames.put(CMSAlgorithm.AES256_CBC.getId(), "AESMac");
		macNames.put(CMSAlgorithm.RC2_CBC.getId(), "RC2Mac");
	}

	public TLRecipient(ChtRsaPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * A null cipher becomes one CMSException, so every setup failure (key decryption, unknown OID,
	 * bad IV) surfaces as the same message, which decryptData catches to try the next recipient.
	 */
	@Override
	public RecipientOperator getRecipientOperator(
			AlgorithmIdentifier keyEncAlgorithm,
			AlgorithmIdentifier contentAlgorithm, byte[] encryptedKey)
			throws CMSException {
		final Cipher cipher = createCipher(keyEncAlgorithm, contentAlgorithm,
				encryptedKey);
		if (cipher == null) {
			throw new CMSException("cannot create content cipher");
		}

		// Decryption happens lazily: CipherInputStream decrypts and removes the CBC padding only
		// as the library reads the content.
		return new RecipientOperator(new InputDecryptor() {
			@Override
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return contentAlgorithm;
			}

			@Override
			public InputStream getInputStream(InputStream in) {
				return new CipherInputStream(in, cipher);
			}
		});
	}

	/**
	 * Example: for triple-DES content whose key is RSA-encrypted, the key OID maps to
	 * RSA/ECB/PKCS1Padding for decryptPKCS1, which yields 24 key bytes. The content OID maps to
	 * DESEDE for the key spec and to DESEDE/CBC/PKCS5Padding for the cipher. Any exception is
	 * printed and swallowed, leaving the result null.
	 */
	private Cipher createCipher(AlgorithmIdentifier keyEncAlgorithm,
			AlgorithmIdentifier contentAlgorithm, byte[] encryptedKey) {
		Cipher cipher = null;

		try {
			byte[] keyBytes = privateKey.decryptPKCS1(encryptedKey, cipherTransforms.get(keyEncAlgorithm.getAlgorithm().getId()));

			SecretKeySpec key;
			IvParameterSpec iv;

			key = new SecretKeySpec(keyBytes, cipherNames.get(contentAlgorithm.getAlgorithm().getId()));

			// CMS CBC algorithms carry the IV as an OCTET STRING parameter; a missing or
			// differently shaped parameter throws here and ends in a null cipher.
			ASN1OctetString asn1Octs = ASN1OctetString.getInstance(contentAlgorithm.getParameters());

			iv = new IvParameterSpec(asn1Octs.getOctets());
			cipher = Cipher.getInstance(cipherTransforms.get(contentAlgorithm.getAlgorithm().getId()));

			cipher.init(Cipher.DECRYPT_MODE, key, iv);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cipher;
	}	


}
