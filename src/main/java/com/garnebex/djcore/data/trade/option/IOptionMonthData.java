package com.garnebex.djcore.data.trade.option;

import java.util.List;

/**
 * Contract :選擇權或期貨商品,SymbolID : 合約下各筆資料
 */
public interface IOptionMonthData {

    /**
     * 選擇權或期貨代碼
     */
    String getContractID();

    /**
     * Returns true when the contract ID and the month ID both match this data. A null or
     * empty argument gives false.
     */
    boolean matchesContractPair(String contractID_, String underlyingID_);

    /**
     * 選擇權, 期貨顯示的名稱
     */
    String getContractName();

    /**
     * 現貨代碼
     */
    String getSpotID();

    /**
     * 期貨代碼
     */
    String getFutureID();

    /**
     * 價平 (ATM) 的行使價
     */
    String getATMExecurise();


    /**
     * The months available for this contract.
     */
    List<FileMeta> getMonthInfoList();

    boolean isReady();

    /**
     * The month whose rows are held in getOptionMonthRowList.
     */
    String getCurrentMonth();

    List<OptionPairRow> getOptionMonthRowList();
}
