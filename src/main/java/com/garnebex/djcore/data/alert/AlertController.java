/*
 * Extends the alert view factory with operations to add, remove or toggle conditions by ID, set
 * symbols, and report the last update for an event kind.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.event.DataEvent;

import java.util.List;

public interface AlertController extends AlertViewFactory {
    String getLastUpdate(DataEvent.DataEventKind kind);
    void addAlert(Cond cond);
    void removeAlert(String condId);
    void setAlertEnabled(String condId, boolean enabled);
    void setSymbols(List<String> symbols);
}
