/*
 * Lists the home mode kinds, each keyed by a string value, with lookup from that value back to the
 * constant.
 */
package com.garnebex.djcoreapp.controller.main.page.home.type;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum HomeModeType implements NamedItem {

    /**
     * The only constant built with the two-argument constructor, and so the only one whose
     * isWidget is false.
     */
    HomeWidget("-1", false),
    ShortcutMode("2"),
    RealTimeNewsMode("3"),
    MarketIndexGlobalMode("4"),
    MarketIndexTwMode("5"),
    AdvertisementMode("6"),
    SubscriptionMode("11"),
    ForeignExchangeMode("12");


    HomeModeType(String s) {
        value = s;
    }

    HomeModeType(String value, boolean isWidget) {
        this.value = value;
        this.isWidget = isWidget;
    }

    private String value;
    private boolean isWidget = true;

    @Override
    public String getName() {
        return value;
    }

    /**
     * Built from values() through each constant's getName, which is the string value.
     */
    static NamedMap<HomeModeType> BY_VALUE_MAP = new NamedMap<>(HomeModeType.values());

    public static HomeModeType fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
