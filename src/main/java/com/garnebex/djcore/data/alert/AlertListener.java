/*
 * Callbacks for status messages with confirm and cancel flags, a saved alert with its symbol info,
 * and cancellation.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.data.model.SymbolInfo;

public interface AlertListener {
    void onStatusChanged(String msg, boolean confirm, boolean cancel);

    void onAlertSaved(Cond alert, String sectorType, String appName, SymbolInfo info);

    void onCancel();
}
