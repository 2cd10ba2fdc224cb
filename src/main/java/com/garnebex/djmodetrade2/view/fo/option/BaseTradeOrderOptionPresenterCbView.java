/*
 * Drives the option order-entry widgets from presenter callbacks. Each update method receives an
 * event and a ViewStateItemGroup of settings. The event is null on first initialization, a Pair2
 * of EventType and ClearMode for resets and product or order changes, or a ChangeType for user or
 * visibility changes. From the event each method decides whether to reset, clear, enable or
 * disable its widget, and then applies the group's default item. When an event does not supply a
 * usable group, the presenter builds one from the group's params. Fields inherited from the base
 * view carry the selected account type, time-in-force, current price and price-update flags from
 * one callback to the next.
 */
package com.garnebex.djmodetrade2.view.fo.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract layer that turns presenter state callbacks into concrete widget changes. It covers the
 * buy/sell buttons, quantity and price pickers, symbol bar, five-price keyboard, trade info,
 * order-type radio group and time-in-force selector.
 */
abstract class BaseTradeOrderOptionPresenterCbView extends BaseTradeOrderOptionView {
    private static final Logger logger = LoggerFactory.getLogger(BaseTradeOrderOptionPresenterCbView.class);

    public BaseTradeOrderOptionPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 選買賣方
     *
     * @param param
     * @param itemGroup
     */
    @Override
    protected void updateBsItem(Object param, ViewStateItemGroup itemGroup) {
        // A null group is ignored, so the buy/sell buttons keep their current state.
        if (itemGroup == null) {
            return;
        }
        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", param, itemGroup);


        // A null event is the initial load, which always pushes defaults to the action buttons.
        boolean isNeedRest = param == null;
        boolean isEnableBS = true;
        boolean isSetDefault = false;
        ViewStateItemGroup defaultViewItemGroup = null;

        // Only DISABLE and DEFAULT set isSetDefault. CLEAR and KEEP use the passed group but leave
        // the buttons untouched.
        if (param instanceof Pair2) {
            ClearMode clearMode = (ClearMode) ((Pair2) param).second;
            switch (clearMode) {
                case DISABLE:
                    isEnableBS = false;
                    isSetDefault = true;
                    break;
                case DEFAULT:
                    isEnableBS = true;
                    isSetDefault = true;
                    break;
            }
            // For Pair2 events the passed group is applied as is, without asking the presenter for
            // a new one.
            defaultViewItemGroup = itemGroup;
        }

        // For null and ChangeType events the presenter builds the group, passing only the
        // resetToDefault flag of the incoming group.
        if (defaultViewItemGroup == null) {
            Vector<Object> params = new Vector<>();
            params.add(itemGroup.resetToDefault);
            defaultViewItemGroup = mPresenter.createOtItem(params);
        }

        // Example: a ChangeType event leaves both flags false, so the group built above is never
        // passed to setActionButtons.
        if (isNeedRest || isSetDefault) {
            mTradeBarSymbolSelectControl.setActionButtons(isEnableBS, defaultViewItemGroup);
        }
    }


