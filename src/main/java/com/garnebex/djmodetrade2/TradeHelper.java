/*
 * Static helpers that turn trading reference data into order records, market keys and product
 * types, each returning null or ProductType.None when input is missing. getTradeTypeBySymbol reads
 * a TradeMarketInfo's exchList and ttList as parallel lists and falls back to getDefaultTradeType,
 * which takes the first ttList code.
 */
package com.garnebex.djmodetrade2;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.tdate.TDateRecord;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeHelper {
    protected static final Logger logger = LoggerFactory.getLogger(TradeHelper.class);

    /**
     * Builds a TDateRecord from the reference record's fields, converting its state's version code
     * to an OrderType; a null record gives null.
     */
    public static TradeOrder createQuoteInfo(TDateRefRecord refRecord) {
        if (refRecord != null) {
            return new TDateRecord(refRecord.getTT(), OrderType.fromValue(refRecord.getState().getVersionCode()),
                                   refRecord.getTDate(), refRecord.getSession());
        }

        return null;
    }

    public static Pair2<Integer, Integer> getStockKey(PairLotSizeResult resultPairLotSize, SymbolInfo symbolInfo) {
        // The symbol's market type and subtype win; the lot-size result's st1 and sst1 serve only
        // when the symbol is null or has ST_NONE.
        if (symbolInfo != null && symbolInfo.getMarketType() != MarketType.ST_NONE.getVersionCode()) {
            return new Pair2<Integer, Integer>(symbolInfo.getMarketType(), symbolInfo.getSubType());
        }
        if (resultPairLotSize != null) {
            if (resultPairLotSize.st1 != MarketType.ST_NONE.getVersionCode()) {
                return new Pair2<Integer, Integer>(resultPairLotSize.st1, resultPairLotSize.sst1);
            }
        }

        return null;
    }

    public static ProductType getTradeTypeBySymbol(TradeMarketInfo hcAreaInfo, String symbolID) {
        Exchange exchID = SymbolId.parseExchange(symbolID, false);
        // Entries at the same index pair an exchange with a product code; e.g. a symbol on the
        // second listed exchange gets the second code in ttList.
        if (hcAreaInfo != null && hcAreaInfo.exchList.size() > 0 && exchID != null) {
            for (int i = 0; i < hcAreaInfo.exchList.size(); i++) {
                int exchValue = hcAreaInfo.exchList.get(i);
                if (exchID.getId() == exchValue) {
                    // A match past the end of ttList is skipped, and the loop keeps looking for a
                    // later match before falling back to the default.
                    if (i < hcAreaInfo.ttList.size()) {
                        ProductType pt = ProductType.fromCode(hcAreaInfo.ttList.get(i));
                        return pt != null ? pt : getDefaultTradeType(hcAreaInfo);
                    }
                }
            }
        } else {
            logger.error("getAreaTTWithSymbolID, area={}, exchID={}", hcAreaInfo, exchID);
        }

        return getDefaultTradeType(hcAreaInfo);
    }

    public static ProductType getDefaultTradeType(TradeMarketInfo hcAreaInfo) {
        // Yields None when the info or its list is null, the list is empty, or the first code maps
        // to no ProductType.
        if (hcAreaInfo != null && hcAreaInfo.ttList != null && hcAreaInfo.ttList.size() > 0) {
            ProductType pt = ProductType.fromCode(hcAreaInfo.ttList.get(0));
            if (pt != null) {
                return pt;
            }
        }
        return ProductType.None;
    }
}
