/*
 * Base screen controller for billing pages. Subclasses supply the start, pause and destroy steps
 * and override the empty hooks for data, filters, queries, loading and account events. It keeps
 * the toolbar, query labels, rotate and exit views that subclasses assign, fills the query labels
 * with null-guarded setters, and switches those views between portrait and landscape layouts when
 * the configuration changes. The active account is read from a static field of
 * TradeScreenController, so every controller sees the same account.
 */
package com.garnebex.djmodebilling2.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.error.ErrorCode;
import com.garnebex.djcore.error.ServiceErrorCode;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.config.QueryConfig;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodebilling2.R;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TradeBillingViewControllerBase extends TradeScreenController
{
    private static final Logger logger = LoggerFactory.getLogger(TradeBillingViewControllerBase.class);

    protected TradeQueryToolbarView mAccountSpinner;

    protected UrlScheme mDJUrlScheme;
    protected QueryConfig mModelConfig;
    protected boolean mVisible = false;
    protected boolean mIsNetworkFail = false;
    protected Button mRotateBtn;
    protected View mExitLandBtn;
    protected ViewGroup mToolbarDock;
    protected TextView mQueryCondText, mQueryDateText, mQueryRange;
    protected FrameLayout mRotateDock;

    public TradeBillingViewControllerBase(Context context)
    {
        super(context);
    }

    public TradeBillingViewControllerBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public UrlScheme getDJUrlScheme()
    {
        return mDJUrlScheme;
    }

    public TradeAccount getActiveAccount()
    {
        return TradeScreenController.mActiveAccount;
    }

    public abstract void onStart2();

    public abstract void onPause();

    /**
     * Shows a controller again that was paused and kept; by default it starts again with the
     * data it already loaded.
     */
    public void onShow2() {
        onStart2();
    }

    public abstract void onDestroy2();

    public String getViewID()
    {
        // Without a model config the view ID is an empty string rather than null.
        return (mModelConfig == null) ? "" : mModelConfig.mViewID;
    }

    public BillingViewListener getContentViewController()
    {
        // Returns null by default; a subclass without a native content controller need not
        // override it.
        return null;
    }

    public void onDataReceived(HashMap<String, String> params)
    {

    }

    public void setNetworkStatus(boolean is_fail)
    {
        // Only records the flag for later checks; nothing else happens here.
        mIsNetworkFail = is_fail;
    }

    public void applyFilter(HashMap<String, String> params, boolean flag)
    {

    }

    public void loadData()
    {

    }

    public void onRefresh2()
    {

    }

    public void onQueryChanged(String query_title, String query)
    {

    }

    public void showNoDataState(boolean has_data, boolean loading)
    {

    }

    public void showLoading(boolean is_loading)
    {

    }

    protected void setQueryCond(final String queryCond)
    {
        // Returns without effect when either the text or the label is missing, so subclasses
        // without that label can still call it; requestLayout asks for a new layout pass so the
        // label can resize to the new text.
        if (queryCond == null || mQueryCondText == null)
        {
            return;
        }

        mQueryCondText.setText(queryCond);
        mQueryCondText.requestLayout();
    }

    protected void setQueryDateTime(final String dateTime)
    {
        if (dateTime == null || mQueryDateText == null)
        {
            return;
        }

        // Every hyphen becomes a line break, so a value such as "a-b-c" shows on three lines.
        mQueryDateText.setText(dateTime.replace("-", "\n"));
    }

    protected void setQueryRange(final String start, final String end)
    {
        // Both ends must be non-empty and the label present; the range text comes from a format
        // resource filled with start, then end.
        if (DjHelper.isNullOrEmpty(start) || DjHelper.isNullOrEmpty(end) || mQueryRange == null)
        {
            return;
        }

        Resources res = getResources();
        String queryRange = res.getString(R.string.trade_billing_start_end_date_format);
        mQueryRange.setText(String.format(queryRange, start, end));
    }

    @Override
    protected void onConfigChanged(Configuration newConfig)
    {
        // Landscape hides the toolbar dock, account spinner and rotate dock and shows the exit
        // button; portrait reverses this, but the exit button goes INVISIBLE rather than GONE, so
        // it keeps its layout space. Each view is skipped if a subclass never assigned it.
        if (mToolbarDock != null)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mToolbarDock.setVisibility(View.GONE);
            }
            else
            {
                mToolbarDock.setVisibility(View.VISIBLE);
            }
        }

        if (mAccountSpinner != null)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mAccountSpinner.setVisibility(View.GONE);
            }
            else
            {
                mAccountSpinner.setVisibility(View.VISIBLE);
            }
        }

        if (mExitLandBtn != null)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mExitLandBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                mExitLandBtn.setVisibility(View.INVISIBLE);
            }
        }

        if (mRotateDock != null)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mRotateDock.setVisibility(View.GONE);
            }
            else
            {
                mRotateDock.setVisibility(View.VISIBLE);
            }
        }

    }

    public void onAccountChanged(TradeAccount account)
    {
    }

    public void onAccountRefresh(TradeAccount current)
    {
    }

    public boolean isRecoverableError(NamedItem error)
    {
        // Timeout and spot parse errors are treated as not recoverable; any other code counts as
        // recoverable. The error and its code must be non-null, since both are dereferenced here.
        if (ErrorCode.E_TIMEOUT.getCode().contentEquals(error.getCode()))
        {
            return false;
        }
        else if (ServiceErrorCode.E_SPOTPARSEERROR.getCode().contentEquals(error.getCode()))
        {
            return false;
        }
        return true;
    }

    public void setLoading(boolean load){

    }

    public View getView()
    {
        // The controller is itself a View, so it is returned as its own root.
        return this;
    }
}
