package com.garnebex.djcoretrade.service;

/**
 * Reports status updates and errors for a trade system, identified by tsID or an error code.
 */
public interface StatusListener
{
    void onStatusUpdate(Object sender, String tsID, String details);

    void onStatusError(Object sender, String errCode, String errMessage);
}
