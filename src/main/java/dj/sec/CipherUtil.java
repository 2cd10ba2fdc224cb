/*
 * Encrypts and decrypts byte arrays with javax.crypto, creating a Cipher from a transformation
 * string on each call. AES keys get zero padding on encryption and an optional IV from the first
 * extra argument; other keys use the key alone. A separate entry point calls Cipher.init
 * reflectively through a Method found at class load.
 */
package dj.sec;

import dj.logger.DJLog;
import dj.util.ByteUtil;

import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CipherUtil {
  private static final Logger logger = LoggerFactory.getLogger(CipherUtil.class);

  public static final String  _ALGORITHM_AES = "AES";

  /**
   * Stays null if the lookup fails, in which case init reports the failure as
   * IllegalStateException.
   */
  private static Method mMethod1 = null;
  static {
    try {
      mMethod1 = Cipher.class.getMethod("init", int.class, Key.class, AlgorithmParameterSpec.class);
    } catch (final Exception e) {
      logger.error("{}", e.getLocalizedMessage());
    }
  }

  /**
   * Any failure of the reflective call, including exceptions thrown by Cipher.init itself, is
   * logged and rethrown wrapped in IllegalStateException.
   */
  public static void init(Object cipher, int opmode, Object key, AlgorithmParameterSpec paramter) {
    try {
      mMethod1.invoke(cipher, opmode, key, paramter);
    } catch (final Exception e) {
      logger.error("{}", e.getLocalizedMessage());
      throw new IllegalStateException(e);
    }
  }

  /**
   * Lookup failures are reported through DJLog and then rethrown as IllegalArgumentException
   * carrying the transformation.
   */
  private static Cipher getCipher(String transformation) {
    try {
      return Cipher.getInstance(transformation);
    } catch (NoSuchAlgorithmException e) {
      DJLog.assertException(e);
      throw new IllegalArgumentException(transformation, e);
    } catch (NoSuchPaddingException e) {
      DJLog.assertException(e);
      throw new IllegalArgumentException(transformation, e);
    }
  }

  public static byte[] en_crypt(Object ken, String transformation, byte[] data, Object... params) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
    return _en_crypt(ken, transformation, data, true, params);
  }

  public static byte[] de_crypt(Object ken, String transformation, byte[] data, Object... params) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
    return _en_crypt(ken, transformation, data, false, params);
  }

  private static byte[] _en_crypt(Object ken, String transformation, byte[] data, boolean en, Object... params) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
    // ken must be a Key or a ClassCastException is thrown; only a key whose algorithm name is
    // exactly "AES" gets padding and IV handling.
    Key key = (Key) ken;
    boolean bAES = key.getAlgorithm().equals(_ALGORITHM_AES);
    Cipher cipher = getCipher(transformation);
    if (en) {
      if (bAES) {
        // zero-pad the data up to a whole number of cipher blocks
        int block_size = cipher.getBlockSize();
        // For a 16-byte block, 20 bytes gives 20 % 16 = 4 and padding 12, yielding 32 bytes;
        // lengths already a multiple, including empty input, get none.
        int padding = data.length % block_size == 0 ? 0 : block_size - data.length % block_size;
        if (padding != 0) {
          data = ByteUtil.concate(data, new byte[padding]);
        }
        // A byte[] first parameter is used directly as the IV and a String through its
        // default-charset bytes; any other value, or none, initialises without an IV.
        if (params.length > 0) {
          if (params[0] instanceof byte[])
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(((byte[]) params[0])));
          else if (params[0] instanceof String)
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(((String) params[0]).getBytes()));
          else
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
          cipher.init(Cipher.ENCRYPT_MODE, key);
        }
      } else {
        cipher.init(Cipher.ENCRYPT_MODE, key);
      }
    } else {
      if (bAES) {
        // Decryption takes the IV the same way but removes no zero padding, so the result keeps
        // any trailing zeros that encryption added.
        if (params.length > 0) {
          if (params[0] instanceof byte[])
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(((byte[]) params[0])));
          else if (params[0] instanceof String)
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(((String) params[0]).getBytes()));
          else
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
          cipher.init(Cipher.DECRYPT_MODE, key);
        }
      } else {
        cipher.init(Cipher.DECRYPT_MODE, key);
      }
    }
    return cipher.doFinal(data);
  }
}
