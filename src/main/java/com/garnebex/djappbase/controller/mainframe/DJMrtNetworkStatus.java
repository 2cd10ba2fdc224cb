/*
 * Turns ConnectState system events into SpotStatus values, keeps the latest one for getStatus, and
 * reports each event to a single StatusChangeListener under the XQ trade system id. register and
 * unregister add this object to the EventBus and remove it. unregister also drops the listener, so
 * a later onEvent call would still update the status but notify nobody.
 */
package com.garnebex.djappbase.controller.mainframe;

import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcoretrade.service.ConnectionHandle;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djdatasvc.net.ConnectState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DJMrt網路連網狀態代理類別
 *
 */
public class DJMrtNetworkStatus implements ConnectionHandle {
    private static final Logger logger = LoggerFactory.getLogger(DJMrtNetworkStatus.class);

    /**
     * Stays None until the first ConnectState event arrives.
     */
    SpotStatus mMrtConnectionStatus = SpotStatus.None;
    SpotConnectionManager.StatusChangeListener mDSConnectionStatusCallback = null;

    public DJMrtNetworkStatus() {
    }

    @Override
    public void setStatusListener(SpotConnectionManager.StatusChangeListener callback) {
        this.mDSConnectionStatusCallback = callback;
    }

    @Override
    public SpotStatus getStatus() {
        return mMrtConnectionStatus;
    }

    public void register() {
        EventBus.register(this);
    }

    public void unregister() {
        this.mDSConnectionStatusCallback = null;
        EventBus.unregister(this);
    }

    public void onEvent(SystemEvent event) {
        logger.debug("DJMrtNetworkStatus {}", event.mTypeObj);
        // Only the ConnectState kind is handled; other kinds are logged and otherwise ignored.
        switch(event.mKind) {
            case ConnectState:
                ConnectState connectState = (ConnectState) event.mTypeObj;
                // Disconnected and ConnectError map to Disconnected, Connecting to Connecting,
                // ConnectOK to Connected_Continued_OK, and any other state to None.
                SpotStatus mappedStatus = SpotStatus.None;
                switch (connectState) {
                    case Disconnected:
                    case ConnectError:
                        mappedStatus = SpotStatus.Disconnected;
                        break;
                    case Connecting:
                        mappedStatus = SpotStatus.Connecting;
                        break;
                    case ConnectOK:
                        mappedStatus = SpotStatus.Connected_Continued_OK;
                        break;
                    default:
                        break;
                }
                mMrtConnectionStatus = mappedStatus;

                // The listener is called on every ConnectState event, even when the mapped status
                // equals the previous one, and the last argument is null.
                if (mDSConnectionStatusCallback != null) {
                    mDSConnectionStatusCallback.onStatusChange(this, TradeSystem.XQ.getSID(),
                            mMrtConnectionStatus, null);
                }

                break;

        }

    }
}
