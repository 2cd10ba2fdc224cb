/*
 * Drives the futures leg of a multi-order entry screen. It wires view listeners, turns a picked
 * symbol pair into trade state, and reacts to field-reset lists and price-type changes. A picked
 * pair goes to setSymbolData, which may first request symbol info for one leg and return.
 * onSymbolInfoReady stores that info and calls setSymbolData again with a pair rebuilt from the
 * stored legs. Only when no leg needs a request does applySymbolPair push the pair into the parent
 * view and the quantity, price and select handlers. Inherited fields such as mSymbolData, mPreQty,
 * mPrePrice and the dirty flags are shared by all these paths and by the field-list handlers.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

import android.content.Context;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.ForceUpdatePricePresenter;

import java.util.List;

/**
 * Order controller for the future sub view of the multi order screen.
 */
public class FutureTradeOrderController2 extends FutureMultiOrderController {

    public FutureTradeOrderController2(Context context, TradeOrderFutureView2 parentView,
                                       AbsTradeOrderMultiSubView2 view, AbsTradeOrderController2 controller) {
        super(context, parentView, view, controller);

        // The account's default futures time-in-force is stored before any listener is attached,
        // so mCondType already holds a value when onPriceTypeChanged first passes it to
        // updateCondition.
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Future);

        // account change callback
        mView.setOnAccountChangeListener(this);

