/*
 * Updates the widgets of an option order box (buy/sell buttons, quantity and price pickers, symbol
 * selector, five-price keyboard, trade info label, order-type tabs and time-in-force selector)
 * from presenter events. Each update method receives an event plus a ViewStateItemGroup. The event
 * is null for a default application, a Pair2 of EventType and ClearMode, or a ChangeType. Each
 * method turns the event into flags such as enabled, changed and keep mode, and may swap in a
 * presenter-built group. It then pushes the group's default item to the widgets only when the
 * event is null or something changed. Fields such as mCurrentPrice, mCond, mCondList,
 * mForceNoUpdatePriceUI and isTradePriceUpdateWithSetting belong to the parent view and outlive
 * each call, so one update can shape what later price and condition updates show.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract layer over DaqBaseTradeOrderOptionViewV3 that implements the parent's per-group update
 * callbacks, using widgets and state fields declared in the parent.
 */
abstract class DaqBaseTradeOrderOptionPresenterCbViewV3 extends DaqBaseTradeOrderOptionViewV3 {

    private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderOptionPresenterCbViewV3.class);

    /**
     * The (Context, AttributeSet) signature is the one Android calls when inflating a view from
     * XML; it only forwards to the parent.
     */
    public DaqBaseTradeOrderOptionPresenterCbViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (viewStateItemGroup == null) {
            return;
        }
        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, viewStateItemGroup);

        ViewStateItemGroup viewStateItemGroup2 = null;

        boolean isEnabled = true;
        boolean isChanged = false;
        Vector params = null;

        // The pair's second element is cast to ClearMode and switched on, so it must be a non-null
        // ClearMode or this throws.
        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            ClearMode resetAction = (ClearMode) pair.second;
            switch (resetAction) {
                case CLEAR:
                    isChanged = true;
                    viewStateItemGroup2 = viewStateItemGroup;
                    break;
                case DEFAULT:
                    isChanged = true;
                    viewStateItemGroup2 = viewStateItemGroup;
                    break;
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    viewStateItemGroup2 = viewStateItemGroup;
                    break;
                case KEEP:
                    break;
                default:
                    break;
            }
            // Whatever the mode, a Pair2 event ends up using the incoming group, so the presenter
            // fallback below is reached only for ChangeType or other non-pair events.
            viewStateItemGroup2 = viewStateItemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case BS_CHANGE:
                    break;
                case ACCOUNT_CHANGE:
                    // When a holding-to-order buy/sell value is present, an account change returns
                    // before anything is applied, leaving the current buttons as they are.
                    if (getHoldingToOrderBS() != null) {
                        return;
                    }
                    isChanged = true;
                    break;
                default:
                    break;
            }
        }

        boolean isOnDefault = event == null;
        // For a ChangeType event the group is rebuilt by mPresenter.createOtItem from a Vector
        // whose only element is the incoming group's resetToDefault flag.
        if (viewStateItemGroup2 == null) {
            params = new Vector();
            params.add(viewStateItemGroup.resetToDefault);
            viewStateItemGroup2 = mPresenter.createOtItem(params);
        }

        // Example: ChangeType.BS_CHANGE leaves isChanged false and the event is not null, so
        // nothing is applied. Pair2 with DISABLE applies the buttons with isEnabled false.
        if (isOnDefault || isChanged) {
            mTradeBarSymbolSelectControl.setActionButtons(isEnabled, viewStateItemGroup2);
        }
    }

    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (viewStateItemGroup == null) return;
        if (mQtySelectPicker == null) return;

        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - event={}, itemGroup={} ", event, viewStateItemGroup);

        boolean isChanged = false;
        boolean withoutQtyEnabledUpdate = false;
        boolean isEnabled = true;
        boolean isKeepMode = false;

        ViewStateItemGroup viewStateItemGroup2 = null;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType eventType = (EventType) pair.first;
            ClearMode resetAction = (ClearMode) pair.second;

            switch (resetAction) {
                case CLEAR:
                    isChanged = true;
                    viewStateItemGroup2 = viewStateItemGroup;
                    isKeepMode = false;
                    isEnabled = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    isKeepMode = false;
                    viewStateItemGroup2 = viewStateItemGroup;

                    // On a product change with a held quantity, the picker is only enabled (when
                    // symbol data is valid) and the method returns, so the held quantity is not
                    // replaced by the default.
                    if ((eventType == EventType.CHANGE_PRODUCT) && (getHoldingToOrderQty() != null)) {
                        if (hasValidSymbolData()) {
                            setQtyEnabled(true);
                        }
                        return;
                    }

                    isEnabled = true;
                    break;
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    isKeepMode = false;
                    break;
                case KEEP:
                    isKeepMode = true;
                    isChanged = true;
                    // KEEP still marks a change so the enable state is re-applied, but keep mode
                    // prevents the quantity value from being reset below.
                    if ((eventType == EventType.CHANGE_PRODUCT) && (!hasValidSymbolData())) {
                        isEnabled = false;
                    }
                    break;
                // Unlisted modes restore the flags' starting values and leave isChanged false, so
                // they apply only if the group carries a default item.
                default:
                    isEnabled = true;
                    isKeepMode = false;
                    withoutQtyEnabledUpdate = false;
                    break;
            }

            // An empty or null symbol ID disables the picker after the switch, overriding whatever
            // CLEAR or DEFAULT chose.
            if (DjHelper.isNullOrEmpty(getSymbolID())) {
                isEnabled = false;
            }

            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - finish event checking event={}, enable={}, isChanged={}, orderAction={}, resetAction={} "
                    , event, isEnabled, isChanged, eventType, resetAction);

            // As in updateBsItem, every pair event uses the incoming group, so createBsItem below
            // is only used for ChangeType or other events.
            viewStateItemGroup2 = viewStateItemGroup;

        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case BS_CHANGE:
                    isEnabled = true;
                    isKeepMode = false;
                    isChanged = false;
                    break;
                // On becoming visible, a held quantity wins as above. Otherwise the default is
                // re-applied only when trade settings are enabled and symbol data is valid.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (getHoldingToOrderQty() != null) {
                            if (hasValidSymbolData()) {
                                setQtyEnabled(true);
                            }
                            return;
                        }
                        if (TradeUtil.isTradeSettingEnabled() && hasValidSymbolData()) {
                            isChanged = true;
                            isKeepMode = false;
                        }
                    }
                    break;
                // Step changes do not set isChanged, so they apply only when the group has a
                // default item, and even then the enable state is left alone.
                case QTY_INCREASE:
                    withoutQtyEnabledUpdate = true;
                    break;
                case QTY_DECREASE:
                    withoutQtyEnabledUpdate = true;
                    break;
                default:
                    break;
            }
        }
        boolean isOnDefaultAction = event == null;
        if (isOnDefaultAction) {
            viewStateItemGroup2 = viewStateItemGroup;
        }
        if (viewStateItemGroup2 == null) {
            // Fallback group built from the incoming group's params, used when the ChangeType
            // branch picked no group.
            viewStateItemGroup2 = mPresenter.createBsItem(viewStateItemGroup.params);
        }
        ViewStateItem viewStateItem = viewStateItemGroup2.defaultViewItem;

        // Any default item forces the apply step, so even BS_CHANGE or QTY_INCREASE updates the
        // widgets when the group carries a default.
        if (viewStateItem != null) {
            isChanged = true;
        }

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}"
                , event, isChanged, viewStateItem != null, viewStateItemGroup.resetToDefault, isEnabled);

        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}"
                , event, isChanged, viewStateItem != null, viewStateItemGroup.resetToDefault, isEnabled);

        // Example: Pair2(CHANGE_PRODUCT, KEEP) with valid symbol data gives isChanged true,
        // isEnabled true and isKeepMode true. The picker is enabled but the quantity is not reset.
        if (isOnDefaultAction || isChanged) {
            if (withoutQtyEnabledUpdate == false) {
                if (isEnabled) {
                    setQtyEnabled(true);
                } else {
                    setQtyEnabled(false);
                }
            }

            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - checking viewItem={}, ", viewStateItem);
            // The quantity input is cleared and refilled only outside keep mode and only when the
            // default item has a display value. A null dispValue keeps the current quantity.
            if (viewStateItem != null && isKeepMode == false && viewStateItem.dispValue != null) {
                resetQtyInput();
                setCurrentQty(viewStateItem.dispValue);
            }
        }
    }

    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (viewStateItemGroup == null) return;
        if (mPriceSelectPicker == null) return;

        boolean isChanged = false;
        boolean isEnabled = true;
        boolean needCheckRequest = false;
        boolean needResetPrice = false;
        boolean isClickRequestLimit = false;
        boolean needRefresh = false;

        ViewStateItemGroup viewStateItemGroup2 = null;
        // Holds one symbol ID for Option and two legs for OptionM, and stays empty for other
        // product types. It is only passed to requestCancelPrice when the view is hidden.
        Vector<String> param = new Vector<String>();

        if (ProductType.Option == mTradeType) {
            param.add(mSymbolID);
        } else if (ProductType.OptionM == mTradeType) {
            param.add(mSymbolID);
            param.add(mSymbolID2);
        }

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType eventType = (EventType) pair.first;
            ClearMode resetAction = (ClearMode) pair.second;

            // No default branch here: an unlisted mode keeps the starting flags, with isChanged
            // false.
            switch (resetAction) {
                case CLEAR:
                    isEnabled = true;
                    isChanged = true;
                    needResetPrice = true;
                    needCheckRequest = false;
                    needRefresh = false;
                    break;
                case DEFAULT:
                    isEnabled = true;
                    isChanged = true;
                    needResetPrice = false;
                    // After a product change or a sent order, a price request is armed only when a
                    // symbol ID exists. Auto-update follows whether mSymbolData is loaded, and the
                    // parent's flags mIsPriceSelectNeedUpdate and isTradePriceUpdateWithSetting
                    // are raised for the next price display.
                    if ((eventType == EventType.CHANGE_PRODUCT) || (eventType == EventType.SEND_ORDER)) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            needCheckRequest = true;
                            needRefresh = true;
                        }

                        viewStateItemGroup2 = viewStateItemGroup;
                        if (mSymbolData == null) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }
                        needResetPrice = true;
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;

                    }
                    break;
                // KEEP does not mark a change. On a product change it sets the picker and request
                // button directly from symbol data, and mForceNoUpdatePriceUI is set so the shown
                // price is held.
                case KEEP:
                    isEnabled = true; // force enable
                    isChanged = false;
                    needResetPrice = false;
                    if (eventType == EventType.CHANGE_PRODUCT) {
                        if (hasValidSymbolData()) {
                            setPriceEnabled(true);
                        } else {
                            setPriceEnabled(false);
                        }
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    mForceNoUpdatePriceUI = true;
                    break;
                case DISABLE:
                    isEnabled = false;
                    isChanged = true;
                    needResetPrice = true;
                    break;
            }
            viewStateItemGroup2 = viewStateItemGroup;


        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                // Clearing the chosen group makes the method fall back to
                // mPresenter.createPriceItem with the incoming params.
                case BS_CHANGE:
                    viewStateItemGroup2 = null;
                    isEnabled = true;
                    needResetPrice = false;
                    isChanged = false;
                    break;
                // Becoming visible with loaded symbol data marks the price dirty, enables
                // auto-update and arms a refresh; isTradePriceUpdateWithSetting follows the trade
                // setting. Hiding calls requestCancelPrice with the symbol IDs and marks the data
                // dirty so the next show refreshes.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if(mSymbolData != null){
                            if (!TradeUtil.isTradeSettingEnabled()) {
                                isTradePriceUpdateWithSetting = false;
                            } else {
                                isTradePriceUpdateWithSetting = true;
                            }
                            mIsTradePriceDataDirty = true;
                            setIsUpdatePrice(true);
                            needCheckRequest = true;
                            needRefresh = true;
                            isChanged = true;
                        }
                    } else {
                        if(mSymbolData != null){
                            requestCancelPrice(param);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    viewStateItemGroup2 = viewStateItemGroup;
                    // A step or button click requests a price only when the default item exists,
                    // has no display value, and a symbol ID is set. Otherwise nothing changes
                    // unless the default item forces an apply.
                    if(viewStateItemGroup.defaultViewItem != null && viewStateItemGroup.defaultViewItem.dispValue == null && !DjHelper.isNullOrEmpty(getSymbolID())){
                        setIsUpdatePrice(true);
                        if(type == ChangeType.PRICE_INCREASE || type == ChangeType.PRICE_DECREASE){
                            QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                            // With the Clear quote field and a current price that isMarketPrice
                            // rejects, the next price shown does not follow the trade setting and
                            // the picker is flagged for update.
                            if(quoteField != null && quoteField == QuoteField.Clear && !isMarketPrice(mCurrentPrice)){
                                isTradePriceUpdateWithSetting = false;
                                mIsPriceSelectNeedUpdate = true;
                            }
                        }
                        needCheckRequest = true;
                        needRefresh = true;
                        isChanged = true;
                    }
                    break;
                case PRICE_BUTTON_CLICK:
                    viewStateItemGroup2 = viewStateItemGroup;
                    if(viewStateItemGroup.defaultViewItem != null && viewStateItemGroup.defaultViewItem.dispValue == null && !DjHelper.isNullOrEmpty(getSymbolID())){
                        setIsUpdatePrice(true);
                        needCheckRequest = true;
                        needRefresh = true;
                        isChanged = true;
                    }
                    break;
            }
        }

        // An empty or null symbol ID always disables the price picker, overriding every branch
        // above.
        if (DjHelper.isNullOrEmpty(getSymbolID())) {
            isEnabled = false;
        }

        boolean isOnDefaultAction = event == null;
        if (isOnDefaultAction) {
            viewStateItemGroup2 = viewStateItemGroup;
        }
        if (viewStateItemGroup2 == null) {
            viewStateItemGroup2 = mPresenter.createPriceItem(viewStateItemGroup.params);
        }
        ViewStateItem viewStateItem = viewStateItemGroup2.defaultViewItem;
        // As in updateQtyItem, a default item forces the apply step even when the event set
        // isChanged false.
        if (viewStateItem != null) {
            isChanged = true;
        }

        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}"
                , event, isChanged, viewStateItem != null, viewStateItemGroup.resetToDefault, needCheckRequest, isEnabled);

        if (isOnDefaultAction || isChanged) {
            // The request button's state is re-read from getCurrentPriceEnable right after the
            // picker is enabled or disabled, so the two stay in step.
            setPriceEnabled(isEnabled);
            // update request button
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());

            // Do not reset price value while user clicking request button
            if (needResetPrice) {
                resetPriceInput();
            }

            // Three cases for a non-null default item. With an event and a display value, that
            // value becomes the price and the UI is pinned. With an event, no display value and an
            // armed request, a refresh is requested. With a null event, the display value is
            // applied directly, even if it is null.
            if (viewStateItem != null) {
                if (event != null) {
                    if (viewStateItem.dispValue != null) {
                        // keep using default
                        mCurrentPrice = viewStateItem.dispValue;
                        setCurrentPrice(viewStateItem.dispValue);
                        // viewStateItem.value is cast to PriceType, so it must be a PriceType or
                        // null.
                        onPriceChanged((PriceType) viewStateItem.value);
                        mForceNoUpdatePriceUI = true;
                        // A null or empty default display value turns auto price update off, so
                        // the cleared price is not refilled by incoming quotes.
                        if(DjHelper.isNullOrEmpty(viewStateItem.dispValue)){
                            setIsUpdatePrice(false);
                        }
                    } else if (needCheckRequest) {
                        // Example: a default value of PriceType.LIMIT sets isClickRequestLimit and
                        // mIsLimitButtonClicked, then calls requestPriceRefresh(needRefresh,
                        // false). Any other type passes true as the second argument.
                        if ((viewStateItem.value != null) && (viewStateItem.value instanceof PriceType) &&
                                ((PriceType) viewStateItem.value) == PriceType.LIMIT) {
                            isClickRequestLimit = true;
                            mIsLimitButtonClicked = true;
                        }
                        requestPriceRefresh(needRefresh,!isClickRequestLimit);
                    }
                } else {
                    mCurrentPrice = viewStateItem.dispValue;
                    setCurrentPrice(viewStateItem.dispValue);
                    onPriceChanged((PriceType) viewStateItem.value);
                }
            }
        }
    }

    // market price
    public boolean isMarketPrice(String price){
        // Returns true for any numeric string as well as for either of the two market-price
        // labels. In updatePriceItem, a numeric current price therefore also skips the Clear-quote
        // branch.
        if(TradeUtil.isNumeric(price)
                || (price.contentEquals(getFormattedString(R.string.string_market_price)))
                || (price.contentEquals(getFormattedString(R.string. string_marketrange_price)))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without format arguments (null or empty varargs) the plain resource string is returned.
     * Otherwise the arguments are formatted into it.
     */
    protected String getFormattedString(int stringResID, Object...args){
        if(args == null || args.length < 1){
            return getContext().getString(stringResID);
        } else {
            return getContext().getString(stringResID, args);
        }
    }

    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (this.mTradeBarSymbolSelectControl == null) return;
        boolean enable = true;
        boolean isClicked = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            ClearMode eventEnum = (ClearMode) pair.second;

            switch (eventEnum) {
                case CLEAR:
                    enable = true;
                    isClicked = true;
                    break;
                case DEFAULT:
                    isClicked = false;
                    break;
                case DISABLE:
                    enable = false;
                    isClicked = true;
                    break;
                case KEEP:
                    isClicked = false;
                    break;
            }
        }

        boolean isOnDefaultAction = event == null;
        if (viewStateItemGroup == null) {
            // With no group supplied, a presenter group from createQtyItem(null) is used so the
            // map scan below has something to read.
            viewStateItemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event, viewStateItemGroup, isClicked);

        if (isOnDefaultAction || isClicked) {
            mTradeBarSymbolSelectControl.setEnabled(enable);
            if (viewStateItemGroup.viewItemMap != null) {
                for (Object key : viewStateItemGroup.viewItemMap.keySet()) {
                    ViewStateItem viewStateItem = viewStateItemGroup.viewItemMap.get(key);
                    // instanceof rejects null, so only items holding an empty String trigger
                    // onTradeReset, and it runs once per such item.
                    if (null != viewStateItem && viewStateItem.value instanceof String) {
                        if (DjHelper.isNullOrEmpty((String) viewStateItem.value)) {
                            onTradeReset(viewStateItemGroup);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a Pair2 whose first element is EventType.ON_CLEAR and whose second is
     * ClearMode.CLEAR. Any other event, including null, gives false.
     */
    protected boolean isOnClearAction(Object event) {
        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            if (EventType.ON_CLEAR == pair.first) {
                if (ClearMode.CLEAR == pair.second) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (viewStateItemGroup == null) {
            return;
        }
        if (mTradeFivePriceKeyboard == null) {
            return;
        }
        boolean needUpdateUI = event == null;
        boolean isKeepMode = true;
        boolean withEventData = false;
        boolean needResetKeyboardUI = false;

        if (event instanceof Pair2) {
            Pair2 eventPair = (Pair2) event;
            EventType eventType = (EventType) eventPair.first;
            ClearMode clearMode = (ClearMode) eventPair.second;
            switch (clearMode) {
                case CLEAR:
                    needUpdateUI = true;
                    // CLEAR resets the keyboard UI when the clear came from ON_CLEAR or when no
                    // valid symbol data is loaded. Other CLEAR events only pass through.
                    if (eventType == EventType.ON_CLEAR || !hasValidSymbolData()) {
                        needResetKeyboardUI = true;
                    }
                    break;
                case DEFAULT:
                    needUpdateUI = true;
                    if (eventType == EventType.CHANGE_PRODUCT) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            withEventData = true;
                        }
                    }
                    break;
                case DISABLE:
                    needUpdateUI = true;
                    isKeepMode = false;
                    break;
                case KEEP:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                // Visibility changes act on the keyboard at once (refreshPrices when shown,
                // startTrading when hidden) and do not set needUpdateUI, so nothing below runs for
                // them.
                case VISIBLE_CHANGE:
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

        if (needUpdateUI) {
            if (!isKeepMode) {
                mTradeFivePriceKeyboard.reset();
                return;
            } else {
                if (withEventData) {
                    logger.debug("TRACE_SYMBOL_ID: updateButtonGroupWithOrderViewStateItemGroup - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
                    // Option loads the last price for the single symbol. OptionM loads both legs
                    // with their buy/sell sides, and only when mOptionMSymbolData is present.
                    if (ProductType.Option == mTradeType) {
                        mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
                    } else if (ProductType.OptionM == mTradeType) {
                        if (mOptionMSymbolData != null) {
                            mTradeFivePriceKeyboard.setPriceInfo(mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mFirstBS,
                                    mOptionMSymbolData.mSecondSymbolID, mOptionMSymbolData.mSecondBS);
                        }
                    }
                }

                // onTradeOrderReady runs before the keyboard reset, so anything it prepares is in
                // place when the keyboard is cleared.
                if (needResetKeyboardUI) {
                    onTradeOrderReady();
                    mTradeFivePriceKeyboard.reset();
                }
            }
        }
    }

    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (viewStateItemGroup == null) {
            return;
        }

        boolean isChanged = false;
        boolean isClear = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            ClearMode clearMode = (ClearMode) pair.second;
            switch (clearMode) {
                case CLEAR:
                    isChanged = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    break;
                case DISABLE:
                    break;
                case KEEP:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case BS_CHANGE:
                    isChanged = true;
                    break;
            }
        }
        boolean isOnDefaultAction = (event == null) || viewStateItemGroup.resetToDefault;

        isClear = isOnClearAction(event);

        if (isOnDefaultAction || isChanged) {
            for (Object key : viewStateItemGroup.viewItemMap.keySet()) {
                // Only TradeInfoType keys are read, and of those only TRADE_INFO_COST changes the
                // UI. Other keys are ignored.
                if (key instanceof TradeInfoType) {
                    TradeInfoType infoType = (TradeInfoType) key;
                    ViewStateItem viewStateItem = viewStateItemGroup.viewItemMap.get(key);
                    if (viewStateItem != null) {
                        switch (infoType) {
                            case TRADE_INFO_COST:
                                if (!DjHelper.isNullOrEmpty(viewStateItem.dispValue)) {
                                    mTvTradeInfoLabel.setText(viewStateItem.dispValue);
                                }
                                // For AccountType.F_OFFSET the info is refreshed but its container
                                // is set INVISIBLE, which keeps its layout space. For every other
                                // account type the container is shown.
                                if (mOT == AccountType.F_OFFSET) {
                                    refreshTradeInfo();
                                    mLLTradeInfoContainer.setVisibility(View.INVISIBLE);
                                } else {
                                    mLLTradeInfoContainer.setVisibility(View.VISIBLE);
                                }
                                // A CLEAR with ON_CLEAR refreshes the info again, so for F_OFFSET
                                // an on-clear event refreshes it twice.
                                if (isClear) {
                                    refreshTradeInfo();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", viewStateItemGroup);
        if (viewStateItemGroup == null) return;
        if (null == mOTTabBar) return;
        boolean enable = true;
        boolean isChanged = false;
        boolean contentChanged = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType eventType = (EventType) pair.first;
            ClearMode clearMode = (ClearMode) pair.second;
            // The event type is checked before the clear mode. Example: Pair2(INIT, DEFAULT) keeps
            // enable false from INIT, so the tabs are rebuilt disabled.
            switch (eventType) {
                case INIT:
                    isChanged = true;
                    contentChanged = true;
                    enable = false;
                    break;
            }
            switch (clearMode) {
                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    break;
            }
        } else {
            if (event == null) {
                contentChanged = true;
            }
        }
        if (viewStateItemGroup.defaultViewItem != null) {
            isChanged = true;
        }

        if (isChanged || contentChanged) {
            mOTTabBar.setEnabled(enable);
            if (contentChanged) {
                updateOTTabs(viewStateItemGroup.viewItemMap, (AccountType) viewStateItemGroup.defaultViewItem.value);
            } else {
                // Without a default item, the currently stored mOT stays selected.
                if (viewStateItemGroup.defaultViewItem != null) {
                    // reset to default
                    selectOTTab((AccountType) viewStateItemGroup.defaultViewItem.value);
                } else {
                    // keep original selection
                    selectOTTab(mOT);
                }
            }
        }
    }

    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup viewStateItemGroup) {
        if (viewStateItemGroup == null) return;

        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup.viewItemMap.size={}", viewStateItemGroup.viewItemMap != null ? viewStateItemGroup.viewItemMap.size() : null);

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType eventType = (EventType) pair.first;
            ClearMode clearMode = (ClearMode) pair.second;
            switch (clearMode) {
                case KEEP:
                    break;
                case DEFAULT:
                    if (eventType == EventType.CHANGE_PRODUCT) {
                        if (getHoldingToOrderCond() != null) {
                            return;
                        }
                    }
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (getHoldingToOrderCond() != null) {
                            return;
                        }
                    }
                    break;
            }
        }

        // The default item's value is cast to TimeInForce and becomes the wanted selection before
        // the list is rebuilt.
        if (viewStateItemGroup.defaultViewItem != null) {
            mCond = (TimeInForce) viewStateItemGroup.defaultViewItem.value;
        }

        // The option list is rebuilt only from a non-empty map, using TimeInForce keys in the
        // map's key order. A null or empty map keeps the previous mCondList.
        if (viewStateItemGroup.viewItemMap != null && viewStateItemGroup.viewItemMap.size() > 0) {
            Set<Object> keys = viewStateItemGroup.viewItemMap.keySet();
            mCondList = new Vector<ViewStateItem>();
            for (Object key : keys) {
                if (key != null) {
                    if (key instanceof TimeInForce) {
                        TimeInForce tk = (TimeInForce) key;
                        ViewStateItem item = viewStateItemGroup.viewItemMap.get(tk);
                        mCondList.add(item);
                        logger.debug("updateCondGroupWithOrderViewStateItemGroup, key={}, item={}", key, item.toString());
                    }
                }
            }
        }
        // With no options at all, the selection is left unchanged.
        if (mCondList == null || mCondList.isEmpty()) return;
        updateCondSelection();
    }

    private void updateCondSelection() {
        // Picks the list item whose value equals mCond. If mCond is null or missing from the list,
        // the first item is used and mCond is rewritten to match it.
        boolean isExist = false;
        ViewStateItem selectedViewStateItem = null;
        if (mCond != null) {
            for (ViewStateItem item : mCondList) {
                if (mCond.equals(item.value)) {
                    isExist = true;
                    selectedViewStateItem = item;
                    break;
                }
            }
        }
        // Example: mCond is absent from a two-item list, so item 0 is selected and mCond becomes
        // its TimeInForce value.
        if (!isExist) {
            selectedViewStateItem = mCondList.get(0);
            mCond = (TimeInForce) selectedViewStateItem.value;
        }

        // The click listener is replaced on every call. It opens the picker only when there are at
        // least two options, seeded with a ViewStateItem built from mCond's label, with this view
        // as the callback.
        mViewCond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCondList != null && mCondList.size() >= 2) {
                    ViewStateItem defaultItem = new ViewStateItem(TradeViewHelper.getTimeInForceLabel(getContext(), mCond), mCond);
                    TradeViewHelper.showOptionPicker(getContext(), mCondList, defaultItem, DaqBaseTradeOrderOptionPresenterCbViewV3.this);
                }
            }
        });
        mTvCond.setText(selectedViewStateItem.dispValue);
        // The selector icon is shown only when there are at least two options and is set INVISIBLE
        // otherwise; visibility is changed only when it differs.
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
     * Ignores every event and group, so no widget changes for this group.
     */
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup viewStateItemGroup) {
    }
}
