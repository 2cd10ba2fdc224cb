/*
 * Wraps a secret key under an RSA public key with PKCS#1 v1.5 padding. It takes a fresh Cipher on
 * each call, so instances share only the final public key.
 */
package tw.com.norvato;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Wraps a secret key with an RSA public key (RSA/ECB/PKCS1Padding), for CryptoUtil.wrap.
 */
class ApplyCallback {

	private final PublicKey publicKey;

	ApplyCallback(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	byte[] applyClearFields(Key key) throws InvalidKeyException, IllegalBlockSizeException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.WRAP_MODE, publicKey);
			return cipher.wrap(key);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			// Missing algorithm or padding support is raised as InvalidKeyException, which keeps
			// the method to two checked exceptions.
			throw new InvalidKeyException(e);
		}
	}
}
