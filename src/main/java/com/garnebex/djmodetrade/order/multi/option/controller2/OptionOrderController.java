/*
 * Drives the option order form: it reacts to symbol selection, symbol-info callbacks, price-type
 * changes and field-reset lists, and pushes the results into the view and the quantity, price,
 * info and symbol-select handlers. Selecting a symbol goes through changeSymbolData. If the stock
 * detail carries an exchange or market name, changeSymbolData requests symbol info and stops;
 * onSymbolInfoReady then matches the returned guid and calls changeSymbolData again with data
 * built from the result. mPreQty and mPrePrice are saved before a switch or a send, and
 * onPositionList restores them. Many steps run only when TradeUtil.isTradeSettingEnabled() is
 * false, which resets quantity, price and condition to defaults.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.ForceUpdatePricePresenter;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;

import java.util.List;

public class OptionOrderController extends OptionTradeController2
{
    /**
     * Registers this controller for account changes and trade-quantity-limit callbacks. The view
     * listeners are set separately in onInit.
     */
    public OptionOrderController(
        Context context,
        AbsTradeOrderMultiView2 view,
        AbsTradeOrderMultiSubView2 subView,
        AbsTradeOrderController2 controller)
    {
        super(context, view, subView, controller);

        //初始化時, 取得預設的成交條件
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);

        mView.setOnAccountChangeListener(this);
        mTradeQtyLimitEntry.addCallback(this);
    }

    @Override
    protected void onInit()
    {
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);

        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // A new price presenter is built on every reset, so the price-select listener below must
        // be registered after it; otherwise the view would keep the previous presenter.
        mPriceHandler = new ForceUpdatePricePresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Option);
        mPriceHandler.refreshPrice();

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    /**
     * 當期權商品被選擇的時候
     */
    @Override
    public void onSymbolSelected(SymbolSelectionData symbolSelectionData)
    {
        logger.debug("{}, onOptionSelected, navNodeID={}, monthID={}", TAG, symbolSelectionData.getChangeSymbolData().navNodeID, symbolSelectionData.getMonthid());

        // Without trade settings, quantity and price are marked for a reset before the switch, and
        // the time-in-force is forced to ROD after it.
        if (!TradeUtil.isTradeSettingEnabled())
        {
            applyQtyResetToDefault(true);
            setUpdatePrice(true);
        }

        changeSymbolData(symbolSelectionData);

        if (!TradeUtil.isTradeSettingEnabled())
        {
            mParentView.updateConditionWithReset(TimeInForce.ROD, true);
        }
    }

    @Override
    protected void changeSymbolData(SymbolSelectionData mOptionSymbolData)
    {
        // This is a reference comparison. The same object is skipped, but a different object with
        // equal content is processed again.
        if (this.mOptionSymbolData == mOptionSymbolData)
            return;

        //備份前一筆資訊, 供UI回復顯示用
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();

        mMonthID = mOptionSymbolData.getMonthid();
        mNavNodeID = mOptionSymbolData.getChangeSymbolData().navNodeID;
        mListID = mOptionSymbolData.getChangeSymbolData().listID;

        //商品詳細資料可能為null, 有symbolQuoteID時先查詢商品資訊, 查回後再繼續處理
        StockDetail detail = mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getStockDetail();
        if (detail != null)
        {
            // Cleared first so a stale ID does not remain when the detail has neither field. The
            // exchange wins over the market name: an empty exchange with market name "X" gives
            // "X".
            mSymbolQuoteID = "";
            if (!DjHelper.isNullOrEmpty(detail.getExchange()))
            {
                mSymbolQuoteID = detail.getExchange();
            }
            else if (!DjHelper.isNullOrEmpty(detail.getMarketName()))
            {
                mSymbolQuoteID = detail.getMarketName();
            }

            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID))
            {
                // Returns before mOptionSymbolData is replaced, so the current symbol stays in
                // place until onSymbolInfoReady matches this ID.
                requestSymbolInfoIfVisible(mSymbolQuoteID);
                return;
            }
        }

        //保留切換前的商品
        final SymbolQuery symbolQueryClone = mSymbolData;

        logger.debug("{}, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}", TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()));

        if (!TradeUtil.isTradeSettingEnabled())
        {
            mPriceHandler.updatePriceLimit();

            if (mIsDisconnect)
            {
                if (TradeUtil.isNumeric(mView.getCurrentPrice()))
                {
                    mPriceHandler.updatePriceLimit();
                }

                // The disconnect flag is consumed by the first symbol switch after a disconnect.
                mIsDisconnect = false;
            }
        }

        // Runs before mOptionSymbolData is reassigned, so the clearing acts on the previous
        // symbol's state.
        resetSymbolSelection();
        this.mOptionSymbolData = mOptionSymbolData;

        super.setSymbolData(mOptionSymbolData.getChangeSymbolData());

        updateQtyHandler(ProductType.F_OPTION, mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getStockDetail());

        mView.setSymbols(mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getId(), "");
        mSymbolSelectHandler.setSymbolData(mOptionSymbolData.getChangeSymbolData());
        mPriceHandler.setSymbolData(mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getId());

        mQtyHandler.setCurrentTT(ProductType.F_OPTION);
        mQtyHandler.setSymbolData(mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getId());

        mSymbolSelectHandler.refresh();

        if (!TradeUtil.isTradeSettingEnabled())
        {
            mQtyHandler.setResetToDefault(false);
        }

        if (!TradeUtil.isTradeSettingEnabled())
        {
            mPriceHandler.setResetToDefault(false);
        }

        mView.setMarketEnabled(false);

        mInfoHandler.setOrderType(mOrderType);
        mInfoHandler.refresh();

        // The order is prepared only when the feature flag is on and an account is selected.
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null)
        {
            prepareOrder(mCurrentAccount,
                mCurrentAccount.getTSID(),
                com.garnebex.djcore.data.trade.ProductType.Option,
                ProductType.F_OPTION,
                this.mSymbolData.symbolBaseInfo.getId());
        }

        // Marks price data dirty so refreshTradePrice below reloads it for the new symbol.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;

        applyQtyResetToDefault(false);

        // Clears the cached trade price of the symbol held before the switch, captured in
        // symbolQueryClone above.
        if(symbolQueryClone != null)
            clearTradePriceItem(symbolQueryClone.symbolBaseInfo.getId());

        mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);

        // A quantity passed over from holdings overrides the default quantity once, then is
        // cleared so a later switch does not reuse it.
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty()))
        {
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        refreshSymbolInfo(true);

        refreshTSInfo(true);
        logger.debug("{}, changeOptionData, mIsPriceNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);

        refreshTradePrice(true);

        refreshAccountState();
    }

    /**
     * Returns silently while the order object is not ready. Otherwise it saves the entered
     * quantity and price before onCertReady, so onPositionList can restore them afterwards.
     */
    @Override
    public void onSendOrder(OrderSide orderSide)
    {
        //orderObj還沒準備好
        if (mOrderObj == null)
            return;

        notifyAccountChanged(mCurrentAccount, true);

        //備份前一筆資訊, 供UI回復顯示用
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();

        onCertReady();
    }

    /**
     * 商品資訊查詢回來的資料處理.
     */
    @Override
    public void onSymbolInfoReady(String guid, SymbolInfoCallback callback, TradeSymbolInfo mSymbolInfo)
    {
        // Callbacks that arrive while the form is hidden are dropped.
        if (!isVisible())
            return;

        //以symbolQuoteID查詢的結果: 以查回的資料重新切換商品
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(guid))
        {
            // Cleared before re-entering changeSymbolData, so a later callback with the same guid
            // goes through the normal path below.
            mSymbolQuoteID = "";
            changeSymbolData(buildSymbolSelectionData(mSymbolInfo));
            return;
        }

        // Only the result for the symbol currently held is applied. Results for any other guid are
        // ignored.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getId().equals(guid))
        {
            this.mSymbolInfo = mSymbolInfo;

            // Replaces the base info inside the shared selection data, so the view and the
            // symbol-select handler show the fetched info.
            mOptionSymbolData.getChangeSymbolData().symbolBaseInfo = mSymbolInfo;

            mView.setSymbols(mOptionSymbolData.getChangeSymbolData().symbolBaseInfo.getId(), "");
            mSymbolSelectHandler.setSymbolData(mOptionSymbolData.getChangeSymbolData());
            mSymbolSelectHandler.refresh();

            mPriceHandler.setSuperSymbolInfo(mSymbolInfo);

            logger.debug("{}, onSymbolInfoReady, id={}, GType={}, orgName={}, month={}, sp={}, dp={}",
                TAG,
                mSymbolData.symbolBaseInfo.getId(),
                mSymbolInfo.getGType(),
                mSymbolInfo.getOrgName(),
                mSymbolInfo.getMonth(),
                mSymbolInfo.getSp(),
                mSymbolInfo.getDp());

            mQtyHandler.setSymbolInfo(mSymbolInfo.getStockDetail());
            updateQtyHandler(ProductType.F_OPTION, mSymbolInfo.getStockDetail());

            // This step only ever sets mIsLotSizeUpdate to true; it never clears it.
            if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, mTradeIDResult))
            {
                mIsLotSizeUpdate = true;
            }

            isSymbolInfoDataDirty = false;

            // Without trade settings the price refresh is forced; with them it is not.
            if(!TradeUtil.isTradeSettingEnabled())
                refreshTradePrice(true);
            else
                refreshTradePrice(false);

            checkBuySellButtonState();
        }
    }

    @Override
    protected void resetSymbolSelection()
    {
        // Symbol-bound state is cleared only when a symbol is held. With trade settings enabled,
        // the condition is still reset to the account's default below.
        if (mSymbolData != null)
        {
            clearSymbolState();

            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
            if (!TradeUtil.isTradeSettingEnabled())
            {
                // With no trade settings, the parent view's own default condition is used. The
                // account-based default is used only when settings are enabled.
                mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            }

            mView.setMarketEnabled(false);
            mSymbolSelectHandler.clearSymbol();

            if (!TradeUtil.isTradeSettingEnabled())
            {
                mQtyHandler.resetQty();
            }

            mInfoHandler.refresh();
        }

        if(TradeUtil.isTradeSettingEnabled())
        {
            TimeInForce defaultCond = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
            mParentView.updateConditionWithReset(defaultCond, true);
        }
    }

    @Override
    protected void onTradeInfoList(List<TradeFieldId> ids)
    {
        // Each field ID is handled on its own. A null or empty list does nothing, and unknown IDs
        // are skipped.
        if (ids != null && ids.size() > 0)
        {
            for (TradeFieldId id : ids)
            {
                if (id == TradeFieldId.FIELD_ID_SYMBOL_NAME)
                {
                    // The price item is cleared while mSymbolData is still available, before
                    // clearSymbolState runs.
                    if(mSymbolData != null)
                        clearTradePriceItem(mSymbolData.symbolBaseInfo.getId());

                    clearSymbolState();
                    mInfoHandler.refresh();

                    mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
                    mView.setMarketEnabled(false);
                    mSymbolSelectHandler.clearSymbol();
                }
                else if (id == TradeFieldId.FIELD_ID_QTY)
                {
                    // Emptying the backup means a later onPositionList restores an empty quantity.
                    mPreQty = "";

                    if(mSymbolData != null)
                        mQtyHandler.updateQtyUI();
                    else
                        mQtyHandler.resetQty();
                }
                else if (id == TradeFieldId.FIELD_ID_PRICE)
                {
                    // The price is reset with price updates off and the field disabled. When no
                    // symbol is held, only the price limit is refreshed.
                    isTradePriceDataDirty = false;
                    mPrePrice = "";
                    setUpdatePrice(false);
                    mView.setPriceEnabled(false);

                    if(mSymbolData != null)
                        mPriceHandler.resetPrice();
                    else
                        mPriceHandler.updatePriceLimit();

                }
                else if (id == TradeFieldId.FIELD_ID_INFO)
                {
                    mInfoHandler.refresh();
                }
                else if (id == TradeFieldId.FIELD_ID_BUTTON_GROUP)
                    mView.setMarketEnabled(false);
            }
        }
    }

    /**
     * 重置回一開始的顯示預設值.
     */
    @Override
    protected void onBuyList(List<TradeFieldId> ids)
    {
        if (ids != null && ids.size() > 0)
        {
            // Input is reset once before the loop, and only for a non-empty list.
            resetInput();

            for (TradeFieldId id : ids)
            {
                if (id == TradeFieldId.FIELD_ID_QTY)
                {
                    refreshPrice();

                    if(mSymbolData != null)
                        mQtyHandler.setResetToDefault(true);
                }
                else if (id == TradeFieldId.FIELD_ID_PRICE)
                {
                    refreshLotSize();

                    // The price reload runs only with a symbol. The flags make refreshTradePrice
                    // rebuild the price using the trade settings.
                    if(mSymbolData != null)
                    {
                        isTradePriceDataDirty = true;
                        isTradePriceUpdateWithSetting = true;
                        setUpdatePrice(true);
                        refreshTradePrice(true);
                    }
                }
            }
        }
    }

    /**
     * 保留欄位: 回復前一筆的數量及價格
     */
    @Override
    protected void onPositionList(List<TradeFieldId> ids)
    {
        // Restores the values saved by changeSymbolData or onSendOrder. The symbol name is
        // deliberately left as it is.
        if (ids != null && ids.size() > 0)
        {
            for (TradeFieldId id : ids)
            {
                if (id == TradeFieldId.FIELD_ID_SYMBOL_NAME)
                {
                    //do nothing.
                }
                else if (id == TradeFieldId.FIELD_ID_QTY)
                {
                    mView.setCurrentQty(mPreQty);
                }
                else if (id == TradeFieldId.FIELD_ID_PRICE)
                {
                    setUpdatePrice(false);

                    mPriceHandler.setCurrentPriceValue(mPrePrice);
                    // Forces the presenter to show the restored value instead of resetting it to
                    // its default.
                    mPriceHandler.setForceUpdate(true);

                    mPriceHandler.setResetToDefault(false);
                }
            }
        }
    }

    @Override
    public void onPriceTypeChanged(PriceType type)
    {
        logger.debug("{}, onPriceChanged, changeType={}, priceType={}, mParentView.isResetCond()={}", TAG, type, mPriceType, mParentView.isResetCond());

        if (type != null)
        {
            // The stored condition is reapplied only when the price type actually changes.
            if (type != mPriceType)
            {
                mParentView.updateCondition(mCondType);
            }

            if(!TradeUtil.isTradeSettingEnabled())
            {
                //市價時, 改為ROD
                if (type == PriceType.None && mParentView.isResetCond())
                {
                    mParentView.updateConditionWithReset(com.garnebex.djcoretrade.data.order.TimeInForce.ROD, true);
                }

                // The reset request is acknowledged whether or not a market order triggered ROD.
                mParentView.resetCond();
            }

            if (type != PriceType.None)
            {
                // A limit price is stored and flagged for update without an immediate refresh.
                if (type == PriceType.LIMIT)
                {
                    mPriceType = type;

                    mIsPriceUpdate = true;
                }
                else
                {
                    // Other non-market types refresh only on a real change. The presenter is first
                    // seeded with the price now in the view, so switching from LIMIT with "12.5"
                    // keeps "12.5" as the starting value.
                    if (mPriceType != type)
                    {
                        mPriceType = type;

                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                        refreshTradePrice(true);
                    }
                }
            }
            else    //市價單
            {
                mPriceType = type;
                refreshTradePrice(true);
            }
        }
        else
        {
            // A null type clears the price type, stops price updates and resets the trade price.
            mPriceType = type;

            mIsPriceUpdate = false;
            resetTradePrice();
        }

        logger.debug("{}, onPriceChanged, mIsPriceNeedUpdate={}", TAG, mIsPriceSelectNeedUpdate);
        // The buy and sell buttons are re-evaluated on every path, including the null case.
        checkBuySellButtonState();
    }
}