    /**
     * 選數量View
     *
     * @param event     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        ViewStateItemGroup defaultViewItemGroup = null;
        // Both the group and the quantity picker must exist. Before the picker is created, every
        // event is dropped.
        if (itemGroup == null || mQtySelectPicker == null) {
            return;
        }
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - event={}, itemGroup={} ", event, itemGroup);
        boolean isEnableQty = true;
        boolean isNeedRest = false;


        boolean isClear = false;
        boolean isForceUseDefault = false;

        if (event instanceof Pair2) {
            Pair2 param = (Pair2) event;

            EventType orderAction = (EventType) param.first;
            ClearMode resetAction = (ClearMode) param.second;

            // DEFAULT has no break. Unless it returns early, it falls into CLEAR, which resets the
            // picker and enables it.
            switch (resetAction) {
                case DEFAULT:
                    // On a product change, a quantity carried over from holdings takes priority.
                    // The method returns before any default is written, and it only re-enables the
                    // picker once the symbol is ready.
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (getHoldingToOrderQty() != null) {
                            if (isSymbolReady()) {
                                setQtyPickerEnabled(true);
                            }
                            return;
                        }

                    }
                case CLEAR:
                    isNeedRest = true;
                    isEnableQty = true;
                    break;
                case DISABLE:
                    isEnableQty = false;
                    isNeedRest = true;
                    break;
                // KEEP sets isClear, which here means the default quantity is not written into the
                // picker (see the final check). On a product change, the enabled state follows
                // symbol readiness.
                case KEEP:
                    isClear = true;
                    isNeedRest = true;
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        isEnableQty = isSymbolReady();
                    }
                    break;
            }

            // Without a symbol id the picker is disabled, whatever the ClearMode asked for.
            if (DjHelper.isNullOrEmpty(getSymbolID())) {
                isEnableQty = false;
            }
            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - finish event checking event={}, enable={}, isChanged={}, orderAction={}, resetAction={} ", event, isEnableQty, isNeedRest, orderAction, resetAction);
            defaultViewItemGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            isClear = false;
            ChangeType changeType = (ChangeType) event;
            // Increment and decrement only set isForceUseDefault. That skips the enable toggle
            // below but still writes the default value when the group has one.
            switch (changeType) {
                case QTY_INCREASE:
                case QTY_DECREASE:
                    isForceUseDefault = true;
                    break;
                case VISIBLE_CHANGE:
                    // On becoming visible, a holding quantity wins as in the product-change case.
                    // Otherwise a reset happens only when trade settings are enabled and the
                    // symbol is ready. Hiding the view changes nothing.
                    if (mIsVisible) {
                        if (getHoldingToOrderQty() != null) {
                            if (isSymbolReady()) {
                                setQtyPickerEnabled(true);
                            }
                            return;
                        }

                        if (TradeUtil.isTradeSettingEnabled() && isSymbolReady()) {
                            isNeedRest = true;
                        }
                    }
                    break;
            }
        }
        // A null event applies the passed group directly.
        boolean isInit = event == null;
        if (isInit) {
            defaultViewItemGroup = itemGroup;
        }

        // Reached only for ChangeType events. The presenter builds a group from the incoming
        // group's params.
        if (defaultViewItemGroup == null) {
            defaultViewItemGroup = mPresenter.createBsItem(itemGroup.params);
        }

        boolean isUseDefaultUI = false;

        // Any default item forces a reset, so even a plain ChangeType event re-applies enable
        // state and value when a default exists.
        if (defaultViewItemGroup.defaultViewItem != null) {
            isUseDefaultUI = true;
            isNeedRest = true;
        }


        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isNeedRest, isUseDefaultUI, itemGroup.resetToDefault, isEnableQty);
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isNeedRest, isUseDefaultUI, itemGroup.resetToDefault, isEnableQty);


        if (isInit || isNeedRest) {
            // isEnableQty stays true for ChangeType events, so VISIBLE_CHANGE resets re-enable the
            // picker.
            if (!isForceUseDefault) {
                if (isEnableQty) {
                    setQtyPickerEnabled(true);
                } else {
                    setQtyPickerEnabled(false);
                }
            }


            // 置入預設值
            ViewStateItem defaultViewItem = defaultViewItemGroup.defaultViewItem;
            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - checking viewItem={}, ", defaultViewItem);

            // Example: Pair2(SEND_ORDER, DEFAULT) with a symbol falls through to CLEAR. That
            // leaves isClear false, so the input is cleared and the default dispValue is written.
            // Under KEEP the value is left alone.
            if (defaultViewItem != null && !isClear && defaultViewItem.dispValue != null) {
                clearQtyInput();
                setCurrentQty(defaultViewItem.dispValue);
            }
        }
    }

    /**
     * 選委託價View
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updatePriceItem(Object param, ViewStateItemGroup itemGroup) {
        ViewStateItemGroup defaultViewItemGroup = null;

        // The price picker must exist; otherwise the event is dropped.
        if (itemGroup == null || mPriceSelectPicker == null) {
            return;
        }
        boolean isNeedRest = false;
        // isEnablePrice is passed to updatePriceState, while isEnablePicker controls the picker
        // widget itself.
        boolean isEnablePrice = false;       //Price是否啟動
        boolean isEnablePicker = true;

        // These ids are only used to cancel the price request when the view is hidden. Option adds
        // one symbol and OptionM adds both legs. Other product types leave the vector empty.
        Vector<String> params = new Vector<>();
        if (ProductType.Option == mTradeType) {
            params.add(mSymbolID);
        } else if (ProductType.OptionM == mTradeType) {
            params.add(mSymbolID);
            params.add(mSymbolID2);
        }


        boolean isClear = false;
        boolean isForceCheckPrice = false;       //Price是否發動報價

        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;
            EventType orderAction = (EventType) event.first;
            ClearMode resetAction = (ClearMode) event.second;

            switch (resetAction) {
                // On a product change or after sending an order, a quote check is forced only when
                // a symbol id exists. Price updating follows whether symbol data is loaded. The
                // input is cleared and setting-driven price update is turned on.
                case DEFAULT:
                    if (orderAction == EventType.CHANGE_PRODUCT || orderAction == EventType.SEND_ORDER) {
                        if (!DjHelper.isNullOrEmpty(this.getSymbolID())) {
                            isEnablePrice = true;
                            isForceCheckPrice = true;
                        }

                        if (mSymbolData == null) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }

                        mIsPriceSelectNeedUpdate = true;
                        isClear = true;                    //清除Price View
                        isTradePriceUpdateWithSetting = true;
                        isNeedRest = true;
                    } else {
                        isNeedRest = true;
                    }
                    break;
                case CLEAR:
                    isClear = true;                    //清除Price View
                    isNeedRest = true;
                    break;
                // DISABLE disables the picker and clears its input. The request button is still
                // re-evaluated through getCurrentPriceEnable below.
                case DISABLE:
                    isEnablePicker = false;
                    isClear = true;
                    isNeedRest = true;
                    break;
                // KEEP does not request a reset. On a product change it fixes the picker and
                // request-button enable states directly, and it sets mForceNoUpdatePriceUI. A
                // default item in the group still forces a reset below.
                case KEEP:
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (isSymbolReady())
                            setPricePickerEnabled(true);
                        else
                            setPricePickerEnabled(false);
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    mForceNoUpdatePriceUI = true;
                    break;
            }
            defaultViewItemGroup = itemGroup;

        } else if (param instanceof ChangeType) {
            isClear = false;
            ChangeType changeType = (ChangeType) param;
            switch (changeType) {
                // These actions only act when the group's default item exists but has a null
                // dispValue. In that case the price must come from a quote rather than a preset
                // value.
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                case PRICE_BUTTON_CLICK:
                    defaultViewItemGroup = itemGroup;
                    if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null) {
                        // With no symbol id the switch exits early. The default item still forces
                        // a reset below, which disables the picker and writes nothing because
                        // dispValue is null and no check is forced.
                        if (!DjHelper.isNullOrEmpty(this.getSymbolID()))
                            isEnablePrice = true;
                        else
                            break;

                        isForceCheckPrice = true;
                        isNeedRest = true;
                        this.setIsUpdatePrice(true);

                        // isMarketPrice returns true for numeric strings as well as the two market
                        // labels. This branch therefore runs only when the side's QuoteField is
                        // Clear and mCurrentPrice is neither numeric nor one of those labels.
                        if (changeType == ChangeType.PRICE_INCREASE || changeType == ChangeType.PRICE_DECREASE) {
                            QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                            if (quoteField != null && quoteField == QuoteField.Clear && !this.isMarketPrice(this.mCurrentPrice)) {
                                isTradePriceUpdateWithSetting = false;
                                mIsPriceSelectNeedUpdate = true;
                            }
                        } else {
                            isNeedRest = true;
                        }
                    }
                    break;
                case VISIBLE_CHANGE:
                    // Becoming visible with loaded symbol data marks price data dirty and forces a
                    // fresh quote check. Setting-driven price update mirrors
                    // TradeUtil.isTradeSettingEnabled.
                    if (mIsVisible) {
                        if (mSymbolData != null) {
                            if (!TradeUtil.isTradeSettingEnabled()) {
                                isTradePriceUpdateWithSetting = false;
                            } else {
                                isTradePriceUpdateWithSetting = true;
                            }
                            mIsTradePriceDataDirty = true;
                            this.setIsUpdatePrice(true);
                            isForceCheckPrice = true;
                            isEnablePrice = true;
                            isNeedRest = true;
                        }
                    } else {
                        // Becoming hidden cancels the quote request for the symbol ids gathered
                        // above and marks the data dirty, so it is refreshed when the view is
                        // shown again.
                        if (mSymbolData != null) {
                            this.requestCancelPrice(params);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;
            }
        }

        //沒有商品代號就不啟用Price
        if (DjHelper.isNullOrEmpty(getSymbolID())) {
            // This runs after every event branch, so no ClearMode can leave the picker enabled
            // without a symbol.
            isEnablePicker = false;
        }

        boolean isInit = param == null;
        if (isInit) {
            defaultViewItemGroup = itemGroup;
        }

        if (defaultViewItemGroup == null) {
            // Reached for ChangeType events that did not adopt the passed group, such as
            // VISIBLE_CHANGE. The presenter rebuilds the group from the incoming params.
            defaultViewItemGroup = mPresenter.createPriceItem(itemGroup.params);
        }

        boolean isUseDefaultUI = false;

        if (defaultViewItemGroup.defaultViewItem != null) {
            isUseDefaultUI = true;
            isNeedRest = true;
        }

        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", param, isNeedRest, isUseDefaultUI, itemGroup.resetToDefault, isForceCheckPrice, isEnablePicker);
        // On reset, the picker and the request button are re-evaluated before any value is
        // written. Clearing the input comes first so the default replaces it.
        if (isInit || isNeedRest) {
            setPricePickerEnabled(isEnablePicker);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());

            ViewStateItem defaultViewItem = defaultViewItemGroup.defaultViewItem;
            if (isClear) {
                resetPriceInput();
            }

            if (defaultViewItem != null) {
                //初始化預設值
                if (param == null) {
                    // On initialization the default is applied even when dispValue is null, and
                    // its value is cast to PriceType.
                    mCurrentPrice = defaultViewItem.dispValue;
                    setCurrentPrice(defaultViewItem.dispValue);
                    changePriceType((PriceType) defaultViewItem.value);
                } else {
                    // After initialization, only a non-null dispValue is written, and
                    // mForceNoUpdatePriceUI is then set. An empty dispValue also turns off price
                    // updating.
                    if (defaultViewItem.dispValue != null) {
                        mCurrentPrice = defaultViewItem.dispValue;
                        setCurrentPrice(defaultViewItem.dispValue);
                        changePriceType((PriceType) defaultViewItem.value);
                        mForceNoUpdatePriceUI = true;

                        if (DjHelper.isNullOrEmpty(defaultViewItem.dispValue))
                            this.setIsUpdatePrice(false);
                    } else if (isForceCheckPrice) {
                        // With no preset price, a forced check hands control to updatePriceState,
                        // which is told whether price entry is enabled.
                        updatePriceState(isEnablePrice, true);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the text is numeric or equals either localized market-price label. The
     * labels are compared with contentEquals, so the price must not be null for those comparisons.
     */
    public boolean isMarketPrice(String price) {
        return TradeUtil.isNumeric(price) || price.contentEquals(getFormattedString(AppResIds.StringIds.string_market_price)) || price.contentEquals(getFormattedString(AppResIds.StringIds.string_marketrange_price));
    }

