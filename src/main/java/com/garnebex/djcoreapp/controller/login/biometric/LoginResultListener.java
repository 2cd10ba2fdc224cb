/*
 * Receives the biometric-login answer: true if enabled, false if declined.
 */
package com.garnebex.djcoreapp.controller.login.biometric;

public interface LoginResultListener {

    void onResult(boolean biometric_UseBiometric );
}
