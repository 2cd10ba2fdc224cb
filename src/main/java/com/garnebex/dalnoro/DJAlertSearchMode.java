/*
 * Shows an AlertSearchListViewContainer as a mode page, feeding it keyword searches, sensor
 * summary history data and trade connection status. onCreate registers for events and status
 * callbacks, and onDestroy removes both and releases the container. The container is built lazily
 * in onCreateView and seeded with the current XQ connection status. Visibility changes either
 * check subscriptions or release the container while keeping the instance, so the next onVisible
 * works on the same object.
 */
package com.garnebex.dalnoro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnebex.djcore.data.pushmsg.sensorsummary.SymbolSummaryUpdate;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.mode.DalnoRoBase;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djmodesearch.warning.AlertSearchListViewContainer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DJAlertSearchMode extends DalnoRoBase implements SpotConnectionManager.StatusChangeListener {
    private static final Logger logger = LoggerFactory.getLogger(DJAlertSearchMode.class);

    /**
     * Null until onCreateView runs and again after onDestroy; every callback that touches it
     * checks for null first.
     */
    protected AlertSearchListViewContainer mAlertSearchListViewContainer = null;

    public DJAlertSearchMode(Context context) {
        super(context);
    }

    public DJAlertSearchMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJAlertSearchMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Object onAction(ModeEvent itemAction, Object itemObj, List<?> list, Object mapObj) {
        // Only SearchByKeyWord is handled, using the first list element as the keyword; the method
        // returns null for every action and does not call the base onAction.
        switch (itemAction) {
            case SearchByKeyWord:
                logger.debug("DJAlertSearchMode By Keyword {}", list.get(0).toString());
                if (mAlertSearchListViewContainer != null) {
                    mAlertSearchListViewContainer.search((String) list.get(0));
                }
                break;
        }
        return null;
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        registerEvent();
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvent();
        TradeServiceHost.removeStatusCallback(this);
        if (mAlertSearchListViewContainer != null) {
            mAlertSearchListViewContainer.release();
            mAlertSearchListViewContainer = null;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        if (mAlertSearchListViewContainer == null) {
            mAlertSearchListViewContainer = new AlertSearchListViewContainer(getContext());
            mAlertSearchListViewContainer.setIModeHost(mHost);
            mAlertSearchListViewContainer.init(null);
            // Seeding with the status read now lets the view show the XQ connection state before
            // any onStatusChange arrives; null is passed for the connection info.
            SpotConnectionManager.SpotStatus status = TradeServiceHost.getConnectionStatus(TradeSystem.XQ.getSID());
            mAlertSearchListViewContainer.onTradeEvent(this, TradeSystem.XQ.getSID(), status, null);
        }
        return mAlertSearchListViewContainer;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (mAlertSearchListViewContainer != null) {
            mAlertSearchListViewContainer.checkSubscription();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (mAlertSearchListViewContainer != null) {
            // onDestroy calls the same release, but here the field is kept, so the next onVisible
            // runs checkSubscription on this instance.
            mAlertSearchListViewContainer.release();
        }
    }

    @Override
    public void onDataEvent(DataEvent event) {
        // The base class sees the event first; only SensorSummaryDataHistUpdate is forwarded, with
        // mTypeObj cast to SymbolSummaryUpdate.
        super.onDataEvent(event);

        switch (event.mKind) {
            case SensorSummaryDataHistUpdate: {
                if (mAlertSearchListViewContainer != null) {
                    mAlertSearchListViewContainer.onSensorData((SymbolSummaryUpdate) event.mTypeObj);
                }
            }
            break;

        }
    }

    @Override
    public void onStatusChange(Object api, String accountId, SpotConnectionManager.SpotStatus status, ConnectionInfo connectionInfo) {
        if (mAlertSearchListViewContainer != null) {
            mAlertSearchListViewContainer.onTradeEvent(api, accountId, status, connectionInfo);
        }
    }
}
