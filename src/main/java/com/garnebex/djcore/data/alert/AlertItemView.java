/*
 * Contract for one alert row's view: root view, enabled state, clearing, detail toggling and
 * content refresh.
 */
package com.garnebex.djcore.data.alert;

import android.view.View;

public interface AlertItemView {

    View getRootView();

    void setEnabled(boolean enabled);

    void clear();

    void showDetail();

    void hideDetail();

    void refreshContent();
}
