/*
 * Builds single-leg futures orders from the form state and checks prices through a presenter
 * created for ProductType.Future. Trade-date handling, symbol lookup and quantity checks come from
 * PriceSelectOrderEntry. createOrderPresenter must run first, because checkPrice and checkQty call
 * the mOrderPresenter it assigns.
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

public class FutureOrderEntry extends PriceSelectOrderEntry {
    public FutureOrderEntry(Context context, Object argv, TradeMode orderPresenter, OrderParams params, boolean doCheckAccountLoginTask) {
        super(context, argv, orderPresenter, params, doCheckAccountLoginTask);
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {

        // Returns null when the account, symbol, quantity or price type is missing. It also
        // returns null when the price picker is active with a None price type and an empty price.
        if (mTradeAccount == null) return null;
        if (mSymbolInfo == null || DjHelper.isNullOrEmpty(mSymbolInfo.getSymbolId()) || DjHelper.isNullOrEmpty(mQty) || (mPT == null)
                || (stopCheckAccountLoginTask() && (mPT == PriceType.None) && "".equals(mPrice))) {
            return null;
        }


        final OrderEntry orderEntry = new OrderEntry();
        orderEntry.aid = mTradeAccount.getAccountId();
        orderEntry.symbol = mSymbolInfo.getSymbolId();
        // A single-leg order: bs and bs1 both take the requested side, and no second symbol is
        // passed when filling trade ids.
        orderEntry.bs = side;
        orderEntry.bs1 = side;
        fillTradeIds(orderEntry, mTradeIDResult, mSymbolInfo, null);
        // The price type comes from the entered price and mPT, and fillPrice writes the price;
        // mOT, mCond and mTT are copied unchanged.
        orderEntry.pt = resolveTradeType(mPrice, mPT);
        fillPrice(mTT, mPT, orderEntry, mPrice);
        orderEntry.ot = mOT;
        orderEntry.cond = mCond;
        // mQty must hold an integer here, since the emptiness check above does not parse it.
        orderEntry.qtyOriginal = Integer.parseInt(mQty);
        orderEntry.tt = mTT;

        // Trade date and session are both taken from mTDate.
        fillTDate(orderEntry, mTDate);
        fillSession(orderEntry, mTDate);

        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}"
                , orderEntry.cond
                , orderEntry.pt
        );
        return orderEntry;
    }


    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params) {
        mOrderPresenter = TradeOrderContainerFactory.createOrderContainer(context, ProductType.Future,  false);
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
        // clearHPrice true skips the presenter and returns a valid result; otherwise the current
        // form state is checked by the presenter.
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


}
