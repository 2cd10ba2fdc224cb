package com.garnebex.djcore.event.setting;

import com.garnebex.djcore.event.EventBus;

/**
 * Setting events posted on the EventBus.
 */
public final class SettingEvents {

    /**
     * Posted after the trade settings have been handed to the setting store.
     */
    public static final class Saved {
    }

    private SettingEvents() {
    }

    public static void notifySaved() {
        EventBus.post(new Saved());
    }
}
