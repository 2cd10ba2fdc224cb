package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcore.util.NamedMap;

/**
 * Each constant's name string, "" for None, is what getName returns and what BY_VALUE_MAP is keyed
 * by.
 */
public enum OrderSide implements NamedItem {
    None(""), B("B"), S("S"), MB("MB"), MS("MS");

    static NamedMap<OrderSide> BY_VALUE_MAP = new NamedMap<>(values());

    private String mValue = "";
    OrderSide(String value) {
        mValue = value;
    }

    @Override
    public String getName() {
        return mValue;
    }

    /**
     * Look up the OrderSide by its value string.
     * @param value the value string like "B", "S", "MB", "MS"
     * @return OrderSide item
     */
    public static OrderSide fromString(String value) {
        // The "" string belongs to None; a string that matches no constant gives whatever the map
        // returns for it.
        return BY_VALUE_MAP.get(value);
    }

    /**
     * Check if the item is set.
     * @param item An OrderSide item
     * @return true if it is not null. It can be "None".
     */
    public static boolean isPresent(OrderSide item) {
        return item != null;
    }
};
