package com.garnebex.djcore.util.userlogger.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts the user-log upload with the one-time AES key whose RSA-wrapped form goes with it.
 * The upload carries no IV, so the cipher runs in ECB mode with PKCS5 padding.
 */
public class AesEncryptor {
    private static Logger logger = LoggerFactory.getLogger(AesEncryptor.class);

    /**
     * The UTF-8 bytes of the text encrypted with the key (16, 24 or 32 bytes), as Base64 without
     * line breaks; an empty string when the key is unusable.
     */
    public static String encrypt(byte[] key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            logger.error("{}", e);
        }
        return "";
    }
}
