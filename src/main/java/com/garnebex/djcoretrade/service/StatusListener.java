package com.garnebex.djcoretrade.service;

/**
 * Reports trade accounts added to or removed from a trade system, identified by tsID.
 */
public interface StatusListener
{
    void onAccountAdded(Object sender, String tsID, String accountId);

    void onAccountRemoved(Object sender, String tsID, String accountId);
}
