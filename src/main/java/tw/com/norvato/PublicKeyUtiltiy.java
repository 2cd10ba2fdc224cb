/*
 * Package-private public-key helpers: verifySignature checks a SHA1withRSA signature over the
 * whole of text, and encrypt runs the RSA transformation over plain in a single doFinal call.
 */
package tw.com.norvato;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/***********************
 * Public key helpers: signature verification and RSA encryption.
 * 
 ***********************/

public class PublicKeyUtiltiy {
	boolean verifySignature(PublicKey key, byte[] text, byte[] signedData)
			throws NoSuchAlgorithmException, InvalidKeyException,
			SignatureException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(key);
		signature.update(text);

		return signature.verify(signedData);
	}

	byte[] encrypt(PublicKey key, byte[] plain)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		// With only RSA given, mode and padding come from the chosen provider's defaults, and
		// plain must fit within one RSA block for the key size.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return cipher.doFinal(plain);
	}
}
