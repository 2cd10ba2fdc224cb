/*
 * RSA-encrypts a byte array of any length with a public key given as Base64 X.509 text. encrypt
 * first has loadPublicKey decode the key into the static mPublicKey. It then cuts the input into
 * cipher-sized blocks and writes each block's ciphertext into one output array, reusing one Cipher
 * for all blocks. The key is decoded again on every call, and any failure is logged and yields a
 * zero-length array, as an empty input also does.
 */
package com.garnebex.djcore.util.userlogger.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RsaEncryptor {
    private static PublicKey mPublicKey;
    private static PrivateKey mPrivateKey;
    private static Logger logger = LoggerFactory.getLogger(RsaEncryptor.class);

    public static byte[] encrypt(byte[] rawData, String publicKey) {
        try {
            loadPublicKey(publicKey);

            Cipher encrypt = Cipher.getInstance("RSA/None/PKCS1Padding");
            encrypt.init(Cipher.ENCRYPT_MODE, mPublicKey);

            int block = encrypt.getBlockSize();
            int output = encrypt.getOutputSize(rawData.length);

            // Rounds the block count up. For example, with a block of 117, an output of 128 and a
            // 300-byte input, this gives 3 blocks and a 384-byte buffer, filled from input offsets
            // 0, 117 and 234 at output offsets 0, 128 and 256.
            int buf_cnt = (rawData.length % block != 0) ? rawData.length / block + 1 : rawData.length / block;
            byte[] buffer = new byte[buf_cnt*output];

            // 逐塊加密，每塊輸出寫入buffer對應位置
            for (int i=0;;i++)
                if (rawData.length - i*block > 0)
                    if (rawData.length - i*block > block)
                        encrypt.doFinal(rawData, i*block, block, buffer, output*i);
                    else
                        encrypt.doFinal(rawData, i*block, rawData.length-i*block, buffer, output*i);
                else break;
            return buffer;
        } catch (Exception e) {
            logger.error("{}",e);
        }
        return new byte[0];
    }

    /**
     * Decodes the Base64 (NO_WRAP) X.509 key into mPublicKey. On failure it logs and clears
     * mPublicKey, so a previously loaded key is not reused.
     */
    private static void loadPublicKey(String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Base64 text is ASCII, so the default-charset bytes match the characters.
            byte[] encodedKey = publicKey.getBytes();
            encodedKey = Base64.decode(encodedKey, Base64.NO_WRAP);

            mPublicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
        }catch (Exception e) {
            mPublicKey = null;
            logger.error("{}",e);
        }
    }
}
