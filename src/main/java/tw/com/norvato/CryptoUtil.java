package tw.com.norvato;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    protected CryptoUtil() {

    }

    /**
     * SHA1 signature verification
     * 
     */
    public static boolean verifySHA1(PublicKey pubKey, byte[] dataByte, byte[] sigByte) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(pubKey);
            sig.update(dataByte);
            return sig.verify(sigByte);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * SHA1 signature verification
     * 
     */
    public static boolean verifySHA1(X509Certificate cert, byte[] dataByte, byte[] sigByte) {
        return verifySHA1(cert.getPublicKey(), dataByte, sigByte);
    }

    /**
     * MD5 signature verification
     * 
     */
    public static boolean verifyMD5(PublicKey pubKey, byte[] dataByte, byte[] sigByte) {
        try {
            Signature sig = Signature.getInstance("MD5withRSA");
            sig.initVerify(pubKey);
            sig.update(dataByte);
            return sig.verify(sigByte);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * MD5 signature verification
     * 
     */
    public static boolean verifyMD5(X509Certificate cert, byte[] dataByte, byte[] sigByte) {
        return verifyMD5(cert.getPublicKey(), dataByte, sigByte);
    }

    /**
     * Wrap specify secret key
     * 
     * @param pubKey
     *            public key used for wrapping
     * @param key
     *            Secret key to wrap
     * @return wrapped data
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     */
    public static byte[] wrap(PublicKey pubKey, Key key) throws InvalidKeyException, IllegalBlockSizeException {
        ApplyCallback ject = new ApplyCallback(pubKey);
        return ject.applyClearFields(key);
    }

    /**
     * Wrap specify secret key
     * 
     * @param cert
     *            certificate whose public key is used for wrapping
     * @param key
     *            Secret key to wrap
     * @return wrapped data
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     */
    public static byte[] wrap(X509Certificate cert, Key key) throws InvalidKeyException, IllegalBlockSizeException {
        return wrap(cert.getPublicKey(), key);
    }

    /**
     * Wrap specify secret key byte array
     * 
     * @param pubKey
     *            public key used for wrapping
     * @param secretBytes
     *            Secret key Bytes to wrap
     * @return wrapped data
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     */
    public static byte[] wrap(PublicKey pubKey, byte[] secretBytes) throws IllegalBlockSizeException, InvalidKeyException {
        return wrap(pubKey, new SecretKeySpec(secretBytes, "AES"));
    }

    /**
     * Wrap specify secret key byte array
     * 
     * @param cert
     *            certificate whose public key is used for wrapping
     * @param secretBytes
     *            Secret key Bytes to wrap
     * @return wrapped data
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     */
    public static byte[] wrap(X509Certificate cert, byte[] secretBytes) throws IllegalBlockSizeException,
            InvalidKeyException {
        return wrap(cert.getPublicKey(), secretBytes);
    }

    public static void main(String[] args) {
        new CryptoUtil();
    }

    public static PublicKey getPublicKey(InputStream in) throws FileNotFoundException, java.security.cert.CertificateException {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        java.security.cert.Certificate cert = certFactory.generateCertificate(in);
        return cert.getPublicKey();
    }

    public static byte[] encrypt(byte[] clearText, PublicKey pubKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(clearText);
    }

    public static X509Certificate getCertFile(InputStream in) throws FileNotFoundException,
            java.security.cert.CertificateException {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) certFactory.generateCertificate(in);
        try {
            in.close();
        } catch (IOException e) {
            System.out.println("close file error");
            e.printStackTrace();
        }
        return cert;

    }

    public static String getSigAlgorithm(String sigAlg) {
        if (sigAlg == null || sigAlg.equals("")) {
            return "SHA1withRSA";
        }
        return sigAlg;
    }
}
