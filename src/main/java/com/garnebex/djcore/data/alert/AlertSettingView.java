/*
 * Contract for the alert setting view: showAlertSetting fills it from a data source, an existing
 * Cond and the symbol's ID, name, market type, scale index and exchange, and getAlertUserSubscribe
 * returns a Cond from it.
 */
package com.garnebex.djcore.data.alert;

import android.view.View;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.mode.ModeWindowListener;

public interface AlertSettingView {
    View getView();

    Cond getAlertUserSubscribe();

    void showAlertSetting(AlertDataSource source, Cond cond, String symID, String name, MarketType type, int scaleIdx, Exchange exchange);

    void refreshView();

    void setChangeSymbol(boolean bChange);

    void setModeWindowHost(ModeWindowListener listener);

    void setAlertConditionSettingViewListener(AlertCallback listener);
}
