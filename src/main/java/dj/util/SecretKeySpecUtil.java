/*
 * Creates SecretKeySpec instances through a constructor that is resolved once by reflection when
 * the class loads. Callers receive a plain Object.
 */
package dj.util;

import java.lang.reflect.Constructor;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretKeySpecUtil {
    private static final Logger logger = LoggerFactory.getLogger(SecretKeySpecUtil.class);

    private static  Constructor secretKeySpecConstructor = null;

    static {
        try {
            // This selects the two-argument constructor that takes the raw key bytes and the
            // algorithm name.
            secretKeySpecConstructor = SecretKeySpec.class.getConstructor(new Class<?>[]{byte[].class, String.class});
        } catch (final Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    public static Object newInstance(byte[] keyBytes, String algorithm) {
        Object ret = null;
        try {
            // Errors are logged and swallowed, so the caller gets null. Such errors include null
            // or empty key bytes, a null algorithm, or a constructor that was never found.
            ret = secretKeySpecConstructor.newInstance(keyBytes, algorithm);
        } catch (final Exception e) {
            logger.error("new SecretKeySpec error {}", e.getLocalizedMessage());
        }
        return ret;
    }

}
