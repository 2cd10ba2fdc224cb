/*
 * Base view for a certificate activation form. It holds the callback, the account, the context and
 * the form widgets that subclasses fill in. As a match report listener, it leaves the page when a
 * match report notification is tapped.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcoretrade.callback.MatchReportCallbacks;
import com.garnebex.djcoretrade.data.cert.ICertActivateCallback;
import com.garnebex.djcoreview.widget.button.XButton;

public class CertActivateView extends RelativeLayout implements MatchReportCallbacks.MatchReportListener {

    protected ICertActivateCallback mCallback;
    protected TradeAccount mAcc;
    protected Context mCtx;

    protected EditText mIdEdittext;
    protected EditText mDateDay, mDateMonth, mDateYear;

    protected TextView mAid;
    protected TextView mYearTextView;
    protected XButton mCloseBtn, mModifyBtn;

    protected TextView mRule,mId;
    private boolean mbUseADYear;

    public void setCallback(ICertActivateCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onMatchReportNotificationClick(PushMsgType msg) {
        dismissKeyboardAndBack();
    }

    /**
     * The keyboard is hidden against this view's window token before navigating back. The view is
     * unregistered before NAV_BACK is dispatched, so later match report events are not delivered
     * to a view that is being left.
     */
    private void dismissKeyboardAndBack() {
        InputMethodManager imm = (InputMethodManager) FullScreenHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        MatchReportCallbacks.removeListener(this);
        CommandBus.dispatchCommandId(CommandId.NAV_BACK);
    }

    @Override
    public boolean onMatchReportShowLeaveDialog() {
        // Returns true for every call; the caller decides what that answer means.
        return true;
    }

    /**
     * Only subclasses can construct it, and the context comes from FullScreenHelper's current
     * activity, so an activity must be available at construction time.
     */
    protected CertActivateView() {
        super(FullScreenHelper.getActivity());
    }

}
