/*
 * Receiver interface with two events, one carrying a plain object and one carrying two strings.
 */
package com.garnebex.djcore.base.presenter;

public interface EventReceiver {
    void onEvent(Object sender, Object evt);
    void onEventWithData(Object sender, String param1, String key);
}
