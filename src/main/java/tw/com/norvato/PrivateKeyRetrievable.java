/*
 * Base for private keys that hold an RSAPrivateKey in rsaKey. decryptPKCS1 and unwrapPKCS1 run a
 * JCE Cipher over that key and turn each checked JCE exception into a TokenException with a P12
 * error code. Subclasses set rsaKey and supply login, logout and getPrivateKey; while rsaKey is
 * null, Cipher.init fails and both methods report P12_CIPHER_INVALID_KEY.
 */
package tw.com.norvato;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Provide utility method for private key retrievable.<br/>
 */
public abstract class PrivateKeyRetrievable implements RSAPrivateKey, ChtRsaPrivateKey {

	/**
	 * The RSAPrivateKey. PKCS1 cipher using the RSA is used here.<br/>
	 * 1. decrypt PKCS1 message.
	 * 2. unwrap PKCS1 message.
	 */
	protected RSAPrivateKey rsaKey;

	
	/**
	 * cipherTransform is a full JCE transformation, such as RSA/ECB/PKCS1Padding as TLRecipient
	 * passes it, and the default provider order picks the implementation. A ciphertext made for
	 * another key usually fails the padding check and comes back as P12_CIPHER_BAD_PADDING.
	 */
	@Override
	public byte[] decryptPKCS1(byte[] message, String cipherTransform) throws TokenException{

		byte[] plainText;

		try {
			Cipher cipher = Cipher.getInstance(cipherTransform);
			cipher.init(Cipher.DECRYPT_MODE, rsaKey);
			plainText = cipher.doFinal(message);
		} catch (NoSuchAlgorithmException e) {
			throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_ALGORITH);
		} catch (NoSuchPaddingException e) {
			throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_PADDING_NAME);
		} catch (InvalidKeyException e) {
			throw new TokenException(TokenException.HiSecureError.P12_CIPHER_INVALID_KEY);
		} catch (IllegalBlockSizeException e) {
			throw new TokenException(TokenException.HiSecureError.P12_CIPHER_ILLEGAL_BLOCKSIZE);
		} catch (BadPaddingException e) {
			throw new TokenException(TokenException.HiSecureError.P12_CIPHER_BAD_PADDING);
		}

		return plainText;
	}

    /**
     * Returns a SECRET_KEY of wrappedKeyAlgorithm. An InvalidKeyException thrown by unwrap itself,
     * for bytes that do not unwrap, maps to the same P12_CIPHER_INVALID_KEY code as an unusable
     * rsaKey.
     */
    @Override
    public Key unwrapPKCS1(byte[] wrappedKey, String cipherTransform, String wrappedKeyAlgorithm) throws TokenException {
    	
    	 Key unwrappedKey;
    	
    	try {
            Cipher cipher = Cipher.getInstance(cipherTransform);
            cipher.init(Cipher.UNWRAP_MODE, rsaKey);
            unwrappedKey = cipher.unwrap(wrappedKey, wrappedKeyAlgorithm, Cipher.SECRET_KEY);
        } catch (NoSuchAlgorithmException e) {     	
        	throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_ALGORITH);
        } catch (NoSuchPaddingException e) {
        	throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_PADDING_NAME);
        } catch (InvalidKeyException e) {      
        	throw new TokenException(TokenException.HiSecureError.P12_CIPHER_INVALID_KEY);
        }
    	
    	return unwrappedKey;        
    }
	

	private String getClassName(Object obj) {
		if (obj == null) {
			return null;
		}
		return obj.getClass().getName();
	}

	/**
	 * Login to the key.
	 */
	@Override
	public abstract boolean login(String pin);

	/**
	 * Logout from the key.
	 */
	@Override
	public abstract void logout();

	/**
	 * Get the {@link PrivateKey}.
	 */
	public abstract PrivateKey getPrivateKey();
}
