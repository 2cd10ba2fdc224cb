/*
 * Login progress of a trade account, each state paired with a fixed integer status code.
 */
package com.garnebex.djcore.data.account;

public enum LoginState {
    NOT_LOGIN(0),        // 沒有登入狀態
    LOGINED(1),          // 已經登入
    LOGINING(2),         // 登入中
    LOGIN_FAIL(3);       // 登入失敗

    private int statusCode;


    LoginState(int statusCode) {
        this.statusCode = statusCode;
    }
}
