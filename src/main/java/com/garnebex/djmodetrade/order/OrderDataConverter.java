/*
 * Static helpers that convert trade records into an order request and pick a market type pair,
 * returning null when there is nothing usable to convert.
 */
package com.garnebex.djmodetrade.order;

import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.dataagent.tdate.TDateRecord;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.response.PairLotSizeResult;

public class OrderDataConverter {
    /**
     * Returns null for null input. The state is carried over through its numeric value.
     */
    public static TradeOrder toOrderRequest(TDateRefRecord data) {
        if (data != null) {
            // TDateRecord is returned as the TradeOrder, copying the TT, date and session as they
            // are.
            return new TDateRecord(
                    data.getTT(),
                    OrderType.fromValue(data.getState().getVersionCode()),
                    data.getTDate(),
                    data.getSession());
        } else {
            return null;
        }
    }

    /**
     * Symbol info wins when its market type is set; otherwise the lot size result's st1 and sst1
     * are used. For example, a symbol with market type ST_NONE falls through to the result's pair,
     * and when both are unset or null the method returns null.
     */
    public static Pair2<Integer, Integer> toStockTypePair(PairLotSizeResult tradeStockMarketType, SymbolInfo symbolInfo) {
        if (symbolInfo != null && symbolInfo.getMarketType() != MarketType.ST_NONE.getValue()) {
            return new Pair2<>(symbolInfo.getMarketType(), symbolInfo.getSubType());
        } else if (tradeStockMarketType != null && tradeStockMarketType.st1 != MarketType.ST_NONE.getValue()) {
            return new Pair2<>(tradeStockMarketType.st1, tradeStockMarketType.sst1);
        } else {
            return null;
        }
    }
}
