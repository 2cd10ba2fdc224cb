/*
 * Wraps an AlertSearchListView in a frame and forwards host, search, subscription, data and trade
 * calls to it. setIModeHost must come before init, because init passes the stored host to the
 * inner view, whose adapter asks that host for its symbol service at once. checkSubscription,
 * release and search assume init has run. The data and trade forwards silently do nothing before
 * init.
 */
package com.garnebex.djmodesearch.warning;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdate;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;

public class AlertSearchListViewContainer extends FrameLayout implements AlertSearchListView.SearchResultListener {

    protected AlertSearchListView mAlertSearchListView = null;
    protected AlertSearchListView.SearchResultListener mSearchResult = null;

    protected ModeHost mHost = null;

    public AlertSearchListViewContainer(Context context) {
        super(context);
    }

    public AlertSearchListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertSearchListViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIModeHost(ModeHost host) {
        mHost = host;
    }

    /**
     * Creates the inner view, initializes it and adds it to fill this frame. Each call adds
     * another inner view, and the field keeps only the newest one.
     */
    public void init(AlertSearchListView.SearchResultListener listener) {
        mSearchResult = listener;
        mAlertSearchListView = new AlertSearchListView(getContext());
        // The inner view receives the listener passed to init, or this container when none is given.
        mAlertSearchListView.initView(listener != null ? listener : this);
        mAlertSearchListView.setIModeHost(mHost);
        addView(mAlertSearchListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mAlertSearchListView.setVisibility(VISIBLE);
    }

    public void checkSubscription() {
        mAlertSearchListView.checkSubscription();
    }

    /**
     * Releases the inner view's current store through its onDetach.
     */
    public void release() {
        mAlertSearchListView.onDetach();
    }

    public void search(String keyword) {
        mAlertSearchListView.search(keyword);
    }

    /**
     * Ignored until init has created the inner view.
     */
    public void onSensorData(SymbolSummaryUpdate update) {
        if (mAlertSearchListView != null) {
            mAlertSearchListView.onSensorData(update);
        }
    }

    public void onTradeEvent(Object sender, String symbolID, SpotConnectionManager.SpotStatus type, ConnectionInfo token) {
        if (mAlertSearchListView != null) {
            mAlertSearchListView.onTradeEvent(sender, symbolID, type, token);
        }
    }
}
