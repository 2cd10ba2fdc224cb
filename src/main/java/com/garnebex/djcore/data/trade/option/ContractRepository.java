/*
 * Supplies option contract, month and group data, and can be reloaded or have refresh and caching
 * switched on or off.
 */
package com.garnebex.djcore.data.trade.option;

/**
 * 期權/期貨清單
 */
public interface ContractRepository {

    String NO_ATM_PRICE = "-1";

    void reload();

    void setRefreshEnabled(boolean enabled);

    void setCacheEnabled(boolean enabled);

    IOptionContract getOptionContract(String marketID_, boolean fullData);

    IOptionMonthData getOptionMonthData(String optionID_, String spotID_);

    IOptionGroup getOptionGroup(String monthOptionID_);
}
