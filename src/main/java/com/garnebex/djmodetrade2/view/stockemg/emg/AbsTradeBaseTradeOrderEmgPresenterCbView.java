/*
 * Turns presenter-built view-state groups into widget state for an order entry form. The widgets
 * are a symbol selector, a radio group keyed by OrderSide, quantity and price pickers, a
 * five-price keyboard, cost and unit info rows, and a radio group keyed by ProductType. Each
 * update method receives an event that is null on the initial fill, a Pair2 of EventType and
 * ClearMode, or a ChangeType. It reduces that event to a few local flags (changed, enabled, use
 * default) and then applies the group's ViewStateItems. When the event itself carries no group to
 * use, the method asks mPresenter to build a fallback group. The methods share inherited state
 * such as mSymbolID, mSymbolData, mCurrentQty, mCurrentPrice and mTT. updateTtItem rebuilds
 * mSupportTTList and mTTDatas, which cancelCostTask, selectTT and isEmgTTSupported then read.
 */
package com.garnebex.djmodetrade2.view.stockemg.emg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.Vector;

/**
 * None of the widget fields are assigned in this class. Each update method returns early when its
 * own main widget is null, but helpers such as setInfoCalcStockVisible, cancelCostTask and
 * getCurrentPriceEnable use their widgets without a null check.
 */
public abstract class AbsTradeBaseTradeOrderEmgPresenterCbView extends AbsBaseTradeOrderStockEmgViewV2 {

    protected DJRadioGroup mBSGroup;
    protected ViewGroup mInfoTradeUnitGroup;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitStringView;
    protected TextView mInfoTradeUnitView;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected TextView mInfoCalcStockLabel;
    protected XProgressBar mInfoCalcStockProgress;
    protected TextView mInfoCalcStockValueView;
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    protected DJRadioGroup mTTGroup;
    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;
    protected TextView mRequestPriceBtn;
    /**
     * These button ids are protected and non-final, so getTTButtonId resolves ProductType values
     * through whatever ids a subclass stores here.
     */
    protected int ID_TT_STK_EMG = R.id.id_tradebar_emgstock_btn_tt_stk_emg;
    protected int ID_TT_STK_ODD = R.id.id_tradebar_emgstock_btn_tt_stk_odd;

    public AbsTradeBaseTradeOrderEmgPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the initial null event, or a Pair2 whose ClearMode is CLEAR or DISABLE, reaches the
     * widget. DISABLE turns the selector off, CLEAR leaves it on, and every ChangeType is ignored.
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {

        if (mSelectSymbolControl == null || itemGroup == null)
            return;

        boolean isChanged = false;
        boolean enable = true;

        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;
            switch (clearMode) {
                case CLEAR:
                    isChanged = true;
                    break;
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
            }
        }

