/*
 * Read view of futures contract data, implemented by FutureData, with readiness and an ID match.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.List;

public interface IFutureContract {
    boolean isReady();

    boolean matchesContractID(String contractID_);

    String getContractID();

    String getContractName();

    List<FutureItem> getFutureItemList();
}
