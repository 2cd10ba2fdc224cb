/*
 * Implements the biometric login service with the AndroidX BiometricPrompt, backed by the
 * key-store cipher from the base class. Both authenticate methods build a PromptInfo holding a
 * title that depends on the API level, the masked login id as subtitle, a cancel button and, in
 * one of them, a description. startPrompt then creates the prompt, wraps createAuthCipher's result
 * in a CryptoObject and shows the prompt with it. Results pass through PromptCallbackAdapter,
 * which maps them to PromptListener calls. A success counts only if the returned cipher passes a
 * test encryption.
 */
package com.garnebex.djappbase.controller.login.biometric;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricPrompt.CryptoObject;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.login.callback.AuthenticationCallback;
import com.garnebex.djappbase.controller.login.callback.PromptListener;
import com.garnebex.djappbase.controller.login.id.helper.LoginIdMasker;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.util.TextResourceReflector;

import javax.crypto.Cipher;

public class FingerprintAuthenticator extends BaseBiometricCipher {
    /**
     * Created from the first context passed in and reused for all later checks.
     */
    BiometricManager mBiometricManager;

    public FingerprintAuthenticator() {
        super();
    }

    private BiometricManager getBiometricManager(Context context) {
        if (mBiometricManager == null) {
            mBiometricManager = BiometricManager.from(context);
        }
        return mBiometricManager;
    }

    @Override
    public boolean isHardwareSupported(Context context) {
        // Returns true for every canAuthenticate result except missing hardware, so hardware that
        // is present but currently unavailable still counts as supported.
        if (getBiometricManager(context).canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasEnrolledBiometrics(Context context) {
        // Only the none-enrolled result gives false; any other result, including missing hardware,
        // gives true, so this answer means little on its own without isHardwareSupported.
        if (getBiometricManager(context).canAuthenticate() != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            return true;
        }
        return false;
    }


    @Override
    public void authenticate(Context context, String userId, PromptListener promptListener) {
        BiometricPrompt.PromptInfo promptInfo = buildPromptInfo(context, userId);
        startPrompt(context, promptInfo, new PromptCallbackAdapter(promptListener));
    }

    @Override
    public void authenticateWithDescription(Context context, String userId, PromptListener promptListener) {
        BiometricPrompt.PromptInfo promptInfo = buildPromptInfoWithDescription(context, userId);
        startPrompt(context, promptInfo, new PromptCallbackAdapter(promptListener));
    }

    /**
     * 從Context中擷取String 為指紋Prompt表單用
     */
    private BiometricPrompt.PromptInfo buildPromptInfo(Context context, String loginId) {
        // A negative button text is set because BiometricPrompt requires one when device
        // credentials are not allowed as a fallback.
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getPromptTitle(context))
                .setSubtitle(getMaskedId(loginId))
                .setNegativeButtonText(context.getText(AppResources.Strings.string_UIT_Cancel))
                .build();
    }


    /**
     * 從Context中擷取String 為指紋Prompt表單用
     */
    private BiometricPrompt.PromptInfo buildPromptInfoWithDescription(Context context, String loginId) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getPromptFollowTip(context))
                .setSubtitle(getMaskedId(loginId))
                .setDescription(getPromptDescription(context))
                .setNegativeButtonText(context.getText(AppResources.Strings.string_UIT_Cancel))
                .build();
    }

    protected CharSequence getPromptTitle(Context context) {
        // API 29 and above use the general biometric wording, while older versions ask for a
        // fingerprint. The two getters below split on the same version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getText(AppResources.Strings.string_fingerprint_validate_biometric);
        } else {
            return context.getText(AppResources.Strings.string_fingerprint_press_fingerprint);
        }
    }


    protected String getMaskedId(String loginId) {
        // Masking follows the rule class that LoginIdMasker picks from configuration.
        return LoginIdMasker.getDisplayId(AppContextHolder.getAppBuildInfo().mBrokerID, loginId);
    }

    protected CharSequence getPromptFollowTip(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getText(AppResources.Strings.string_fingerprint_follow_tip_to_validate);
        } else {
            return context.getText(AppResources.Strings.string_fingerprint_press_fingerprint_to_validate);
        }
    }

    protected CharSequence getPromptDescription(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.getText(AppResources.Strings.string_fingerprint_confirm_biometric_desc);
        } else {
            return context.getText(AppResources.Strings.string_fingerprint_confirm_desc);
        }
    }


    /**
     * 建立指紋驗證 Prompt，並以 CryptoObject （含驗證用的Cipher）開始驗證
     */
    private void startPrompt(Context context, BiometricPrompt.PromptInfo promptInfo, AuthenticationCallback callback) {

        // The cast requires context to be a FragmentActivity. Callbacks run on the main thread
        // through the context's main executor.
        BiometricPrompt biometricPrompt = new BiometricPrompt((FragmentActivity) context, ContextCompat.getMainExecutor(context), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                callback.onError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Success is accepted only when a CryptoObject came back and its cipher passes the
                // test encryption. Otherwise it is reported as an error with code 14 and the
                // init-error text.
                boolean isValid = false;
                if (result.getCryptoObject() != null) {
                    isValid = isCipherValid(result.getCryptoObject().getCipher());
                }
                if (isValid) {
                    callback.onSucceeded();
                } else {
                    CharSequence msg = TextResourceReflector.getText(context, AppResources.Strings.string_fingerprint_init_error);
                    callback.onError(14, msg);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Called for a non-matching attempt; the prompt stays open so the user can try
                // again.
                callback.onFailed();
            }
        });

        // The prompt is built first but shown only if a cipher could be set up. With no cipher,
        // the callback receives the same code-14 init error and nothing is displayed.
        CryptoObject cryptoObject = createCryptoObject(context);
        if (cryptoObject == null) {
            CharSequence msg = TextResourceReflector.getText(context, AppResources.Strings.string_fingerprint_init_error);
            callback.onError(14, msg);
            return;
        }
        biometricPrompt.authenticate(promptInfo, cryptoObject);
    }

    private CryptoObject createCryptoObject(Context context) {
        Cipher authenticationCipher = createAuthCipher(context);
        if (authenticationCipher == null) return null;
        return new CryptoObject(authenticationCipher);
    }

    /**
     * Adapts prompt results to the PromptListener given for one authentication; the listener may
     * be null.
     */
    private class PromptCallbackAdapter implements AuthenticationCallback {
        private PromptListener mListener;

        public PromptCallbackAdapter(PromptListener promptListener) {
            mListener = promptListener;
        }

        @Override
        public void onSucceeded() {
            // On success, any prompt message is hidden through the listener's onCancel.
            hideMessage(mListener);
        }

        /**
         * Failed attempts produce no listener call.
         */
        @Override
        public void onFailed() {

        }

        @Override
        public void onError(int errMsgId, CharSequence errString) {
            logger.error("onAuthenticationError:{} {}", errMsgId, errString);
            // User cancel and the negative button still reach the listener, but with isShown
            // false. Every other error is passed with isShown true.
            boolean isMessageShown = true;
            if (errMsgId == BiometricPrompt.ERROR_USER_CANCELED || errMsgId == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                isMessageShown = false;
            }
            showMessage(mListener, errString, isMessageShown);
        }

    }
}