        // A null event counts as the initial fill and forces the block below even though no clear
        // mode was given.
        boolean useDefault = event == null;

        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event, itemGroup, isChanged);

        if (useDefault || isChanged) {
            mSelectSymbolControl.setEnabled(enable);

            // The map is null-checked here, so a group without items only changes the enabled
            // state of the selector.
            if (itemGroup.viewItemMap != null) {
                for (Object key : itemGroup.viewItemMap.keySet()) {
                    ViewStateItem item = itemGroup.viewItemMap.get(key);

                    if (item == null) {
                        continue;
                    }

                    // an empty symbol value resets the order data, once per such item
                    if (item.value instanceof String && DjHelper.isNullOrEmpty((String) item.value)) {
                        refreshQtyText();
                    }
                }
            }
        }
    }

    /**
     * Applies the OrderSide radio group. DEFAULT re-checks the default button, DISABLE turns off
     * the group and every button it touches, and ChangeType events change nothing unless the event
     * is null.
     */
    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup itemGroup) {
        if (mBSGroup == null || itemGroup == null) {
            return;
        }

        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);

        boolean isChanged = false;
        boolean enable = true;
        boolean useDefault = false;
        ViewStateItemGroup defaultGroup = null;

        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;

            switch (clearMode) {
                case DEFAULT:
                    isChanged = true;
                    useDefault = true;
                    break;
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    break;
            }
            // For Pair2 events the incoming group is its own default source, so the createOtItem
            // fallback below runs only for null or ChangeType events.
            defaultGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
            }
        }

        boolean isInit = event == null;

        if (defaultGroup == null) {
            // The fallback group is built from a single parameter, the incoming group's
            // resetToDefault flag.
            Vector<Object> params = new Vector<>();
            params.add(itemGroup.resetToDefault);
            defaultGroup = mPresenter.createOtItem(params);
        }

        // Selection is also enabled when the fallback group has a default item. The button that
        // gets checked is still the one whose item is the same object as
        // itemGroup.defaultViewItem.
        useDefault = useDefault || defaultGroup.defaultViewItem != null;

        if (isInit || isChanged) {
            mBSGroup.setEnabled(enable);

            // Keys that are not OrderSide are skipped. getTabIdForBSType maps each side to its
            // button, and a missing button or null item leaves that side untouched.
            for (Object key : itemGroup.viewItemMap.keySet()) {
                if (!(key instanceof OrderSide))
                    continue;

                ViewStateItem item = itemGroup.viewItemMap.get(key);
                OrderSide wrapType = (OrderSide) key;
                DJOrderRadioButton dJOrderRadioButton = (DJOrderRadioButton) mBSGroup.findViewById(getTabIdForBSType(wrapType));
                if (dJOrderRadioButton != null && item != null) {
                    dJOrderRadioButton.setEnabled(enable);
                    // The button shows the display string and keeps the raw value as its view tag.
                    dJOrderRadioButton.setTimeText(item.dispValue);
                    dJOrderRadioButton.setTag(item.value);

                    if (useDefault && item == itemGroup.defaultViewItem) {
                        mBSGroup.check(dJOrderRadioButton.getId());
                    }
                }
            }
        }
    }

    /**
     * Applies the quantity picker and decides whether the quantity text is replaced, kept or
     * cleared.
     */
    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null || mQtySelectPicker == null) {
            return;
        }

        boolean isChanged = false;
        boolean enable = true;
        boolean useDefault = false;
        boolean isSetQty = false;
        ViewStateItemGroup defaultGroup = null;

        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;

            // CLEAR and DEFAULT request the default quantity and DISABLE does not. KEEP sets
            // isSetQty so the typed quantity survives; on CHANGE_PRODUCT it uses the default only
            // when symbol base info exists. Any other mode requests the default but leaves
            // isChanged false.
            switch (clearMode) {
                case CLEAR:
                    isChanged = true;
                    useDefault = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    useDefault = true;
                    break;
                case DISABLE:
                    isChanged = true;
                    useDefault = false;
                    break;
                case KEEP:
                    isChanged = true;
                    isSetQty = true;
                    useDefault = true;
                    if (selectType == EventType.CHANGE_PRODUCT) {
                        useDefault = hasSymbolBaseInfo();
                    }
                    break;
                default:
                    useDefault = true;
                    break;
            }

            // Without symbol base info the picker is always disabled; otherwise enable mirrors
            // useDefault. For example, DISABLE with base info gives useDefault false and therefore
            // enable false, and KEEP on CHANGE_PRODUCT with base info gives true.
            if (!hasSymbolBaseInfo()) {
                enable = false;
            } else {
                enable = useDefault;
            }
            defaultGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                // When a holding quantity is pending the method returns without touching the
                // picker. Otherwise the price input is enabled for STK_ODD or an empty quantity
                // and disabled for any other case, and no refresh is requested.
                case TT_CHANGE:
                    if (getHoldingToOrderQty() != null) {
                        return;
                    }

                    if (mTT == ProductType.STK_ODD || DjHelper.isNullOrEmpty(mCurrentQty)) {
                        setPriceEnabled(true);
                        enable = true;
                        isChanged = false;
                    } else {
                        setPriceEnabled(false);
                        enable = true;
                        isChanged = false;
                    }
                    break;
                // Stepping the quantity only refreshes the lot hint; the picker itself is not
                // re-applied unless a default item forces it below.
                case QTY_DECREASE:
                case QTY_INCREASE:
                    isChanged = false;
                    refreshLotHint();
                    break;
                // Hidden forms never refresh. A visible form returns early when a holding quantity
                // is pending, and refreshes only when trade settings are enabled and the symbol
                // info is full.
                case VISIBLE_CHANGE:
                    isChanged = true;

                    if (!mIsVisible) {
                        enable = true;
                        isChanged = false;
                        break;
                    }

                    if (getHoldingToOrderQty() != null) {
                        return;
                    }

                    if (TradeUtil.isTradeSettingEnabled() && isFullSymbolInfo(mSymbolData)) {
                        enable = true;
                        break;
                    }

                    enable = true;
                    isChanged = false;
                    break;
            }
        }

        boolean isInit = event == null;

        // On the initial fill the passed group is the default source. For ChangeType events a
        // group is built through createBsItem from the group's params.
        if (isInit) {
            defaultGroup = itemGroup;
        }

        if (defaultGroup == null) {
            defaultGroup = mPresenter.createBsItem(itemGroup.params);
        }

        // A default item in the chosen group forces the refresh regardless of the flags above. For
        // example, TT_CHANGE sets isChanged false, but a group with a default item still
        // refreshes.
        if (defaultGroup.defaultViewItem != null) {
            isChanged = true;
            useDefault = true;
        } else {
            useDefault = false;
        }

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isChanged, useDefault, itemGroup.resetToDefault, enable);

        if (isInit || isChanged) {

            // The second argument of setViewEnabled is true only when a quantity is already
            // entered and the picker is enabled; a disabled picker always gets false, false.
            if (enable) {
                if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                    setViewEnabled(true, true);
                } else {
                    setViewEnabled(true, false);
                }
            } else {
                setViewEnabled(false, false);
            }

            // With a non-null default display value the quantity is cleared and then replaced, so
            // an empty string also clears it. A null value clears the quantity only when symbol
            // base info is missing, otherwise the typed quantity stays.
            if (!isSetQty) {
                ViewStateItem item = defaultGroup.defaultViewItem;
                if (item != null) {
                    if (item.dispValue != null) {
                        clearQty();
                        setCurrentQty(item.dispValue);
                    } else if (!hasSymbolBaseInfo()) {
                        clearQty();
                    }
                }
            }
        }
    }

    /**
     * Drives the five-price keyboard. Pair2 modes decide whether to force an update, ChangeType
     * VISIBLE_CHANGE acts directly on the keyboard, and other events do nothing.
     */
    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null || mTradeFivePriceKeyboard == null) {
            return;
        }

        boolean isSetBase = false;
        boolean isForceUpdate = false;
        boolean enable = true;
        boolean isSetOrderPrice = false;

        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;

            switch (clearMode) {
                case CLEAR:
                    isForceUpdate = true;
                    // Base setup after CLEAR happens on an explicit ON_CLEAR or whenever no symbol
                    // is selected.
                    if (selectType == EventType.ON_CLEAR || DjHelper.isNullOrEmpty(mSymbolID)) {
                        isSetBase = true;
                    }
                    break;
                case DEFAULT:
                    isForceUpdate = true;
                    // The last price is loaded only when the product changes while a symbol is
                    // selected.
                    if (selectType == EventType.CHANGE_PRODUCT && !DjHelper.isNullOrEmpty(mSymbolID)) {
                        isSetOrderPrice = true;
                    }
                    break;
                case DISABLE:
                    isForceUpdate = true;
                    enable = false;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                // A visible form refreshes prices and a hidden one calls startTrading, both only
                // with a selected symbol. Neither forces the block below.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            mTradeFivePriceKeyboard.refreshPrices();
                        }
                    } else {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            mTradeFivePriceKeyboard.startTrading();
                        }
                    }
                    break;
            }
        }

        // On the initial null event no action flag is set, so entering the block does nothing
        // while enable stays true.
        boolean useDefault = event == null;
        if (useDefault || isForceUpdate) {
            // DISABLE resets the keyboard and returns before any price or base setup.
            if (!enable) {
                mTradeFivePriceKeyboard.reset();
                return;
            }

            if (isSetOrderPrice) {
                mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
            // onTradeOrderReady runs before reset, so the keyboard is reset after the order is
            // marked ready.
            if (isSetBase) {
                onTradeOrderReady();
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * Applies the price picker and decides between showing a default price, clearing the input and
     * requesting a fresh trade price.
     */
    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup itemGroup) {

        if (itemGroup == null || mPriceSelectPicker == null) {
            return;
        }

        boolean reset = false;
        boolean isChanged = false;
        boolean enable = true;
        boolean isSetCurrentBase = false;
        boolean isSetSymbolBase = false;
        ViewStateItemGroup defaultGroup = null;

        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;
            switch (clearMode) {
                case DEFAULT:
                    isChanged = true;
                    // Only product changes and sent orders reload the price. A selected symbol
                    // asks for both current and symbol base prices, auto-update follows whether
                    // the symbol info is full, and the input is reset.
                    if (selectType == EventType.CHANGE_PRODUCT || selectType == EventType.SEND_ORDER) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            isSetCurrentBase = true;
                            isSetSymbolBase = true;
                        }

                        if (!isFullSymbolInfo(mSymbolData)) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }

                        mIsPriceSelectNeedUpdate = true;

                        isTradePriceUpdateWithSetting = true;
                        reset = true;
                    }
                    break;
                case KEEP:
                    // KEEP on a product change only toggles the unit controls and the request
                    // button. isChanged stays false, so the block below runs only if a default
                    // item exists.
                    if (selectType == EventType.CHANGE_PRODUCT) {
                        if (isFullSymbolInfo(mSymbolData)) {
                            setUnitEnabled(true);
                        } else {
                            setUnitEnabled(false);
                        }

                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    break;
                case CLEAR:
                    isChanged = true;
                    reset = true;
                    break;
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    reset = true;
                    break;
            }
            defaultGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case VISIBLE_CHANGE:
                    // A visible form requests fresh prices unless a holding price is pending or no
                    // symbol data exists. Setting-driven price updates follow
                    // TradeUtil.isTradeSettingEnabled and the price data is marked dirty.
                    if (mIsVisible) {

                        if (getHoldingToOrderPrice() != null || mSymbolData == null) {
                            break;
                        }

                        isChanged = true;
                        isSetCurrentBase = true;
                        isSetSymbolBase = true;
                        if (!TradeUtil.isTradeSettingEnabled()) {
                            isTradePriceUpdateWithSetting = false;
                        } else {
                            isTradePriceUpdateWithSetting = true;
                        }

                        mIsTradePriceDataDirty = true;

                        setIsUpdatePrice(true);
                    } else {
                        // A hidden form still queries the trade price for the current symbol and
                        // marks the data dirty, without refreshing widgets here.
                        if (mSymbolData != null) {
                            queryTradePriceFor(mSymbolID);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                case PRICE_BUTTON_CLICK:
                    // Stepping or pressing a price button requests a price only when the group's
                    // default item exists with a null display value and a symbol is selected.
                    if (itemGroup.defaultViewItem != null
                            && itemGroup.defaultViewItem.dispValue == null
                            && !DjHelper.isNullOrEmpty(mSymbolID)) {

                        setIsUpdatePrice(true);
                        isChanged = true;
                        isSetCurrentBase = true;
                        isSetSymbolBase = true;

                        // For steps while the quote field for mBSType is Clear and the current
                        // price is not numeric, setting-driven updates are switched off and the
                        // picker is marked for update.
                        if (type == ChangeType.PRICE_INCREASE || type == ChangeType.PRICE_DECREASE) {
                            QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                            if (quoteField != null
                                    && quoteField == QuoteField.Clear
                                    && !TradeUtil.isNumeric(mCurrentPrice)) {
                                isTradePriceUpdateWithSetting = false;
                                mIsPriceSelectNeedUpdate = true;
                            }
                        }
                    }
                    defaultGroup = itemGroup;
                    break;
            }
        }

        // No selected symbol disables the price controls whatever the event asked for.
        if (DjHelper.isNullOrEmpty(mSymbolID)) {
            enable = false;
        }

        boolean isInit = event == null;

        // Events that did not supply their own group fall back to a presenter-built price group
        // from the incoming params.
        if (defaultGroup == null) {
            defaultGroup = mPresenter.createPriceItem(itemGroup.params);
        }

        boolean useDefault = false;
        // A default item forces the refresh, as in updateQtyItem.
        if (defaultGroup.defaultViewItem != null) {
            useDefault = true;
            isChanged = true;
        }

        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", event, isChanged, useDefault, itemGroup.resetToDefault, isSetCurrentBase, enable);
        if (isInit || isChanged) {
            // Each refresh re-enables the units, syncs the request button to the picker's active
            // mode and re-applies the current product type through onTradeTypeChanged.
            setUnitEnabled(enable);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
            onTradeTypeChanged(mTT);

            ViewStateItem item = defaultGroup.defaultViewItem;

            // The input is cleared before the default item is applied, so a default display value
            // replaces the cleared text.
            if (reset) {
                clearPriceInput();
            }

            // The item's value is cast to PriceType. A non-PriceType value throws
            // ClassCastException whenever a display value is applied.
            if (item != null) {
                // For events, a non-null display value is shown directly, and an empty one stops
                // automatic price updates. A null display value triggers requestTradePrice only
                // when isSetCurrentBase was set. The input is cleared after the request, and the
                // trade button is enabled only on success.
                if (event != null) {
                    if (item.dispValue != null) {
                        mCurrentPrice = item.dispValue;
                        setCurrentPrice(item.dispValue);
                        onTradeInfoChanged((PriceType) item.value);

                        if (DjHelper.isNullOrEmpty(item.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else {
                        if (isSetCurrentBase) {
                            boolean isSuccess = requestTradePrice(isSetSymbolBase);
                            clearPriceInput();
                            if (isSuccess) {
                                setTradeButtonEnabled(true);
                            }
                        }
                    }
                } else {
                    // On the initial fill the default item is applied as given, including a null
                    // display value.
                    mCurrentPrice = item.dispValue;
                    setCurrentPrice(item.dispValue);
                    onTradeInfoChanged((PriceType) item.value);
                }

            }
        }
    }

    /**
     * Refreshes the cost and unit info rows. CLEAR recalculates and refreshes both labels, DEFAULT
     * recalculates without refreshing them, and resetToDefault also forces the pass.
     */
    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup itemGroup) {

        if (itemGroup == null) {
            return;
        }

        boolean isCal = false;
        boolean isTradeInfoGroup = false;
        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;

            switch (clearMode) {
                case CLEAR:
                    isCal = true;
                    isTradeInfoGroup = true;
                    break;
                case DEFAULT:
                    isCal = true;
                    isTradeInfoGroup = false;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
            }
        }

        boolean useDefault = event == null || itemGroup.resetToDefault;

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", event, itemGroup.resetToDefault);

        if (useDefault || isCal) {
            // Only TradeInfoType keys with non-null items are applied; other keys are ignored.
            for (Object key : itemGroup.viewItemMap.keySet()) {
                if (!(key instanceof TradeInfoType)) {
                    continue;
                }

                TradeInfoType wrapType = (TradeInfoType) key;
                ViewStateItem item = itemGroup.viewItemMap.get(key);

                if (item == null) {
                    continue;
                }

                if (wrapType == TradeInfoType.TRADE_INFO_COST) {

                    if (!DjHelper.isNullOrEmpty(item.dispValue)) {
                        // An empty display value keeps the previous label text rather than
                        // blanking it.
                        mInfoCalcStockLabel.setText(item.dispValue);
                    }

                    boolean isShowStockQtyDescForAllOrderType = AppContextHolder.getAppBuildInfo().mForceShowStockQtyDescForAllOT;
                    // The cost row is hidden for sell actions. INVISIBLE keeps its layout space,
                    // so the rows do not shift.
                    setInfoCalcStockVisible(!TradeViewHelper.isSellAction(mBSType));

                    if (isTradeInfoGroup) {
                        refreshCostLabel();
                    }
                } else if (wrapType == TradeInfoType.TRADE_INFO_UNIT) {
                    // The unit row is shown only when TradeViewHelper.isEmgStockOnly() is true.
                    setInfoTradeUnitVisible(TradeViewHelper.isEmgStockOnly());

                    if (!DjHelper.isNullOrEmpty(item.dispValue)) {
                        mInfoTradeUnitLabel.setText(item.dispValue);
                    }

                    if (isTradeInfoGroup) {
                        refreshUnitLabel();
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the ProductType radio group and the supported-type lists, then makes sure a usable
     * type stays selected.
     */
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);

        if (itemGroup == null || mTTGroup == null) {
            return;
        }

        boolean isChanged = false;
        boolean enable = true;
        boolean isUpdateDataMap = false;
        boolean isOddTTSupported = true;

        if (event instanceof Pair2) {
            EventType selectType = (EventType) ((Pair2) event).first;
            ClearMode clearMode = (ClearMode) ((Pair2) event).second;

            switch (clearMode) {
                case CLEAR:
                    isChanged = true;
                    enable = true;
                    break;
                // Only DEFAULT re-checks the odd-lot limit among the clear modes. CLEAR and
                // DISABLE keep odd lots treated as supported.
                case DEFAULT:
                    isChanged = true;
                    enable = true;
                    isOddTTSupported = checkOddLotLimit(mSelectAccount, mTradeIDResult, mSymbolData);
                    break;
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            // Every ChangeType re-checks the odd-lot limit, but only ACCOUNT_CHANGE asks for the
            // lists to be rebuilt.
            isOddTTSupported = checkOddLotLimit(mSelectAccount, mTradeIDResult, mSymbolData);
            switch (type) {
                case ACCOUNT_CHANGE:
                    isUpdateDataMap = true;
                    break;
            }
        }

        if (event == null) {
            isUpdateDataMap = true;
            isOddTTSupported = checkOddLotLimit(mSelectAccount, mTradeIDResult, mSymbolData);
        }

        if (itemGroup == null) {
            itemGroup = mPresenter.createOrderBtnItem(null);
        }

        // A default item alone is enough to trigger the rebuild and a selection.
        boolean isUseDefault = itemGroup.defaultViewItem != null;

        if (isUpdateDataMap || isChanged || isUseDefault) {

            mTTGroup.setEnabled(enable);

            // Both lists are recreated on every rebuild. mSupportTTList gets every ProductType key
            // in map order, even without a button or item. mTTDatas only gets items whose button
            // ends up enabled while the group is enabled. For example, keys STK_EMG and STK_ODD
            // with odd lots unsupported give both types in mSupportTTList but only the STK_EMG
            // item in mTTDatas.
            mTTDatas = new Vector<>();
            mSupportTTList = new ArrayList<>();

            for (Object key : itemGroup.viewItemMap.keySet()) {

                if (!(key instanceof ProductType)) {
                    continue;
                }

                ViewStateItem item = itemGroup.viewItemMap.get(key);
                ProductType wrapType = (ProductType) key;

                mSupportTTList.add(wrapType);

                DJOrderRadioButton dJOrderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(wrapType));
                if (dJOrderRadioButton != null && item != null) {
                    dJOrderRadioButton.setTimeText(item.dispValue);
                    dJOrderRadioButton.setVisibility(View.VISIBLE);

                    // With the group disabled the buttons keep their previous enabled state and
                    // mTTDatas stays empty.
                    if (enable) {

                        if (wrapType == ProductType.STK_ODD && !isOddTTSupported) {
                            dJOrderRadioButton.setEnabled(false);
                        } else {
                            dJOrderRadioButton.setEnabled(true);
                        }

                        if (item != null && dJOrderRadioButton.isEnabled()) {
                            mTTDatas.add(item);
                        }
                    }

                    dJOrderRadioButton.setTag(item.value);
                }
            }

            // selectTT redirects a default of STK_ODD to STK_EMG when the odd button is disabled.
            if (isUseDefault) {
                selectTT((ProductType) itemGroup.defaultViewItem.value);
            }

            // Runs after the rebuild so it checks the refreshed button state for mTT.
            cancelCostTask();
        }

    }

    /**
     * If the current type has no button or its button is disabled, the first supported type is
     * selected. This happens only when more than one type is supported; with one or none the
     * selection is left alone.
     */
    protected void cancelCostTask() {
        DJOrderRadioButton dJOrderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(mTT));
        if (dJOrderRadioButton == null || !dJOrderRadioButton.isEnabled()) {

            if (mSupportTTList != null && mSupportTTList.size() > 1) {
                selectTT(mSupportTTList.get(0));
            }

            return;
        }
    }

    /**
     * The request-price button's enabled state follows the price picker's active mode.
     */
    protected boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    protected void setInfoCalcStockVisible(boolean visibility) {
        if (visibility) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    protected void setInfoTradeUnitVisible(boolean visibility) {
        if (visibility) {
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any type other than STK_EMG and STK_ODD maps to -1, which equals View.NO_ID, so lookups by
     * it find no button.
     */
    protected int getTTButtonId(ProductType _tt) {
        if (_tt == ProductType.STK_EMG) {
            return ID_TT_STK_EMG;
        }
        if (_tt == ProductType.STK_ODD) {
            return ID_TT_STK_ODD;
        }
        return -1;
    }

    /**
     * A request for STK_ODD while its button is disabled falls back to STK_EMG, but only if
     * STK_EMG is in the supported list. Buttons already checked are not checked again.
     */
    protected void selectTT(ProductType _tt) {
        if (_tt == null)
            return;

        DJOrderRadioButton dJOrderRadioButtonType = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(ProductType.STK_ODD));
        if (dJOrderRadioButtonType != null && !dJOrderRadioButtonType.isEnabled() && _tt == ProductType.STK_ODD) {

            if (isEmgTTSupported()) {
                DJOrderRadioButton dJOrderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(ProductType.STK_EMG));
                if (dJOrderRadioButton != null && !dJOrderRadioButton.isChecked()) {
                    mTTGroup.check(dJOrderRadioButton.getId());
                }
            }
        } else {
            DJOrderRadioButton dJOrderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(_tt));
            if (dJOrderRadioButton != null && !dJOrderRadioButton.isChecked()) {
                mTTGroup.check(dJOrderRadioButton.getId());
            }
        }
    }

    /**
     * Reads the list from the last updateTtItem rebuild, so it returns false before the first
     * rebuild.
     */
    protected boolean isEmgTTSupported() {
        return mSupportTTList != null && mSupportTTList.contains(ProductType.STK_EMG);
    }

    /**
     * Conditional items have no widget here, so this update is a no-op.
     */
    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {

    }
}
