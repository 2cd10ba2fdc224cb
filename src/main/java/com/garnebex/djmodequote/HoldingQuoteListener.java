/*
 * Callback that receives the distinct symbol IDs held under one account key of a TSID.
 */
package com.garnebex.djmodequote;

import java.util.List;

public interface HoldingQuoteListener {

    void onHoldingUpdate(String tsid, int accKey, String accountName, List<String> symbolList);

}
