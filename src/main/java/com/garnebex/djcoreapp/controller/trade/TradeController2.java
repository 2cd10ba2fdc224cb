package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoretrade.defaults.TradeParams;

/**
 * Pane of the trade page (TradeModeContainerPage): the trade modes of the page data, a message
 * line in the pane bar, and the TradeParams the page was opened with, handed to the active mode.
 */
public class TradeController2 extends DJPaneBase {

    private TextView mToolbarMessage;

    /**
     * An option given while no mode is active yet; the next mode that becomes active gets it.
     */
    private TradeParams mPendingOption;

    public TradeController2(Context context) {
        super(context);
    }

    @Override
    public void createPaneBar(LayoutInflater inflater, ViewGroup layout) {
        mToolbarMessage = new TextView(getContext());
        mToolbarMessage.setVisibility(View.GONE);
        layout.addView(mToolbarMessage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the message (for example the billing title) in the pane bar, or hides the line.
     */
    public void setToolbarMessage(boolean visible, String message) {
        if (mToolbarMessage == null) {
            return;
        }
        mToolbarMessage.setText(message);
        mToolbarMessage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the option the page was opened with to the active mode as its user object.
     */
    public void setOpenTradePageOption(TradeParams option) {
        DalnoRoBase mode = getActiveMode();
        if (mode != null) {
            mPendingOption = null;
            mode.action(ModeEvent.ModeUserObject, this, null, option);
        } else {
            mPendingOption = option;
        }
    }

    @Override
    protected void setActiveMode(DalnoRoBase newMode) {
        super.setActiveMode(newMode);
        if (mPendingOption != null && newMode != null && getActiveMode() == newMode) {
            TradeParams option = mPendingOption;
            mPendingOption = null;
            newMode.action(ModeEvent.ModeUserObject, this, null, option);
        }
    }
}
