/*
 * Carries lot size, st and sst for two instruments, each tagged with symbol and trade IDs, plus an
 * error slot.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcore.event.NamedItem;

public class PairLotSizeResult {
    /**
     * Both lot sizes start at this value of 0 until they are assigned.
     */
    public static final int INVALID_LOTSIZE = 0;
    public int lotSize1 = INVALID_LOTSIZE;
    public int st1=0;
    public int sst1=0;
    public int lotSize2 = INVALID_LOTSIZE;
    public int st2=0;
    public int sst2=0;
    public NamedItem error;

    public String symbolID1;
    public String tradeID1;

    public String symbolID2;
    public String tradeID2;
}
