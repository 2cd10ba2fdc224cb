/*
 * Receives an alert's loaded symbol data, value and enabled-state changes, and text messages.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.data.model.SymbolInfo;

public interface AlertCallback {


    public void onDataLoaded(SymbolInfo symbolInfo);

    public void onValueChanged(String value);

    public void onEnabledChanged(boolean isEnabled);

    public void onMessage(String message);
}
