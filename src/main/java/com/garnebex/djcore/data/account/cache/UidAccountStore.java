/*
 * Keeps UserAccountData as JSON in an EncryptedPreference file named per current user, under keys
 * built from the TSID and the encrypted user ID. save serializes with Gson. load deserializes and
 * then resets the transient state, because Gson does not restore it.
 */
package com.garnebex.djcore.data.account.cache;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.DjHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UidAccountStore {
    private static final String SE_CRECT_KEY = "<SECRET_KEY>";
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final Gson mGson = new Gson();
    private final AesCrypto aesEncryptSvc;
    private EncryptedPreference mSetting;

    public UidAccountStore(Context context) {
        aesEncryptSvc = new AesCrypto();
        // The preference name includes the current user's file-name ID from AccountService, so
        // each signed-in user gets a separate store; this requires AccountService to already hold
        // user info.
        mSetting = new EncryptedPreference(context, PreferenceKey.UID_ACCOUNT_SETTING_NAME.getKey() + "_" + AccountService.getInstance().getUserInfo().getEncryptUserFullIDForFileName());
    }

    /**
     * The uid is encrypted and Base64-encoded before it goes into the key, so the same tsid and
     * uid always map to the same key.
     */
    private String buildDataKey(String tsid, String uid) {
        return PreferenceKey.UID_ACCOUNT_DATA_KEY.getKey() + "_" + tsid + "_" + encrypt(uid);
    }

    private String encrypt(String str) {
        byte[] encData = aesEncryptSvc.encryptWithSplitKey(str, SE_CRECT_KEY);
        return Base64.encodeToString(encData, Base64.NO_WRAP);
    }

    /**
     * The key uses getUserID(), so load and remove must be called with that same user ID as uid.
     */
    public void save(UserAccountData account) {
        String json = mGson.toJson(account);
        mSetting.putString(buildDataKey(account.getTSID(), account.getUserID()), json, true);
    }

    /**
     * Returns null when nothing is stored or when the JSON fails to parse; the failing JSON is
     * logged.
     */
    public UserAccountData load(String tsid, String uid) {
        String json = mSetting.getString(buildDataKey(tsid, uid), true);
        if (DjHelper.isNullOrEmpty(json)) {
            return null;
        }

        UserAccountData cache;
        try {
            cache = mGson.fromJson(json, UserAccountData.class);
        } catch (Exception e) {
            logger.error("parse UIDAccountData error: {}", json);
            return null;
        }

        // transient state is not serialized; reset it after loading
        cache.setLoginState(LoginState.NOT_LOGIN);
        // mTradeAccList is transient and not restored by Gson, so it is rebuilt from the
        // deserialized row-key map.
        cache.refreshTradeAccList();
        return cache;
    }

    public void remove(String tsid, String uid) {
        mSetting.removeKey(buildDataKey(tsid, uid));
    }
    public void clear() {
        mSetting.clearAll();
    }
}
