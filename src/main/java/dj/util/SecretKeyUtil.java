/*
 * Reads a secret key's algorithm name and encoded bytes through SecretKey methods that are
 * resolved once by reflection when the class loads. Each accessor takes an untyped Object and
 * reports failure by logging and returning a fallback value.
 */
package dj.util;

import java.lang.reflect.Method;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretKeyUtil {
    private static final Logger logger = LoggerFactory.getLogger(SecretKeyUtil.class);

    private static  Method getAlgorithmMethod = null;
    private static  Method getEncodedMethod = null;

    static {
        try {
            // Both lookups share one try block. If the first lookup throws, the second is skipped
            // and both fields stay null.
            getAlgorithmMethod = SecretKey.class.getMethod("getAlgorithm",
                new Class<?>[]{});
            getEncodedMethod = SecretKey.class.getMethod("getEncoded",
                new Class<?>[]{});
        } catch (final Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    public static String getAlgorithm(Object secretKey) {
         final String ret;
        try {
            // The argument must implement SecretKey. Anything else makes invoke throw, and that
            // exception is handled below.
            ret = (String) getAlgorithmMethod.invoke(secretKey);
            return ret;
        } catch (final Exception e) {
            logger.error("generateSecret {}", e.getLocalizedMessage());
        }
        // On any failure this method returns an empty string, whereas getEncoded returns null.
        // Callers must therefore check the two results differently.
        return "";
    }

    public static byte[] getEncoded(Object secretKey) {
        try {
            // This passes on whatever getEncoded returns, including null when the key has no
            // encoding.
            return (byte[]) getEncodedMethod.invoke(secretKey);
        } catch (final Exception e) {
            logger.error("getEncoded {}", e.getLocalizedMessage());
        }
        return null;
    }

}
