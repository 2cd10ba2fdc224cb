package com.garnebex.djcoreapp.controller.setting.model;

/**
 * Told by the setting pages when a system setting changes, so the main controller can apply it.
 * Listeners are kept in SettingsRegistry or handed to a setting page directly.
 */
public interface SettingChangeListener {

    void onExitSettingChanged();

    void onPushSettingChanged();

    void onServerSettingChanged();

    void onSimTradeDatePolicyChanged();

    void onTradeServiceChanged(boolean changeTradeServices);

    void onColorSettingChanged();

    void onShowSymbolStatusChanged();

    void onShowUpDownMarkChanged();

    void onMatchNotificationChanged();

    void onMatchReportStart();

    void onMatchReportStop();

    void onMatchNotificationReset();

    void onSystemAlertChanged(boolean add);
}
