/*
 * Drives the futures order form. It wires the view's listeners, tracks the selected symbol and
 * refreshes the price, quantity and info handlers when that symbol changes. A symbol change runs
 * in two passes: if the symbol detail carries a quote ID, changeSymbolData first re-requests
 * symbol info under that ID and returns. onSymbolInfoReady then feeds the result back into
 * changeSymbolData, or merges it into mSymbolData when the ID matches the current symbol. mPreQty
 * and mPrePrice snapshot the form before changes so onPositionList can restore them.
 * TradeUtil.isTradeSettingEnabled decides whether values are reset to defaults.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.ForceUpdatePricePresenter;

import java.util.List;

public class FutureTradeOrderController22 extends FutureOrderController {

    public FutureTradeOrderController22(Context context, TradeOrderFutureView2 view,
                                        AbsTradeOrderMultiSubView2 subView, AbsTradeOrderController2 parentController) {
        super(context, view, subView, parentController);
        // The time-in-force default is taken from the account current at construction; mCondType
        // is reused in onPriceTypeChanged whenever the price type changes.
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.Future);

        // These two registrations live in the constructor rather than onInit, so they are made
        // once per instance and are not repeated by onInit.
        mView.setOnAccountChangeListener(this);
        mTradeQtyLimitEntry.addCallback(this);
    }

    @Override
    protected void onInit() {
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Must come after super.onReset so the price-select listener bound below gets this new
        // ForceUpdatePricePresenter instance rather than an older handler.
        mPriceHandler = new ForceUpdatePricePresenter(mContext, mView, ProductType.Future);
        mPriceHandler.refreshPrice();

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    public void onResult(SymbolQuery symbolData) {
        // With trade settings off, a newly picked symbol forces defaults and turns price updating
        // on; with them on, the current values are kept.
        if (!TradeUtil.isTradeSettingEnabled()) {
            setResetToDefault(true);
            setUpdatePrice(true);
        }

        changeSymbolData(symbolData);
    }

    @Override
    protected void changeSymbolData(SymbolQuery symbolData) {
        // Reference comparison: only the identical object is skipped, and an equal but separate
        // SymbolQuery goes through the full change.
        if (mSymbolData == symbolData) {
            return;
        }

        // Snapshot before any reset so onPositionList can put the user's quantity and price back.
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();

        // mListID is stored even when the quote-ID branch below returns early.
        mListID = symbolData.listID;

        if (symbolData.symbolBaseInfo.getDetail() != null) {
            // 先以報價代碼重新取得商品資訊
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getPrimaryQuoteID())) {
                // The primary quote ID wins over the plain quote ID; if both are empty,
                // mSymbolQuoteID keeps whatever value it already had.
                mSymbolQuoteID = symbolData.symbolBaseInfo.getDetail().getPrimaryQuoteID();
            } else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getQuoteID())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getDetail().getQuoteID();
            }

            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
                // First pass ends here; onSymbolInfoReady recognises the reply by mSymbolQuoteID
                // and calls back into this method with the rebuilt symbol.
                reloadSymbolInfo(mSymbolQuoteID, true);
                return;
            }
        }

        // Kept so its trade-price request can be cancelled once the new symbol is installed.
        SymbolQuery oldSymbolData = mSymbolData;
        logger.debug("{}, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}, mIsDisconnect={}", TAG, mPriceType, mView.getCurrentPrice(), TradeUtil.isNumeric(mView.getCurrentPrice()), mIsDisconnect);
        if (!TradeUtil.isTradeSettingEnabled()) {
            // When reconnecting, the limit update repeats only if the price field still holds a
            // number; the flag is cleared either way.
            mPriceHandler.updatePriceLimit();
            if (mIsDisconnect) {
                if (TradeUtil.isNumeric(mView.getCurrentPrice())) {      // 改用 price 有無數字來決定
                    mPriceHandler.updatePriceLimit();
                }
                mIsDisconnect = false;
            }
        }
        // Runs while mSymbolData still points at the old symbol, because resetSymbolView clears
        // only when a symbol is present.
        resetSymbolView();

        mSymbolData = symbolData;

        // Fully qualified because the imported ProductType is a different class from this
        // order-side ProductType.
        updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getDetail());

        logger.debug("QTY issue, changeSymbolData, symbolData.symbolBaseInfo.getSymbolID()={}", symbolData.symbolBaseInfo.getSymbolID());
        mParentView.setSymbolData(symbolData);
        mView.setSymbols(symbolData.symbolBaseInfo.getSymbolID(), "");

        mSymbolSelectHandler.setSymbolData(symbolData);
        mPriceHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolID());
        mQtyHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolID());
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE);
        mSymbolSelectHandler.refreshView();

        // Cleared after the handlers have received the new symbol, so the default reset requested
        // in onResult applies to this change only.
        if (!TradeUtil.isTradeSettingEnabled()) {
            mQtyHandler.setResetToDefault(false);
        }
        if (!TradeUtil.isTradeSettingEnabled()) {
            mPriceHandler.setResetToDefault(false);
        }

        mView.setMarketEnabled(false);
        mInfoHandler.refresh();
        // Order preparation happens only when the config flag is on and an account is selected.
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Future, com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, symbolData.symbolBaseInfo.getSymbolID());
        }
        isTradePriceDataDirty = true;
        logger.debug("{}, changeSymbolData, mIsPriceNeedUpdate={}", TAG, mIsPriceUpdate);
        // Clears the flag that onResult may have set for this change.
        setResetToDefault(false);

        // Unsubscribes the previous symbol's price only after the new one is set; nothing is
        // cancelled on the first selection.
        if(oldSymbolData != null)
        unRequestTradePrice(oldSymbolData.symbolBaseInfo.getSymbolID());
        mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);

        // 傳入暫存的買賣張數
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }
        // Falls back to an empty ID if no base info is present.
        reloadSymbolInfo(mSymbolData != null && mSymbolData.symbolBaseInfo != null ? mSymbolData.symbolBaseInfo.getSymbolID() : "", true);
        refreshTradePrice(true);
        refreshTradeId(true);

        refreshAccountState();
    }

    @Override
    public void onSendOrder(OrderSide side) {
        // Without an order object nothing is sent and the snapshot is left unchanged.
        if (mOrderObj == null) {
            return;
        }

        // Refreshes account state and snapshots the form before onCertReady continues the send.
        notifyAccountChanged(mCurrentAccount, true);
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();

        onCertReady();
    }

    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback who, TradeSymbolInfo data) {
        // Replies that arrive while the form is hidden are dropped, including the quote-ID reply,
        // so the second pass of a symbol change does not run.
        if (!isVisible()) {
            return;
        }

        logger.debug("onSymbolInfoReady, mSymbolQuoteID={}, symbolId={}", mSymbolQuoteID, symbolID);
        // 收到報價代碼的 symbol info
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {
            mSymbolQuoteID = "";
            changeSymbolData(createSymbolData(data));
            return;
        }

        // 傳入暫存的買賣張數
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        // Only info for the currently selected symbol ID updates state; other replies fall
        // through.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)) {
            mSymbolInfo = data;

            mPriceHandler.setSuperSymbolInfo(mSymbolInfo);

            // Replaces the base info with the fuller TradeSymbolInfo so views and handlers see the
            // details just received.
            mSymbolData.symbolBaseInfo = mSymbolInfo;
            mParentView.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.refreshView();

            logger.debug("{}, onSymbolInfoReady, id={}, GType={}, orgName={}, month={}, QuoteID={}", TAG, mSymbolData.symbolBaseInfo.getSymbolID(), data.getGType(), data.getOrgName(), data.getMonth(), mSymbolInfo.getDetail().getQuoteID());

            mQtyHandler.setSymbolInfo(data.getDetail());
            updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_FUTURE, data.getDetail());
            // Once checkOrderCondition returns true, mIsLotSizeUpdate stays true; nothing here
            // sets it back to false.
            if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, data, mTradeIDResult)) {
                mIsLotSizeUpdate = true;
            }

            isSymbolInfoDataDirty = false;

            // The argument to refreshTradePrice is true when trade settings are off and false when
            // they are on.
            if (!TradeUtil.isTradeSettingEnabled()) {
                refreshTradePrice(true);
            } else {
                refreshTradePrice(false);
            }
            updateBuySellButtonState();
        }
    }

    @Override
    protected void resetSymbolView() {
        // Clears only when a symbol is present, but with trade settings on, the account's default
        // condition is applied even when no symbol is selected.
        if (mSymbolData != null) {
            clearSymbolData();
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);

            if (!TradeUtil.isTradeSettingEnabled()) {
                mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            }

            mView.setMarketEnabled(false);

            mSymbolSelectHandler.clearSymbol();

            if (!TradeUtil.isTradeSettingEnabled()) {
                mQtyHandler.resetQty();
            }
            mInfoHandler.refresh();
        }

        if (TradeUtil.isTradeSettingEnabled()) {
            TimeInForce cond = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, ProductType.Future);
            mParentView.updateConditionWithReset(cond, true);
        }
    }

    @Override
    protected void onTradeInfoList(List<TradeFieldId> fields) {
        // A null or empty list is a no-op; otherwise each locked field is handled on its own.
        if (fields == null || fields.size() <= 0) {
            return;
        }

        for (TradeFieldId field : fields) {
            if (field == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                if (mSymbolData != null) {
                    // Price polling for the symbol is cancelled before its data is cleared, while
                    // its ID can still be read.
                    unRequestTradePrice(mSymbolData.symbolBaseInfo.getSymbolID());
                }
                clearSymbolData();
                mInfoHandler.refresh();
                mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
                mView.setMarketEnabled(false);

                mSymbolSelectHandler.clearSymbol();
            } else if (field == TradeFieldId.FIELD_ID_QTY) {                        // 鎖 Qty 所有動作
                // With mPreQty cleared, a later onPositionList restore puts an empty quantity
                // back, e.g. lock QTY then restore gives "".
                mPreQty = "";
                if (mSymbolData != null) {
                    mQtyHandler.updateQtyUI();
                } else {
                    mQtyHandler.resetQty();
                }
            } else if (field == TradeFieldId.FIELD_ID_PRICE) {                       // 鎖價格動作
                // Marks price data clean and stops polling so a locked price field is not
                // overwritten by new quotes.
                isTradePriceDataDirty = false;
                mPrePrice = "";
                setUpdatePrice(false);                              // 停止價格輪詢

                mView.setPriceLoading(false);

                if (mSymbolData != null) {
                    mPriceHandler.resetPrice();
                } else {
                    mPriceHandler.updatePriceLimit();
                }
            } else if (field == TradeFieldId.FIELD_ID_INFO) {
                mInfoHandler.refresh();
            } else if (field == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                mView.setMarketEnabled(false);
            }
        }
    }

    /**
     * 委託單解鎖
     */
    @Override
    protected void onBuyList(List<TradeFieldId> fields) {
        if (fields == null || fields.size() <= 0) {
            return;
        }

        // Inputs are reset once before the per-field handling.
        resetInput();
        for (TradeFieldId field : fields) {
            if (field == TradeFieldId.FIELD_ID_QTY) {
                refreshPrice();

                if (mSymbolData != null) {
                    mQtyHandler.setResetToDefault(true);
                }
            } else if (field == TradeFieldId.FIELD_ID_PRICE) {
                refreshLotSize();

                // With a symbol selected, price data is marked dirty and polling is restarted with
                // settings applied.
                if (mSymbolData != null) {
                    isTradePriceDataDirty = true;
                    isTradePriceUpdateWithSetting = true;
                    setUpdatePrice(true);
                    refreshTradePrice(true);
                }
            }
        }
    }

    @Override
    protected void onPositionList(List<TradeFieldId> fields) {
        // Restores the snapshot taken before the last change; the symbol name field is left
        // untouched.
        if (fields == null || fields.size() <= 0) {
            return;
        }

        for (TradeFieldId field : fields) {
            if (field == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                continue;
            } else if (field == TradeFieldId.FIELD_ID_QTY) {
                mView.setCurrentQty(mPreQty);
            } else if (field == TradeFieldId.FIELD_ID_PRICE) {
                setUpdatePrice(false);
                // The saved price is pushed with force-update on and reset-to-default off, so it
                // is shown as is instead of a default.
                mPriceHandler.setCurrentPriceValue(mPrePrice);
                mPriceHandler.setForceUpdate(true);
                mPriceHandler.setResetToDefault(false);
            }
        }
    }

    @Override
    public void onPriceTypeChanged(PriceType priceType) {
        logger.debug("{}, onPriceChanged, mPrice={}, changeType={}, mPriceType={}", TAG, mView.getCurrentPrice(), priceType, mPriceType);

        // A null type clears mIsPriceUpdate and stores null; any real change of type reapplies
        // mCondType first.
        if (priceType != null) {
            if (mPriceType != priceType) {
                mParentView.updateCondition(mCondType);
            }
            if (!TradeUtil.isTradeSettingEnabled()) {
                // With trade settings off, choosing None while the view asks for a condition reset
                // switches the condition to ROD.
                if (priceType == PriceType.None && mParentView.isResetCond()) {
                    mParentView.updateConditionWithReset(TimeInForce.ROD, true);
                }
                mParentView.resetCond();
            }

            if (priceType != PriceType.None) {
                // LIMIT always turns price updating on. Other types copy the current price into
                // the handler only when the type actually changes, e.g. LIMIT to MARKET passes the
                // price shown.
                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;
                    mIsPriceUpdate = true;
                } else {
                    if (mPriceType != priceType) {
                        mPriceType = priceType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    }
                }
            } else {
                mPriceType = priceType;
            }
        } else {
            mPriceType = priceType;
            mIsPriceUpdate = false;
        }

        updateBuySellButtonState();
    }
}
