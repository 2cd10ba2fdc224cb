/*
 * Base view for the stock order box that turns its inherited order state into what the order flow
 * consumes. Buy/sell changes rebuild the warning, short-sell, day-trade and margin notes and push
 * them back through onChange. The same account, symbol, quantity, price and type fields feed both
 * buildConfirmEntry and getOrderSetting, so the confirm view and the order helper see matching
 * values. restoreTradeParams reads a page snapshot saved in TradePageHolder for this trade type
 * once, merges it with the current input and hands it to onTradeParamsChanged.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.StockOrderEntry;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Map;
import java.util.Vector;

/**
 * 對專案而言的abstract
 *
 */
public abstract class DaqAbsTradeOrderStockViewBaseV3 extends DaqAbsBaseTradeOrderStockPresenterCbViewV3 //
    implements ActionSheet.OnItemClickListener
{
    public DaqAbsTradeOrderStockViewBaseV3(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    protected void notifyOrderSide(OrderSide buysell)
    {
        super.notifyOrderSide(buysell);

        //更新提醒字樣
        Map<TradeFieldId, Vector<Object>> data = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
        // The BS_CHANGE map is built after super has applied the new side, so the four added info
        // markers are worked out for that side before onChange redraws them.
        addInfoParams(data, true, //
            TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC, //
            TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC, //
            TradeInfoType.TRADE_INFO_MARK_DT, //
            TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.BS_CHANGE, data);
    }



    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView confirmView)
    {
        // A null confirm view is ignored, so neither the margin info nor the odd-lot flag is set.
        if (confirmView == null) {
            return;
        }
        confirmView.setStockMarginInfo(mStockMarginInfo);
        // The odd-lot flag is worked out from the current lot size each time a confirm view is
        // attached.
        confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs)
    {
        OrderEntry oe = new OrderEntry();
        oe.bs = bs;
        oe.aid = mSelectAccount.getAccountId();
        oe.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();

        oe.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);

        oe.dispSymbolPair = OrderPlaceText.getSymbolDisplay(this.getContext(), mTradeType, mBSType, mSymbolData);
        oe.tradeType = ProductType.Stock;
        oe.tt = mTT;
        oe.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        oe.pt = mPriceType;
        oe.qty = mCurrentQty;
        // This is three-valued: null when no margin info has arrived, true when dt equals the
        // version code of DAYTRADE_YES or of DAYTRADE_YES_BUY_FIRST, and false for any other code.
        oe.canSymbolDayTrade = (mStockMarginInfo != null) ? (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode()
            || mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) : null;

        // The price is copied only for None and LIMIT price types. For any other type, oe.price
        // keeps whatever default OrderEntry gives it.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            oe.price = mCurrentPrice;
        }

        return oe;
    }

    @Override
    public void setStockMarginInfo(StockMarginInfo stockMarginInfo)
    {
        mStockMarginInfo = stockMarginInfo;
    }

    @Override
    public void clearStockMarginInfo()
    {
        mStockMarginInfo = null;
    }

    @Override
    public void onItemClick2(int which, int id)
    {
        // which is used as a 1-based position. With three entries, which = 3 picks index 2, while
        // which = 4 is past the end and returns without a change.
        if (mTTDatas == null || which > mTTDatas.size()) {
            return;
        }
        updateTTSelection(mTTDatas.get(which - 1));
    }

    @Override
    protected BaseOrderPresenter createOrderHelper()
    {
        return new StockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected void setExtraDataToOrderHelper(BaseOrderPresenter orderHelper)
    {
        if (orderHelper == null) {
            return;
        }

        // Only a StockOrderEntry receives the price picker. Any other helper is left as it is.
        if (orderHelper instanceof StockOrderEntry) {
            StockOrderEntry helper = (StockOrderEntry) orderHelper;
            helper.setPriceSelectPicker(mPriceSelectPicker);
        }
    }

    @Override
    protected OrderParams getOrderSetting()
    {
        OrderParams eps = new OrderParams();
        eps.mTDate = mTDate;
        eps.mTradeIDResult = mTradeIDResult;
        eps.mChangeSymbolData = mSymbolData;
        eps.mTradeAccount = mSelectAccount;
        eps.mTradeType = mTradeType;
        // When no symbol info is cached, a new TradeSymbolInfo is built from mSymbolID, so the
        // order helper always gets a non-null object here.
        eps.mSymbolInfo = ((mSymbolInfo != null) ? mSymbolInfo : new TradeSymbolInfo(mSymbolID));
        eps.mLotSize = mLotSize;
        eps.mBS = mBSType;
        eps.mTT = mTT;
        // The OT is merged with the day-trade toggle in the same way as in buildConfirmEntry, so
        // the order setting and the confirm entry agree.
        eps.mOT = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        eps.mQty = mCurrentQty;
        eps.mPT = mPriceType;
        eps.mUpLimit = mUplimit;
        eps.mDownLimit = mDownLimit;
        eps.mPrice = mCurrentPrice;
        return eps;
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard()
    {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView)
    {
    }

    protected void showTradeInfo(Vector<TradeInfoType> types)
    {
        if (mPresenter == null) {
            return;
        }

        // Each type is copied into a Vector<Object> for createViewItem. If the presenter returns
        // no group, the info area is left unchanged.
        Vector<Object> infoObjs = new Vector<>();
        Object o;
        for (TradeInfoType t : types) {
            o = t;
            infoObjs.add(o);
        }

        ViewStateItemGroup itemGroup = mPresenter.createViewItem(infoObjs);
        if (itemGroup != null) {
            updateInfoItem(null, itemGroup);
        }
    }

    /**
     * @return TRUE 代表切換報價
     */
    protected boolean restoreTradeParams()
    {
        // The snapshot is removed as soon as it is read, so it is used at most once. It returns
        // false when there is no snapshot or when the snapshot has no symbol data, even though the
        // snapshot has already been removed. Quantity, price, TT and OT are carried over only when
        // the saved symbol id matches mSymbolID, ignoring case. The condition is carried over only
        // when the current value is present. The side is always overwritten with the current one
        // before the snapshot is applied.
        TradeParams oldParam = TradePageHolder.getTradePage(mTradeType);
        if (oldParam != null) {
            TradePageHolder.removeTradePage(mTradeType);

            if (oldParam.mSymbolData == null || oldParam.mSymbolData.symbolBaseInfo == null) {
                return false;
            } else {
                if (oldParam.mSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(mSymbolID)) {
                    oldParam.mQty = mCurrentQty;
                    oldParam.mPrice = mCurrentPrice;
                    oldParam.mTT = mTT;
                    oldParam.mOT = mOT;
                    if (TimeInForce.isPresent(mCond)) {
                        oldParam.mCond = mCond;
                    }
                }
                oldParam.mBS = mBSType;
                onTradeParamsChanged(mSelectAccount, oldParam);
                return true;
            }
        }

        return false;
    }
}
