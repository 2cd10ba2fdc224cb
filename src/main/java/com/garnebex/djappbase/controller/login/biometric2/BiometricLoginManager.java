/*
 * Handles biometric login in one place. It reports whether biometric login can be offered, stores
 * per-account flags for biometric on/off and for not asking again in the encrypted app settings,
 * and starts authentication through a delegate. Availability needs API 23 or higher, the broker's
 * LoginSupportTouchID function flag and hardware support; readiness also needs at least one
 * enrolled biometric. Each account's keys are made by AES-encrypting the account with a fixed
 * secret, Base64-encoding it without wraps, then adding "_" and a preference key name. The
 * delegate is a FingerprintAuthenticator on API 23 and above, otherwise null, and every method
 * that uses it checks for null first.
 */
package com.garnebex.djappbase.controller.login.biometric2;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.login.biometric.FingerprintAuthenticator;
import com.garnebex.djappbase.controller.login.callback.BiometricLoginService;
import com.garnebex.djappbase.controller.login.callback.PromptListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.crypto.AesCrypto;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.TextResourceReflector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 統一管理生物辨識登入
 */
public class BiometricLoginManager {

    /**
     * The broker function name looked up by getBiometricSupportSetting.
     */
    private static final String BIOMETRIC_LOGIN_SUPPORT_NAME = "LoginSupportTouchID";
    private static final String FINGERPRINT_SECRET = "<FINGERPRINT_SECRET>";
    private Logger logger = LoggerFactory.getLogger(getClass());
    private EncryptedPreference mAppSetting;
    private AesCrypto mEncryptSvc;
    private BiometricLoginService mLoginDelegate;
    /**
     * When true, turning biometric off also writes false to that account's no-ask-again key.
     */
    private final boolean mAskAgainFlagToNoWhenTurnOff = false;

    private BiometricLoginManager() {
        // The settings, cipher and delegate are captured once; since this is a singleton, the
        // whole process shares them.
        mAppSetting = AppContextHolder.getAppSetting();
        mEncryptSvc = new AesCrypto();
        mLoginDelegate = this.createDelegate();
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, and JVM class initialisation
         * creates the instance exactly once.
         */
        private static BiometricLoginManager INSTANCE = new BiometricLoginManager();
    }

    public static BiometricLoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BiometricLoginService createDelegate() {
        // 23 is Android M; below it there is no delegate.
        if (Build.VERSION.SDK_INT >= 23) {
            return new FingerprintAuthenticator();
        }
        return null;
    }

    /**
     * Broker function flags for biometric login.
     */
    private Pair2<Boolean, Boolean> getBiometricSupportSetting() {
        // The pair's first value is the broker's support flag; the second is not read in this
        // class.
        return BrokerFilters.getFunctionFlags(BIOMETRIC_LOGIN_SUPPORT_NAME, TradeDataManager.getInstance().getTradeCache());
    }

    /**
     * If broker's setting supports biometric login.
     *
     * @return true if broker setting supports biometric login
     */
    private boolean isBrokerSettingEnabled() {
        // Unboxes the first flag of the pair.
        return (boolean) getBiometricSupportSetting().first;
    }


    private String buildBiometricKey(String account) {
        // The format is Base64(encrypted account) + "_" + the fingerprint-login preference key.
        return encodeUserId(account) + "_" + PreferenceKey.APP_FINGERPRINT_LOGIN.getKey();
    }

    /**
     * 是否支援生物辨識登入
     */
    public boolean isBiometricLoginAvailable(Context context) {
        // The checks run in order and the first failure returns false; only the broker and device
        // failures are logged. Enrollment is not required here, unlike isBiometricLoginReady.
        if (!isSdkSupported()) {
            return false;
        }
        if (!isBrokerSettingEnabled()) {
            logger.info("isBrokerSettingEnable false");
            return false;
        }
        if (!isDeviceSupported(context)) {
            logger.info("isDeviceSupport false");
            return false;
        }

        return true;
    }

    /**
     * 是否完整支援生物辨識登入
     */
    public boolean isBiometricLoginReady(Context context) {
        if (!isSdkSupported()) {
            return false;
        }
        if (!isBrokerSettingEnabled()) {
            logger.info("isBrokerSettingEnable false");
            return false;
        }
        if (!isDeviceSupported(context)) {
            logger.info("isDeviceSupport false");
            return false;
        }

        if (!hasEnrolledBiometric(context)) {
            logger.info("hasEnrolledBiometric false");
            return false;
        }

        return true;
    }

