/*
 * Receives a prompt message with a show flag, plus a cancel notice.
 */
package com.garnebex.djappbase.controller.login.callback;

/**
 * 說明：快速訊息提示callback
 * 判斷：登入指紋驗證提示訊息
 */

public interface PromptListener  {
    void onMessage(CharSequence message, boolean showHide);

    void onCancel();
}
