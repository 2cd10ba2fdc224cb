/*
 * Places domestic stock orders. The symbol comes from mSymbolInfo, and the time-in-force falls
 * back to ROD when none is set. A stock order presenter is created, alternate or not. Quantity and
 * price checks go through it, except that gold-linear prices pass at once. T-date query results
 * are applied to records that match the current symbol. When no symbol is set, the match uses the
 * pending requested symbols, which are consumed as they match. An optional price picker drives
 * stopCheckAccountLoginTask, which decides whether an empty price blocks the order.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.view.place.neworder.OrderAccountBase;
import com.garnebex.djcoreapp.view.place.orderbox.main.TradeOrderContainerFactory;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.view.model.ViewResult;

public class StockOrderEntry extends OrderAccountBase {
    /**
     * Optional picker; while unset, stopCheckAccountLoginTask returns false.
     */
    private XNumberPicker mPriceSelectPicker;

    public StockOrderEntry(Context context, Object obj, TradeMode presenter, OrderParams params, boolean coverTradeFilter) {
        super(context, obj, presenter, params, coverTradeFilter);
    }

    public void setPriceSelectPicker(XNumberPicker view) {
        mPriceSelectPicker = view;
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {

        // Returns null when the account is missing, the symbol is empty or the quantity is empty.
        // An empty price blocks the order only when the picker is active and the price type is
        // None.
        if( mTradeAccount == null ||
                DjHelper.isNullOrEmpty( getSymbol()) ||
                mQty.equals("") ||
                (stopCheckAccountLoginTask() && mPT == PriceType.None && mPrice.equals("")) ) {
            return null;
        }

        OrderEntry orderObj = new OrderEntry();
        orderObj.aid = mTradeAccount.getAccountId();
        // A non-empty getSymbol() implies mSymbolInfo is non-null here.
        orderObj.symbol = mSymbolInfo.getSymbolId();
        orderObj.bs = side;
        orderObj.bs1 = side;

        fillTradeIds(orderObj, mTradeIDResult, mSymbolInfo, null);
        orderObj.pt = resolveTradeType(mPrice, mPT);
        fillPrice(mTT, mPT, orderObj, mPrice);
        orderObj.ot = mOT;
        // Integer.parseInt throws NumberFormatException for non-integer quantity text such as
        // "2.5".
        orderObj.qtyOriginal = Integer.parseInt( mQty );
        orderObj.tt = mTT;
        
        // The condition is kept only when TimeInForce.isPresent accepts it.
        if (TimeInForce.isPresent(mCond)) orderObj.cond = mCond;
        else orderObj.cond = TimeInForce.ROD; //Just give ROD
        
        fillTDate(orderObj, mTDate);
        fillSession(orderObj, mTDate);
        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}", orderObj.cond, orderObj.pt);

        return orderObj;
    }

    @Override
    protected String getSymbol() {
        return (mSymbolInfo == null) ? "" : mSymbolInfo.getSymbolId();
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params) {
        // The default presenter is the non-alternate stock container.
        return createOrderPresenter(context, params, false);
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params, boolean isAlternate) {
        // isAlternate is passed through to the factory, and the result is kept in mOrderPresenter
        // for the quantity and price checks.
        mOrderPresenter =
            TradeOrderContainerFactory.createOrderContainer(
                context, ProductType.Stock, isAlternate);
        mOrderPresenter.setCallback(this);
        mOrderPresenter.setParams(params);
        return mOrderPresenter;
    }

    @Override
    protected QtyCheckResult checkQty(TradeLimitInfo limit) {
        // The quantity check is delegated to the stock presenter.
        return mOrderPresenter.checkOrderQty(limit);
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isGoldLinear) {
        // Gold-linear prices skip the presenter and count as valid.
        if (isGoldLinear) {
            QtyCheckResult qtyResult = new QtyCheckResult();
            qtyResult.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return qtyResult;
        }
        else {
            OrderInfo params = new OrderInfo();
            params.symbolInfo = mSymbolInfo;
            params.tradeType = mTradeType;
            params.tt = mTT;
            params.pt = mPT;
            params.isPreOrder = isPreOrderAllowed(mTDate);
            params.strPrice = mPrice;
            params.limitPair = new Pair2<String, String>(mUpLimit, mDownLimit);
            return mOrderPresenter.checkOrderPrice(params);
        }
    }

    @Override
    protected void handleViewResult(ViewResult result) {
        if (result == null)
            return;
        // Only T-date results are handled; on error the failure is logged and nothing is applied.
        if (result.mKind == TradeRequestType.TYPE_TDATE) {
            if (result.mError != null) {
                logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", result.mKind, result.mError.getMessage() + "(" + result.mError.getCode() + ")");
                return;
            }
            if (result.mTypeObj == null
                    || !(result.mTypeObj instanceof QueryResult)) {
                return;
            }

            QueryResult queryResult = (QueryResult) result.mTypeObj;
            // Once the loop ends, a pending-symbol set that has become empty is dropped to null.
            if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {
                for (TDateRefRecord record : queryResult.mTDateRefResult) {
                    // Without a symbol, take the one of a pending T-date request that matches this record
                    String symbol = getSymbol();
                    // The trade id is tried before the xq id, and a matched symbol is removed so
                    // each pending symbol is used once. For example, with pending {"A"}, a record
                    // with trade id "A" yields "A" and empties the set.
                    if (DjHelper.isNullOrEmpty(symbol) && mRequestTDateSymbols != null) {
                        if (mRequestTDateSymbols.contains(record.getTradeId()))
                            symbol = record.getTradeId();
                        else if (mRequestTDateSymbols.contains(record.getXqId()))
                            symbol = record.getXqId();

                        if (!DjHelper.isNullOrEmpty(symbol))
                            mRequestTDateSymbols.remove(symbol);
                    }

                    // A match on either id produces a TradeOrder tagged with the symbol through
                    // setMessage, which applyTDate then receives.
                    if (!DjHelper.isNullOrEmpty(symbol)) {
                        if (symbol.compareToIgnoreCase(record.getXqId()) == 0
                                || symbol.compareToIgnoreCase(record.getTradeId()) == 0) {
                            TradeOrder o = TradeHelper.createQuoteInfo(record);
                            o.setMessage(symbol);
                            applyTDate(o);
                        }
                    }
                }

                //Set to null right away...
                if (mRequestTDateSymbols != null && mRequestTDateSymbols.size() == 0)
                    mRequestTDateSymbols = null;
            }
        }
    }


    // Whether the price picker is in its active mode
    protected boolean stopCheckAccountLoginTask() {
        // Returns false when no picker was set.
        return mPriceSelectPicker != null ? mPriceSelectPicker.getActiveMode() : false;
    }
}
