/*
 * Shared base for option-style order entries. Like PriceSelectOrderEntry, it keeps an optional
 * price picker, reports the form symbol, delegates quantity checks and applies matching trade-date
 * records. It also overrides how the trade date and session are written to an order. fillTDate and
 * fillSession both depend on isTradeDateRequired, and both read the session from mTDate rather
 * than from the order info passed in.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.view.place.neworder.OrderAccountBase;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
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

public abstract class SessionOrderEntry extends OrderAccountBase {

    public SessionOrderEntry(Context context, Object argv, TradeMode orderPresenter, OrderParams params, boolean doCheckAccountLoginTask) {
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
        // other kinds are ignored, and failures are only logged.
        if (view == null) return;
        if (view.mKind == TradeRequestType.TYPE_TDATE) {
            if (view.mError == null) {
                if (view.mTypeObj != null && view.mTypeObj instanceof QueryResult) {
                    QueryResult queryResult = (QueryResult) view.mTypeObj;
                    if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {
                        for (TDateRefRecord child : queryResult.mTDateRefResult) {
                            String symbol = getSymbol();
                            // Matching ignores case against the record's XQ id and trade id, and
                            // every matching record is passed to applyTDate.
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
        if (mPriceSelectPicker != null) {
            return mPriceSelectPicker.getActiveMode();
        } else {
            return false;
        }
    }

    @Override
    protected void fillTDate(OrderEntry orderObj, TradeOrder orderInfo) {
        if (isTradeDateRequired()) {
            if (orderInfo!=null) {
                orderObj.tdate = orderInfo.getOrderDate();
                // The session comes from mTDate even though the date comes from orderInfo; the
                // callers shown pass mTDate as orderInfo, so the two agree.
                orderObj.session = mTDate.getSession();
            } else {
                orderObj.session = "";
            }
        } else {
            orderObj.session = "";
        }
    }

    @Override
    protected void fillSession(OrderEntry orderObj, TradeOrder orderInfo) {
        // Writes the session by the same rule as fillTDate, so calling both leaves the same value.
        // A required trade date with a null orderInfo still yields an empty session.
        if (isTradeDateRequired() && orderInfo != null) {
            orderObj.session = mTDate.getSession();
        } else {
            orderObj.session = "";
        }
    }
}
