/*
 * Maps presenter view-state groups onto the stock order form's widgets: the buy/sell radio group,
 * the trade-time tab bar, the price and quantity pickers, the five-price keyboard, the symbol
 * selector and the cost and trade-unit info rows. Each update*Item override receives an event that
 * is a Pair2 of EventType and ClearMode, a ChangeType, or null. It turns that event into local
 * flags such as changed, enable, use-default and keep-text, and touches its widget only when the
 * event is null or a flag marks a change. Symbol, trade-type, side, quantity and price state
 * inherited from the base view (mSymbolID, mSymbolData, mTT, mBSType, mCurrentQty, mCurrentPrice)
 * decides enabling, loading and price queries. The widget fields are not assigned in this class.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.emgstock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.DaqAbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class DaqAbsTradeBaseTradeOrderEmgPresenterCbViewV2 extends DaqAbsBaseTradeOrderStockEmgViewV2{

    /** Buy/Sell group */
    protected DJRadioGroup mBSGroup;
    /** trade time TABS */
    protected DJTitleTabBar mTTTabBar;
    /** price picker */
    protected XNumberPicker mPriceSelectPicker;
    /**
     * Enabled state follows the price picker's active mode through getCurrentPriceEnable.
     * updatePriceItem calls it without a null check, so it must be bound before any price update.
     */
    protected TextView mRequestPriceBtn;
    /** quantity picker */
    protected XNumberPicker mQtySelectPicker;

    /** symbol select bar */
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;
    protected TextView mSelectSymbolName;

    /**
     * updateButtonItem returns early while this is null. Otherwise the keyboard is started or
     * stopped on visibility changes and reset on disable or clear.
     */
    protected FlashPlaceWidget mTradeFivePriceKeyboard;

    /**
     * Made VISIBLE or INVISIBLE by setCalcStockVisible. INVISIBLE keeps the row's layout space.
     */
    protected ViewGroup mInfoCalcStockViewGroup;  //可交割金額VIEW Group
    protected TextView mInfoCalcStockLabel;//可交割金額 文字
    protected TextView mInfoCalcStockValueView;//可交割金額 的 值
    protected XProgressBar mInfoCalcStockProgress;//可交割金額 loading

    protected ViewGroup mInfoTradeUnitGroup;//成交單位VIEW Group
    protected TextView mInfoTradeUnitLabel;//成交單位 文字
    protected TextView mInfoTradeUnitView;//成交單位 的 值
    /**
     * setTradeUnitVisible toggles only this value view, using GONE, so the label and group stay as
     * they are.
     */
    protected TextView mInfoTradeUnitStringView;//成交單位 的 值 ,string

    public DaqAbsTradeBaseTradeOrderEmgPresenterCbViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Condition-item updates have no effect on this form.
     */
    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
    }

    /**
     * Enables or disables the symbol selector. Only a null event, or a Pair2 whose mode is CLEAR
     * (enable) or DISABLE (disable), applies a change. ChangeType and other events leave the
     * selector untouched.
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {
        if( mSelectSymbolControl != null && itemGroup != null){
            boolean isChanged = false;
            boolean enable = true;

            // The Pair2 carries the EventType first and the ClearMode second; only the mode is
            // used here.
            if (event instanceof Pair2) {
                Pair2 pair = (Pair2) event;
                EventType type = (EventType) pair.first;
                ClearMode clearMode = (ClearMode) pair.second;

                switch (clearMode) {
                    case CLEAR:
                        isChanged = true;
                        enable = true;
                        break;
                    case DISABLE:
                        isChanged = true;
                        enable = false;
                        break;
                    default:
                        enable = true;
                        break;
                }
            } else if (event instanceof ChangeType) {
                ChangeType changeType = (ChangeType) event;
            } else {
                enable = true;
            }

            // A null event means a full refresh, and it applies even when no flag was set.
            boolean isNull = event == null;
            if (itemGroup == null) {
                itemGroup = mPresenter.createQtyItem(null);
            }

            logger.debug("updateSymbolNameWithOrderViewStateItemGroup, " +
                    "event={}, itemGroup={}, isChanged={}", event, itemGroup, isChanged);

            // Example: a Pair2 with DISABLE sets isChanged and clears enable, so the selector is
            // disabled here.
            if (isNull || isChanged) {
                mSelectSymbolControl.setEnabled(enable);
                if (itemGroup.viewItemMap != null) {
                    for (Object type : itemGroup.viewItemMap.keySet()) {
                        ViewStateItem item = itemGroup.viewItemMap.get(type);
                        if (item != null) {
                            Object obj = item.value;
                            // onStart is called once for every item whose value is an empty
                            // String, so two such items call it twice.
                            if ((obj instanceof String) && DjHelper.isNullOrEmpty((String) obj)) {
                                onStart();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the buy/sell buttons. CLEAR and DISABLE mark a change, with DISABLE also disabling
     * the group and its buttons. DEFAULT additionally forces the group's default side to be
     * checked. An ACCOUNT_CHANGE marks a change unless getHoldingToOrderBS() returns a value, in
     * which case the method returns at once.
     */
    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup itemGroup) {
        if( mBSGroup != null && itemGroup != null) {
            logger.debug("updateBSGroupWithOrderViewStateItemGroup, " +
                            "event={}, itemGroup={}", event, itemGroup);
            ViewStateItemGroup stateGroup = null;
            boolean isChanged = false;
            boolean useDefault = false;
            boolean enable = true;

            if (event instanceof Pair2) {
                Pair2 pair = (Pair2) event;
                EventType type = (EventType) pair.first;
                ClearMode clearMode = (ClearMode) pair.second;

                switch (clearMode) {
                    case CLEAR:
                        isChanged = true;
                        break;
                    case DISABLE:
                        isChanged = true;
                        enable = false;
                        break;
                    case DEFAULT:
                        isChanged = true;
                        useDefault = true;
                        break;
                    default:
                        enable = true;
                        break;
                }

                // For Pair2 events the incoming group is the state source; every other event
                // builds one below.
                stateGroup = itemGroup;
            } else if (event instanceof ChangeType) {
                ChangeType changeType = (ChangeType) event;
                switch (changeType) {
                    case ACCOUNT_CHANGE:
                        if (getHoldingToOrderBS() != null) {
                            return;
                        }
                        isChanged = true;
                        break;
                }
            }

            boolean isNull = event == null;
            if (stateGroup == null) {
                // The built group is created from a single parameter, the incoming group's
                // resetToDefault flag.
                Vector<Object> params = new Vector<>();
                params.add(itemGroup.resetToDefault);
                stateGroup = mPresenter.createOtItem(params);
            }

            // A default item in the state group turns on default selection even without the
            // DEFAULT mode.
            useDefault = (useDefault || (stateGroup.defaultViewItem != null));
            if (isNull || isChanged) {
                mBSGroup.setEnabled(enable);
                // Only OrderSide keys of the incoming group are applied. Each button located by
                // getTabIdForType gets the enable flag, the item's display text and its raw value
                // as tag.
                for (Object key : itemGroup.viewItemMap.keySet()) {
                    if (key instanceof OrderSide) {
                        ViewStateItem item = itemGroup.viewItemMap.get(key);
                        int id = getTabIdForType((OrderSide) key);
                        DJOrderRadioButton btn = (DJOrderRadioButton) mBSGroup.findViewById(id);
                        if ((btn != null) && (item != null)) {
                            btn.setEnabled(enable);
                            btn.setTimeText(item.dispValue);
                            btn.setTag(item.value);

                            if (useDefault) {
                                // The default is matched by reference, so only the exact item
                                // object stored as defaultViewItem is checked.
                                if (item == itemGroup.defaultViewItem) {
                                    mBSGroup.check(btn.getId());
                                }
                            }

                        } else {
                            // With no button or no item for the key, a default of OrderSide.None
                            // clears the check, leaving no side selected.
                            OrderSide side = (OrderSide) key;
                            if ((side == OrderSide.None)) {
                                if (useDefault) {
                                    if (item == itemGroup.defaultViewItem) {
                                        mBSGroup.clearCheck();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies quantity state to the quantity picker. Pair2 modes mark a change and set enabling.
     * KEEP also preserves the typed quantity. ChangeType events mostly adjust related controls
     * without changing the quantity. Without symbol info a Pair2 update always disables input.
     */
    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        if ((itemGroup == null) || (mQtySelectPicker == null)) {
            return;
        }

        ViewStateItemGroup stateGroup = null;
        boolean isChanged = false;
        boolean useDefault = false;
        boolean enable = true;
        boolean keepText = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType type = (EventType) pair.first;
            ClearMode clearMode = (ClearMode) pair.second;

            switch (clearMode) {
                case CLEAR:
                    isChanged = true;
                    enable = true;
                    break;
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    break;
                case DEFAULT:
                    isChanged = true;
                    enable = true;
                    break;
                case KEEP:
                    keepText = true;
                    isChanged = true;
                    // Example: KEEP after CHANGE_PRODUCT with no symbol info yields false. For any
                    // other event type KEEP yields true, which the next step still ANDs with
                    // hasSymbolInfo.
                    enable = (type != EventType.CHANGE_PRODUCT) || hasSymbolInfo();
                    break;
                default:
                    enable = true;
                    break;
            }

            // without symbol info the quantity cannot be edited
            enable = hasSymbolInfo() && enable;
            stateGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                // On becoming visible, a held quantity (getHoldingToOrderQty non-null) stops the
                // update. Otherwise a refresh is marked only when trade settings are enabled and
                // the symbol is a stock.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (getHoldingToOrderQty() != null) {
                            return;
                        }
                        if (TradeUtil.isTradeSettingEnabled() &&
                                isStockSymbol(mSymbolData)) {
                            isChanged = true;
                        }
                    }
                    break;
                // Price input stays enabled for odd-lot trading or while no quantity is entered.
                // Any other trade type with a quantity disables it.
                case TT_CHANGE:
                    if (getHoldingToOrderQty() != null) {
                        return;
                    }
                    if ((mTT == ProductType.STK_ODD) || DjHelper.isNullOrEmpty(mCurrentQty)) {
                        setPriceEnabled(true);
                    } else {
                        setPriceEnabled(false);
                    }
                    break;
                case QTY_INCREASE:
                // Quantity steps only refresh the stock hint. A default item in the rebuilt group
                // can still trigger the update below.
                case QTY_DECREASE:
                    updateStockHint();
                    break;
            }
        }

        boolean isNull = event == null;
        // A null event uses the given group directly instead of rebuilding it.
        if (isNull) {
            stateGroup = itemGroup;
        }
        if (stateGroup == null) {
            // ChangeType events reach here and rebuild the group from the presenter with the same
            // params. If that group carries a default item, the next lines force an update.
            stateGroup = mPresenter.createBsItem(itemGroup.params);
        }

        useDefault = useDefault || (stateGroup.defaultViewItem != null);
        isChanged = isChanged || useDefault;
        logger.debug("updateQtyWithOrderViewStateItemGroup, " +
                "event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                event, isChanged, useDefault, itemGroup.resetToDefault, enable);

        if (isNull || isChanged) {
            // setViewState receives (true, true) when a quantity is already entered, (true, false)
            // when enabled but empty, and (false, false) when disabled.
            if( enable){
                if( !DjHelper.isNullOrEmpty( mCurrentQty)){
                    setViewState(true, true);
                }else{
                    setViewState(true, false);
                }
            }else{
                setViewState(false, false);
            }

            // Unless KEEP was given, a default with display text replaces the quantity after
            // clearing it. A default with null text clears the quantity only when no symbol info
            // exists.
            if (!keepText) {
                if (useDefault) {
                    ViewStateItem item = stateGroup.defaultViewItem;
                    if (item != null) {
                        if (item.dispValue != null) {
                            clearQty();
                            setCurrentQty(item.dispValue);
                        }else if( !hasSymbolInfo()){
                            clearQty();
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives the five-price keyboard. DISABLE resets it and stops. CLEAR resets it on ON_CLEAR or
     * when no symbol is selected. DEFAULT after CHANGE_PRODUCT with a symbol loads that symbol's
     * last price. Visibility changes start or stop trading directly and never set isChanged.
     */
    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup itemGroup) {
        if ((itemGroup == null) || (mTradeFivePriceKeyboard == null)) {
            return;
        }

        boolean isChanged = false;
        boolean enable = true;
        boolean updateSymbol = false;
        boolean clearKeyboard = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType type = (EventType) pair.first;
            ClearMode clearMode = (ClearMode) pair.second;

            switch (clearMode) {
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    break;
                case CLEAR:
                    isChanged = true;
                    if ((type == EventType.ON_CLEAR) || DjHelper.isNullOrEmpty(mSymbolID)) {
                        // Example: CLEAR with a symbol selected and an EventType other than
                        // ON_CLEAR marks a change but leaves the keyboard as it is.
                        clearKeyboard = true;
                    }
                    break;
                case DEFAULT:
                    isChanged = true;
                    if ((type == EventType.CHANGE_PRODUCT) && !DjHelper.isNullOrEmpty(mSymbolID)) {
                        updateSymbol = true;
                    }
                    break;
                default:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            mTradeFivePriceKeyboard.startTrading();
                        }
                    } else if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                        mTradeFivePriceKeyboard.stopTrading();
                    }
                    break;
            }
        }

        boolean isNull = event == null;
        if (isNull || isChanged) {
            if (!enable) {
                mTradeFivePriceKeyboard.reset();
                // Returning here skips loading the last price and the clear below.
                return;
            }
            if (updateSymbol) {
                mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
            if (clearKeyboard) {
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * Applies price state to the price picker and the request-price button. Each event sets which
     * of these steps run: resetting input, applying the default item's display price and price
     * type, or querying a trade price. Without a selected symbol, loading is always switched off.
     */
    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup itemGroup) {
        if( (itemGroup == null) || (mPriceSelectPicker == null) ){
            return;
        }

        ViewStateItemGroup stateGroup = null;
        boolean isChanged = false;
        boolean useDefault = false;
        boolean needQueryPrice = false;
        boolean resetToState = false;
        boolean isTradePriceEvent = false;
        boolean keepPriceInput = false;
        boolean enable = true;

        if( event instanceof Pair2){
            Pair2 pair = (Pair2)event;
            EventType type = (EventType)pair.first;
            ClearMode clearMode = (ClearMode)pair.second;

            switch( clearMode){
                // CLEAR and DISABLE both reset the price input before the default item is applied.
                case CLEAR:
                    isChanged = true;
                    enable = true;
                    resetToState = true;
                    break;
                case DISABLE:
                    isChanged = true;
                    enable = false;
                    resetToState = true;
                    break;
                // After a product change or a sent order, a price query is armed when a symbol is
                // selected. Automatic price updating is on only for stock symbols. Other event
                // types just mark a change.
                case DEFAULT:{
                    if( (type == EventType.CHANGE_PRODUCT) ||
                            (type == EventType.SEND_ORDER)){
                        if(!DjHelper.isNullOrEmpty(mSymbolID)){
                            isTradePriceEvent = true;
                            needQueryPrice = true;
                        }

                        if (!isStockSymbol(mSymbolData)) {
                            setIsUpdatePrice(false);
                        }else{
                            setIsUpdatePrice(true);
                        }

                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        isChanged = true;
                        enable = true;
                        resetToState = true;
                    }else{
                        isChanged = true;
                    }
                }
                break;
                case KEEP:{
                    // On a product change the loading state follows whether the symbol is a stock,
                    // and the request button is re-synced. isChanged stays false, so only a
                    // default item in the group applies anything.
                    if (type == EventType.CHANGE_PRODUCT) {
                        if (isStockSymbol(mSymbolData)) {
                            setLoading(true);
                        }else{
                            setLoading(false);
                        }
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                }
                default:
            }

            // Every Pair2 event uses the incoming group as the state source.
            stateGroup = itemGroup;
        }else if( event instanceof ChangeType){
            ChangeType changeType = (ChangeType)event;
            switch( changeType){
                case VISIBLE_CHANGE:{
                    // When shown with no held price there are three branches. With trade settings
                    // enabled, query using the setting. When the current price's hint is not
                    // visible, query without the setting. Otherwise query but keep the typed
                    // input. When hidden with symbol data, the symbol price is requested and the
                    // data marked dirty.
                    if( mIsVisible){
                        if (getHoldingToOrderPrice() == null) {
                            if(TradeUtil.isTradeSettingEnabled()) {
                                isTradePriceUpdateWithSetting = true;
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                                isTradePriceEvent = true;
                                needQueryPrice = true;
                                isChanged = true;
                            }else if(!isHintVisible(mCurrentPrice)){
                                isTradePriceUpdateWithSetting = false;
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                                isTradePriceEvent = true;
                                needQueryPrice = true;
                                isChanged = true;
                            }else{
                                needQueryPrice = true;
                                isChanged = true;
                                keepPriceInput = true;
                            }
                        }
                    }else{
                        if( mSymbolData != null) {
                            requestSymbolPrice(mSymbolID);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                }
                break;
                case PRICE_BUTTON_CLICK:
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    // Price button and step events query a price only when the default item has no
                    // display text and a symbol is selected. They never reset the input first.
                    if(itemGroup.defaultViewItem != null){
                        if( ( itemGroup.defaultViewItem.dispValue == null) &&
                                !DjHelper.isNullOrEmpty(mSymbolID)) {
                            isTradePriceEvent = true;
                            needQueryPrice = true;
                            isChanged = true;
                            resetToState = false;

                            setIsUpdatePrice(true);

                            if( (changeType == ChangeType.PRICE_INCREASE) || (changeType == ChangeType.PRICE_DECREASE)){
                                QuoteField field = mPresenter.getQuoteField(mBSType);
                                // Example: PRICE_INCREASE with QuoteField.Clear for the current
                                // side and a non-numeric mCurrentPrice turns off setting-driven
                                // updates and flags the picker for refresh.
                                if( (field != null) && (field == QuoteField.Clear)){
                                    if( !TradeUtil.isNumeric(mCurrentPrice)){
                                        isTradePriceUpdateWithSetting = false;
                                        mIsPriceSelectNeedUpdate = true;
                                    }
                                }

                            }
                        }
                    }
                    // These three change types use the incoming group. The other change types fall
                    // to a presenter-built group below.
                    stateGroup = itemGroup;
                break;
            }
        }

        // 产品为null时，禁止掉填写功能
        if(DjHelper.isNullOrEmpty(mSymbolID)){
            enable = false;
        }

        boolean isNull = event == null;
        if (stateGroup == null) {
            // Reached for a null event and for change types other than the price-button ones, so a
            // null event still reads its default from the presenter-built group.
            stateGroup = mPresenter.createPriceItem(itemGroup.params);
        }

        // A default item alone forces the update, even when the event set no flag.
        useDefault = useDefault || (stateGroup.defaultViewItem != null);
        isChanged = isChanged || useDefault;
        logger.debug("updatePriceWithOrderViewStateItemGroup, " +
                        "event={}, isChanged={}, useDefault={}, " +
                        "itemGroup.resetToDefault={}, needCheckRequest={}, enable={}",
                event, isChanged, useDefault,
                itemGroup.resetToDefault, needQueryPrice, enable);

        if (isNull || isChanged) {
            // The enable flag drives loading directly, so an empty mSymbolID always ends with
            // loading off.
            setLoading(enable);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());

            // The current trade type is reapplied on every applied update, before the price value
            // is set.
            onTradeTypeSelected(mTT);

            ViewStateItem item = stateGroup.defaultViewItem;
            if( resetToState){
                resetPriceInput();
            }
            if( item != null){
                // With an event, a default display price is applied together with its price type.
                // An empty display price then stops automatic updating. A null display price
                // instead triggers queryTradePrice when a query was armed.
                if( event != null) {
                    if (item.dispValue != null) {
                        mCurrentPrice = item.dispValue;
                        setCurrentPrice(item.dispValue);
                        onPriceTypeChanged((PriceType) item.value);
                        if( DjHelper.isNullOrEmpty(item.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    }else if( needQueryPrice){
                        boolean isPriceQueried = queryTradePrice(isTradePriceEvent);
                        // Example: a visibility change with a price hint showing sets
                        // keepPriceInput, so the query runs but the typed price is neither reset
                        // nor followed by the unit row.
                        if( !keepPriceInput){
                            resetPriceInput();
                            if( isPriceQueried){
                                setUnitVisible(true);
                            }
                        }
                    }
                }else{
                    // A null event applies the default's display price and price type directly,
                    // even when the display price is null, without querying.
                    mCurrentPrice = item.dispValue;
                    setCurrentPrice(item.dispValue);
                    onPriceTypeChanged((PriceType) item.value);
                }
            }
        }
    }

    /**
     * The request-price button is enabled exactly when the price picker is in active mode.
     */
    protected boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    /**
     * Refreshes the cost and trade-unit info rows. It runs on a null event, a group flagged
     * resetToDefault, a trade-type change, or a CLEAR or DEFAULT mode. CLEAR also recomputes the
     * cost and unit texts. The row views are used without null checks.
     */
    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        boolean isChanged = false;
        boolean isClear = false;
        boolean isTTUnitChanged = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType type = (EventType) pair.first;
            ClearMode clearMode = (ClearMode) pair.second;

            switch (clearMode) {
                case CLEAR:
                    isClear = true;
                    isChanged = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case TT_CHANGE:
                    isTTUnitChanged = true;
                    break;
            }
        }

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, " +
                        "event={}, itemGroup.resetToDefault={}",
                event, itemGroup.resetToDefault);

        if ((event == null || itemGroup.resetToDefault || isTTUnitChanged) || isChanged) {

            Set<Object> keys = itemGroup.viewItemMap.keySet();
            for (Object key : keys) {
                if (key instanceof TradeInfoType) {
                    TradeInfoType type = (TradeInfoType) key;
                    ViewStateItem item = itemGroup.viewItemMap.get(key);

                    if (item == null) {
                        continue;
                    }

                    if (type == TradeInfoType.TRADE_INFO_COST) {

                        // A null or empty display value keeps the previous label text instead of
                        // blanking it.
                        if (!DjHelper.isNullOrEmpty(item.dispValue)) {
                            mInfoCalcStockLabel.setText(item.dispValue);
                        }
                        // The cost row's visibility is re-evaluated from the current side on every
                        // applied update.
                        this.setCalcStockVisible(this.isFlashPlaceClosed());
                        if (isClear) {
                            updateCostText();
                        }

                    } else if (type == TradeInfoType.TRADE_INFO_UNIT) {

                        if (!DjHelper.isNullOrEmpty(item.dispValue)) {
                            mInfoTradeUnitLabel.setText(item.dispValue);
                        }
                        // The unit value shows only for non-odd-lot trading. A trade-type change
                        // also refreshes the lot-size text.
                        this.setTradeUnitVisible(this.isNonOddLot());
                        if (isTTUnitChanged) {
                            updateLotSizeText();
                        }
                        if (isClear) {
                            updateUnitText();
                        }
                    }


                }
            }
        }


    }

    // the cost info is shown unless the current side is a sell
    protected boolean isFlashPlaceClosed(){
        return !TradeViewHelper.isSellAction(this.mBSType);
    }

    /**
     * Rebuilds the trade-type tabs from the group's ProductType entries. Each tab is keyed by the
     * type's version code as a string. The odd-lot tab is disabled when odd lots are not allowed.
     * A default selection is applied if present, else the current type is reselected. CLEAR allows
     * odd lots. DISABLE disallows them and disables the bar. DEFAULT, ChangeType and null events
     * ask isOddLotAllowed.
     */
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);
        if ((itemGroup == null) || (mTTTabBar == null)) {
            return;
        }

        boolean isChanged = false;
        boolean useDefault = false;
        boolean isOddLotAllowed = true;
        boolean enable = true;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType type = (EventType) pair.first;
            ClearMode clearMode = (ClearMode) pair.second;

            switch (clearMode) {
                case CLEAR:
                    isOddLotAllowed = true;
                    isChanged = true;
                    enable = true;
                    break;
                case DISABLE:
                    isOddLotAllowed = false;
                    isChanged = true;
                    enable = false;
                    break;
                case DEFAULT:
                    isOddLotAllowed = isOddLotAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
                    isChanged = true;
                    enable = true;
                    break;
                default:
                    enable = true;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            isOddLotAllowed = isOddLotAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
        }

        boolean isNull = event == null;
        if (isNull) {
            isOddLotAllowed = isOddLotAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
        }

        if (itemGroup == null) {
            itemGroup = mPresenter.createOrderBtnItem(null);
        }

        // A default item in the group forces the rebuild even when the event set no flag.
        useDefault = useDefault || (itemGroup.defaultViewItem != null);
        isChanged = isChanged || useDefault;

        if (isNull || isChanged) {
            mTTTabBar.setEnabled(enable);

            // The supported list is rebuilt on every applied update. isEmgTradeSupported reads it
            // afterwards.
            mSupportTTList = new ArrayList<>();
            Set<Object> keys = itemGroup.viewItemMap.keySet();
            List itemList = new ArrayList<>(keys.size());
            for (Object key : keys) {
                if (key instanceof ProductType) {
                    ViewStateItem item = itemGroup.viewItemMap.get(key);
                    // Entries whose value is not a ProductType are skipped for both the tabs and
                    // the supported list.
                    if (item.value instanceof ProductType) {
                        ProductType tt = (ProductType) item.value;
                        itemList.add(new Pair2(String.valueOf(tt.getVersionCode()), item.dispValue));
                        mSupportTTList.add(tt);
                    }
                }
            }

            // With no trade-type entries the tab bar keeps its previous items and selection.
            if (itemList.size() > 0) {

                if( mTTTabBar != null) {
                    mTTTabBar.setTabItemList(itemList);
                    for (Pair2 pair2 : (List<Pair2>) itemList) {
                        // The tab key string is converted back to a ProductType with
                        // ProductType.fromString to find that tab's view.
                        ProductType tt = ProductType.fromString((String) pair2.first);
                        View ttView = findTabViewByType(mTTTabBar.getTab(),tt);

                        if (ttView != null && enable) {
                            // Example: with odd lots disallowed, the STK_ODD tab gets false and
                            // every other tab gets true. Under DISABLE enable is false, so no tab
                            // is touched and the tabs keep their previous state.
                            ttView.setEnabled((tt == ProductType.STK_ODD) && !isOddLotAllowed ? false : enable);
                        }
                    }

                    if (useDefault) {
                        // The default item's value is cast to ProductType, so the default must
                        // hold a trade type.
                        updateTTTabSelection((ProductType) itemGroup.defaultViewItem.value);
                    } else {
                        updatePriceHint(mTT);
                    }
                }
            }
        }
    }

    /**
     * Selects the tab keyed by the type's version-code string, the same key used when the tab list
     * was built. A null type does nothing.
     */
    protected void updatePriceHint(ProductType type) {
        if( type != null) {
            mTTTabBar.selectTab(String.valueOf(type.getVersionCode()));
        }
    }

    /**
     * Used for the cost row. INVISIBLE rather than GONE keeps the surrounding layout from
     * shifting.
     */
    protected void setCalcStockVisible(boolean enable) {

        if(enable)
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        else
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
    }

    public void setTradeUnitVisible(boolean visible){

        if (visible) {
            mInfoTradeUnitView.setVisibility(View.VISIBLE);
        }else {
            mInfoTradeUnitView.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the tab for the requested trade type. If odd lot is requested but its tab exists and
     * is disabled, STK_EMG is selected instead when supported. A tab that is already selected, or
     * missing, is left alone.
     */
    protected void updateTTTabSelection(ProductType tradeType) {
        if( tradeType == null){
            return;
        }

        View oddTTView = findTabViewByType(mTTTabBar.getTab(), ProductType.STK_ODD);
        boolean shouldUseDefaultTT = oddTTView != null	&&
                !oddTTView.isEnabled() &&
                (tradeType == ProductType.STK_ODD);

        if( shouldUseDefaultTT){
            // odd lot tab is disabled: select the emerging tab instead, if supported
            if( isEmgTradeSupported()){
                View emgTTView = findTabViewByType(mTTTabBar.getTab(), ProductType.STK_EMG);
                if( (emgTTView != null) && (!emgTTView.isSelected())){
                    updatePriceHint(ProductType.STK_EMG);
                }
            }
        }else {
            View ttView = findTabViewByType(mTTTabBar.getTab(), tradeType);
            if ((ttView != null) && (!ttView.isSelected())) {
                updatePriceHint(tradeType);
            }
        }
    }

    /**
     * True only when the last applied tab rebuild included STK_EMG. It is false before any
     * rebuild, while the list is still null.
     */
    protected boolean isEmgTradeSupported(){
        if( (mSupportTTList != null) && mSupportTTList.contains(ProductType.STK_EMG)){
            return true;
        }
        return false;
    }

    /**
     * Clears the symbol selector's edit control when the control is bound.
     */
    @Override
    protected void onFunctionClick() {
        if( mSelectSymbolControl != null){
            mSelectSymbolControl.clearEditControl();
        }
    }
}
