/*
 * Abstracts a connection that reports its SpotStatus and accepts a listener for status changes.
 */
package com.garnebex.djcoretrade.service;

import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;

public interface ConnectionHandle
{
    SpotConnectionManager.SpotStatus getStatus();

    void setStatusListener(SpotConnectionManager.StatusChangeListener callback);
}
