/*
 * Extends BaseOrderPresenter for an order box, turning inherited input state (account, symbol,
 * quantity, price and type fields) into an OrderEntry. createOrderPresenter makes the
 * OrderBoxPresenter that checkQty and the non-skipped branch of checkPrice delegate to, so it must
 * run before those checks. handleViewResult takes only date query results, matches each record to
 * the current symbol or to a pending requested symbol, and passes a TradeOrder built from each
 * match to applyTDate.
 */
package com.garnebex.djcoreapp.view.place;

import android.content.Context;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.orderbox.presenter.impl.OrderBoxPresenter;

public class OrderBoxController extends BaseOrderPresenter {

    private XNumberPicker mPriceSelectPicker;

    public OrderBoxController(Context context, Object nonTradeData, TradeMode tradeMode, OrderParams orderParams) {
        super(context, nonTradeData, tradeMode, orderParams);
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide buySellForAll) {
        // 取得需要傳送給 TradeAPI 的 OrderEntry
        if (mTradeAccount == null) return null;
        if (mSymbolInfo == null || DjHelper.isNullOrEmpty(mSymbolInfo.getSymbolId())) return null;
        // mQty must be non-null here, and it must hold an integer, or the parseInt below throws
        // NumberFormatException.
        if (mQty.equals("")) return null;
        if (isPriceSelectActive() && mPT == PriceType.None && mPrice.equals("")) return null;

        OrderEntry orderObj = new OrderEntry();
        orderObj.aid = mTradeAccount.getAID();
        orderObj.symbol = mSymbolInfo.getSymbolId();
        // The same side goes into both bs and bs1.
        orderObj.bs = buySellForAll;
        orderObj.bs1 = buySellForAll;

        fillTradeIds(orderObj, mTradeIDResult, mSymbolInfo, null);
        // pt is worked out from the price text and mPT before fillPrice writes the price.
        orderObj.pt = resolveTradeType(mPrice, mPT);
        fillPrice(mTT, mPT, orderObj, mPrice);

        orderObj.ot = mOT;
        orderObj.qtyOriginal = Integer.parseInt(mQty);

        orderObj.tt = mTT;
        // When no condition is present, cond keeps whatever default OrderEntry gives it.
        if (TimeInForce.isPresent(mCond)) {
            orderObj.cond = mCond;
        }

        fillTDate(orderObj, mTDate);
        fillSession(orderObj, mTDate);

        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}", orderObj.cond, orderObj.pt);
        return orderObj;
    }

    @Override
    protected String getSymbol() {
        // Gives an empty string rather than null when no symbol is set, which handleViewResult
        // tests with isNullOrEmpty.
        return (mSymbolInfo == null ? "" : mSymbolInfo.getSymbolId());
    }

    @Override
    protected TradeMode createOrderPresenter(final Context context, OrderParams params) {
        // Stored in mOrderPresenter, the object that checkQty and checkPrice call; this controller
        // is registered as its callback.
        mOrderPresenter = new OrderBoxPresenter(context);
        mOrderPresenter.setCallback(this);
        mOrderPresenter.setParams(params);
        return mOrderPresenter;
    }

    @Override
    protected QtyCheckResult checkQty(TradeLimitInfo data) {
        return mOrderPresenter.checkOrderQty(data);
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isForceSkip) {
        // Skipping returns a made-up RESULT_PRICE_VALID result without calling the presenter.
        if (isForceSkip) {
            QtyCheckResult result = new QtyCheckResult();
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return result;
        } else {
            OrderInfo data = new OrderInfo();
            data.symbolInfo = mSymbolInfo;
            data.tradeType = mTradeType;
            data.tt = mTT;
            data.pt = mPT;
            data.isPreOrder = isPreOrderAllowed(mTDate);
            data.strPrice = mPrice;
            // The pair holds the up limit first and the down limit second.
            data.limitPair = new Pair2<String, String>(mUpLimit, mDownLimit);
            return mOrderPresenter.checkOrderPrice(data);
        }
    }

    @Override
    protected void handleViewResult(ViewResult result) {
        if (result == null) return;
        // Results of every other kind are ignored; a failed date query is only logged.
        if (result.mKind == TradeRequestType.TYPE_TDATE) {
            if (result.mError == null) {
                if (result.mTypeObj != null && result.mTypeObj instanceof QueryResult) {
                    QueryResult queryResult = (QueryResult)result.mTypeObj;
                    if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {
                        for (TDateRefRecord data : queryResult.mTDateRefResult) {
                            // Read again for each record because, when empty, it may be replaced
                            // by a pending requested symbol below.
                            String symbol = getSymbol();
                            // The trade id is tried before the XqId, and a matched symbol is
                            // removed from the pending set; for example, with pending {A, B} and a
                            // record whose trade id is B, the symbol becomes B and the set becomes
                            // {A}.
                            if (DjHelper.isNullOrEmpty(symbol) && mRequestTDateSymbols != null) {
                                if (mRequestTDateSymbols.contains(data.getTradeId())) {
                                    symbol = data.getTradeId();
                                } else if (mRequestTDateSymbols.contains(data.getXqId())) {
                                    symbol = data.getXqId();
                                }
                                if (!DjHelper.isNullOrEmpty(symbol)) {
                                    mRequestTDateSymbols.remove(symbol);
                                }
                            }
                            // Matching ignores case, so a symbol "abc" matches an id "ABC";
                            // records with no symbol are skipped.
                            if (!DjHelper.isNullOrEmpty(symbol) && ((symbol.compareToIgnoreCase(data.getXqId()) == 0) || (symbol.compareToIgnoreCase(data.getTradeId()) == 0))) {
                                TradeOrder quote = TradeHelper.createQuoteInfo(data);
                                // The matched symbol is stored as the quote's message before it is
                                // applied.
                                quote.setMessage(symbol);
                                applyTDate(quote);
                            }
                        }

                        // Once every pending symbol has been answered, the set becomes null, so
                        // later results skip the pending lookup.
                        if (mRequestTDateSymbols != null && mRequestTDateSymbols.size() == 0) {
                            mRequestTDateSymbols = null;
                        }
                    }
                }
            } else {
                logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", result.mKind, result.mError.getMessage() + "(" + result.mError.getCode() + ")");
            }
        }
    }

    protected boolean isPriceSelectActive() {
        // Returns false when no picker has been set.
        return (mPriceSelectPicker != null && mPriceSelectPicker.getActiveMode());
    }

}
