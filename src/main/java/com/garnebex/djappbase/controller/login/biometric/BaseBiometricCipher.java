/*
 * Builds the AES/CBC/PKCS7 cipher that a biometric prompt unlocks, keeping its key in the Android
 * key store under the app's package name plus a fixed suffix. createAuthCipher chains the other
 * helpers: it loads the key store, fetches or generates the key, creates the cipher, then
 * initialises it for encryption. If that init fails, the key is deleted and regenerated once. Each
 * helper logs errors and returns null or false rather than throwing, so callers only test for
 * null. After authentication, isCipherValid runs one encryption to confirm the cipher is usable,
 * and the two message helpers forward results to an optional listener.
 */
package com.garnebex.djappbase.controller.login.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.Nullable;

import com.garnebex.djappbase.controller.login.callback.BiometricLoginService;
import com.garnebex.djappbase.controller.login.callback.PromptListener;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 指定產生Cipher的方法
 */
public abstract class BaseBiometricCipher implements BiometricLoginService {
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());


    /**
     * KEY 的識別名稱
     */
    private static final String KEY_NAME_SUFFIX = ".BiometricLoginKey";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";


    /**
     * 指紋取消 callback
     */
    protected CancellationSignal mCancellationSignal;
    protected boolean isUserEncryptObject = false;
    private KeyguardManager mKeyguardManager;


    /**
     * 取得Android 系統上 Cipher 做驗證用
     */
    @Nullable
    protected Cipher createAuthCipher(Context context) {
        // For a package named com.example.app the alias is com.example.app.BiometricLoginKey, so
        // each app keeps exactly one key entry.
        String keyName = context.getPackageName() + KEY_NAME_SUFFIX;
        KeyStore keyStore = loadKeyStore();
        if (keyStore == null) return null;
        Key secretKey = getSecretKey(keyName, keyStore);
        if (secretKey == null) return null;
        Cipher cipher = createCipher();
        if (cipher == null) return null;
        boolean cipherInitialized = isCipherInitialized(cipher, secretKey);
        // An InvalidKeyException here typically means the stored key is no longer usable, for
        // example after a new biometric was enrolled on API 24 and above (see createSecretKey).
        // The stale entry is removed and a fresh authentication-bound key is tried once.
        if (!cipherInitialized) {
            //密鑰無效
            //1.先刪除舊的 key
            deleteKey(keyStore, keyName);
            //2.重新產生有綁定驗證的 key : 有開啟手指的使用者
            secretKey = createSecretKey(keyName, true);
            if (secretKey == null) return null;
            cipherInitialized = isCipherInitialized(cipher, secretKey);
            // A second failure also deletes the newly made key, so the next call starts from an
            // empty alias rather than reusing a key that cannot be initialised.
            if (!cipherInitialized) {
                deleteKey(keyStore, keyName);
                return null;
            }
        }
        return cipher;
    }


    /**
     * 取得 AndroidKeyStore
     */
    @Nullable
    protected KeyStore loadKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The Android key store takes no input stream, and load(null) must run before any
            // entry is read or deleted.
            keyStore.load(null);
            return keyStore;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            logger.error("createKeyStore error: {}", e);
        }
        return null;
    }

    /**
     * 取得 加解密用的Key，不存在時產生新的 Key
     */
    @Nullable
    protected Key getSecretKey(String keyName, KeyStore keyStore) {
        try {
            // An existing entry is returned as is, with no password. Only a missing alias leads to
            // key generation.
            if (keyStore.isKeyEntry(keyName)) {
                return keyStore.getKey(keyName, null);
            } else {
                return createSecretKey(keyName, true);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            logger.error("getSecretKey error: {}", e);
        }
        // Reached only after a lookup exception; a new key is then generated under the same alias.
        return createSecretKey(keyName, true);
    }

    /**
     * 產生密鑰
     *
     * @param isConfirmDevice 此Key 是否要驗證手機裝置
     */
    @Nullable
    protected Key createSecretKey(String keyName, boolean isConfirmDevice) {
        //AES 加密
        int keyProperties = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
        // The block mode and padding here must match the transformation string in createCipher, or
        // cipher init rejects the key. With isConfirmDevice true, the key can only be used after
        // the user authenticates.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, keyProperties)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(isConfirmDevice);
        // setInvalidatedByBiometricEnrollment exists only from API 24, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            logger.debug("SDK Version: " + Build.VERSION.SDK_INT);
            //Android N 以上，設定新增指紋會使得綁定的Key 無效
            builder.setInvalidatedByBiometricEnrollment(true);
        }

        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Initialising with this spec makes generateKey store the new key in the Android key
            // store under keyName.
            keyGenerator.init(builder.build());
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | ProviderException e) {
            logger.error("createSecretKey error: {}", e);
        }
        return null;
    }

    /**
     * 產生Cipher 用於認證的
     */
    @Nullable
    protected Cipher createCipher() {
        try {
            //同createSecretKey 的屬性
            return Cipher
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            logger.error("createCipher error: {}", e);
        }
        return null;
    }

    /**
     * 初始化認證用 Cipher 狀況判斷是否成功
     *
     * @return cipher 已經被初始化可使用
     */
    protected boolean isCipherInitialized(Cipher cipher, Key key) {
        try {
            // Encrypt mode matches the later test encryption in isCipherValid. An
            // InvalidKeyException, including a permanently invalidated key, gives false.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (InvalidKeyException e) {
            logger.error("cipherInitSuccess error: {}", e);
        }
        return false;
    }

    /**
     * 刪除Key
     */
    protected void deleteKey(KeyStore keyStore, String keyName) {
        try {
            keyStore.deleteEntry(keyName);
            logger.info("deleteKeystoreKey");
        } catch (KeyStoreException e) {
            logger.error("deleteKeystoreKey error: {}", e);
        }
    }

    protected boolean isCipherValid(Cipher cipher) {
        try {
            if (cipher == null) return false;
            // Encrypting a fixed string shows that the authenticated cipher can actually be used.
            // A block-size or padding failure from doFinal is reported as false.
            cipher.doFinal("Test secret message".getBytes());
            return true;
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            logger.error("isCipherValid error: {}", e);
        }
        return false;
    }

    //region:提示訊息的統一處理

    protected void hideMessage(PromptListener listener) {

        // Null listeners are ignored here and in showMessage.
        if (listener != null) {
            listener.onCancel();
        }
    }

    protected void showMessage(PromptListener listener, CharSequence message, boolean isShown) {

        // isShown is passed through unchanged; the caller decides whether the message is flagged
        // for display.
        if (listener != null) {
            listener.onMessage(message, isShown);
        }

    }
    //endregion
}
