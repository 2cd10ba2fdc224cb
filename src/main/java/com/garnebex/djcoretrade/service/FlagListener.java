package com.garnebex.djcoretrade.service;

/**
 * Reports whether re-authentication of the given trade system succeeded.
 */
public interface FlagListener
{
    void onAccountReauth(Object sender, String tsID, boolean success);
}
