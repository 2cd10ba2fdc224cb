/*
 * Builds two-leg option orders from mSymbolInfo and mSymbolInfo2 and checks them through a
 * presenter created for ProductType.OptionM. It relies on SessionOrderEntry for trade-date
 * handling and for the session rules applied by fillTDate and fillSession. createOrderPresenter
 * has to run before checkPrice or checkQty, since both call the mOrderPresenter it assigns.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.view.place.orderbox.main.TradeOrderContainerFactory;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;

public class OptionOrderEntry extends SessionOrderEntry {
    public OptionOrderEntry(Context context, Object argv, TradeMode orderPresenter, OrderParams params, boolean doCheckAccountLoginTask) {
        super(context, argv, orderPresenter, params, doCheckAccountLoginTask);
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {


        // Returns null when the account, either leg's symbol, the quantity or the price type is
        // missing. It also returns null when the picker is active with a None price type and an
        // empty price.
        if (mTradeAccount == null) return null;
        if (mSymbolInfo == null || DjHelper.isNullOrEmpty(mSymbolInfo.getSymbolId()) || mSymbolInfo2 == null || DjHelper.isNullOrEmpty(mSymbolInfo2.getSymbolId()) ||
                DjHelper.isNullOrEmpty(mQty) || (mPT == null)
                || (stopCheckAccountLoginTask() && (mPT == PriceType.None) && "".equals(mPrice))) {
            return null;
        }


        final OrderEntry orderEntry = new OrderEntry();
        orderEntry.aid = mTradeAccount.getAccountId();
        // bs takes the requested side, while each leg's side comes from mBS and mBS2 as set in the
        // form, not from side.
        orderEntry.bs = side;
        orderEntry.symbol = mSymbolInfo.getSymbolId();
        orderEntry.symbol2 = mSymbolInfo2.getSymbolId();
        orderEntry.bs1 = mBS;
        orderEntry.bs2 = mBS2;
        fillTradeIds(orderEntry, mTradeIDResult, mSymbolInfo, mSymbolInfo2);
        // The price type is resolved from the entered price and mPT, and fillPrice writes the
        // price itself.
        orderEntry.pt = resolveTradeType(mPrice, mPT);
        fillPrice(mTT, mPT, orderEntry, mPrice);
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        orderEntry.qtyOriginal = Integer.parseInt(mQty);
        orderEntry.tt = mTT;


        // The SessionOrderEntry overrides set the trade date only when one is required and mTDate
        // is present; otherwise the session is set empty.
        fillTDate(orderEntry, mTDate);
        fillSession(orderEntry, mTDate);


        return orderEntry;
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params) {
        mOrderPresenter = TradeOrderContainerFactory.createOrderContainer(context, ProductType.OptionM, false);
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
        // With clearHPrice false, both legs, their sides and the price limits go to the presenter,
        // with limitPair and limitPair2 built from the same mUpLimit and mDownLimit. With true, a
        // valid result is returned unchecked.
        if (!clearHPrice) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.symbolInfo2 = mSymbolInfo2;
            orderInfo.bs = mBS;
            orderInfo.bs2 = mBS2;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPT;
            orderInfo.isPreOrder = isPreOrderAllowed(mTDate);
            orderInfo.strPrice = mPrice;
            orderInfo.limitPair = new Pair2<>(mUpLimit, mDownLimit);
            orderInfo.limitPair2 = new Pair2<>(mUpLimit, mDownLimit);


            return mOrderPresenter.checkOrderPrice(orderInfo);
        } else {
            //不檢查
            QtyCheckResult orderValid = new QtyCheckResult();
            orderValid.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return orderValid;
        }
    }


}
