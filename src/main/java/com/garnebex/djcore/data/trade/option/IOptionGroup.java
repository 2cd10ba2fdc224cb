/*
 * Read view of an option group's ID, name, months, default month index and short-day flag.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.List;

public interface IOptionGroup {

    String getContractID();

    String getContractName();

    boolean hasShortDay();

    int getDefaultMonthIndex();

    List<FileMeta> getOptionMonthInfoList();
}
