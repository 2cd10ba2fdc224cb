/*
 * Sends a JSON command string and reports back through the given EventCallback.
 */
package com.garnebex.djcoretrade.service;

import com.garnebex.djcore.event.EventCallback;

public interface ServiceCallback
{
    void send(String jsonCmd, EventCallback event);
}
