/*
 * Event bus receivers under NAME are told when the condition editor closes.
 */
package com.garnebex.djmodealert;

public interface AlertConditionCallback {
    String NAME = "ALERT_CONDITION_CALLBACK_NAME";

    void onUnregistered();
}
