/*
 * Common empty base type that DataEvent, SystemEvent and TrackEvent extend.
 */
package com.garnebex.djcore.event;

public class BaseEvent {
    public BaseEvent() {
    }
}
