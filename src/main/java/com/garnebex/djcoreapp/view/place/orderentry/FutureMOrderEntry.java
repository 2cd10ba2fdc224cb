/*
 * Builds two-leg futures orders whose legs come from mChangeSymbolData, and validates prices
 * through a presenter created for ProductType.FutureM. Trade-date handling, symbol lookup and the
 * quantity check come from PriceSelectOrderEntry. The price check uses mFutureSymbolInfo, set by
 * setFutureSymbolInfo, instead of mSymbolInfo, so that setter should run before checkPrice.
 * createOrderPresenter assigns the mOrderPresenter that checkPrice needs.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.view.place.orderbox.main.TradeOrderContainerFactory;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;

public class FutureMOrderEntry extends PriceSelectOrderEntry {
    public FutureMOrderEntry(Context context, Object argv, TradeMode orderPresenter, OrderParams params, boolean doCheckAccountLoginTask) {
        super(context, argv, orderPresenter, params, doCheckAccountLoginTask);
    }

    /**
     * Symbol sent with price checks; it stays null until setFutureSymbolInfo is called.
     */
    private TradeSymbolInfo mFutureSymbolInfo;

    public void setFutureSymbolInfo(TradeSymbolInfo symbolInfo) {
        mFutureSymbolInfo = symbolInfo;
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {

        // Returns null when the account, changed symbol data, symbol id, quantity or price type is
        // missing. The last guard rejects a None price type with an empty price, but only while
        // the price picker is active.
        if (mTradeAccount == null) return null;
        if (mChangeSymbolData == null) return null;
        if (DjHelper.isNullOrEmpty(mSymbolInfo.getSymbolId())) return null;
        if (DjHelper.isNullOrEmpty(mQty)) return null;
        if (mPT == null) return null;
        SymbolQuery changeSymbolData = mChangeSymbolData;
        if (stopCheckAccountLoginTask() && mPT == PriceType.None && "".equals(mPrice)) {
            return null;
        }


        final OrderEntry orderEntry = new OrderEntry();
        orderEntry.aid = mTradeAccount.getAccountId();
        fillSymbolsAndSides(changeSymbolData, side, orderEntry);
        // The price type is resolved from the entered price together with mPT, and fillPrice then
        // writes the price.
        orderEntry.pt = resolveTradeType(mPrice, mPT);
        fillPrice(mTT, mPT, orderEntry, mPrice);
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        orderEntry.qtyOriginal = Integer.parseInt(mQty);
        orderEntry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE;//期貨固定為F_FUTURE

        fillTDate(orderEntry, mTDate);
        fillSession(orderEntry, mTDate);

        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}"
                , orderEntry.cond
                , orderEntry.pt
        );
        return orderEntry;
    }

    private void fillSymbolsAndSides(SymbolQuery changeSymbolData, OrderSide side, OrderEntry orderObj) {
        // Both symbols are read from mChangeSymbolData, so both of its base infos must be
        // non-null. Trade ids, however, are filled from mSymbolInfo and mSymbolInfo2.
        orderObj.symbol = changeSymbolData.symbolBaseInfo.getSymbolId();
        orderObj.symbol2 = changeSymbolData.symbolBaseInfo2.getSymbolId();
        fillTradeIds(orderObj, mTradeIDResult, mSymbolInfo, mSymbolInfo2);
        // The first leg takes the opposite of the requested side and the second leg the same side.
        // For B this gives bs=B, bs1=S, bs2=B; for S it gives bs=S, bs1=B, bs2=S. Any other side
        // leaves all three unset.
        if (side == OrderSide.B) {
            orderObj.bs = OrderSide.B;
            orderObj.bs1 = OrderSide.S;
            orderObj.bs2 = OrderSide.B;
        } else if (side == OrderSide.S) {
            orderObj.bs = OrderSide.S;
            orderObj.bs1 = OrderSide.B;
            orderObj.bs2 = OrderSide.S;
        }
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params) {
        mOrderPresenter = TradeOrderContainerFactory.createOrderContainer(context, ProductType.FutureM, false);
        mOrderPresenter.setCallback(this);
        mOrderPresenter.setParams(params);
        return mOrderPresenter;
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params, boolean isQuickTrade) {
        // The quick-trade flag is ignored; the normal presenter setup is reused.
        return createOrderPresenter(context, params);
    }


    @Override
    protected QtyCheckResult checkPrice(boolean clearHPrice) {
        // With clearHPrice false, the order state and mFutureSymbolInfo go to the presenter for
        // checking. With true, a valid result is returned without any check.
        if (!clearHPrice) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mFutureSymbolInfo;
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


}
