/*
 * Stores and reads values in a named private SharedPreferences file, and can encrypt strings with
 * AES and keep them as Base64 text. Every write does one of two things: while a transaction is
 * open it stages the change on a shared editor, and otherwise it opens its own editor, commits at
 * once and returns the commit result. Keys come as plain strings or as KeyedItem values, whose
 * getKey() string is the stored key. The static encrypt and decrypt pair uses one fixed key, and a
 * leading '@' marks a string kept in plain form.
 */
package com.garnebex.djcore.data.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.util.PreferenceReader;
import com.garnebex.djcore.util.PrefsEditorWriter;
import com.garnebex.djcore.version.KeyedItem;

import dj.util.Charsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedPreference {

    private static final Logger logger = LoggerFactory.getLogger(EncryptedPreference.class);

    protected Context mContext;

    protected String mName;

    /**
     * Stays null when the constructor gets a null context, and then every instance method that
     * reads or writes throws NullPointerException; only the static encrypt and decrypt work
     * without it.
     */
    protected SharedPreferences mPref;

    /**
     * Created by the first beginTransaction call and kept after that; writes stage onto it only
     * while mIsEnableTransaction is true.
     */
    protected SharedPreferences.Editor mEditor = null;

    protected boolean mIsEnableTransaction;

    /**
     * Base64 text that getSecretKey and decrypt decode into the AES key string; changing it leaves
     * every stored encrypted string undecryptable, so those entries read back as null.
     */
    private static final String ENCMIMA = "eHFtYUAyMDEzLjEyLjI3QDE2Nzk1ODU2";

    public EncryptedPreference(Context context, String name) {
        super();
        mContext = context;
        mName = name;
        if (mContext != null)
            mPref = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean containsKey(KeyedItem key) {
        return containsKey(key.getKey());
    }

    public boolean containsKey(String key) {
        return mPref.contains(key);
    }

    public int getInt(KeyedItem key) {
        return mPref.getInt(key.getKey(), 0);
    }

    public int getInt(KeyedItem key, int defValue) {
        return mPref.getInt(key.getKey(), defValue);
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public boolean getBoolean(KeyedItem key) {
        return getBoolean(key.getKey(), false);
    }

    public boolean getBoolean(KeyedItem key, boolean defValue) {
        return getBoolean(key.getKey(), defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public double getDouble(KeyedItem key) {
        return mPref.getFloat(key.getKey(), 0);
    }

    public int getInt(String key) {
        return mPref.getInt(key, 0);
    }

    public int getInt2(String key, int val) {
        return mPref.getInt(key, val);
    }

    public String getString(KeyedItem key, boolean bEncrypt) {
        return getString(key.getKey(), bEncrypt);
    }

    public String getString(String key, boolean bEncrypt) {

        // A missing key returns null and skips decryption; with bEncrypt false, an entry that was
        // written encrypted comes back as its raw Base64 text.
        String value = PreferenceReader.getString(mPref, key, null);

        if (value == null) {
            return null;
        }

        if (bEncrypt) {
            // decrypt returns null on any failure, so a corrupt value, or one written with another
            // key, reads the same as a missing key.
            value = decrypt(key, value);
        }

        return value;
    }

    public String getStringOrDefault(String key, String defVal, boolean decrypt) {

        // Both a missing entry and a failed decryption give null here, so both fall back to
        // defVal.
        String out = getString(key, decrypt);

        if (out == null)
            out = defVal;

        return out;
    }

    public String getStringOrDefault(KeyedItem key, String defVal, boolean decrypt) {
        return getStringOrDefault(key.getKey(), defVal, decrypt);
    }

    public boolean beginTransaction() {
        // Only the first call creates the editor and turns batching on; the method always returns
        // true.
        if (mEditor == null) {
            mEditor = mPref.edit();
            mIsEnableTransaction = true;
        }
        return true;
    }

    public boolean commitTransaction() {
        // Turns batching off before committing, so later writes commit on their own; the editor
        // itself is kept, not cleared.
        mIsEnableTransaction = false;
        if (mEditor == null)
            return false;

        return mEditor.commit();
    }

    public boolean removeKey(KeyedItem key) {
        boolean isOk = false;
        // With a transaction open, the removal is only staged and true is returned before anyone
        // knows whether the final commit succeeds; otherwise a one-off editor commits now and its
        // result is returned. Every write method below follows this pattern.
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.remove(key.getKey());
            isOk = true;
        }
        else {
            isOk = mPref.edit().remove(key.getKey()).commit();
        }
        return isOk;
    }

    public boolean remove(String key) {
        return removeKey(key);
    }

    public boolean removeEntry(String key) {
        return removeKey(key);
    }

    public boolean removeKey(String key) {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.remove(key);
            isOk = true;
        }
        else {
            isOk = mPref.edit().remove(key).commit();
        }
        return isOk;
    }

    public boolean clearAll() {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            // clear() drops every key in this preferences file, including entries other code wrote
            // under the same name; inside a transaction, Android applies the clear before the puts
            // staged on the same editor, whatever order they were called in.
            mEditor.clear();
            isOk = true;
        }
        else {
            isOk = mPref.edit().clear().commit();
        }
        return isOk;
    }

    public boolean putInt4(KeyedItem key, int val) {
        return putInt3(key.getKey(), val);
    }

    /*
     * The same calls under the names the modes use.
     */
    public boolean putInt(KeyedItem key, int val) {
        return putInt3(key.getKey(), val);
    }

    public boolean setInt(KeyedItem key, int val) {
        return putInt3(key.getKey(), val);
    }

    public boolean putInt(String key, int val) {
        return putInt3(key, val);
    }

    public boolean putBoolean(String key, boolean val) {
        return putBoolean4(key, val);
    }

    public boolean removePreference(KeyedItem key) {
        return removeKey(key);
    }

    public boolean contains(KeyedItem key) {
        return containsKey(key);
    }

    public boolean putInt3(String key, int val) {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.putInt(key, val);
            isOk = true;
        }
        else {
            isOk = mPref.edit().putInt(key, val).commit();
        }
        return isOk;
    }

    /**
     * Narrowed to float because SharedPreferences has no double type, so precision beyond about
     * seven significant digits is lost: 1.23456789 reads back through getDouble as about
     * 1.2345679.
     */
    public boolean putDouble(KeyedItem key, double val) {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.putFloat(key.getKey(), (float) val);
            isOk = true;
        }
        else {
            isOk = mPref.edit().putFloat(key.getKey(), (float) val).commit();
        }
        return isOk;
    }

    public boolean putBoolean3(KeyedItem key, boolean val) {
        return putBoolean4(key.getKey(), val);
    }

    public boolean putBoolean4(String key, boolean val) {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.putBoolean(key, val);
            isOk = true;
        }
        else {
            isOk = mPref.edit().putBoolean(key, val).commit();
        }
        return isOk;
    }

    public boolean putString(KeyedItem key, String val, boolean bEncrypt) {
        return putString(key.getKey(), val, bEncrypt);
    }

    public boolean putString(String key, String value, boolean bEncrypt) {
        boolean isOk = false;

        if (bEncrypt) {
            // Successful output is Base64, whose alphabet has no '@', so the plain-text mark
            // cannot clash with real ciphertext.
            value = encrypt(value);

            // Logs only the key, and only when encryption succeeded.
            if (!value.startsWith("@")) {
                logger.info("setValue enc:{}", key);
            }
        }

        if (mIsEnableTransaction && (mEditor != null)) {
            PrefsEditorWriter.putString(mEditor, key, value);
            isOk = true;
        }
        else {
            isOk = PrefsEditorWriter.putString(mPref.edit(), key, value).commit();
        }

        return isOk;
    }

    public boolean putInt2(String key, int val) {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.putInt(key, val);
            isOk = true;
        }
        else {
            isOk = mPref.edit().putInt(key, val).commit();
        }
        return isOk;
    }

    public boolean putBoolean2(String key, boolean val) {
        boolean isOk = false;
        if (mIsEnableTransaction && (mEditor != null)) {
            mEditor.putBoolean(key, val);
            isOk = true;
        }
        else {
            isOk = mPref.edit().putBoolean(key, val).commit();
        }
        return isOk;
    }

    public static String encrypt(String target) {
        try {
            AesCrypto crypto = new AesCrypto();
            byte[] result = crypto.encrypt(target, getSecretKey());
            // NO_WRAP keeps line breaks out of the stored text, and decrypt decodes with the same
            // flag.
            return new String(Base64.encode(result, Base64.NO_WRAP), Charsets.UTF_8);
        } catch (Exception e) {
            logger.error("encrypt error:{}", e);
            // on failure the plain value is stored, marked with a leading '@'
            return "@" + target;
        }
    }

    private static String getSecretKey() {
        // encrypt uses this key string, and decrypt derives its key by the same expression, so
        // values written by encrypt read back.
        return new String(Base64.decode(ENCMIMA, Base64.DEFAULT), Charsets.UTF_8);
    }

    public static String decrypt(String key, String value) {
        try {
            // values marked with '@' were stored unencrypted
            if (value.startsWith("@"))
                return value.substring(1);

            // Reached only for unmarked values; a marked one such as "@abc" already returned "abc"
            // above without calling AesCrypto.
            byte[] data = Base64.decode(value.getBytes(Charsets.UTF_8), Base64.NO_WRAP);
            AesCrypto crypto = new AesCrypto();
            String result = crypto.decrypt(data, new String(Base64.decode(ENCMIMA, Base64.DEFAULT), Charsets.UTF_8));
            return result;
        } catch (Exception e) {
            // Only the key is logged, so the stored value stays out of the log; the null returned
            // here flows back through getString.
            logger.error("getValue dec error:{}", key);
            logger.error("decrypt error:{}", e);
            return null;
        }
    }

}
