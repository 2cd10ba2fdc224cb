/*
 * Declares the trade service's request operations. Each one returns void and delivers its outcome
 * through a callback object passed in. Results arrive as the response classes in this package:
 * TradeCallback has four methods, for string, margin, oversea-map and pair-lot-size results, while
 * each other callback carries one result type. Most requests and callback methods also take an
 * Object callbackTag parameter.
 */
package com.garnebex.djcoretrade.response;

import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;

import java.util.List;

public interface TradeService {

    //request APIs
    void requestSimple(String equityNameType, String equityTypeID, TradeCallback callback);

    void requestWithType(String equityName, String equityType, int reqType,
                         TradeCallback callback, Object callbackTag);

    /**
     * Delivers its result through CAMGMCallback, which passes a TextResponse.
     */
    void requestFilter(String branch, String market, CAMGMCallback callback, Object callbackTag);

    /**
     * Delivers its result through FilterCallback, whose result is a FilterConfig.
     */
    void requestSubCompany(String branch, String subCompany,
                           FilterCallback callback, Object callbackTag);

    /**
     * Its callback returns a StringResponse through onCAMGMFSResult.
     */
    void requestWithIntegerCallback(String branch, String subCompany, Integer type,
                                    CAMGMFSCallback callback, Object callbackTag);

    void requestCAMGMFS(String fsType, String key,
                        CAMGMResultCallback callback, Object callbackTag);

    void requestSymbolList(List<String> symbolIDList, List<String> tradeIDList, TradeCallback callback,
                           Object callbackTag);

    /**
     * Although it takes an xqId, this reports through TradeInfoCallback, whose result is a
     * TradingSession.
     */
    void requestQtyItem(String xqId, TradeInfoCallback callback,
                        Object callbackTag);

    void sendOrderWithPrice(ProductType productType, String season, String year, String quantity,
                            OrderSide orderSide, AccountType accountType,
                            int reqType, String keyword, TradeCallback callback,
                            Object callbackTag);

    void sendOrder(ProductType productType, String exchId, String xqId, OrderSide orderSide,
                   AccountType accountType, int reqType,
                           String keyword, TradeCallback callback, Object callbackTag);

    void sendQuery(String keyword, OrderSide orderSide, int reqType, String param,
                   TradeCallback callback, Object callbackTag);

    void sendQueryPair(String option1, OrderSide option1OrderSide, String option2,
                       OrderSide option2OrderSide,
                       int secondReqType, String param,
                       TradeCallback callback, Object callbackTag);

    void sendQueryByTrade(String option1, AccountType accountType, int reqType,
                          String keyword, TradeCallback callback,
                          Object callbackTag);

    /**
     * Its QtyCallback result is an XqIdMapResult of XqIdItem entries.
     */
    void requestQty(final String tTradeId, final String amount, final QtyCallback callback,
                    final Object callbackTag);

    /**
     * Has the same parameter types as requestSymbolSearchAsync, and both report through
     * SymbolSearchCallback.
     */
    void requestSymbolSearch(List<String> stringsexchangeIdList, String price,
                             String inputSymbol, SymbolSearchCallback symbolSearchCallback,
                             Object callbackTag);

    /**
     * requestByIdAsync, callByIdWithParam and callByIdWithData all return a QtyItemResult through
     * QtyItemCallback; the last one takes no param string.
     */
    void requestByIdAsync(int id, String param, QtyItemCallback callback, Object callbackTag);

    void requestSymbolSearchAsync(List<String> exchangeIdList, String inputPrice,
                                  String inputSymbol, SymbolSearchCallback symbolSearchCallback,
                                  Object callbackTag);

    void callByIdWithParam(int id, String param, QtyItemCallback callback,
                           Object callbackTag);

    void callByIdWithData(int id, QtyItemCallback callback, Object callbackTag);

    /**
     * Only onStrResult receives the callbackTag; the other three methods get just the service and
     * the result.
     */
    interface TradeCallback {
        void onStrResult(TradeService service, StrResult response, Object callbackTag);

        void onInfoResult(TradeService service, MarginInfoResult response);

        void onOverseaResult(TradeService service, OverseaItemMapResult response);

        void onLotSizeResult(TradeService service, PairLotSizeResult response);
    }

    interface FilterCallback {
        void onFilterResult(TradeService service, FilterConfig response,
                            Object callbackTag);
    }

    interface TradeInfoCallback {
        void onResult(TradeService service, TradingSession response, Object callbackTag);
    }

    interface SymbolSearchCallback {
        void onSymbolSearchResult(TradeService service, SymbolSearchResult response,
                                  Object callbackTag);
    }

    interface QtyCallback {
        void onQtyResult(TradeService service, XqIdMapResult response, Object callbackTag);
    }

    interface CAMGMCallback {
        void onCAMGMResult(TradeService service, TextResponse response, Object callbackTag);
    }

    /**
     * Its method has the same signature as CAMGMCallback.onCAMGMResult, so a class implementing
     * both interfaces provides one method that serves both.
     */
    interface CAMGMResultCallback {
        void onCAMGMResult(TradeService service, TextResponse response, Object callbackTag);
    }

    interface CAMGMFSCallback {
        void onCAMGMFSResult(TradeService service, StringResponse response, Object callbackTag);
    }

    interface QtyItemCallback {
        void onQtyItemResult(TradeService service, QtyItemResult response, Object callbackTag);
    }
}
