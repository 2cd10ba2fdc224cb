/*
 * Lists order actions: price shortcuts, buy, sell, clear, or none.
 */
package com.garnebex.djmodetrade2;

public enum OrderAction {
    NONE,
    LIMIT,
    UPLIMIT,
    DOWNLIMIT,
    PRECLOSE,
    FIVEPRICE,
    BUY,
    SELL,
    CLEAR,
}
