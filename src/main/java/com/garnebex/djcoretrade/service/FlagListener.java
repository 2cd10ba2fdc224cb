package com.garnebex.djcoretrade.service;

/**
 * Reports whether the connection for the given trade system is linked.
 */
public interface FlagListener
{
    void onFlagChange(Object sender, String tsID, boolean isLinked);
}