    public void clearBiometricSettings() {

        // Removes both flags of the logged-in user in one transaction.
        String userAccount = TradeAuthManager.getInstance2().getUserInfo().getUserID();

        mAppSetting.beginTransaction();
        mAppSetting.removeKey(buildBiometricKey(userAccount));
        mAppSetting.removeKey(buildNoAskAgainKey(userAccount));
        mAppSetting.commitTransaction();
    }

    public Boolean isCurrentUserBiometricEnabled() {
        return isBiometricEnabled(TradeAuthManager.getInstance2().getUserInfo().getUserID());
    }

    public Boolean isBiometricEnabled(String account) {
        // A missing key falls back to shouldUseLegacyLogin(), which is false, so an account that
        // was never set reads as off.
        return mAppSetting.getBoolean(buildBiometricKey(account), shouldUseLegacyLogin());
    }

    public void setCurrentUserBiometricEnabled(boolean isEnable) {
        setBiometricEnabled(TradeAuthManager.getInstance2().getUserInfo().getUserID(), isEnable);
    }

    public void setBiometricEnabled(String account, boolean isEnable) {
        mAppSetting.putBoolean(buildBiometricKey(account), isEnable);
        if (!isEnable) {
            if (mAskAgainFlagToNoWhenTurnOff) {
                mAppSetting.putBoolean(buildNoAskAgainKey(account), false);
            }
        }
    }

    public Boolean getNoAskAgainFlag() {
        // Reads the current user's flag; false when it was never stored.
        return mAppSetting.getBoolean(getNoAskAgainKey(), false);
    }

    public void setNoAskAgainFlag(boolean isNoAgain) {
        mAppSetting.putBoolean(getNoAskAgainKey(), isNoAgain);
    }

    private String getNoAskAgainKey() {
        return buildNoAskAgainKey(TradeAuthManager.getInstance2().getUserInfo().getUserID());
    }

    private String buildNoAskAgainKey(String account) {
        // Built like buildBiometricKey but ends with the no-ask preference key.
        return encodeUserId(account).concat("_").concat
                (PreferenceKey.APP_BIOMETRIC_NO_ASK.getKey());
    }

    private String encodeUserId(String account) {
        // NO_WRAP keeps the encoded ID free of line breaks, so it works as a single-line key.
        return Base64.encodeToString(mEncryptSvc.encrypt(account,
                FINGERPRINT_SECRET), Base64.NO_WRAP);
    }

    /**
     * 是否支援裝置SDK , 判斷sdk版本，需要 API 23 以上才支援
     */
    public boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * App是否支援裝置硬體
     */
    public boolean isDeviceSupported(Context context) {
        // False when there is no delegate, which happens below API 23.
        return mLoginDelegate != null && mLoginDelegate.isHardwareSupported(context);
    }


    /**
     * 裝置是否有註冊任何一組生物辨識
     *
     * @return true: 有紀錄任何生物辨識 / false: 沒有註冊任何一筆生物辨識
     */
    public boolean hasEnrolledBiometric(Context context) {
        return mLoginDelegate != null && mLoginDelegate.hasEnrolledBiometrics(context);
    }


    /**
     * 生物辨識登入
     */
    public void authenticate(Context context, String user, PromptListener listener) {
        // hasEnrolledBiometric is also false when the delegate is null, so mLoginDelegate is
        // non-null when it is called below.
        if (hasEnrolledBiometric(context) == false) {
            listener.onMessage(getNotSupportedTip(context), true);
            return;
        }
        mLoginDelegate.authenticate(context, user, listener);
    }


    /**
     * 生物辨識登入
     */
    public void authenticateForCurrentUser(Context context, String user, PromptListener listener) {
        if (hasEnrolledBiometric(context) == false) {
            listener.onMessage(getNotSupportedTip(context), true);
            return;
        }

        // Differs from authenticate only in calling the delegate's authenticateWithDescription.
        mLoginDelegate.authenticateWithDescription(context, user, listener);
    }


    private CharSequence getNotSupportedTip(Context context) {
        // Picks one of two tip strings depending on whether the SDK is Q (API 29) or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return TextResourceReflector.getText(context,
                    AppResources.AppResources2.string_fingerprint_no_biometric_tip);
        } else {
            return TextResourceReflector.getText(context,
                    AppResources.AppResources2.string_fingerprint_no_fingerprint_tip);
        }
    }


    // Default value for a stored biometric login setting
    private boolean shouldUseLegacyLogin() {
        return false;
    }
}
