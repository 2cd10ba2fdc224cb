/*
 * Creates the three alert views: a titled panel bound to a DataManager, an item view for one
 * symbol, and a setting view.
 */
package com.garnebex.djcore.data.alert;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.mode.ModeHost;

public interface AlertViewFactory {

    AlertPanelView createPanelView(Context context, DataManager dataManager, String title);

    AlertItemView createItemView(Context context, ModeHost modeHost, String symId);

    AlertSettingView createSettingView(Context context);
}
