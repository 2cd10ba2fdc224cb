/*
 * Stand-in for the vendor security SDK (vendor.security), which no registry serves: message
 * digests by name, over the JCA.
 */
package vendor.security.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigests {

    private MessageDigests() {
    }

    /** A new digest of the named algorithm ("SHA" is SHA-1); an unknown name is an error. */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(algorithm, e);
        }
    }
}
