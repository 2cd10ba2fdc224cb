/*
 * Contract for an alert panel view exposing its root view, title, visibility, checked, selected
 * and enabled states, item count and position, wired to a click listener, a mode window host and
 * an AlertListener.
 */
package com.garnebex.djcore.data.alert;

import android.view.View;

import com.garnebex.djcore.mode.ModeWindowListener;

public interface AlertPanelView {
    View getRootView();

    void setClickListener(View.OnClickListener clickListener);

    void setTitle(String title);

    void setVisible(boolean bVisible);

    void setModeWindowHost(ModeWindowListener listener);

    void setAlertListener(AlertListener controller);

    void hide();

    void setChecked(boolean checked);

    void reset();

    void setEnabled(boolean enabled);

    int getItemCount();

    void setSelected(boolean selected);

    int getPosition();
}
