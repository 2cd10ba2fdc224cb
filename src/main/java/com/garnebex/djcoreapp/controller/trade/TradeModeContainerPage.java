/*
 * Page whose pane is a TradeController2. On each argument update it picks the active trade mode,
 * either from a TradeParams user object or from the mode ID or index arguments. mLastModeID
 * records the last mode picked, so that a KEEP_INDEX argument can leave the selection unchanged.
 * Only the paths that reach the end pass the user object to the active mode.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.graphics.drawable.Drawable;

import com.garnebex.djappbase.page.PageBase;
import com.garnebex.djappbase.pane.DJPaneBase;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.DataElem.EPane;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoretrade.defaults.TradeParams;

public class TradeModeContainerPage extends PageBase {
    protected String mLastModeID = "";

    public static final String MODE_ID = "modeID";
    public static final String MODE_INDEX = "INDEX";
    public static final String KEEP_INDEX = "KeepIndex";

    @Override
    protected DJPaneBase getCustomizedPane(EPane id) {
        return new TradeController2(mContext);
    }

    @Override
    protected void updateArguments() {
        TradeController2 ctrl = (TradeController2) getPane(0);
        // Before the pane exists, the update is skipped and nothing is recorded.
        if (ctrl == null) return;

        if (mUserObj != null) {
            TradeParams option = ((TradeParams) mUserObj);
            // In order-only mode the toolbar flag passed is the negation of mIsTradeOrderOnly,
            // which is false in this branch. The mode can be set by index, and the method returns
            // before KEEP_INDEX is checked and before the mode gets the user object.
            if (option.mIsTradeOrderOnly) {
                ctrl.setToolbarMessage(!option.mIsTradeOrderOnly, option.mBillingTitleStr);
                ctrl.setOpenTradePageOption((TradeParams) mUserObj);
                if (mArguments.containsKey(MODE_INDEX)) {
                    ctrl.setActiveModeByIndex(Integer.parseInt(mArguments.get(MODE_INDEX)));
                    mLastModeID = ctrl.getActiveModeID();
                }
                return;
            } else if (option.mTradeMode == TradeParams.TradeMode.Billing) {
                ctrl.setOpenTradePageOption((TradeParams) mUserObj);
            } else if (option.mTradeMode != TradeParams.TradeMode.None) {
                ctrl.setActiveModeByModeID(option.mTradeMode.getName());
                ctrl.setOpenTradePageOption((TradeParams) mUserObj);
                mLastModeID = option.mTradeMode.getName();
                return;
            }
        }

        // KEEP_INDEX only holds once a mode has been recorded, and when it does, the mode is not
        // given the user object either; on the first update, selection still runs.
        if (!mLastModeID.isEmpty() && mArguments.containsKey(KEEP_INDEX)) return;

        // MODE_ID takes priority over MODE_INDEX. The index must parse as an integer, otherwise
        // parseInt throws NumberFormatException.
        if (mArguments.containsKey(MODE_ID)) {
            String modeID = mArguments.get(MODE_ID);
            ctrl.setActiveModeByModeID(modeID);
            mLastModeID = modeID;
        } else if (mArguments.containsKey(MODE_INDEX)) {
            ctrl.setActiveModeByIndex(Integer.parseInt(mArguments.get(MODE_INDEX)));
            mLastModeID = ctrl.getActiveModeID();
        }

        DalnoRoBase modeChecked = ctrl.getActiveMode();
        if (modeChecked != null) {
            // The user object handed to the mode may be null when none was set.
            modeChecked.action(ModeEvent.ModeUserObject, this, null, ((TradeParams) mUserObj));
        }
    }

    @Override
    public void setBackButtonDrawable(Drawable d) {
        // With no pane yet, the drawable is dropped here, and getBackButtonResource returns an
        // empty name.
        DJPaneBase ctrl = getPane(0);
        if (ctrl == null) return;
        ctrl.setBackButtonDrawable(d);
    }

    @Override
    public String getBackButtonResource() {
        DJPaneBase ctrl = getPane(0);
        if (ctrl == null) return "";
        return ctrl.getBackButtonResource();
    }

    @Override
    protected void terminate() {
        super.terminate();
    }

}
