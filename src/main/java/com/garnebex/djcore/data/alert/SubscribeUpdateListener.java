/*
 * Receives subscription updates, either with a DataEvent or as a sync signal.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.event.DataEvent;

public interface SubscribeUpdateListener {

    void onSubscribeUpdate(DataEvent event);

    void onSyncSubscribeUpdate();
}
