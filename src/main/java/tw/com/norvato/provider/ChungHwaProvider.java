/*
 * Registers a SHA1withRSA Signature and an RSA Cipher under the provider name "CHT". The signature
 * uses one of two paths, chosen at each initSign. For a P11PrivateKey it buffers every byte, then
 * hashes with SHA-1, prefixes the DigestInfo header and hands the result to the key's signPKCS1.
 * For any other key it delegates to the platform's SHA1withRSA, first taking the inner key out of
 * a PrivateKeyRetrievable. The cipher takes only ChtRsaPrivateKey in decrypt or unwrap mode and
 * buffers all input until doFinal passes the whole buffer to the key.
 */
package tw.com.norvato.provider;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import tw.com.norvato.ChtRsaPrivateKey;
import tw.com.norvato.P11PrivateKey;
import tw.com.norvato.PrivateKeyRetrievable;
import tw.com.norvato.TokenException;

/**
 * The "CHT" JCA provider: SHA1withRSA signing and RSA/ECB/PKCS1Padding decryption and unwrapping
 * with the library's key objects (a PKCS#12 key or a PKCS#11 token key), so that they can be used
 * where a JCA PrivateKey is expected.
 */
public class ChungHwaProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public ChungHwaProvider() {
		// The SupportedModes and SupportedPaddings attributes let Cipher.getInstance match this
		// class for transformation strings such as "RSA/ECB/PKCS1Padding".
		super("CHT", 1.0, "CHT token key provider");
		put("Signature.SHA1withRSA", ChtSignature.class.getName());
		put("Cipher.RSA", ChtRsaCipher.class.getName());
		put("Cipher.RSA SupportedPaddings", "PKCS1PADDING");
		put("Cipher.RSA SupportedModes", "ECB");
	}

	/** DigestInfo prefix of SHA-1 (PKCS#1 v1.5). */
	private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e,
			0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

	public static class ChtSignature extends SignatureSpi {
		private Signature software;
		/**
		 * A non-null token selects the buffered signing path; null means every update and sign
		 * goes to the software Signature.
		 */
		private P11PrivateKey token;
		/**
		 * The token path needs all signed bytes at once, because hashing happens only in
		 * engineSign; it is emptied on initSign and after each token sign.
		 */
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			// Clearing token makes engineUpdate route to the software verifier, even if the
			// previous init was a token sign.
			token = null;
			software = newSoftware();
			software.initVerify(publicKey);
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			data.reset();
			token = null;
			// A token key never reaches the platform Signature, so no software instance is made
			// for it.
			if (privateKey instanceof P11PrivateKey) {
				token = (P11PrivateKey) privateKey;
				return;
			}
			software = newSoftware();
			software.initSign(privateKey instanceof PrivateKeyRetrievable
					? ((PrivateKeyRetrievable) privateKey).getPrivateKey() : privateKey);
		}

		/**
		 * NoSuchAlgorithmException is wrapped as InvalidKeyException, since both init methods may
		 * throw only that.
		 */
		private static Signature newSoftware() throws InvalidKeyException {
			try {
				return Signature.getInstance("SHA1withRSA");
			} catch (NoSuchAlgorithmException e) {
				throw new InvalidKeyException(e);
			}
		}

		@Override
		protected void engineUpdate(byte b) throws SignatureException {
			// A single byte goes through the array overload, so the branch between token and
			// software stays in one place.
			engineUpdate(new byte[] {b}, 0, 1);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
			if (token != null) {
				data.write(b, off, len);
			} else {
				software.update(b, off, len);
			}
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			if (token == null) {
				return software.sign();
			}
			try {
				// Example: SHA-1 gives 20 bytes; with the 15-byte prefix, info is 35 bytes, which
				// signPKCS1 pads and signs.
				byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.toByteArray());
				byte[] info = new byte[SHA1_DIGEST_INFO.length + digest.length];
				System.arraycopy(SHA1_DIGEST_INFO, 0, info, 0, SHA1_DIGEST_INFO.length);
				System.arraycopy(digest, 0, info, SHA1_DIGEST_INFO.length, digest.length);
				return token.signPKCS1(info);
			} catch (NoSuchAlgorithmException | TokenException e) {
				throw new SignatureException(e);
			} finally {
				// Runs on success and failure alike, so the next signature never sees these bytes;
				// the software path returns before the try and is not affected.
				data.reset();
			}
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			// Always goes to the software Signature, so initVerify must come first.
			return software.verify(sigBytes);
		}

		@Override
		@Deprecated
		protected void engineSetParameter(String param, Object value) {
			throw new UnsupportedOperationException();
		}

		@Override
		@Deprecated
		protected Object engineGetParameter(String param) {
			throw new UnsupportedOperationException();
		}
	}

	public static class ChtRsaCipher extends CipherSpi {
		private static final String TRANSFORM = "RSA/ECB/PKCS1Padding";
		private ChtRsaPrivateKey key;
		/**
		 * RSA handles one whole block, so input is only collected here; init and each doFinal
		 * empty it.
		 */
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		@Override
		protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
			if (!"ECB".equalsIgnoreCase(mode)) {
				throw new NoSuchAlgorithmException(mode);
			}
		}

		@Override
		protected void engineSetPadding(String padding) throws NoSuchPaddingException {
			if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
				throw new NoSuchPaddingException(padding);
			}
		}

		@Override
		protected int engineGetBlockSize() {
			// 0 tells callers there is no block size to align to.
			return 0;
		}

		@Override
		protected int engineGetOutputSize(int inputLen) {
			// Example: a 2048-bit modulus gives 256; before init, the input length is returned
			// unchanged.
			return key == null ? inputLen : key.getModulus().bitLength() / 8;
		}

		@Override
		protected byte[] engineGetIV() {
			return null;
		}

		@Override
		protected AlgorithmParameters engineGetParameters() {
			return null;
		}

		@Override
		protected void engineInit(int opmode, Key k, SecureRandom random) throws InvalidKeyException {
			// Other key types, and the encrypt and wrap modes, are refused with
			// InvalidKeyException.
			if (!(k instanceof ChtRsaPrivateKey)
					|| (opmode != Cipher.DECRYPT_MODE && opmode != Cipher.UNWRAP_MODE)) {
				throw new InvalidKeyException("CHT decrypts and unwraps with token keys only");
			}
			key = (ChtRsaPrivateKey) k;
			// Drops bytes buffered before a re-init.
			buffer.reset();
		}

		@Override
		protected void engineInit(int opmode, Key k, AlgorithmParameterSpec params, SecureRandom random)
				throws InvalidKeyException {
			// The parameters are ignored; ECB with PKCS#1 padding takes none.
			engineInit(opmode, k, random);
		}

		@Override
		protected void engineInit(int opmode, Key k, AlgorithmParameters params, SecureRandom random)
				throws InvalidKeyException {
			engineInit(opmode, k, random);
		}

		@Override
		protected byte[] engineUpdate(byte[] input, int off, int len) {
			buffer.write(input, off, len);
			// Nothing comes out until doFinal, so update returns an empty array.
			return new byte[0];
		}

		@Override
		protected int engineUpdate(byte[] input, int off, int len, byte[] output, int outOff) {
			buffer.write(input, off, len);
			return 0;
		}

		@Override
		protected byte[] engineDoFinal(byte[] input, int off, int len)
				throws IllegalBlockSizeException, BadPaddingException {
			// A null input means doFinal works on the buffered bytes alone.
			if (input != null) {
				buffer.write(input, off, len);
			}
			try {
				return key.decryptPKCS1(buffer.toByteArray(), TRANSFORM);
			} catch (TokenException e) {
				// Only the message of the TokenException is kept.
				throw new BadPaddingException(e.getMessage());
			} finally {
				buffer.reset();
			}
		}

		@Override
		protected int engineDoFinal(byte[] input, int off, int len, byte[] output, int outOff)
				throws IllegalBlockSizeException, BadPaddingException {
			byte[] out = engineDoFinal(input, off, len);
			// The caller's array must have room from outOff; otherwise arraycopy throws after the
			// buffer has already been consumed.
			System.arraycopy(out, 0, output, outOff, out.length);
			return out.length;
		}

		@Override
		protected Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm, int wrappedKeyType)
				throws InvalidKeyException, NoSuchAlgorithmException {
			try {
				// The wrapped key goes straight to the key object and bypasses the buffer;
				// wrappedKeyType is not passed on.
				return key.unwrapPKCS1(wrappedKey, TRANSFORM, wrappedKeyAlgorithm);
			} catch (TokenException e) {
				throw new InvalidKeyException(e.getMessage());
			}
		}
	}
}
