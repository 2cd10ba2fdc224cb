/*
 * Shows a compact alert list for a symbol inside the alert container. init creates the list with
 * item, symbol-click and refresh interaction switched off. The list's open-monitor action goes
 * through the container callback and switches to the mode at index 1. onCreateView, onVisible,
 * onInVisible and onDestroy all use the list, so init must come first; symbol changes reload the
 * list only once it exists.
 */
package com.garnebex.djcoreapp.mode.symbol.alert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.controller.alert.list.AlertListView;
import com.garnebex.djcoreapp.controller.alert.model.SensorMessageItem;

public class DaqSymbolAlertMode extends DalnoRoBase {

    private AlertListView mAlertListView;

    /**
     * Set by the container after its own init. If it is never set, open-monitor requests do
     * nothing.
     */
    private DaqSymbolAlertModeContainer.ModeSelectedCallback mAlertModeContainerCallback;

    public DaqSymbolAlertMode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaqSymbolAlertMode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSymbolIDChange(String oldSymbolId, String newSymbolId, String updateName) {
        super.onSymbolIDChange(oldSymbolId, newSymbolId, updateName);
        // The null check skips reloading when a symbol change arrives before init has created the
        // list.
        if (mAlertListView != null) {
            mAlertListView.loadSymbol(oldSymbolId);
        }
    }

    public void setAlertModeContainerCallback(DaqSymbolAlertModeContainer.ModeSelectedCallback modeSelectedCallback) {
        mAlertModeContainerCallback = modeSelectedCallback;
    }

    @Override
    public void init(ModeHost host) {
        super.init(host);
        // The ALL_SYMBOL message type and mHost come from the base class's init, which is why this
        // follows super.init.
        mAlertListView = new AlertListView(getContext(), PushMsgType.ALL_SYMBOL, mHost) {
            @Override
            protected boolean isItemEnabled(SensorMessageItem item) {
                // Returning false here disables every item in the list.
                return false;
            }

            @Override
            protected void openAlertMonitor(String symbolID) {
                // The symbol ID is not used. The container is asked to make index 1 active, and
                // without a callback the request is dropped.
                if (mAlertModeContainerCallback != null) {
                    mAlertModeContainerCallback.onModeSelected(1);
                }
            }

            @Override
            protected boolean isCompact() {
                return true;
            }

            @Override
            protected boolean isSymbolClickEnabled() {
                return false;
            }

            @Override
            protected boolean isRefreshEnabled() {
                return false;
            }
        };


    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Returns the list built in init, so calling this before init would dereference a null
        // field.
        return mAlertListView.getContentView();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        mAlertListView.show();
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        mAlertListView.hide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is released after the base class's destroy handling.
        mAlertListView.release();
    }

}
