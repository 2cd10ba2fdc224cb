/*
 * Shared base for futures-style order entries. It holds an optional price picker, reports the form
 * symbol, delegates quantity checks to the presenter and applies trade-date query results that
 * match the current symbol. Subclasses consult stopCheckAccountLoginTask while building orders, to
 * decide whether an empty price with a None type rejects the order. mOrderPresenter must be set by
 * a subclass's createOrderPresenter before checkQty runs.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.view.place.neworder.OrderAccountBase;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.model.ViewResult;

public abstract class PriceSelectOrderEntry extends OrderAccountBase {

    public PriceSelectOrderEntry(Context context, Object argv, TradeMode orderPresenter, OrderParams params, boolean doCheckAccountLoginTask) {
        super(context, argv, orderPresenter, params, doCheckAccountLoginTask);
    }

    /**
     * Optional; while it is unset, stopCheckAccountLoginTask returns false.
     */
    private XNumberPicker mPriceSelectPicker;

    public void setPriceSelectPicker(XNumberPicker pricePicker) {
        mPriceSelectPicker = pricePicker;
    }

    @Override
    protected String getSymbol() {
        // Returns an empty string when there is no symbol, which makes handleViewResult skip every
        // record.
        return mSymbolInfo == null ? "" : mSymbolInfo.getSymbolId();
    }

    @Override
    protected QtyCheckResult checkQty(TradeLimitInfo tradeLimitInfo) {
        return mOrderPresenter.checkOrderQty(tradeLimitInfo);
    }


    @Override
    protected void handleViewResult(ViewResult view) {
        // Only error-free TYPE_TDATE results with a non-empty QueryResult list are processed;
        // other kinds are ignored, and failures are only logged as message(code).
        if (view==null)return;
        if (view.mKind ==TradeRequestType.TYPE_TDATE) {
            if (view.mError == null) {
                if (view.mTypeObj != null && view.mTypeObj instanceof QueryResult) {
                    QueryResult queryResult = (QueryResult) view.mTypeObj;
                    if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {
                        for (TDateRefRecord child : queryResult.mTDateRefResult) {
                            // A record is applied when the current symbol matches its XQ id or its
                            // trade id, ignoring case; every matching record triggers
                            // applyTDate.
                            String symbol = getSymbol();
                            if (!DjHelper.isNullOrEmpty(symbol)) {
                                if (symbol.compareToIgnoreCase(child.getXqId()) == 0 ||
                                        symbol.compareToIgnoreCase(child.getTradeId()) == 0) {
                                    applyTDate(TradeHelper.createQuoteInfo(child));
                                }
                            }
                        }
                    }
                }
            } else {
                logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", view.mKind, view.mError.getMessage() + "(" + view.mError.getCode() + ")");
            }
        }
    }

    // true while the price picker is in active mode
    protected boolean stopCheckAccountLoginTask() {
        // Reads the picker's active mode on every call, so the result follows the picker's current
        // state.
        if (mPriceSelectPicker != null) {
            return mPriceSelectPicker.getActiveMode();
        }
        return false;
    }
}
