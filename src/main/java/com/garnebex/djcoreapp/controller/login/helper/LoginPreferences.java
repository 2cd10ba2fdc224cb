package com.garnebex.djcoreapp.controller.login.helper;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.LoginPage;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.version.KeyedItem;

/**
 * Helper class for managing login-related user preferences.
 * Single Responsibility: Manage login settings persistence.
 */
public class LoginPreferences {

    private String mTSID;
    private EncryptedPreference mSetting;
    private BrokerConfiguration mBrokerConfig;

    public LoginPreferences(String tsid) {
        mTSID = tsid;
        mBrokerConfig = TradeDataManager.getInstance().getTradeCache();
        mSetting = AppContextHolder.getAppSetting();
    }

    /**
     * Stores a setting value.
     */
    private void storeSetting(PreferenceKey key, int value) {
        mSetting.beginTransaction();
        mSetting.putInt(userSettingKey(key), value);
        mSetting.commitTransaction();
    }

    /**
     * Creates trade-system-specific setting key.
     */
    private String userSettingKey(KeyedItem item) {
        // Keys take the form "<tsid>_<key>", so each trade system keeps its own value; e.g. a tsid
        // of "A1" gives "A1_" followed by the key's string form.
        return mTSID + "_" + item;
    }

    // ========== Remember Account Settings ==========

    /**
     * Checks if user ID should be remembered.
     */
    public boolean isRememberAccount() {
        // -1 marks "never stored", because only 0 or 1 is ever written.
        int savedSetting = mSetting.getInt(
            userSettingKey(PreferenceKey.LOGIN_REMEMBER_USERID), -1);
        
        if (savedSetting != -1) {
            return savedSetting == 1;
        }

        // Move a global setting to the trade-system-specific key
        if (TradeSystem.isXqOrMdj(mTSID)) {
            // The global key is only consulted for XQ or MDJ trade systems; the others never
            // inherit it.
            int legacySetting = mSetting.getInt(PreferenceKey.LOGIN_REMEMBER_USERID, -1);
            if (legacySetting != -1) {
                // The value is copied to the per-system key before the global key is removed, so
                // it is kept even if the removal is the last step reached.
                setRememberAccount(legacySetting == 1);
                mSetting.removeKey(PreferenceKey.LOGIN_REMEMBER_USERID);
                return legacySetting == 1;
            }
        }

        // With no stored value, the broker's configured default decides, and it defaults to false.
        return isFunctionEnabled("RememberAccount");
    }

    /**
     * Sets whether user ID should be remembered.
     */
    public void setRememberAccount(boolean value) {
        storeSetting(PreferenceKey.LOGIN_REMEMBER_USERID, value ? 1 : 0);
    }

    // ========== Remember Password Settings ==========

    /**
     * Checks if password should be remembered.
     */
    public boolean isRememberPassword() {
        int savedSetting = mSetting.getInt(
            userSettingKey(PreferenceKey.LOGIN_REMEMBER_PASSWORD), -1);
        
        if (savedSetting != -1) {
            return savedSetting == 1;
        }

        // Move a global setting to the trade-system-specific key
        if (TradeSystem.isXqOrMdj(mTSID)) {
            // Same one-time move as for the account setting: copy per-system, then drop the global
            // key.
            int legacySetting = mSetting.getInt(
                PreferenceKey.LOGIN_REMEMBER_PASSWORD, -1);
            if (legacySetting != -1) {
                setRememberPassword(legacySetting == 1);
                mSetting.removeKey(PreferenceKey.LOGIN_REMEMBER_PASSWORD);
                return legacySetting == 1;
            }
        }

        return isFunctionEnabled("RememberPwd");
    }

    /**
     * Sets whether password should be remembered.
     */
    public void setRememberPassword(boolean value) {
        storeSetting(PreferenceKey.LOGIN_REMEMBER_PASSWORD, value ? 1 : 0);
    }

    // ========== Function Configuration ==========

    /**
     * Checks if remember account is configured in broker settings.
     */
    public boolean isRememberAccountConfigured() {
        Pair2<Boolean, Boolean> result = 
            BrokerFilters.getFunctionFlags("RememberAccount", mBrokerConfig);
        // A missing flag pair means the function is off; compare the sign-up and forget-password
        // checks, which default to on.
        return result == null ? false : result.first;
    }

    /**
     * Checks if remember password is configured in broker settings.
     */
    public boolean isRememberPasswordConfigured() {
        Pair2<Boolean, Boolean> result = 
            BrokerFilters.getFunctionFlags("RememberPwd", mBrokerConfig);
        return result == null ? false : result.first;
    }

    /**
     * Checks if sign up is enabled.
     */
    public boolean isSignUpEnabled() {
        Pair2<Boolean, Boolean> result = 
            BrokerFilters.getFunctionFlags("XQLiteSignUp", mBrokerConfig);
        // Unlike the remember checks, a missing flag here leaves the feature enabled.
        return result == null ? true : result.first;
    }

    /**
     * Checks if forget password is enabled.
     */
    public boolean isForgetPasswordEnabled() {
        Pair2<Boolean, Boolean> result = BrokerFilters.getFunctionFlags(
            "XQLiteForgetPassword", mBrokerConfig);
        return result == null ? true : result.first;
    }

    /**
     * Checks if a specific function is enabled in broker config.
     */
    public boolean isFunctionEnabled(String functionName) {
        if (mBrokerConfig != null) {
            // Assumes loginPage and its functionList are non-null whenever the configuration
            // exists.
            for (LoginPage.LoginFunction function : mBrokerConfig.loginPage.functionList) {
                // Only an entry with an exact name match and a default value of 1 counts; any
                // other default reads as disabled.
                if (!function.name.isEmpty() && 
                    function.name.equals(functionName) && 
                    function.defaultValue == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    // ========== Cleanup ==========

    /**
     * Clears all stored login settings.
     */
    public void clearSettings() {
        // Global and per-system keys are removed in one transaction, so none of them survive a
        // partial clear.
        mSetting.beginTransaction();

        // Remove global settings
        mSetting.removeKey(PreferenceKey.LOGIN_REMEMBER_USERID);
        mSetting.removeKey(PreferenceKey.LOGIN_REMEMBER_PASSWORD);
        mSetting.removeKey(PreferenceKey.LOGIN_ENABLE_OVERSEA);

        // Remove trade-system-specific settings
        mSetting.removeKey(userSettingKey(PreferenceKey.LOGIN_REMEMBER_USERID));
        mSetting.removeKey(userSettingKey(PreferenceKey.LOGIN_REMEMBER_PASSWORD));
        mSetting.removeKey(userSettingKey(PreferenceKey.LOGIN_ENABLE_OVERSEA));

        mSetting.commitTransaction();
    }
}
