package tw.com.norvato;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * 
 * Abstract base for token operations: login, signing, unwrapping and
 * certificate retrieval.
 * 
 */

public abstract class GeneralToken {
    /* Helper constants for the DigestInfo Header */
    static byte[] sha1DigestPrefix = { 0x30, 33, 0x30, 9, 6, 5, 0x2b, 0xe, 3, 2, 0x1a, 5, 0, 4, 20 };
    static byte[] md5DigestPrefix = { 0x30, 0x20, 0x30, 0xc, 6, 8, 0x2a, -0x7a, 0x48, -0x7a, -0x9, 0xd, 2, 5, 5, 0, 4, 0x10 };

    GeneralToken() {
    }

    abstract public boolean login(String password) throws TokenException;

    abstract public boolean logout();

    abstract public boolean isTokenPresent();

    /**
     * Generate SHA1 signature
     * 
     * @param alias
     *            , the alias of the signing key
     * @param data
     *            , the digest of data to be sent to the smartcard for signing
     * @param cert
     *            , certificate
     * @return SHA1 signature
     */
    abstract public byte[] signSHA1(String alias, byte[] data, X509Certificate cert) throws TokenException;

    /**
     * Generate SHA1 signature
     * 
     * @param alias
     *            , the alias of the signing key
     * @param data
     *            , the digest of data to be sent to the smartcard for signing
     * @return SHA1 signature
     */
    abstract public byte[] signSHA1(String alias, byte[] data) throws TokenException;

    /**
     * Generate MD5 signature
     * 
     * @param alias
     *            , the alias of the signing key
     * @param data
     *            , the digest of data to be sent to the smartcard for signing
     * @return MD5 signature
     */
    abstract public byte[] signMD5(String alias, byte[] data) throws TokenException;

    /**
     * Generate raw signature
     * 
     * @param alias
     *            , the alias of the signing key
     * @param data
     *            , the digest of data to be sent to the smartcard for signing
     * @return signRAW
     */
    abstract public byte[] signRAW(String alias, byte[] data) throws TokenException;

    abstract public byte[] unwrap(String alias, byte[] wrappedKey) throws TokenException;

    /*
     * Unwraps wrappedKey into a key for the algorithm algName
     */
    abstract public Key unwrap(String alias, byte[] wrappedKey, String algName)
            throws NoSuchAlgorithmException, InvalidKeyException, TokenException;

    abstract public X509Certificate getCert(String alias) throws CertificateException, TokenException;
}
