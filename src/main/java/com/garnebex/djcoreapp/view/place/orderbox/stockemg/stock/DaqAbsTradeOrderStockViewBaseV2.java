/*
 * Shared stock order-box view logic on top of DaqAbsBaseTradeOrderStockPresenterCbViewV2.
 * Order-type and side changes rebuild the presenter's view-item map, add four extra info types and
 * push the result through onChange. The current selection (account, symbol, side, TT, OT,
 * quantity, price type, price, limits) is copied into OrderEntry and OrderParams for confirmation
 * and order helpers, with OT combined with the day-trade flag by TradeViewHelper.toDayTradeType.
 * Margin info is cached in mStockMarginInfo and mirrored to an optional detail handler. A TT
 * action sheet and a pending TradePageHolder page can both change the selection.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.StockOrderEntry;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Map;
import java.util.Vector;

/**
 * Also receives action-sheet clicks, which onItemClick2 maps back to rows of mTTDatas.
 */
public abstract class DaqAbsTradeOrderStockViewBaseV2 extends DaqAbsBaseTradeOrderStockPresenterCbViewV2
        implements ActionSheet.OnItemClickListener {

    public DaqAbsTradeOrderStockViewBaseV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPriceSelected(AccountType orderType) {
        if (orderType == AccountType.STK_DAYTRADE) {
            mOT = AccountType.STK_DAYTRADE;
            // The side is forced to S only on the first switch into day trade, so picking day
            // trade again leaves the user's side unchanged.
            if (!mIsDayTradeSelect) {
                mIsDayTradeSelect = true;
                updateBSTypeView(OrderSide.S);
            }
            // Cost is queried again even when day trade was already selected.
            queryCost(true);
        } else {
            mIsDayTradeSelect = false;
            // Any other type clears the day-trade flag, but only short sell replaces mOT here;
            // other types reach mOT through super.onPriceSelected.
            if (orderType == AccountType.STK_SELL_SHORT) {
                mOT = AccountType.STK_SELL_SHORT;
                updateTabEnabled(mOT, OrderSide.B, mBSGroup);
            }
        }

        // Runs for every order type, after mOT and mIsDayTradeSelect have been updated, so the
        // day-trade state reflects the new choice.
        updateDayTradeState(mTT, mSelectAccount, mStockMarginInfo, false);
        // Day trade stops here: it skips the inherited handling and the OT_CHANGE info refresh
        // that every other type gets.
        if (orderType != AccountType.STK_DAYTRADE) {
            super.onPriceSelected(orderType);
            queryCost(true);
            // The presenter's map is built first and then extended with the warning, short-sell,
            // day-trade and margin info types, so onChange receives both.
            Map<TradeFieldId, Vector<Object>> infoMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
            addInfoParams(infoMap, true,
                    TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                    TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                    TradeInfoType.TRADE_INFO_MARK_DT,
                    TradeInfoType.TRADE_INFO_MARGES_DESC
            );
            onChange(ChangeType.OT_CHANGE, infoMap);
        }
    }

    @Override
    protected void notifyOrderSide(OrderSide bsType) {
        // The inherited side handling runs first, then a BS_CHANGE map gets the same four info
        // types that an order-type change adds.
        super.notifyOrderSide(bsType);
        Map<TradeFieldId, Vector<Object>> infoMap = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
        addInfoParams(infoMap, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC
        );
        onChange(ChangeType.BS_CHANGE, infoMap);
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView absBaseTradeOrderConfirmView) {
        // A null confirm view is ignored; otherwise it receives the cached margin info and whether
        // mLotSize is an odd lot according to TradeUtil.isOddQtyLot.
        if(absBaseTradeOrderConfirmView == null) {
            return;
        }

        absBaseTradeOrderConfirmView.setStockMarginInfo(mStockMarginInfo);
        absBaseTradeOrderConfirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide orderSide) {
        OrderEntry entry = new OrderEntry();
        entry.bs = orderSide;
        // mSelectAccount and mSymbolData are used without null checks, so an account and a symbol
        // must be chosen before an entry is built.
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        entry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        entry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        entry.tradeType = ProductType.Stock;
        entry.tt = mTT;
        // Uses the same toDayTradeType conversion as getOrderSetting, so confirmation and order
        // placement see the same OT.
        entry.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        // Three states: null while no margin info is loaded, true when dt equals the version code
        // of DAYTRADE_YES or DAYTRADE_YES_BUY_FIRST, false for any other code.
        entry.canSymbolDayTrade = (mStockMarginInfo != null) ?
                (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode() ||
                        mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) :
                null;
        // Only None and LIMIT carry mCurrentPrice; for any other price type entry.price keeps its
        // default.
        if ((mPriceType == PriceType.None || mPriceType == PriceType.LIMIT)) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    public void setStockMarginInfo(StockMarginInfo stockMarginInfo) {
        // The info is stored even without a detail handler, so buildConfirmEntry and
        // attachConfirmView still see it.
        mStockMarginInfo = stockMarginInfo;
        if(mStockMarginInfoDetailHandler != null)
        mStockMarginInfoDetailHandler.updateMarginInfo(mStockMarginInfo);
    }

    public void updateBSGroupBackgrounds() {
        // Clears the cached margin info and resets the handler; afterwards canSymbolDayTrade is
        // null and reloadStockMarginInfo does nothing until info is set again.
        mStockMarginInfo = null;
        if (mStockMarginInfoDetailHandler != null)
            mStockMarginInfoDetailHandler.reset();
    }

    protected void reloadStockMarginInfo() {
        // A reload happens only when margin info was already loaded and a symbol ID is present.
        if (mStockMarginInfo != null && TradeViewHelper.isNotEmpty(mSymbolID)) {
            requestStockMarginInfo(mSymbolID);
        }
    }

    protected void requestStockMarginInfo(String symbolId) {
        // The request goes through the detail handler's show; without a handler nothing is
        // requested.
        if (mStockMarginInfoDetailHandler != null) {
            mStockMarginInfoDetailHandler.show(symbolId);
        }
    }

    protected void showTradeTypePicker() {
        ActionSheet actionSheet = new ActionSheet(getContext()).create();

        if (mTTDatas != null) {
            for (ViewStateItem item : mTTDatas) {
                // The row whose value equals mTT is marked Selected; with mTT null every row is
                // Normal. Rows are added in mTTDatas order, which onItemClick2 relies on.
                if (mTT != null && mTT.equals(item.value)) {
                    actionSheet.addItem(
                            item.dispValue,
                            ActionSheet.ItemColor.Selected,
                            this,
                            0);
                } else {
                    actionSheet.addItem(
                            item.dispValue,
                            ActionSheet.ItemColor.Normal,
                            this,
                            0);
                }
            }
        }

        actionSheet.show();

    }

    // position is 1-based
    @Override
    public void onItemClick2(int position, int param) {
        // Positions above the list size are ignored: with three TT items, position 3 selects index
        // 2 and position 4 does nothing.
        if (mTTDatas != null && position <= mTTDatas.size()) {
            updateTTItem(mTTDatas.get(position - 1));
        }
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new StockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected void setExtraDataToOrderHelper(BaseOrderPresenter helper) {
        if (helper == null) {
            return;
        }

        // Only a StockOrderEntry helper receives the price picker; other helper types get nothing
        // extra.
        if (helper instanceof StockOrderEntry) {
            ((StockOrderEntry) helper).setPriceSelectPicker(mPriceSelectPicker);
        }
    }

    @Override
    protected OrderParams getOrderSetting() {
        OrderParams orderParams = new OrderParams();
        orderParams.mTDate = mTDate;
        orderParams.mTradeIDResult = mTradeIDResult;
        orderParams.mChangeSymbolData = mSymbolData;
        orderParams.mTradeAccount = mSelectAccount;
        orderParams.mTradeType = mTradeType;
        // Without resolved symbol info, a TradeSymbolInfo built from mSymbolID alone is passed
        // instead of null.
        orderParams.mSymbolInfo = (mSymbolInfo != null) ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);
        orderParams.mLotSize = mLotSize;
        orderParams.mBS = mBSType;
        orderParams.mTT = mTT;
        orderParams.mOT = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        orderParams.mQty = mCurrentQty;
        orderParams.mPT = mPriceType;
        orderParams.mUpLimit = mUplimit;
        orderParams.mDownLimit = mDownLimit;
        orderParams.mPrice = mCurrentPrice;
        return orderParams;
    }

    protected void resetSymbolName() {
        if (mSelectSymbolName != null) {
            mSelectSymbolName.setText(INVALID_SYMBOL_NAME);
        }
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 tradeOrderConfirmViewV2) {

    }

    @Override
    protected void onFunctionClick() {
        if (mSelectSymbolControl != null) {
            // The function click only clears the symbol edit control, and only when one is
            // attached.
            mSelectSymbolControl.clearEditControl();
        }
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    public boolean hasStockWarning(TradeAccount account, StockMarginInfo stockMarginInfo) {
        // A warning counts only when symbol warnings are enabled for the account, margin info is
        // loaded and its warning text is not empty.
        if (TradeDefaults.isSymWarningEnabled(account) &&
                stockMarginInfo != null)
            return !DjHelper.isNullOrEmpty(stockMarginInfo.warning);

        return false;
    }

    public void showMessage(String message) {

        // Messages raised while the view is hidden are dropped rather than queued.
        if (!mIsVisible) {
            return;
        }

        IconMessageDialog dialog = new IconMessageDialog(getContext());
        dialog.setMessage(message);
        dialog.setConfirmTextRes(AppResources.StringRes.messageBoxConfirm);
        dialog.apply();
    }

    /**
     * 顯示交易資訊
     */
    protected void showTradeInfoList(Vector<TradeInfoType> tradeInfoTypes) {
        if (mPresenter == null) {
            return;
        }

        // The info types are copied into a Vector of Object to match createViewItem; a null group
        // from the presenter leaves the info area unchanged.
        Vector<Object> data = new Vector<>();
        for (TradeInfoType tradeInfoType : tradeInfoTypes) {
            data.add(tradeInfoType);
        }

        ViewStateItemGroup viewStateItemGroup = mPresenter.createViewItem(data);
        if (viewStateItemGroup != null) {
            updateInfoItem(null, viewStateItemGroup);
        }
    }

    protected boolean applyTradePage() {

        TradeParams tradeParams = TradePageHolder.getTradePage(mTradeType);

        if (tradeParams != null) {
            // The pending page is removed as soon as it is found, so it is consumed at most once,
            // even when it is then rejected for lacking symbol data.
            TradePageHolder.removeTradePage(mTradeType);

            if (tradeParams.mSymbolData == null ||
                    tradeParams.mSymbolData.symbolBaseInfo == null) {
                return false;
            }

            // Quantity, price, TT, OT and a present condition are overwritten from the current
            // state only when the page names the symbol already shown (compared ignoring case);
            // for any other symbol the page keeps its own values.
            if (tradeParams.mSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(mSymbolID)) {
                tradeParams.mQty = mCurrentQty;
                tradeParams.mPrice = mCurrentPrice;
                tradeParams.mTT = mTT;
                tradeParams.mOT = mOT;

                if (TimeInForce.isPresent(mCond))
                    tradeParams.mCond = mCond;
            }

            // The side always comes from the current view, whichever symbol the page names.
            tradeParams.mBS = mBSType;


            onTradeParamsChanged(mSelectAccount, tradeParams);
            // True means merged params were handed on; false means there was no usable pending
            // page.
            return true;
        }
        return false;
    }
}