        // set listener for observer
        mTradeQtyLimitEntry.addCallback(this);
    }

    //////////////////////////////////
    // Override superclass method
    //////////////////////////////////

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
        // The price presenter is rebuilt with the FutureM product type after the superclass reset.
        // The select listeners are bound again below so the view calls this new instance and not
        // the one it replaced.
        mPriceHandler = new ForceUpdatePricePresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mPriceHandler.refreshPrice();
        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    public void onResult(SymbolQuery data) {

        // With trade settings disabled, the quantity handler and the price-update flag are both
        // switched on before the pair is applied, so applySymbolPair runs in update mode.
        if (!TradeUtil.isTradeSettingEnabled()) {
            updateQtyHandler(true);
            setUpdatePrice(true);
        }

        // 更新價差資訊
        setSymbolData(data);
    }

    //////////////////////////////////
    // Override superclass method
    //////////////////////////////////

    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        mListID = symbolData.listID;
        mRequestSymbolInfo2 = symbolData.symbolBaseInfo2;
        // The view's quantity and price are kept here before any handler resets them, so
        // onPositionList can put them back later.
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();

        // request symbol info first when a quote symbol id is available
        mSymbolQuoteID = "";
        // Both pending ids are emptied first so an id from an earlier selection can no longer
        // match a reply in onSymbolInfoReady.
        mSymbolQuoteID2 = "";
        if (symbolData.symbolBaseInfo.getSymbolDetail() != null) {
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getSymbolDetail().getExchange())) {
                // The exchange value wins when both are present. For example, an empty exchange
                // and a non-empty market name give mSymbolQuoteID the market name, a request is
                // sent and applySymbolPair is skipped for now.
                mSymbolQuoteID = symbolData.symbolBaseInfo.getSymbolDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getSymbolDetail().getMarketName())) {
                mSymbolQuoteID = symbolData.symbolBaseInfo.getSymbolDetail().getMarketName();
            }

            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
                requestSymbolInfo(mSymbolQuoteID);
                return;
            }
        }

        // Reached only when the first leg yields no quote id. The second leg is then resolved the
        // same way, its NID (getExchange) first and its quote id (getMarketName) as the fallback.
        if (symbolData.symbolBaseInfo2.getSymbolDetail() != null) {
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getSymbolDetail().getExchange())) {
                mSymbolQuoteID2 = symbolData.symbolBaseInfo2.getSymbolDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo2.getSymbolDetail().getMarketName())) {
                mSymbolQuoteID2 = symbolData.symbolBaseInfo2.getSymbolDetail().getMarketName();
            }

            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
                requestSymbolInfo(mSymbolQuoteID2);
                return;
            }
        }

        // Reached when both details are null or neither leg gives a non-empty id, so the pair is
        // applied as it stands.
        applySymbolPair(symbolData);
    }

    /**
     * The order of steps matters here. openSymbolSearch runs while mSymbolData still holds the
     * previous pair, because it only clears state when that field is non-null.
     */
    private void applySymbolPair(SymbolQuery symbolData) {
        // The split result is captured before the new symbol data replaces it, so the previous
        // spread symbol's price item can still be cleared further down.
        SymbolConversion cacheFutureConversion = mCurrentFutureMakeSplitResult;
        if (!TradeUtil.isTradeSettingEnabled()) {
            mPriceHandler.updatePriceLimit();

            // After a disconnect the price limit is refreshed a second time only if the view's
            // price parses as a number. The flag is then cleared so this happens once per
            // disconnect.
            if (mIsDisconnect) {
                if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                    mPriceHandler.updatePriceLimit();
                }
                mIsDisconnect = false;
            }
        }

        // 開啟 symbol 查詢
        openSymbolSearch();

        // init params
        mSymbolData = symbolData;
        // update trade params
        updateQtyHandler(ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getSymbolDetail());

        // update ui
        mParentView.setSymbolData(symbolData);
        mSymbolSelectHandler.setSymbolData(symbolData);
        mSymbolSelectHandler.refreshView();
        mView.setMarketEnabled(false);
        mInfoHandler.refresh();
        // The view gets both legs' ids, while the quantity and price handlers below are keyed only
        // on the first leg.
        mView.setSymbols(symbolData.symbolBaseInfo.getSymbolId(), mSymbolData.symbolBaseInfo2.getSymbolId());

        // 更新 handler
        mQtyHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mPriceHandler.setSymbolData(symbolData.symbolBaseInfo.getSymbolId());
        mQtyHandler.setCurrentTT(ProductType.F_FUTURE);

        if (!TradeUtil.isTradeSettingEnabled())
            mQtyHandler.setQtyEnabled(false);

        // holding to order set qty
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            // A quantity carried over from the holdings screen replaces the reset quantity. It is
            // then emptied so it applies to this one selection only.
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        if (!TradeUtil.isTradeSettingEnabled())
            mPriceHandler.setResetToDefault(false);
        mView.setMarketEnabled(false);

        // update tdate
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            // Trade-date preparation runs only when the feature flag is on and an account is
            // selected; it uses the first leg's symbol id.
            prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.FutureM,
                    ProductType.F_FUTURE,
                    symbolData.symbolBaseInfo.getSymbolId());
        }

        // 更新下單資訊
        isTradePriceDataDirty = true;
        // Both dirty flags force the trade price and the price select to refresh on the next
        // update pass.
        mIsPriceSelectNeedUpdate = true;
        updateQtyHandler(false);

        // clear price item
        if (cacheFutureConversion != null) {
            // The first result id of the previous split stands for the old spread symbol whose
            // price item is cleared.
            clearTradePriceItem(cacheFutureConversion.mResultSymbolID.get(0));
        }

        // 通知 event type change
        mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);

        // 取得價差期貨 symbol info
        updateFutureSymbolInfo(true);
        // Spread symbol info is requested before the trading-session info and the account state
        // are refreshed.
        updateTSInfo(true);
        refreshAccountState();
    }

    @Override
    public void onSendOrder(OrderSide orderSide) {
        // Without an order object nothing is sent. Otherwise the current quantity and price are
        // kept so onPositionList can restore them after the send flow.
        if (mOrderObj == null) {
            return;
        }

        notifyAccountChanged(mCurrentAccount, true);
        mPreQty = mView.getCurrentQty();
        mPrePrice = mView.getCurrentPrice();
        onCertReady();
    }

    @Override
    public void onSymbolInfoReady(String reqID, SymbolInfoCallback handle, TradeSymbolInfo symbolInfo) {
        // Replies that arrive while hidden are dropped, so the dirty flags they would have cleared
        // stay set.
        if (!this.isVisible()) {
            return;
        }

        // The first two branches serve the id resolution in setSymbolData. Each one empties its
        // pending id before calling setSymbolData again, so the same reply cannot match twice, and
        // returns before the dirty-flag check below.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(reqID)) {

            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = symbolInfo;
            setSymbolData(buildSymbolPair(mRequestSymbolInfo1, mRequestSymbolInfo2));
            return;
        } else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(reqID)) {

            mSymbolQuoteID2 = "";
            mRequestSymbolInfo2 = symbolInfo;
            setSymbolData(buildSymbolPair(mRequestSymbolInfo1, mRequestSymbolInfo2));
            return;
        } else if (mCurrentFutureMakeSplitResult != null && mCurrentFutureMakeSplitResult.mResultSymbolID.get(0).equals(reqID)) {
            mFutureSymbolInfo = symbolInfo;
            mPriceHandler.setSuperSymbolInfo(symbolInfo);
            isFutureSymbolInfoDataDirty = false;
        } else if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(reqID)) {
            mSymbolInfo1 = symbolInfo;
            isSymbolInfoData1Dirty = false;
        } else if (mSymbolData != null && mSymbolData.symbolBaseInfo2.getSymbolId().equals(reqID)) {
            mSymbolInfo2 = symbolInfo;
            isSymbolInfoData2Dirty = false;
        }

        // Only when both legs' info has arrived are the legs in mSymbolData replaced with the
        // fresh info and the select view, lot size and trade parameters updated.
        if (!isSymbolInfoData1Dirty && !isSymbolInfoData2Dirty) {

            mSymbolData.symbolBaseInfo = mSymbolInfo1;
            mSymbolData.symbolBaseInfo2 = mSymbolInfo2;
            mParentView.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.refreshView();
            // 更新最小單位
            mQtyHandler.setSymbolInfo(mSymbolInfo1.getSymbolDetail());
            // 更新交易參數
            updateQtyHandler(ProductType.F_FUTURE, mSymbolInfo1.getSymbolDetail());
            // 更新 qty, price info
            if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1, mTradeIDResult)) {
                // mIsLotSizeUpdate is passed into the check and set to true once the check
                // succeeds, so later replies see the updated value.
                mIsLotSizeUpdate = true;
            }
            // 出現 trade price ui
            if (!TradeUtil.isTradeSettingEnabled())
                updateTradePrice(true);
            else
                updateTradePrice(false);
        }

        // Reached by every reply that is not a resolution reply, whether or not both legs are
        // ready yet.
        updateBuySellButtonState();
        logger.debug("{}, onSymbolInfoReady, symbolInfo={}", TAG, symbolInfo.toString());
    }


    //////////////////////////////////
    // 功能性method
    //////////////////////////////////

    /** 開啟 symbol 查詢 */
    protected void openSymbolSearch() {

        // Runs only when an earlier pair exists. It clears that pair's state and returns the
        // parent to SINGLE order mode before the new pair is stored.
        if (mSymbolData != null) {
            clearSymbolState();
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.SINGLE);
            if (!TradeUtil.isTradeSettingEnabled())
                mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            mView.setMarketEnabled(false);
            mSymbolSelectHandler.clearSymbol();
            if (!TradeUtil.isTradeSettingEnabled())
                mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }

        // With trade settings on, the condition is reset to the account's default futures
        // time-in-force even when no earlier pair exists.
        if (TradeUtil.isTradeSettingEnabled()) {
            TimeInForce tradeType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Future);
            mParentView.updateConditionWithReset(tradeType, true);
        }
    }

    @Override
    protected void onTradeInfoList(List<TradeFieldId> fieldList) {

        // Each field id in the list is handled on its own. A null or empty list does nothing.
        if (fieldList != null && fieldList.size() > 0) {

            for (TradeFieldId fieldId : fieldList) {
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    // clear price item
                    if (mCurrentFutureMakeSplitResult != null) {
                        clearTradePriceItem(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                    }

                    clearSymbolState();
                    mInfoHandler.refresh();
                    mView.setMarketEnabled(false);
                    mSymbolSelectHandler.clearSymbol();
                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    // Emptying mPreQty means a later onPositionList restores an empty quantity,
                    // not the one kept earlier.
                    mPreQty = "";

                    if (mSymbolData != null)
                        mQtyHandler.updateQtyUI();
                    else
                        mQtyHandler.resetQty();
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    // The price path clears the saved price and disables price input. It then
                    // resets the price if a pair is loaded, or only updates the price limit if
                    // none is.
                    isTradePriceDataDirty = false;
                    mPrePrice = "";
                    setUpdatePrice(false);
                    mView.setPriceEnabled(false);
                    if (mSymbolData != null)
                        mPriceHandler.resetPrice();
                    else
                        mPriceHandler.updatePriceLimit();
                } else if (fieldId == TradeFieldId.FIELD_ID_INFO) {
                    mInfoHandler.refresh();
                } else if (fieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    mView.setMarketEnabled(false);
                }
            }
        }
    }

    @Override
    protected void onBuyList(List<TradeFieldId> fieldList) {

        if (fieldList != null && fieldList.size() > 0) {

            // resetInput runs once before the loop, not once per field id.
            resetInput();

            for (TradeFieldId fieldId : fieldList) {

                if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    // Here the quantity id refreshes the price, and the price id refreshes the lot
                    // size, as written.
                    refreshPrice();

                    if (mSymbolData != null) {
                        mQtyHandler.setQtyEnabled(true);
                    }

                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    refreshLotSize();

                    if (mSymbolData != null) {
                        // Both price flags and setUpdatePrice are set before
                        // updateTradePrice(true), so the price is rebuilt from the current
                        // settings.
                        isTradePriceDataDirty = true;
                        isTradePriceUpdateWithSetting = true;
                        setUpdatePrice(true);
                        updateTradePrice(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onPositionList(List<TradeFieldId> fieldList) {

        if (fieldList != null && fieldList.size() > 0) {

            for (TradeFieldId fieldId : fieldList) {

                // The symbol name is left as it is. Quantity and price are restored from the
                // values saved in setSymbolData or onSendOrder, unless onTradeInfoList emptied
                // them.
                if(fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    continue;
                }
                else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    mView.setCurrentQty(mPreQty);
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    setUpdatePrice(false);
                    // The saved price is set first so that setForceUpdate and setResetToDefault
                    // act on the restored value.
                    mPriceHandler.setCurrentPriceValue(mPrePrice);
                    // The price is forced after it is set so setResetToDefault writes
                    // from the restored value.
                    mPriceHandler.setForceUpdate(true);
                    mPriceHandler.setResetToDefault(false);
                }
            }
        }
    }

    /**
     * on price 當發生改變時, 會通知此回調方法，通知商品介面更新資訊
     */
    @Override
    public void onPriceTypeChanged(PriceType priceType) {

        // Trace: with mPriceType LIMIT and a different non-None type, updateCondition(mCondType)
        // runs, mPriceType takes the new type and the view's price is pushed to the handler. LIMIT
        // always sets mIsPriceUpdate, even when it is already the current type. A null type clears
        // both mPriceType and mIsPriceUpdate.
        logger.debug("{}, onPriceChanged, mPrice={}, changeType={}", TAG, mView.getCurrentPrice(), priceType);

        if (priceType != null) {
            if (priceType != mPriceType) {
                mParentView.updateCondition(mCondType);
            }

            if (!TradeUtil.isTradeSettingEnabled()) {
                // With settings off, a None type falls back to ROD only when the parent asks for a
                // condition reset. The reset request is then consumed by resetCond.
                if (priceType == PriceType.None && mParentView.isResetCond()) {
                    mParentView.updateConditionWithReset(TimeInForce.ROD, true);
                }
                mParentView.resetCond();
            }

            if (priceType != PriceType.None) {
                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;

                    // 重新設定市價、漲停等價格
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

        logger.debug("{}, onPriceChanged, mIsPriceNeedUpdate={}", TAG, mIsPriceUpdate);
        updateBuySellButtonState();
    }
}
