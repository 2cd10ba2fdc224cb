/*
 * Saves a LoginInfo through LoginSettingStore, backed by an EncryptedPreference over a named
 * SharedPreferences file, and reads it back by parameter type and trade-system ID. The raw
 * preference values are then scanned to confirm that the secret text never appears as plain text.
 * Each test uses its own preference name, so saved state does not carry from one test to the
 * other.
 */
package com.garnebex.djcoreapp.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.login.PasswordType;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcoreapp.controller.login.pa.LoginParamType;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The remembered login of the login page (job 2): kept per trade system, the secret stored
 * encrypted, a third-party login keeping only its account id, and the forget action.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingStoreTest {

    /**
     * The second test appends "_fb", giving it a separate file.
     */
    private static final String PREF = "login_setting_test";

    /**
     * mMima holds the secret. Branch, password type and the third-party ID are fixed, so the round
     * trip can check the extra fields.
     */
    private static LoginInfo login(String tsid, LoginType type, String user, String secret) {
        LoginInfo p = new LoginInfo();
        p.mTSID = tsid;
        p.mLoginType = type;
        p.mUserID = user;
        p.mMima = secret;
        p.mMimaType = PasswordType.VOICE;
        p.mBranchID = "9A00";
        p.mFacebookID = "fb-77";
        return p;
    }

    @Test
    public void rememberedLoginIsKeptPerTradeSystemWithTheSecretEncrypted() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginSettingStore store = new LoginSettingStore(new EncryptedPreference(ctx, PREF));

        store.saveLoginSetting(LoginParamType.TYPE_AID, login("XQ", LoginType.AID, "A123", "s3cret"));
        // The entry is loaded with the same parameter type and tsid it was saved under.
        LoginInfo back = store.loadLoginParam(LoginParamType.TYPE_AID, "XQ");
        assertEquals(LoginType.AID, back.mLoginType);
        assertEquals("A123", back.mUserID);
        assertEquals("s3cret", back.mMima);
        assertEquals(PasswordType.VOICE, back.mMimaType);
        assertEquals("9A00", back.mBranchID);

        // nothing saved for the other kind of id or another trade system
        assertNull(store.loadLoginParam(LoginParamType.TYPE_IID, "XQ"));
        assertNull(store.loadLoginParam(LoginParamType.TYPE_AID, "OTHER"));

        // The raw file is read directly, bypassing the store. It must not be empty, or the scan
        // below would check nothing.
        Map<String, ?> raw = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getAll();
        assertFalse(raw.isEmpty());
        for (Object value : raw.values()) {
            assertFalse(String.valueOf(value).contains("s3cret"));
        }

        // After encryptId for XQ, the saved login for XQ no longer loads.
        store.encryptId("XQ");
        assertNull(store.loadLoginParam(LoginParamType.TYPE_AID, "XQ"));
    }

    @Test
    public void thirdPartyLoginKeepsNoUserIdOrSecret() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginSettingStore store = new LoginSettingStore(new EncryptedPreference(ctx, PREF + "_fb"));

        // The third-party login is saved under TYPE_IID. Neither the user ID nor the secret may
        // appear in any raw value.
        store.saveLoginSetting(LoginParamType.TYPE_IID, login("XQ", LoginType.FB, "P123", "s3cret"));
        // the login type is kept, but without a user id there is nothing to fill in
        assertNull(store.loadLoginParam(LoginParamType.TYPE_IID, "XQ"));
        for (Object value : ctx.getSharedPreferences(PREF + "_fb", Context.MODE_PRIVATE).getAll().values()) {
            assertFalse(String.valueOf(value).contains("s3cret"));
            assertFalse(String.valueOf(value).contains("P123"));
        }
    }
}
