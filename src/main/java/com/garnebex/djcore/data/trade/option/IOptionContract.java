/*
 * Read view of full option contract data, implemented by FullOptionData, with most getters
 * supplied by BaseContract.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.List;

public interface IOptionContract {
    String getContractID();

    String getContractName();

    String getATMExecurise();

    List<FileMeta> getMonthInfoList();

    boolean isReady();

    List<StrikePriceRow> getFullOptProductRowList();

    int getDefaultMonthIndex();
}
