/*
 * Reduces biometric prompt results to success, an error with code and text, or a failed attempt.
 */
package com.garnebex.djappbase.controller.login.callback;

/**
 * 簡化用callback
 */
public interface AuthenticationCallback {
    void onSucceeded();

    void onError(int errorCode, CharSequence errString);

    void onFailed();

}
