/*
 * Completes the intraday odd-lot order page by turning its current field state into order data and
 * keeping margin-info views in sync. buildConfirmEntry feeds the confirmation screen, and
 * getOrderSetting hands the same field state to the order helper built by createOrderHelper.
 * restoreTradeParams takes back a trade page saved in TradePageHolder, applies it once, and
 * removes it. getFivePriceKeyboard returns whichever keyboard is showing, which lets shared code
 * work on either board.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.quoteodd;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcoreapp.view.place.orderentry.StockOrderEntry;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.helper.StockMarginInfoDialog;

import java.util.Map;
import java.util.Vector;

/**
 * 類別描述: 股票下單頁面，個股盤中零股交易 abstract 父類別<br/>
 **/

public abstract class DaqAbsTradeOrderStockQuoteOddViewBase extends DaqAbsBaseTradeOrderStockQuoteOddPresenterCbView implements
        com.garnebex.djcoreview.widget.dialog.ActionSheet.OnItemClickListener
{
    /**
     * 個股資訊維持率點擊後專用 dailog
     */
    protected StockMarginInfoDialog mStockMarginInfoDetailHandler;

    /**
     * DaqAbsTradeOrderStockQuoteOddViewBase
     *
     * @param context      Context
     * @param attributeSet AttributeSet
     */
    public DaqAbsTradeOrderStockQuoteOddViewBase(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    protected void notifyOrderSide(OrderSide side)
    {
        super.notifyOrderSide(side);
        // After the base class records the side, the buy/sell change is rebuilt through the
        // presenter, and the four warning, short-sell, day-trade and margin descriptions are added
        // so their text follows the new side.
        Map<TradeFieldId, Vector<Object>> result = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
        this.addInfoParams(result, true, TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC, TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC, TradeInfoType.TRADE_INFO_MARK_DT, TradeInfoType.TRADE_INFO_MARGES_DESC);
        this.onChange(ChangeType.BS_CHANGE, result);
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView confirmView)
    {
        if (null == confirmView)
            return;
        confirmView.setStockMarginInfo(mStockMarginInfo);
        // Also tells the confirm view whether the lot size counts as odd-lot, according to
        // TradeUtil.
        confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide orderSide)
    {
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.bs = orderSide;
        orderEntry.aid = mSelectAccount.getAccountId();
        orderEntry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        orderEntry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        orderEntry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        orderEntry.tradeType = ProductType.Stock;
        orderEntry.tt = mTT;
        // The order type sent is derived from both the selected order type and the day-trade
        // checkbox.
        orderEntry.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        orderEntry.pt = mPriceType;
        orderEntry.qty = mCurrentQty;
        // Null means no margin info was loaded. Otherwise day trading is allowed only when the dt
        // code equals DAYTRADE_YES or DAYTRADE_YES_BUY_FIRST.
        orderEntry.canSymbolDayTrade = null;
        if (mStockMarginInfo != null)
        {
            orderEntry.canSymbolDayTrade = mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode() || mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode();
        }
        // A price is attached only for a limit price or an unset price type. For other price
        // types, price keeps the default that OrderEntry gives it.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT)
        {
            orderEntry.price = mCurrentPrice;
        }
        return orderEntry;
    }

    @Override
    public void setStockMarginInfo(StockMarginInfo margin)
    {
        super.setStockMarginInfo(margin);
        // The dialog gets the same margin data as the page, so a dialog that is already open shows
        // the new figures.
        if (null != mStockMarginInfoDetailHandler)
            mStockMarginInfoDetailHandler.updateMarginInfo(margin);
    }

    @Override
    public void clearStockMarginInfo()
    {
        super.clearStockMarginInfo();
        if (null != mStockMarginInfoDetailHandler)
            mStockMarginInfoDetailHandler.reset();
    }

    /**
     * The V2 confirm view gets no margin or odd-lot data from this class.
     */
    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView)
    {
    }

    protected void refreshStockMarginDetail()
    {
        // A margin detail query is made only when the current session is not an odd-lot session,
        // margin info is loaded, and the symbol id counts as a positive number for TradeUtil.
        if (!isOddLotType(mTT) && mStockMarginInfo != null)
        {
            if (TradeUtil.isPositiveNumber(mSymbolID))
                queryStockMarginDetail(mSymbolID);
        }
    }

    /**
     * 查詢個股資訊(最新維持率)
     *
     * @param symbolId
     */
    protected void queryStockMarginDetail(String symbolId)
    {
        if (null != mStockMarginInfoDetailHandler)
            mStockMarginInfoDetailHandler.show(symbolId);
    }

    @Override
    public void onItemClick2(int parentPos, int position)
    {
        // parentPos is treated as a 1-based position in mTTDatas, so position 1 selects the first
        // session item. The position argument is ignored.
        if (mTTDatas != null && parentPos <= mTTDatas.size())
        {
            updateTTSelection(mTTDatas.get(parentPos - 1));
        }
    }

    @Override
    protected BaseOrderPresenter createOrderHelper()
    {
        // The order helper is built with this view passed twice and with the page's order-mode
        // support. setExtraDataToOrderHelper then adds the extra data it needs.
        return new StockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected void setExtraDataToOrderHelper(BaseOrderPresenter helper)
    {
        if (null == helper)
            return;
        // Only a StockOrderEntry gets the price picker. Other helper types receive nothing.
        if (helper instanceof StockOrderEntry)
        {
            ((StockOrderEntry) helper).setPriceSelectPicker(mPriceSelectPicker);
        }
    }

    @Override
    protected OrderParams getOrderSetting()
    {
        OrderParams params = new OrderParams();
        params.mTDate = mTDate;
        params.mTradeIDResult = mTradeIDResult;
        params.mChangeSymbolData = mSymbolData;
        params.mTradeAccount = mSelectAccount;
        params.mTradeType = mTradeType;
        // When no symbol info has been fetched, a TradeSymbolInfo is built from the bare symbol
        // id, so the helper never gets a null here.
        params.mSymbolInfo = mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        params.mLotSize = mLotSize;
        params.mBS = mBSType;
        params.mTT = mTT;
        params.mOT = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        params.mQty = mCurrentQty;
        params.mPT = mPriceType;
        params.mUpLimit = mUplimit;
        params.mDownLimit = mDownLimit;
        params.mPrice = mCurrentPrice;

        return params;
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard()
    {
        // The odd-lot keyboard wins only while it is visible. Otherwise the regular keyboard is
        // returned even if it is hidden.
        if (mOddTradeFivePriceKeyboard.getVisibility() == VISIBLE)
            return mOddTradeFivePriceKeyboard;
        else
            return mTradeFivePriceKeyboard;
    }

    protected void showTradeMessages(Vector<TradeInfoType>typeVector)
    {
        if(mPresenter == null)
            return;

        // The info types are copied into a Vector<Object> because createViewItem takes one.
        Vector<Object> objectVector = new Vector<>();
        for(TradeInfoType type : typeVector)
            objectVector.add(type);
        ViewStateItemGroup group = mPresenter.createViewItem(objectVector);

        if(group != null)
            updateInfoItem(null,group);
    }

    protected boolean restoreTradeParams()
    {
        //還原暫存的交易資料
        TradeParams params = TradePageHolder.getTradePage(mTradeType);
        if(params == null)
            return false;

        // The saved page is removed as soon as it is read, so it applies only once. A page without
        // symbol data is still discarded, and the method then returns false.
        TradePageHolder.removeTradePage(mTradeType);

        if(params.mSymbolData == null || params.mSymbolData.symbolBaseInfo == null)
            return false;

        //Pick 商品
        if(params.mSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(mSymbolID))
        {
            params.mQty = mCurrentQty;
            params.mPrice = mCurrentPrice;
            params.mTT = mTT;
            params.mOT = mOT;
            if(TimeInForce.isPresent(mCond))
                params.mCond = mCond;
        }
        //設置BS
        params.mBS = mBSType;

        onTradeParamsChanged(mSelectAccount,params);

        return true;
    }

}
