/*
 * Builds emerging-stock orders from the form state held by OrderAccountBase. It checks quantity
 * and price through a presenter created for ProductType.EmgStock. It also applies trade-date query
 * results, including results for symbols requested while the form has no symbol of its own.
 * createOrderPresenter must run before checkQty or checkPrice, because both call the
 * mOrderPresenter it assigns and wires back to this object as callback. buildOrderEntry fills the
 * trade date and session from mTDate.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.view.place.neworder.OrderAccountBase;
import com.garnebex.djcoreapp.view.place.orderbox.main.TradeOrderContainerFactory;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.model.ViewResult;

public class EmgStockOrderEntry extends OrderAccountBase {

    public EmgStockOrderEntry(Context context, Object argv, TradeMode orderPresenter, OrderParams params, boolean doCheckAccountLoginTask) {
        super(context, argv, orderPresenter, params, doCheckAccountLoginTask);
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide bs) {
        if (mTradeAccount == null || DjHelper.isNullOrEmpty(mSymbolInfo.getSymbolId()) || mTradeType == null || mQty.equals("") ||
                ((mPT == PriceType.None) && mQty.equals(""))) return null;

        final OrderEntry orderEntry = new OrderEntry();
        orderEntry.aid = mTradeAccount.getAccountId();
        orderEntry.symbol = mSymbolInfo.getSymbolId();
        orderEntry.bs = bs;
        orderEntry.bs1 = bs;
        // Passes null as the second symbol because this order has a single leg; bs and bs1 both
        // take the requested side.
        fillTradeIds(orderEntry, mTradeIDResult, mSymbolInfo, null);
        orderEntry.pt = PriceType.None;
        orderEntry.price = Double.parseDouble(mPrice);
        orderEntry.ot = AccountType.STOCK;
        // The entered quantity counts lots only for STK_EMG with a known lot size. With mLotSize
        // "1000" and mQty "3", qtyOriginal becomes 3000; otherwise the entered number is sent
        // unchanged.
        int nQty = Integer.parseInt(mQty);
        if (mLotSize != null) {
            if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
                int lotSize = Integer.parseInt(mLotSize);
                nQty = lotSize * nQty;
            }
        }
        orderEntry.qtyOriginal = nQty;
        // The product type is resolved from the account, the emerging-stock product and mTT,
        // rather than copied straight from mTT.
        orderEntry.tt = TradeUtil.getEffectiveType(mTradeAccount, ProductType.EmgStock, mTT);
        orderEntry.cond = TimeInForce.ROD;//固定為ROD

        fillTDate(orderEntry, mTDate);
        fillSession(orderEntry, mTDate);


        return orderEntry;
    }

    @Override
    protected String getSymbol() {
        return mSymbolInfo == null ? "" : mSymbolInfo.getSymbolId();
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params) {
        // Assigns the shared mOrderPresenter field that checkQty and checkPrice depend on, and
        // registers this object as its callback.
        mOrderPresenter = TradeOrderContainerFactory.createOrderContainer(context, ProductType.EmgStock, false);
        mOrderPresenter.setCallback(this);
        mOrderPresenter.setParams(params);
        return mOrderPresenter;
    }

    @Override
    protected TradeMode createOrderPresenter(Context mainView, OrderParams params, boolean isQuickTrade) {
        // The quick-trade flag is ignored; the same presenter setup is used either way.
        return createOrderPresenter(mainView, params);
    }

    @Override
    protected QtyCheckResult checkQty(TradeLimitInfo tradeLimitInfo) {
        return mOrderPresenter.checkOrderQty(tradeLimitInfo);
    }

    @Override
    protected QtyCheckResult checkPrice(boolean clearHPrice) {
        // With clearHPrice false, the symbol, trade type, price type, pre-order allowance, price
        // text and up/down limits go to the presenter for validation. With true, a valid result is
        // returned at once.
        if (!clearHPrice) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPT;
            orderInfo.isPreOrder = isPreOrderAllowed(mTDate);
            orderInfo.strPrice = mPrice;
            orderInfo.limitPair = new Pair2<>(mUpLimit, mDownLimit);
            return mOrderPresenter.checkOrderPrice(orderInfo);
        } else {
            //不檢查
            QtyCheckResult orderValid = new QtyCheckResult();
            orderValid.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return orderValid;
        }
    }


    @Override
    protected void handleViewResult(ViewResult view) {
        if (view == null) return;
        if (view.mKind == TradeRequestType.TYPE_TDATE) {
            if (view.mError == null) {
                if (view.mTypeObj != null && view.mTypeObj instanceof QueryResult) {
                    QueryResult queryResult = (QueryResult) view.mTypeObj;
                    if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {
                        for (TDateRefRecord child : queryResult.mTDateRefResult) {
                            // The symbol is re-read for each record. When the form has no symbol,
                            // a record is claimed if its trade id, or failing that its XQ id, is
                            // still in mRequestTDateSymbols. The claimed id is then removed, so
                            // the pending set shrinks as answers arrive.
                            String symbol = getSymbol();
                            if (DjHelper.isNullOrEmpty(symbol)) {
                                // no current symbol: match against the symbols still waiting for a trade date
                                if (mRequestTDateSymbols != null) {
                                    if (mRequestTDateSymbols.contains(child.getTradeId())) {
                                        symbol = child.getTradeId();
                                    } else if (mRequestTDateSymbols.contains(child.getXqId())) {
                                        symbol = child.getXqId();
                                    }
                                    if (!DjHelper.isNullOrEmpty(symbol)) {
                                        mRequestTDateSymbols.remove(symbol);
                                    }
                                }
                            }
                            // Matching ignores case: a symbol "abc" matches a record whose XQ id
                            // or trade id is "ABC".
                            if (!DjHelper.isNullOrEmpty(symbol)) {
                                if (symbol.compareToIgnoreCase(child.getXqId()) == 0 ||
                                        symbol.compareToIgnoreCase(child.getTradeId()) == 0) {
                                    TradeOrder quoteEntry = TradeHelper.createQuoteInfo(child);
                                    // The matched symbol is stored as the quote entry's message
                                    // before applyTDate receives it.
                                    quoteEntry.setMessage(symbol);
                                    applyTDate(quoteEntry);
                                }
                            }
                        }
                        // Once every pending symbol has been answered, the set is dropped to null,
                        // so later records skip the pending lookup entirely.
                        if (mRequestTDateSymbols != null && mRequestTDateSymbols.size() == 0) {
                            mRequestTDateSymbols = null;
                        }
                    }
                }
            } else {
                // Logs the request kind and the error, formatted as the message followed by its
                // code in parentheses.
                logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", view.mKind, view.mError.getMessage() + "(" + view.mError.getCode() + ")");
            }
        }
    }
}
