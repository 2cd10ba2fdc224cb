package com.garnebex.djcore.data.model;

public interface GroupFinder {
    /**
     * Looks up the BrokerInfo for a session string.
     */
    BrokerInfo findGroup(String session);
} // end of GroupFinder interface