    protected String getFormattedString(int resId, Object... vars) {
        // Without format arguments the plain resource string is returned. Otherwise the arguments
        // are substituted into the string resource.
        if (vars != null && vars.length > 0)
            return getContext().getString(resId, vars);
        else
            return getContext().getString(resId);
    }

    /**
     * 選商品View
     * (執行交易界面Binding商品搜尋功能)
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateSymbolItem(Object param, ViewStateItemGroup itemGroup) {

        // Only the symbol select control is required. A null group is replaced by one the
        // presenter builds from null params.
        if (mTradeBarSymbolSelectControl == null) {
            return;
        }
        boolean isNeedRest = false;
        boolean isEnableQty = true;

        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;
            ClearMode clearMode = (ClearMode) event.second;
            // DISABLE disables the symbol bar and CLEAR enables it, both with a reset. DEFAULT and
            // KEEP change nothing here.
            switch (clearMode) {
                case DISABLE:
                    isEnableQty = false;
                    isNeedRest = true;
                    break;
                case CLEAR:
                    isEnableQty = true;
                    isNeedRest = true;
                    break;
            }
        }
        // A null event is treated as a clear, applying the enabled state (true) and the
        // empty-value check.
        boolean isClear = param == null;

        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }
        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", param, itemGroup, isNeedRest);

        if (isClear || isNeedRest) {
            mTradeBarSymbolSelectControl.setEnabled(isEnableQty);

            // onTradeViewClear runs once for each entry whose value is a null or empty String.
            // Example: two empty entries call it twice. Entries with non-String values are
            // skipped.
            if (itemGroup.viewItemMap != null) {
                for (Object key : itemGroup.viewItemMap.keySet()) {
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    if (viewItem != null && viewItem.value instanceof String) {
                        if (DjHelper.isNullOrEmpty((String) viewItem.value)) {
                            this.onTradeViewClear(itemGroup);
                        }
                    }
                }
            }
        }
    }

    protected boolean isOnClearAction(Object param) {
        // True only for Pair2(ON_CLEAR, CLEAR), which updateInfoItem uses to detect an explicit
        // Clear press.
        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;
            if (EventType.ON_CLEAR == event.first && ClearMode.CLEAR == event.second) {
                return true;
            }
        }
        return false;
    }

    /**
     * 報價Button View
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateButtonItem(Object param, ViewStateItemGroup itemGroup) {
        // Requires the five-price keyboard; without it every event is ignored.
        if (itemGroup == null || mTradeFivePriceKeyboard == null) {
            return;
        }
        boolean isClear = false;
        boolean isEnable = true;
        boolean isNeedParse = false;
        boolean isResetWhenClear = false;

        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;

            EventType orderAction = (EventType) event.first;
            ClearMode resetAction = (ClearMode) event.second;
            switch (resetAction) {
                // DEFAULT keeps the keyboard enabled. On a product change with a symbol id it also
                // pushes the new symbol's prices to the keyboard.
                case DEFAULT:
                    isEnable = true;
                    isClear = true;
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            isNeedParse = true;
                        }
                    }
                    break;
                case CLEAR:
                    isEnable = true;
                    isClear = true;
                    // When the event is not ON_CLEAR and the symbol is ready, the keyboard is left
                    // as is. Otherwise onTradeOrderReady runs and the keyboard is reset.
                    if (orderAction != EventType.ON_CLEAR && isSymbolReady()) {
                        break;
                    }
                    isResetWhenClear = true;
                    break;
                // DISABLE resets the keyboard instead of disabling it.
                case DISABLE:
                    isEnable = false;
                    isClear = true;
                    break;
            }
        } else if (param instanceof ChangeType) {
            ChangeType changeType = (ChangeType) param;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // Visibility only matters when a symbol id exists. Showing the view refreshes
                    // prices and hiding it calls startTrading. Neither path sets isClear.
                    if (mIsVisible) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            mTradeFivePriceKeyboard.refreshPrices();
                        }
                    } else {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            mTradeFivePriceKeyboard.startTrading();
                        }
                    }
                    break;
            }
        }
        // A null event counts as a clear, but with isEnable true and no parse or reset flag it
        // leaves the keyboard unchanged.
        isClear = isClear || (param == null);

        if (isClear) {

            if (isEnable) {

                if (isNeedParse) {

                    logger.debug("TRACE_SYMBOL_ID: updateButtonGroupWithOrderViewStateItemGroup - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);

                    // Option passes its single symbol id. OptionM passes both legs' ids and sides,
                    // and is skipped if the combined symbol data is not loaded.
                    if (ProductType.Option == mTradeType) {
                        mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
                    } else if (ProductType.OptionM == mTradeType) {
                        if (mOptionMSymbolData != null) {
                            mTradeFivePriceKeyboard.setPriceInfo(mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mFirstBS, mOptionMSymbolData.mSecondSymbolID, mOptionMSymbolData.mSecondBS);
                        }
                    }
                }

                if (isResetWhenClear) {
                    // onTradeOrderReady is called before the keyboard reset.
                    onTradeOrderReady();
                    mTradeFivePriceKeyboard.reset();
                }
            } else {
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * 交易資訊View
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateInfoItem(Object param, ViewStateItemGroup itemGroup) {
        // A null group is ignored and the info area keeps what it shows.
        if (itemGroup == null) {
            return;
        }
        boolean isClear = false;
        boolean isNeedRest = false;

        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;

            ClearMode clearMode = (ClearMode) event.second;
            // CLEAR and DEFAULT both request a refresh. DISABLE and KEEP do not.
            switch (clearMode) {
                case CLEAR:
                    isClear = true;
                    break;
                case DEFAULT:
                    isClear = true;
                    break;
            }
            isNeedRest = false;


        } else if (param instanceof ChangeType) {
            ChangeType changeType = (ChangeType) param;
            switch (changeType) {
                // A buy/sell side change forces a refresh.
                case BS_CHANGE:
                    isNeedRest = true;
                    break;
            }
        }
        // The refresh happens on initialization, when the group asks to reset to default, or on a
        // side change.
        boolean isReset = (param == null) || itemGroup.resetToDefault || isNeedRest;
        boolean isClearOnly = isOnClearAction(param);        //按下Clear時的EventType

        if (isReset || isClear) {
            // Only TRADE_INFO_COST entries are handled; any other TradeInfoType key is skipped.
            for (Object key : itemGroup.viewItemMap.keySet()) {
                if (key instanceof TradeInfoType) {
                    TradeInfoType tradeInfoType = (TradeInfoType) key;
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);


                    switch (tradeInfoType) {
                        case TRADE_INFO_COST:
                            if (viewItem != null) {
                                // An empty dispValue keeps the previous label text instead of
                                // blanking it.
                                if (!DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                                    mTvTradeInfoLabel.setText(viewItem.dispValue);    //顯示成本
                                }

                                // For F_OFFSET the cost is shown through showTradeInfoCost but the
                                // container is made INVISIBLE, which keeps its layout space. Other
                                // account types make it visible.
                                if (mOT == AccountType.F_OFFSET) {
                                    showTradeInfoCost();
                                    mLLTradeInfoContainer.setVisibility(View.INVISIBLE); //成本
                                } else {
                                    mLLTradeInfoContainer.setVisibility(View.VISIBLE);
                                }
                                // An explicit Clear press calls showTradeInfoCost again, whatever
                                // the account type.
                                if (isClearOnly) {
                                    showTradeInfoCost();
                                }
                            }

                            break;
                    }

                }
            }


        }
    }


    /**
     * 餵資料的
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateOtItem(Object param, ViewStateItemGroup itemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);


        if (itemGroup == null) {
            return;
        }
        // mOTList is refilled from the group on every call, before the event is examined, so it
        // tracks the latest group even when the buttons are not touched.
        collectOTList(itemGroup);

        boolean isClear = false;
        boolean isChanged = false;
        boolean useDefaultUI = false;


        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;

            EventType orderAction = (EventType) event.first;
            ClearMode resetAction = (ClearMode) event.second;

            // INIT rebuilds the buttons. DEFAULT and DISABLE only reselect among the existing
            // buttons.
            switch (orderAction) {
                case INIT:
                    isChanged = true;
                    isClear = true;
                    break;
                default:
                    break;
            }

            switch (resetAction) {
                case DEFAULT:
                case DISABLE:
                    isChanged = true;
                    break;
            }
        } else if (param instanceof ChangeType) {
            ChangeType changeType = (ChangeType) param;
            switch (changeType) {
                // Switching account triggers a full rebuild of the buttons.
                case ACCOUNT_CHANGE:
                    isClear = true;
                    break;
            }
        }

        if (param == null) {
            isClear = true;
        }

        // A default item always forces at least a reselection, even for events that changed
        // nothing.
        if (itemGroup.defaultViewItem != null) {
            useDefaultUI = true;
            isChanged = true;
        }

        if (isClear || isChanged) {
            // A rebuild preselects the default's account type, or the current mOT when there is
            // none. populateOTButtons then sets mOT from the button that ends up checked.
            if (isClear) {
                AccountType defaultOT;
                if (itemGroup.defaultViewItem != null) {
                    defaultOT = (AccountType) itemGroup.defaultViewItem.value;
                } else {
                    defaultOT = mOT;
                }

                populateOTButtons(itemGroup.viewItemMap, defaultOT);
            } else {
                // Without a default, the first child's tag becomes the selection. This assumes the
                // group already has children tagged by an earlier rebuild.
                if (useDefaultUI) {
                    mOT = (AccountType) itemGroup.defaultViewItem.value;
                } else {
                    mOT = (AccountType) mRgOT.getChildAt(0).getTag();
                }
                if (mOT != null) {
                    for (int i = 0; i < mRgOT.getChildCount(); i++) {
                        if (mOT.equals(mRgOT.getChildAt(i).getTag())) {
                            DJOrderRadioButton rb = (DJOrderRadioButton) mRgOT.getChildAt(i);
                            rb.setChecked(true);
                            break;
                        }
                    }
                } else {
                    mRgOT.clearCheck();
                }
            }
            // Both paths end by checking the first enabled button if the chosen one is missing or
            // disabled.
            checkFirstEnabledOt();
        }
    }

    protected void checkFirstEnabledOt() {
        // Looks up the button tagged with the current mOT. This method does not assign mOT itself.
        DJOrderRadioButton targetRB = mRgOT.findViewWithTag(mOT);

        boolean isNeedCheckChild = targetRB == null || !targetRB.isEnabled();

        if (isNeedCheckChild && mRgOT != null) {
            // Walks the children in order and checks the first enabled DJOrderRadioButton. Other
            // child views are skipped.
            for (int i = 0; i < mRgOT.getChildCount(); i++) {
                View childView = mRgOT.getChildAt(i);

                if (childView != null && childView instanceof DJOrderRadioButton) {
                    DJOrderRadioButton rb = (DJOrderRadioButton) mRgOT.getChildAt(i);
                    if (rb.isEnabled()) {
                        rb.setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    protected void populateOTButtons(Map<Object, ViewStateItem> dataMap, AccountType defaultSelect) {

        // An empty or null map leaves the existing buttons, tags and mOT untouched.
        if (dataMap == null || dataMap.size() <= 0) {
            return;
        }
        // The listener is detached so the setChecked calls below do not reach setOrderType. It is
        // reattached at the end.
        mRgOT.setOnCheckedChangedListener(null);

        // mOT is cleared and then taken only from a button left checked after the rebuild.
        mOT = null;

        // Keys are matched to children by position in map iteration order. Every key must be an
        // AccountType, or the cast below throws ClassCastException.
        Object[] keys = dataMap.keySet().toArray();

        int count = mRgOT.getChildCount();
        DJOrderRadioButton dJOrderRadioButton;

        for (int i = 0; i < count; i++) {
            dJOrderRadioButton = (DJOrderRadioButton) mRgOT.getChildAt(i);

            // Example: three children and a two-key map show keys on children 0 and 1, and hide
            // child 2 with GONE. A key whose item is null leaves its child's visibility and tag
            // unchanged.
            if (keys != null && keys.length > i) {
                AccountType key = (AccountType) keys[i];
                ViewStateItem orderTypeViewItem = dataMap.get(key);

                if (orderTypeViewItem != null) {
                    dJOrderRadioButton.setVisibility(View.VISIBLE);
                    dJOrderRadioButton.setTimeText(orderTypeViewItem.dispValue);

                    // With a null defaultSelect, each button keeps its previous checked state, and
                    // mOT comes from whichever was already checked.
                    if (defaultSelect != null) {
                        dJOrderRadioButton.setChecked(key.equals(defaultSelect));
                    }

                    dJOrderRadioButton.setTag(key);
                    if (dJOrderRadioButton.isChecked()) {
                        mOT = (AccountType) orderTypeViewItem.value;
                    }
                }
            } else {
                dJOrderRadioButton.setVisibility(View.GONE);
            }
        }

        // If no button ended up checked, the group is cleared explicitly so no stale check
        // remains.
        if (mOT == null) {
            mRgOT.clearCheck();
        }

        mRgOT.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View view, int checkedId) {
                DJOrderRadioButton dJOrderRadioButton;
                // Maps the checked view id back to its AccountType tag and forwards it to
                // setOrderType.
                for (int i = 0; i < mRgOT.getChildCount(); i++) {
                    dJOrderRadioButton = (DJOrderRadioButton) mRgOT.getChildAt(i);
                    if (dJOrderRadioButton.getId() == checkedId) {
                        setOrderType((AccountType) dJOrderRadioButton.getTag());
                        return;
                    }
                }
            }
        });
    }


    private void collectOTList(ViewStateItemGroup itemGroup) {
        Set<Object> key2 = itemGroup.viewItemMap.keySet();
        // The list is rebuilt from scratch in map iteration order. Keys that are not AccountType
        // are skipped.
        mOTList.clear();

        for (Object key : key2) {
            if (key != null && key instanceof AccountType) {
                ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                mOTList.add(viewItem);
                logger.debug("updateOTGroupWithOrderViewStateItemGroup, key={}, item={}", key, viewItem.toString());
            }
        }
    }

    /**
     * 選效期View
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateCondItem(Object param, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }
        // The group's viewItemMap must be non-null here, since its size is logged before it is
        // checked.
        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup.viewItemMap.size={}", itemGroup.viewItemMap.size());

        if (param instanceof Pair2) {
            Pair2 event = (Pair2) param;
            EventType orderAction = (EventType) event.first;
            ClearMode resetAction = (ClearMode) event.second;
            // On a product change, or when the view becomes visible, a time-in-force carried over
            // from holdings takes priority. In that case the method returns before mCond or the
            // list changes.
            switch (resetAction) {
                case DEFAULT:
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (this.getHoldingToOrderCond() != null) {
                            return;
                        }
                    }
                    break;
            }
        } else if (param instanceof ChangeType) {
            ChangeType changeType = (ChangeType) param;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (this.getHoldingToOrderCond() != null) {
                            return;
                        }
                    }
                    break;
            }
        }

        // A default item overrides the current time-in-force before the list is rebuilt.
        if (itemGroup.defaultViewItem != null) {
            mCond = (TimeInForce) itemGroup.defaultViewItem.value;
        }

        // A null or empty map keeps the previous mCondList. Only TimeInForce keys are added.
        if (itemGroup.viewItemMap != null && itemGroup.viewItemMap.size() > 0) {
            Set<Object> key2 = itemGroup.viewItemMap.keySet();
            mCondList = new Vector<>();

            for (Object key : key2) {
                if (key != null && key instanceof TimeInForce) {
                    TimeInForce cond = (TimeInForce) key;
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(cond);
                    mCondList.add(viewItem);
                    logger.debug("updateCondGroupWithOrderViewStateItemGroup, key={}, item={}", key, viewItem.toString());
                }
            }
        }
        // The refresh runs on every call that gets this far, including when the map was empty.
        refreshCondView();

    }

    private void refreshCondView() {
        boolean hasOptionData = false;
        ViewStateItem defaultViewItem = null;
        // Looks for the list item whose value equals mCond.
        if (mCond != null) {
            for (ViewStateItem condViewItem : mCondList) {
                if (mCond.equals(condViewItem.value)) {
                    defaultViewItem = condViewItem;
                    hasOptionData = true;
                    break;
                }
            }
        }

        // With no match, or a null mCond, the first item becomes the selection and mCond. The list
        // must then hold at least one item, since get(0) throws on an empty list.
        if (!hasOptionData) {
            defaultViewItem = mCondList.get(0);
            mCond = (TimeInForce) defaultViewItem.value;
        }

        final ViewStateItem finalDefaultViewItem = defaultViewItem;
        mViewCond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when there are two or more choices. The preselected item
                // is built from the current mCond's label, and this view receives the choice.
                if (mCondList != null && mCondList.size() >= 2) {
                    ViewStateItem selectedCondItem = new ViewStateItem(TradeViewHelper.getTimeInForceLabel(getContext(), mCond), mCond);
                    TradeViewHelper.showOptionPicker(getContext(), mCondList, selectedCondItem, BaseTradeOrderOptionPresenterCbView.this);
                }
            }
        });

        mTvCond.setText(finalDefaultViewItem.dispValue);
        // The dropdown icon is visible only for two or more choices. INVISIBLE keeps the layout
        // space when it is hidden.
        if (mCondList != null && mCondList.size() >= 2) {
            if (mCondIcon.getVisibility() != View.VISIBLE) {
                mCondIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (mCondIcon.getVisibility() == View.VISIBLE) {
                mCondIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * do nothing
     *
     * @param param     使用者或系統操作動作
     * @param itemGroup ViewItemGroup, 內容物為交易Set設定值
     */
    @Override
    protected void updateTtItem(Object param, ViewStateItemGroup itemGroup) {


    }
}
