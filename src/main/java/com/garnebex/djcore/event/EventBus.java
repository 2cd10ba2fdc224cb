package com.garnebex.djcore.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static front for one shared EventBusCore; the core is created lazily on the first register call.
 */
public class EventBus {
    static EventBusCore mEventHost = null;
    private static final Logger logger = LoggerFactory.getLogger(EventBus.class);

    /**
     * Only register creates the core, so unregister, post or dump before any register are silently
     * dropped.
     */
    public static void register(final Object object) {
        if (mEventHost == null) {
            mEventHost = new EventBusCore();
            mEventHost.init();
        }
        if (mEventHost != null) {
            mEventHost.register(object);
        }
    }

    /**
     * Starts the core if there is none yet. A running core keeps its subscribers: services that
     * live across sessions (the quote service, the symbol data) register once, at the app's start.
     */
    public static void init() {
        if (mEventHost == null) {
            mEventHost = new EventBusCore();
            mEventHost.init();
        }
    }

    public static void unregister(final Object object) {
        if (mEventHost != null) {
            mEventHost.unregister(object);
        }
    }

    public static void post(Object object) {
        if (mEventHost != null) {
            mEventHost.post(object);
        }
    }

    public static void dumpSubscribers() {
        if (mEventHost != null) {
            mEventHost.dumpSubscribers();
        }
    }
}
