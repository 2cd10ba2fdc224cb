/*
 * Tracks which billing screens are open and forwards window actions to the host mode. Nearly all
 * state is static: a stack of view IDs, a stack of billing views, the host's ModeWindowListener
 * and the last sub-dialog, so every caller sees the same state through the lazily created
 * singleton. Each open call pushes an ID and sends an action to the listener or an EventBus
 * receiver, and the matching close call pops it, so opens and closes must stay paired for the top
 * of the stack to name the visible screen. mIModeWindowNotify must be set through
 * setModeWindowNotify before any method that notifies it, or those calls throw
 * NullPointerException.
 */
package com.garnebex.djmodebilling2.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.BillingResources;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingWindowController {
    private static final Logger logger = LoggerFactory.getLogger(BillingWindowController.class);
    /**
     * Created on the first getInstance call. All other fields are static, so each instance works
     * on the same stacks.
     */
    protected static BillingWindowController gInstance;
    /**
     * Holds BillingViewListener objects pushed by pushBillingView, at most once each;
     * peekBillingView casts the top entry back to that type.
     */
    protected static Stack<Object> mTrackerList;
    /**
     * Screen IDs in open order, with no duplicates. Entries are either "BILLING_" view IDs or
     * other names such as view class names or ModeAction names.
     */
    protected static Stack<String> mBillingViewIDStack;
    protected static ModeWindowListener mIModeWindowNotify;
    /**
     * Set only by showSubDialog and cleared by dismissTopDialog, so only the most recent
     * sub-dialog can be dismissed through this class.
     */
    protected static Dialog mTopDialog;

    public static BillingWindowController getInstance() {
        if (gInstance == null) {
            gInstance = new BillingWindowController();
        }

        return gInstance;
    }

    public void setModeWindowNotify(ModeWindowListener iModeWindowListener) {
        mIModeWindowNotify = iModeWindowListener;
    }

    /**
     * The ID is pushed even when the view cannot be attached.
     */
    public void openFullScreen(String viewId, View fullscreenCtrl) {
        pushBillingViewId(viewId);

        LinkedList<Object> receivers = EventBus.getReceivers("BILLING_OPEN_FULLSCREEN");

        // The view is attached only when exactly one "BILLING_OPEN_FULLSCREEN" receiver is
        // registered; with none or several, nothing is attached.
        if (receivers.size() == 1)
            ((ViewAttachListener) receivers.get(0)).onAttach2((ViewGroup) fullscreenCtrl);
    }

    public void closeFullScreen(View fullscreenCtrl) {
        // With an empty ID stack the view is not detached at all, so a close without a matching
        // open does nothing.
        if (isBillingStackEmpty() == true)
            return;

        popBillingViewId();

        LinkedList<Object> receivers = EventBus.getReceivers("BILLING_OPEN_FULLSCREEN");
        if (receivers.size() == 1)
            ((ViewAttachListener) receivers.get(0)).onDetach2((ViewGroup) fullscreenCtrl);
    }

    /**
     * Opens the trade page in billing mode and then clears the ID stack, since leaving for the
     * trade page closes every tracked billing screen.
     */
    public void openDefaultTradePage(Object modeHost) {
        TradeParams tradeParams = new TradeParams();
        tradeParams.mTradeMode = TradeParams.TradeMode.Billing;
        tradeParams.mAnimationStyleIn = 4;
        tradeParams.mAnimationStyleOut = 2;
        tradeParams.mResetToPlace = false;

        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.OpenTradePage, null, tradeParams);

        if (mBillingViewIDStack != null)
            mBillingViewIDStack.clear();
    }

    public void showPopupFor(Object modeHost, String viewID, View control) {
        pushBillingViewId(viewID);
        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.StartFullScreenPopupView, null, control);
    }

    public void endFullScreenPopupIfOpen(Object modeHost) {
        if (isBillingStackEmpty() == true)
            return;

        popBillingViewId();
        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.EndFullScreenPopupView, null, null);
    }

    public void showFullScreenPopup(Object modeHost, View control) {
        // Uses the view's simple class name as its ID, so two popups of the same view class share
        // one entry, and the second push is ignored.
        pushBillingViewId(control.getClass().getSimpleName());
        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.StartFullScreenPopupView, null, control);
    }

    public void showDimmedPopup(Object modeHost, View control) {
        pushBillingViewId(control.getClass().getSimpleName());

        List<Object> bounds = new ArrayList<>();

        // The list is passed as-is to the listener with StartFullScreenPopupView; its meaning is
        // defined by the listener.
        bounds.add(0);
        bounds.add(BillingResources.Color.color_default_CC000000);

        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.StartFullScreenPopupView, bounds, control);

    }

    /**
     * Unlike endFullScreenPopupIfOpen, this sends EndFullScreenPopupView even when the ID stack is
     * empty.
     */
    public void endFullScreenPopup(Object modeHost) {
        popBillingViewId();
        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.EndFullScreenPopupView, null, null);
    }

    /**
     * With bIncludeToStack true, EndFullScreenPopupView pops an ID and any other action pushes its
     * own name, for example "OpenTradePage". With false the stack is left alone and the action is
     * only forwarded.
     */
    public void notifyModeWindow(Object modeHost, ModeAction action, List<?> params1, Object extraObject, boolean bIncludeToStack) {
        if(bIncludeToStack == true) {
            if(action == ModeAction.EndFullScreenPopupView)
                popBillingViewId();
            else
                pushBillingViewId(action.name());
        }
        mIModeWindowNotify.onModeWindowNotify(modeHost, action, params1, extraObject);
    }

    public void showSubDialog(Object modeHost, String viewId, View subDialogView, ViewGroup.LayoutParams layoutStyle,
                              MessageBox.ResultCallback resultCallback, final DialogInterface.OnDismissListener dismissListener) {
        // modify content view!
        Resources res = FullScreenHelper.getActivity().getResources();
        // A 3dp padding on all four sides is set on the caller's view before it is placed in the
        // dialog.
        int iPadding = res.getDimensionPixelSize(BillingResources.Dimen.dimen_size_3dp);
        subDialogView.setPadding(iPadding, iPadding, iPadding, iPadding);

        // start to launch!
        MessageBox mb = MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                .setType(MessageBox.MessageType.MB_NO_BUTTON)
                .setCustomView(subDialogView, false)
                .buildAndShow();

        // modify Dialog window setting
        Dialog dialog = mb.getDialog();
        // Back and outside-touch dismissal are enabled, but they do not reset mTopDialog or pop
        // the ID stack; only dismissTopDialog does.
        dialog.setCancelable(true);
        // with custom background
        try{
            Window dialogWnd = dialog.getWindow();
            dialogWnd.setBackgroundDrawableResource(BillingResources.Drawable.bg_trade_billing_sub_dialog);

            if (layoutStyle != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                // The current attributes are copied first so that only width and height change and
                // other window settings are kept.
                wlp.copyFrom(dialog.getWindow().getAttributes());
                wlp.width = layoutStyle.width;
                wlp.height = layoutStyle.height;
                dialog.getWindow().setAttributes(wlp);
            }
        } catch (Exception ex) {}


        // set result callback and dismiss listener!
        mb.setResultCallback(resultCallback);
        // The wrapper allows dismissListener to be null.
        mb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null)
                    dismissListener.onDismiss(dialogInterface);
            }
        });

        // The ID is pushed after the dialog is already showing, so dismissTopDialog's pop matches
        // this push.
        mTopDialog = dialog;
        pushBillingViewId(viewId);
    }

    /**
     * Does nothing when no sub-dialog is recorded, so calling it twice pops only one ID.
     */
    public void dismissTopDialog(Object modeHost) {
        if (mTopDialog != null) {
            mTopDialog.dismiss();
            mTopDialog = null;
            popBillingViewId();
        }
    }

    public void closeKeyboard() {
        // close soft keyboard
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerClose", null);
    }

    public void openTradePage(Object modeHost, TradeParams tradeParams) {
        mIModeWindowNotify.onModeWindowNotify(modeHost, ModeAction.OpenTradePage, null, tradeParams);
    }

    public void pushBillingView(BillingViewListener iTradeBillingView) {
        logger.debug("pushITradeBillingView: {}", iTradeBillingView);
        // A view already anywhere in the stack is not pushed again, so one popBillingView removes
        // it however often it was pushed.
        if( !mTrackerList.contains(iTradeBillingView)) {
            mTrackerList.push(iTradeBillingView);
        }
    }

    public void popBillingView() {
        if( !mTrackerList.empty()){
            logger.debug("popITradeBillingView: {}", mTrackerList.peek());
            mTrackerList.pop();
        }
    }

    public BillingViewListener peekBillingView(){
        if( !mTrackerList.empty()){
            return (BillingViewListener)mTrackerList.peek();
        }
        return null;
    }

    // ****** interfaces for checking twin pages ******
    public boolean isTopBillingView(String modeID) {
        // "BILLING_2052" and "BILLING_2053" count as one pair: asking about either returns true
        // when "BILLING_2052" is on top. For example, with stack [..., "BILLING_2052"], both IDs
        // give true, while with "BILLING_2053" on top both give false. Every other ID must equal
        // the top exactly.
        boolean bIsExchangeForeignCurrency = false;

        switch(modeID) {
            case "BILLING_2052":
            case "BILLING_2053":
                bIsExchangeForeignCurrency = true;
        }

        if (bIsExchangeForeignCurrency == true) {
            if (isBillingStackEmpty() == false
                    && mBillingViewIDStack.peek().equals("BILLING_2052") == true)
                return true;
        } else {
            if (isBillingStackEmpty() == false
                    && mBillingViewIDStack.peek().equals(modeID) == true)
                return true;
        }

        return false;
    }

    /**
     * A duplicate push is ignored, so the stack can fall out of step with screens. For example,
     * after pushing A, B and then A again, the stack is [A, B], and the next pop removes B.
     */
    public void pushBillingViewId(String modeID) {
        // makes sure the stack exists
        isBillingStackEmpty();

        // exclude if modeID is duplicated in stack
        if (mBillingViewIDStack.contains(modeID) == false)
            mBillingViewIDStack.push(modeID);
    }

    public void popBillingViewId() {
        if (isBillingStackEmpty() == true)
            return;	// EMPTY!!

        mBillingViewIDStack.pop();
    }

    /**
     * With an empty stack the top is taken as "", which has no "BILLING_" prefix, so the result is
     * false and the pop that follows has no effect.
     */
    public boolean isBillingViewShowing() {
        String topBillingViewID = "";
        if (mBillingViewIDStack != null && !mBillingViewIDStack.isEmpty())
            topBillingViewID = mBillingViewIDStack.peek();

        // A non-billing entry on top is popped as a side effect, so calling this repeatedly
        // removes one such entry per call.
        if(topBillingViewID.contains("BILLING_") == false) {
            // drop the non-billing entry on top
            popBillingViewId();
            return false;
        } else {
            return true;
        }
    }

    public void clearAllBillingState() {
        if(mTrackerList!=null) mTrackerList.clear();
        if(mBillingViewIDStack!=null) mBillingViewIDStack.clear();
    }

    /**
     * Also creates the stack when it is null, so callers can rely on mBillingViewIDStack existing
     * after any call to this method.
     */
    protected boolean isBillingStackEmpty() {
        if (mBillingViewIDStack == null) {
            // initialize from scratch
            mBillingViewIDStack = new Stack<>();
            return true;
        } else  {
            return mBillingViewIDStack.isEmpty();
        }
    }

    static {
        // Both stacks exist from class load, so the trackers can be used without first calling
        // getInstance.
        mBillingViewIDStack = new Stack<String>();
        mTrackerList = new Stack<Object>();
    }

    /**
     * Shows the model's "canDetail" value for the tapped row as a toast, using duration 0, and
     * always returns an empty string. The cell views, column index and final modelConfig capture
     * are not used here.
     */
    public String requestDetail(final QueryConfig modelConfig, final BillingColumnType columnKey,
                                View tapCell, View tapText, View tapExtraIcon,
                                int iTapRow, int iTapCol) {
        ToastHelper.show(FullScreenHelper.getActivity(), ((BillingModeBase) BillingConfigManager.getInstance().getBillingHelper())
                .getModelDataProvider(modelConfig)
                .getValue(modelConfig.mViewID, columnKey, "canDetail", new int[] {iTapRow}), 0);

        return "";
    }
}
