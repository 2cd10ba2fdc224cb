/*
 * Pairs one StockMarginInfo with its aid and symbolID, plus an error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

public class MarginInfoResult {
    public StockMarginInfo info;
    public String aid;
    public String symbolID;
    public NamedItem error;
}
