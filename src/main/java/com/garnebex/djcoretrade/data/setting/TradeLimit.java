/*
 * Plain public fields with no checks: tradeType from the core trade package, tt, and the ints min,
 * max, defaultMax and volume.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcoretrade.data.order.ProductType;

public class TradeLimit {
    public com.garnebex.djcore.data.trade.ProductType tradeType;
    public ProductType tt;
    public int min;
    public int max;
    public int defaultMax;
    public int volume;
}
