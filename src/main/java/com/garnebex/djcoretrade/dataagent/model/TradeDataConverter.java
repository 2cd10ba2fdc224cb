/*
 * Static conversions from the trade option and future data types into this package's models and
 * ContractDetail. The future list converters return null for null or empty input, while the option
 * list converters return empty lists. Single-object converters return null for null input, except
 * toItem, which returns an empty detail, and toContractSetting, which returns a settings object
 * holding only defaults.
 */
package com.garnebex.djcoretrade.dataagent.model;

import com.garnebex.djcore.data.trade.option.FutureItem;
import com.garnebex.djcore.data.trade.option.IFutureContract;
import com.garnebex.djcore.data.trade.option.IOptionContract;
import com.garnebex.djcore.data.trade.option.IOptionGroup;
import com.garnebex.djcore.data.trade.option.IOptionMonthData;
import com.garnebex.djcore.data.trade.option.FileMeta;
import com.garnebex.djcore.data.trade.option.OptionPairRow;
import com.garnebex.djcore.data.trade.option.StrikePriceRow;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.symbol2.ContractDetail;

import java.util.ArrayList;
import java.util.List;

public class TradeDataConverter {

    /**
     * The contract name is overridden only when contractName is non-null and non-empty.
     */
    public static ContractDetail toItemWithId(String contractName, FutureItem item) {
        ContractDetail cd = toItem(item);
        if(cd != null && !DjHelper.isNullOrEmpty(contractName))
            cd.setContractName(contractName);
        return cd;
    }

    /**
     * A null item gives a new ContractDetail with nothing set, not null.
     */
    public static ContractDetail toItem(FutureItem item) {
        ContractDetail contractDetail = new ContractDetail();
        if(item == null)
            return contractDetail;

        contractDetail.setName(item.getFtrName());
        contractDetail.setSymbolID(item.getSymbolID());
        contractDetail.setState(item.getState());

        contractDetail.setSpotType(item.getST());
        contractDetail.setSecondSpotType(item.getSST());

        contractDetail.setDisplayDate(item.getDispDate());
        contractDetail.setYear(item.getYear());
        contractDetail.setMonth(item.getMonth());
        contractDetail.setShortPeriod(item.getShortDay());

        return contractDetail;
    }

    /**
     * Returns null rather than an empty list when the contract or its item list is null or empty.
     * Otherwise each item is converted and named after the contract; for example, three items give
     * three details carrying the contract name, unless that name is empty.
     */
    public static List<ContractDetail> toItemList(IFutureContract futureContract) {
        if(futureContract == null || futureContract.getFutureItemList() == null || futureContract.getFutureItemList().size() <= 0)
            return null;

        List<ContractDetail> list = new ArrayList<>();
        for (FutureItem item : futureContract.getFutureItemList()) {
            list.add(toItemWithId(futureContract.getContractName(), item));
        }
        return list;
    }

    /**
     * Follows the same null-for-empty rule, but the items are given no contract name, and null
     * elements become empty details.
     */
    public static List<ContractDetail> toItemList(List<FutureItem> items) {
        if(items == null || items.size() <= 0)
            return null;

        List<ContractDetail> list = new ArrayList<>();
        for (FutureItem item : items) {
            list.add(toItem(item));
        }
        return list;
    }

    public static ContractSetting toContractSetting(IOptionGroup group) {
        return (new ContractSetting(group));
    }

    /**
     * Null or empty input gives a new empty list, and each null row becomes a chain with null
     * fields.
     */
    public static List<OptionChain> toOptionChains(List<StrikePriceRow> rows) {
        List<OptionChain> list = new ArrayList<>();
        if(rows == null || rows.size() <= 0)
            return list;
        for (StrikePriceRow row : rows) {
            list.add(new OptionChain(row));
        }
        return list;
    }

    /**
     * A null list gives an empty list, and each null element becomes a row with null values.
     */
    public static List<OptionRow> toOptionRows(List<OptionPairRow> optionPairRows) {
        List<OptionRow> list = new ArrayList<>();
        if(optionPairRows == null)
            return list;

        for (OptionPairRow optionPairRow : optionPairRows) {
            list.add(OptionRow.fromTradeRow(optionPairRow));
        }
        return list;
    }

    public static ContractSummary toContractSummary(IOptionMonthData data) {
        if(data == null)
            return null;
        return new ContractSummary(data.getContractID(), data.getContractName(), toMonthInfos(data.getMonthInfoList()), data.getCurrentMonth(), data.getATMExecurise());
    }

    /**
     * Always returns a list: empty for null input, otherwise one MonthInfo per entry in the same
     * order.
     */
    public static List<MonthInfo> toMonthInfos(List<FileMeta> monthInfoList) {
        List<MonthInfo> list = new ArrayList<>();
        if(monthInfoList == null)
            return list;

        for (FileMeta info : monthInfoList) {
            list.add(new MonthInfo(info));
        }
        return list;
    }

    public static ContractInfo toContractInfo(IOptionContract data) {
        if(data == null)
            return null;

        return new ContractInfo(data.getContractID(), data.getContractName(), data.getATMExecurise(), toMonthInfos(data.getMonthInfoList()), data.getDefaultMonthIndex());
    }

}
