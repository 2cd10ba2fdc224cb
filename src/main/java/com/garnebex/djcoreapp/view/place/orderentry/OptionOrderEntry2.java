/*
 * Builds option orders from the entry's current account, symbol, quantity, price and trade-date
 * fields, and returns null when a required field is missing. It creates an option order presenter
 * and keeps it in mOrderPresenter. checkPrice then sends the entry's price, limits and pre-order
 * flag to that presenter for validation.
 */
package com.garnebex.djcoreapp.view.place.orderentry;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djcoreapp.view.place.orderbox.main.TradeOrderContainerFactory;

public class OptionOrderEntry2 extends SessionOrderEntry {


    public OptionOrderEntry2(Context context, Object obj, TradeMode presenter, OrderParams params, boolean coverTradeFilter) {
        super(context, obj, presenter, params, coverTradeFilter);
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {

        // Returns null when the account, symbol info, symbol id, quantity or price type is
        // missing. It also returns null when stopCheckAccountLoginTask() is true, the price type
        // is None and the price text is empty.
        if( mTradeAccount == null ||
                mSymbolInfo == null ||
                DjHelper.isNullOrEmpty( mSymbolInfo.getSymbolId()) ||
                DjHelper.isNullOrEmpty( mQty) ||
                mPT == null ||
                (stopCheckAccountLoginTask() && mPT == PriceType.None && "".equals(mPrice)) ) {
            return null;
        }

        OrderEntry orderObj = new OrderEntry();
        orderObj.aid = mTradeAccount.getAccountId();
        orderObj.symbol = mSymbolInfo.getSymbolId();
        orderObj.bs = side;
        orderObj.bs1 = side;

        fillTradeIds(orderObj, mTradeIDResult, mSymbolInfo, null);
        // The order's price type comes from resolveTradeType using both the price text and mPT,
        // and fillPrice then fills the price from the same inputs.
        orderObj.pt = resolveTradeType(mPrice, mPT);
        fillPrice(mTT, mPT, orderObj, mPrice);
        orderObj.ot = mOT;
        orderObj.cond = mCond;
        // The quantity must be integer text: Integer.parseInt throws NumberFormatException on
        // input like "1.5", while null or empty text is already rejected above.
        orderObj.qtyOriginal = Integer.parseInt( mQty );
        orderObj.tt = mTT;

        fillTDate(orderObj, mTDate);
        fillSession(orderObj, mTDate);
        return orderObj;
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params) {
        // The option container is stored in mOrderPresenter, which checkPrice uses. This entry is
        // registered as the container's callback.
        mOrderPresenter =
                TradeOrderContainerFactory.createOrderContainer(
                        context, ProductType.Option, false);
        mOrderPresenter.setCallback(this);
        mOrderPresenter.setParams(params);
        return mOrderPresenter;
    }

    @Override
    protected TradeMode createOrderPresenter(Context context, OrderParams params, boolean isAlternate) {
        // isAlternate is ignored, so an option entry always gets the non-alternate option
        // container.
        return createOrderPresenter(context, params);
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isGoldLinear) {
        // On the gold-linear path the presenter is skipped and the price is reported valid at
        // once.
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


}
