/*
 * Pairs a subscription SubID with a boolean state flag.
 */
package com.garnebex.djcore.data.alert;

public class SubscriptionState {

    public SubscriptionState(String subID, boolean state) {
        SubID = subID;
        State = state;
    }

    public String SubID;
    public boolean State;
}
