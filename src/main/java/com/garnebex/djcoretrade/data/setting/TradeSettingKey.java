/*
 * Names the stored trade settings, each constant carrying a fixed integer code that getVersionCode
 * returns to satisfy VersionedItem.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.version.VersionedItem;

public enum TradeSettingKey implements VersionedItem {

    BSDIRECT(0),
    BSDIRECT_LIST(1),
    DEFAULT_STOCK_OT(2),
    DEFAULT_COND(3),
    TRADE_PRICE_TYPE_B(5),
    TRADE_PRICE_TYPE_S(6),
    DEFAULT_STOCK_QTY(7),
    DEFAULT_STOCK_QTY_RANGE(8),
    DEFAULT_STOCK_ODD_QTY(9),
    DEFAULT_STOCK_ODD_QTY_RANGE(10),
    DEFAULT_FUTURE_QTY(11),
    DEFAULT_FUTURE_RANGE(12),
    DEFAULT_OPTION_QTY(13),
    DEFAULT_OPTION_RANGE(14),
    ORDER_ACTION_RESET_ACTION_MAP(15),
    ENABLE_CONFIRM_UI(16),
    DEFAULT_TRADE_STOCK_TT(17);

    private int mValue;

    private TradeSettingKey(int value){
        mValue = value;
    }

    /**
     * The code comes from the constructor argument, so it stays fixed even if constants are
     * reordered.
     */
    @Override
    public int getVersionCode() {
        return mValue;
    }

}
