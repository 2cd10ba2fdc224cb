/*
 * Declares an RSA private key on a token; being a PrivateKey and RSAKey, it fits where JCA keys
 * are expected, and it adds session, decryption and certificate calls.
 */
package tw.com.norvato;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;

/**
 * 
 * This interface represents Asymmetric key algorithm (RSA) on a Token
 * 
 * 
 */
public interface ChtRsaPrivateKey extends PrivateKey, RSAKey {
    boolean login(String password) throws TokenException;

    void logout();

    byte[] decryptPKCS1(byte[] ciphertext, String padding) throws TokenException;

    /**
     * Unlike decryptPKCS1, returns a Key for algName rather than raw bytes.
     */
    Key unwrapPKCS1(byte[] wrappedKey, String paddingName, String algName) throws TokenException;

    X509Certificate getEncCertificate() throws TokenException;

    X509Certificate getSignCertificate() throws TokenException;
}
