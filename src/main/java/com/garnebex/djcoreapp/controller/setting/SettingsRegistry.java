/*
 * Keeps one process-wide list of setting change listeners; register adds to it and unregister
 * removes from it, and all callers share the same static CallbackList.
 */
package com.garnebex.djcoreapp.controller.setting;

import com.garnebex.djcore.util.CallbackList;
import com.garnebex.djcoreapp.controller.setting.model.SettingChangeListener;

public class SettingsRegistry {
    protected static CallbackList<SettingChangeListener> mCallbackHolder = new CallbackList<SettingChangeListener>();

    public static void register(SettingChangeListener observer) {
        mCallbackHolder.addCallback(observer);
    }

    public static void unregister(SettingChangeListener observer) {
        mCallbackHolder.removeCallback(observer);
    }
}
