/*
 * Builds a secret key from a key spec by calling SecretKeyFactory.generateSecret through
 * reflection. The Method is looked up once when the class loads and is then shared by every call.
 */
package dj.util;

import java.lang.reflect.Method;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecretKeyFactoryUtil {
    private static final Logger logger = LoggerFactory.getLogger(SecretKeyFactoryUtil.class);

    private static  Method generateSecretMethod = null;

    static {
        try {
            // The exact parameter type KeySpec is required, because getMethod matches declared
            // signatures and not subtypes.
            generateSecretMethod = SecretKeyFactory.class.getMethod("generateSecret",
                new Class<?>[]{KeySpec.class});
        } catch (final Exception e) {
            logger.error("{}", e.getLocalizedMessage());
        }
    }

    public static Object genSecret(SecretKeyFactory secretKeyFactory, Object keySpec) {
        Object ret = null;
        try {
            // Any failure is caught and logged, and null is returned instead of an exception. This
            // covers a spec the factory rejects, an argument that is not a KeySpec, or a lookup
            // that left the field null.
            ret = generateSecretMethod.invoke(secretKeyFactory, keySpec);
        } catch (final Exception e) {
            logger.error("generateSecret {}", e.getLocalizedMessage());
        }
        return ret;
    }
}
