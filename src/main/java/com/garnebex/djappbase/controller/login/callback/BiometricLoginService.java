package com.garnebex.djappbase.controller.login.callback;

import android.content.Context;

/**
 * 生物辨識登入服務
 */
public interface BiometricLoginService  {
    /**
     * 是否達到硬体支援標準
     *
     * @return true,硬体的使用能力能夠符合
     */
    boolean isHardwareSupported(Context context);

    /**
     * 是否有註冊生理特徵
     *
     * @return true,已註冊
     */
    boolean hasEnrolledBiometrics(Context context);


    /**
     * 產生指紋驗證並回應
     *
     * @param promptListener listener
     */
    void authenticate(Context context, String loginId, PromptListener promptListener);


    /**
     * 產生指紋驗證並回應
     *
     * @param promptListener listener
     */
    void authenticateWithDescription(Context context, String loginId, PromptListener promptListener);


}
