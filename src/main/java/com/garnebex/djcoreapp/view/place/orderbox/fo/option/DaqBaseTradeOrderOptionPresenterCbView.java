/*
 * Turns presenter callbacks into widget state for an option order box. Each update method receives
 * an event and a ViewStateItemGroup. The event is a Pair2 of EventType and ClearMode for reset
 * actions, a ChangeType for user or visibility changes, or null for an initial update. The method
 * folds the event into local flags such as enable and isChanged, then applies them to its widget:
 * the buy/sell buttons, quantity picker, price picker, symbol bar, price keyboard, info label or
 * order-type tabs. The methods share the symbol fields, mCurrentPrice and mIsVisible, and the
 * price path also sets update flags such as mForceNoUpdatePriceUI and mIsTradePriceDataDirty.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option;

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
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the presenter callbacks that update the option order box views.
 */
abstract class DaqBaseTradeOrderOptionPresenterCbView extends DaqBaseTradeOrderOptionView {
    private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderOptionPresenterCbView.class);

    public DaqBaseTradeOrderOptionPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Updates the buy/sell action buttons on mTradeBarSymbolSelectControl. A Pair2 event uses the
     * given group directly: DISABLE marks it changed and disabled, CLEAR and DEFAULT only mark it
     * changed, and KEEP changes nothing. ACCOUNT_CHANGE marks a change unless getHoldingToOrderBS
     * returns non-null, in which case the method returns without touching the buttons.
     */
    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);

        boolean isChanged = false;
        boolean enable = true;
        ViewStateItemGroup bsItemGroup = null;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            ClearMode resetAction = (ClearMode) pair.second;

            switch (resetAction) {
                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;
                case CLEAR:
                case DEFAULT:
                    isChanged = true;
                    break;
            }
            bsItemGroup = itemGroup;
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

        // A null event is treated as an initial update, so the buttons are refreshed whatever the
        // other flags say.
        boolean useDefault = event == null;
        // Every non-Pair2 event, null included, gets a group built by mPresenter.createOtItem from
        // a one-element vector holding itemGroup.resetToDefault.
        if (bsItemGroup == null) {
            Vector<Object> params = new Vector<>();
            params.add(itemGroup.resetToDefault);

            bsItemGroup = mPresenter.createOtItem(params);
        }

        // For example, a ChangeType other than ACCOUNT_CHANGE leaves both flags false, so the
        // buttons are left as they are.
        if (useDefault || isChanged) {
            // then reset default value / not default value to picker
            mTradeBarSymbolSelectControl.updateActionButtons(enable, bsItemGroup);
        }
    }

    /**
     * Updates the quantity picker's enabled state and value. It returns early when there is no
     * group or picker, and also on a few paths where a held order quantity exists.
     */
    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        if ((itemGroup == null) || (mQtySelectPicker == null)) {
            return;
        }

        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - event={}, itemGroup={} ", event, itemGroup);

        boolean enable = true;
        boolean isChanged = false;
        boolean isOnSelectDialog = false;
        boolean forceUpdateUI = false;
        ViewStateItemGroup qtyItemGroup = null;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType orderAction = (EventType) pair.first;
            ClearMode resetAction = (ClearMode) pair.second;

            switch (resetAction) {
                case CLEAR:
                    enable = true;
                    isChanged = true;
                    break;
                // With a held order quantity after CHANGE_PRODUCT, the current quantity is kept.
                // The picker is only re-enabled when symbol data is valid, and the method returns
                // before any default value can overwrite it.
                case DEFAULT:
                    // use default viewItem directly
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (getHoldingToOrderQty() != null) {
                            if (hasValidSymbolData()) {
                                setQtyEnabled(true);
                            }
                            return;
                        }
                    }
                    enable = true;
                    isChanged = true;
                    break;
                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;
                // KEEP re-derives enable from the symbol data only for CHANGE_PRODUCT.
                // forceUpdateUI later stops the default display value from replacing the quantity
                // already entered.
                case KEEP:
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (hasValidSymbolData()) {
                            enable = true;
                        } else {
                            enable = false;
                        }
                    }
                    isChanged = true;
                    forceUpdateUI = true;
                    break;
            }

            // An empty symbol ID overrides whatever enable value the reset mode chose, so the
            // picker is never enabled without a symbol.
            if (DjHelper.isNullOrEmpty(getSymbolID())) {
                enable = false;
            }

            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - finish event checking " +
                            "event={}, enable={}, isChanged={}, orderAction={}, resetAction={} ", event, enable, isChanged,
                    orderAction, resetAction);
            qtyItemGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                // Increase and decrease steps set isOnSelectDialog so the enabled state is left
                // alone. They only change the value if the built group carries a default view
                // item.
                case QTY_INCREASE:
                case QTY_DECREASE:
                    isOnSelectDialog = true;
                    break;
                // Acts only when the view becomes visible. With a held quantity it re-enables when
                // symbol data is valid and returns. Otherwise it marks a change only when the
                // trade setting is on and symbol data is valid.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (getHoldingToOrderQty() != null) {
                            if (hasValidSymbolData()) {
                                setQtyEnabled(true);
                            }
                            return;
                        } else if (TradeUtil.isTradeSettingEnabled() && hasValidSymbolData()) {
                            isChanged = true;
                            enable = true;
                        }
                    }
                    break;
            }
        }

        boolean isInitialUpdate = false;
        // An initial update uses the given group as is and always passes the change check below.
        if (event == null) {
            isInitialUpdate = true;
            qtyItemGroup = itemGroup;
        }
        // For ChangeType events the group is rebuilt through mPresenter.createBsItem from the
        // incoming group's params.
        if (qtyItemGroup == null) {
            qtyItemGroup = mPresenter.createBsItem(itemGroup.params);
        }

        // Any default view item forces a change. For example, a QTY_INCREASE whose rebuilt group
        // carries a default value still goes on to set that value.
        boolean useDefault = false;
        if (qtyItemGroup.defaultViewItem != null) {
            useDefault = true;
            isChanged = true;
        }

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isChanged, useDefault, itemGroup.resetToDefault, enable);
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isChanged, useDefault, itemGroup.resetToDefault, enable);

        // For example, VISIBLE_CHANGE while hidden, with no default view item, ends here with
        // nothing applied.
        if (!isInitialUpdate && !isChanged) {
            // no reset action need
            return;
        }

        if (!isOnSelectDialog) {
            if (enable) {
                setQtyEnabled(true);
            } else {
                setQtyEnabled(false);
            }
        }

        ViewStateItem viewItem = qtyItemGroup.defaultViewItem;
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - checking viewItem={}, ", viewItem);

        // The quantity is replaced only when the default item has a display value and the event
        // was not KEEP. resetQtyInput runs first so the new value is not merged with the old
        // input.
        if ((viewItem != null) && !forceUpdateUI)
            if (viewItem.dispValue != null) {
                resetQtyInput();
                setCurrentQty(viewItem.dispValue);
            }
    }

    /**
     * Updates the price picker and request button, and decides whether to request, cancel or
     * display a price. enable and enableRequest feed requestPriceRefresh. needCheckRequest becomes
     * the enabled state of the price field. isForUpdateView clears the input before a new value is
     * shown.
     */
    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null || (mPriceSelectPicker == null)) {
            return;
        }

        // Collects the symbol IDs used to cancel price updates when the view is hidden: one ID for
        // Option, both legs for OptionM, and none for other trade types.
        Vector<String> symbolIDVector = new Vector<>();
        if (ProductType.Option == mTradeType) {
            symbolIDVector.add(mSymbolID);
        } else if (ProductType.OptionM == mTradeType) {
            symbolIDVector.add(mSymbolID);
            symbolIDVector.add(mSymbolID2);
        }


        boolean enable = false;
        boolean enableRequest = false;
        boolean isChanged = false;
        boolean needCheckRequest = true;
        boolean isForUpdateView = false;
        // set when the price view becomes visible while a market price is selected
        boolean isMarketPriceVisible = false;
        ViewStateItemGroup priceItemGroup = null;


        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType orderAction = (EventType) pair.first;
            ClearMode resetAction = (ClearMode) pair.second;

            // CLEAR disables requests but leaves needCheckRequest true, so the price field stays
            // enabled when a symbol ID exists. The input is cleared.
            switch (resetAction) {
                case CLEAR:
                        enable = false;
                        enableRequest = false;
                        needCheckRequest = true;
                        isChanged = true;
                        isForUpdateView = true;
                        break;
                case DEFAULT:
                    // After a product change or a sent order, requests follow whether a symbol ID
                    // exists. Price updating follows whether mSymbolData is loaded, and both
                    // price-select flags are raised so the next price comes from the setting.
                    if (orderAction == EventType.CHANGE_PRODUCT || orderAction == EventType.SEND_ORDER) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            enable = true;
                            enableRequest = true;
                        } else {
                            enable = false;
                            enableRequest
                                    = false;
                        }
                        if (null == mSymbolData){
                            setIsUpdatePrice(false);
                        }
                        else {
                            setIsUpdatePrice(true);
                        }
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        isForUpdateView = true;
                        isChanged = true;
                        needCheckRequest = true;
                    } else {
                        enable = false;
                        enableRequest = false;
                        needCheckRequest = true;
                        isChanged = true;
                        isForUpdateView = false;
                    }

                    break;
                // DISABLE is the only reset mode that turns needCheckRequest off, which disables
                // the price field below.
                case DISABLE:
                    enable = false;
                    enableRequest = false;
                    needCheckRequest = false;
                    isChanged = true;
                    isForUpdateView = true;
                    break;
                // KEEP sets the price field and request button directly and only blocks UI price
                // updates. isChanged stays false, so the later block runs only if the group has a
                // default view item.
                case KEEP:
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (hasValidSymbolData()) {
                            setPriceEnabled(true);
                        }
                        else
                        {
                            setPriceEnabled(false);
                        }
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    mForceNoUpdatePriceUI = true;

                    break;
            }
            priceItemGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                // Button and step events act only when the default item has no display value and a
                // symbol ID exists, so an already-resolved default is left untouched.
                case PRICE_BUTTON_CLICK:
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    if ((itemGroup.defaultViewItem != null) && (itemGroup.defaultViewItem.dispValue == null)
                            && !DjHelper.isNullOrEmpty(getSymbolID())) {
                        enable = true;
                        needCheckRequest = true;
                        enableRequest = true;
                        isChanged = true;
                        setIsUpdatePrice(true);

                        if (changeType == ChangeType.PRICE_INCREASE || changeType == ChangeType.PRICE_DECREASE) {
                            // For steps, a price that is not numeric and not a market label, with
                            // the side's quote field set to Clear, switches off setting-driven
                            // updates so the stepped price is kept.
                            QuoteField selectQuoteField = mPresenter.getQuoteField(mBSType);
                            if (selectQuoteField != null &&
                                    selectQuoteField == QuoteField.Clear &&
                                    !isMarketPrice(mCurrentPrice)) {
                                isTradePriceUpdateWithSetting = false;
                                mIsPriceSelectNeedUpdate = true;
                            }
                        }
                    }
                    priceItemGroup = itemGroup;
                    break;
                // When the view becomes visible with a held order price, no flags are set and the
                // held price stays.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (getHoldingToOrderPrice() != null) {
                            break;
                        }

                        enable = true;
                        enableRequest = true;
                        needCheckRequest = true;
                        isChanged = true;

                        // Without the trade setting, a current price that fails isMarketPrice is
                        // marked dirty and handled by the flags already set. A numeric or
                        // market-label price instead turns off enableRequest and raises
                        // isMarketPriceVisible. For example, with "12.5" a later refresh is called
                        // as requestPriceRefresh(false, false).
                        if (!TradeUtil.isTradeSettingEnabled()) {
                            if (!isMarketPrice(mCurrentPrice)) {
                                isTradePriceUpdateWithSetting = false;
                                mIsTradePriceDataDirty = true;

                                setIsUpdatePrice(true);
                                break;
                            }
                            enableRequest = false;
                            isMarketPriceVisible = true;
                        } else {
                            isTradePriceUpdateWithSetting = true;
                            mIsTradePriceDataDirty = true;
                            setIsUpdatePrice(true);
                        }
                    } else {
                        // When hidden, the price updates for the collected symbol IDs are
                        // cancelled, but only if symbol data was loaded. The data is marked dirty
                        // so the next visible change reloads it.
                        if (mSymbolData != null) {
                            requestCancelPrice(symbolIDVector);
                            mIsTradePriceDataDirty = true;
                        }
                        break;
                    }
            }
        }

        // With no symbol ID the price field is disabled whatever the event decided.
        if (DjHelper.isNullOrEmpty(getSymbolID())) {
            needCheckRequest = false;
        }

        boolean isInitialUpdate = false;
        if (event == null) {
            isInitialUpdate = true;
            priceItemGroup = itemGroup;
        }
        // ChangeType events that did not keep the incoming group, such as VISIBLE_CHANGE, rebuild
        // it through mPresenter.createPriceItem.
        if (priceItemGroup == null) {
            priceItemGroup = mPresenter.createPriceItem(itemGroup.params);
        }


        boolean useDefault = false;
        if (priceItemGroup.defaultViewItem != null) {
            useDefault = true;
            isChanged = true;
        }

        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", event, isChanged, useDefault, itemGroup.resetToDefault, enable, needCheckRequest);

        if (isInitialUpdate || isChanged) {
            // then reset default value / not default value to picker
            setPriceEnabled(needCheckRequest);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
            ViewStateItem viewItem = priceItemGroup.defaultViewItem;
            if (isForUpdateView) {
                resetPriceInput();
            }
            if (viewItem != null) {
                // On an initial update the default display value is copied even when null, and its
                // value is passed to onPriceChanged as a PriceType.
                if (event == null) {

                    mCurrentPrice = viewItem.dispValue;
                    setCurrentPrice(viewItem.dispValue);
                    onPriceChanged((PriceType) viewItem.value);
                } else {
                    // A non-null default display value is shown and further UI price updates are
                    // blocked. An empty one also turns price updating off.
                    if (viewItem.dispValue != null) {
                        mCurrentPrice = viewItem.dispValue;
                        setCurrentPrice(viewItem.dispValue);
                        onPriceChanged((PriceType) viewItem.value);

                        mForceNoUpdatePriceUI = true;

                        if (DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    }
                    else
                    {
                        // With no display value, a refresh is requested only when enabled. Its
                        // second argument is false after a visible change that found a numeric or
                        // market price.
                        if (enable) {
                            requestPriceRefresh(enableRequest , !isMarketPriceVisible);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false for null and true for any numeric string or either localized market label. For
     * example, "abc" gives false, so the price-step and visibility paths above treat it as a
     * non-market price.
     */
    public boolean isMarketPrice(String value) {
        return (value != null) && (TradeUtil.isNumeric(value) || (value.contentEquals(getLocalizedString(AppResIds.StringIds.string_market_price))) || (value.contentEquals(getLocalizedString(AppResIds.StringIds.string_marketrange_price))));
    }

    /**
     * Without format arguments the plain string is returned; otherwise the arguments are formatted
     * into the resource string.
     */
    protected String getLocalizedString(int id, Object... args) {
        if (args == null || args.length <= 0) {
            return getContext().getString(id);
        }

        return getContext().getString(id, args);
    }

    /**
     * Enables or disables the symbol selector and resets the trade when the group holds an empty
     * symbol value. Only DISABLE and CLEAR count as changes; a null event acts as an initial
     * update.
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {
        if (mTradeBarSymbolSelectControl == null) {
            return;
        }

        boolean isChanged = false;
        boolean enable = true;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            ClearMode resetAction = (ClearMode) pair.second;
            enable = true;

            switch (resetAction) {
                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;
                case CLEAR:
                    isChanged = true;
                    break;
            }
        }

        boolean useDefault = false;
        if (event == null) {
            useDefault = true;
        }
        // A missing group is built by mPresenter.createQtyItem(null) so the loop below has entries
        // to check.
        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event, itemGroup, isChanged);

        if (useDefault || isChanged) {
            mTradeBarSymbolSelectControl.setEnabled(enable);
            if (itemGroup.viewItemMap != null) {
                Set<Object> set = itemGroup.viewItemMap.keySet();
                // onTradeReset is called once for each entry whose value is an empty string, so
                // several empty entries cause several resets.
                for (Object obj : set) {
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(obj);
                    if ((viewItem != null) && (viewItem.value instanceof String) && (DjHelper.isNullOrEmpty((String) viewItem.value))) {
                        onTradeReset(itemGroup);
                    }
                }
            }
        }
    }

    /**
     * True only for a Pair2 whose first element is ON_CLEAR and second is CLEAR. Any other event,
     * null included, gives false.
     */
    private boolean isOnClear(Object event) {
        boolean isOnClear = false;
        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            if (EventType.ON_CLEAR == pair.first) {
                if (ClearMode.CLEAR == pair.second) {
                    isOnClear = true;
                }
            }
        }
        return isOnClear;
    }

    /**
     * Updates the price keyboard. DISABLE resets it. DEFAULT after a product change loads the
     * prices for the current symbol or symbol pair. CLEAR resets it when triggered by ON_CLEAR or
     * when there is no valid symbol data.
     */
    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup itemGroup) {
        if ((itemGroup == null) || (mTradeFivePriceKeyboard == null)) {
            return;
        }

        boolean enable = true;
        boolean isChanged = false;
        boolean useDefault = false;
        boolean forceClear = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType orderAction = (EventType) pair.first;
            ClearMode resetAction = (ClearMode) pair.second;

            enable = true;

            switch (resetAction) {
                case CLEAR:
                    isChanged = true;
                    if (orderAction == EventType.ON_CLEAR || !hasValidSymbolData()) {
                        forceClear = true;
                    }
                    break;
                case DEFAULT:
                    isChanged = true;
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            useDefault = true;
                        }
                    }
                    break;
                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                // Visibility changes act on the keyboard directly and never set isChanged, so
                // nothing further is applied unless the event is null.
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

        boolean updateByBSOrSymbol = false;
        if (event == null) {
            updateByBSOrSymbol = true;
        }

        if (updateByBSOrSymbol || isChanged) {
            // A disabled keyboard is reset and nothing else is applied.
            if (!enable) {
                mTradeFivePriceKeyboard.reset();
                return;
            }

            // Option loads the last price for the single symbol. OptionM loads both legs with
            // their buy/sell sides, but only when mOptionMSymbolData exists.
            if (useDefault) {
                logger.debug("TRACE_SYMBOL_ID: updateButtonGroupWithOrderViewStateItemGroup - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
                if (ProductType.Option == mTradeType) {
                    mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
                } else if (ProductType.OptionM == mTradeType) {
                    if (mOptionMSymbolData != null) {
                        mTradeFivePriceKeyboard.setPriceInfo(mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mFirstBS,
                                mOptionMSymbolData.mSecondSymbolID, mOptionMSymbolData.mSecondBS);
                    }
                }
            }

            // The forced reset runs after any price loading, so a CLEAR on ON_CLEAR always leaves
            // the keyboard reset.
            if (forceClear) {
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * Shows the order cost from the group's TRADE_INFO_COST entry and sets whether its container
     * is visible. It runs on initial updates, on CLEAR or DEFAULT resets, on BS_CHANGE, and on
     * other events only when resetToDefault is set.
     */
    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        boolean useDefault = true;
        boolean isChanged = false;
        boolean isForReset = false;

        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            ClearMode resetAction = (ClearMode) pair.second;

            switch (resetAction) {
                case CLEAR:
                case DEFAULT:
                    isForReset = true;
                    break;
            }

        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case BS_CHANGE:
                    isChanged = true;
                    break;
            }
        }

        // A null event keeps useDefault true, so initial updates always refresh the info.
        if ((event != null) && !itemGroup.resetToDefault) {
            useDefault = false;
        }

        boolean isClear = isOnClear(event);
        if (useDefault || isChanged || isForReset) {
            // The map is read without a null check, so a group reaching this point must carry a
            // viewItemMap.
            Set<Object> set = itemGroup.viewItemMap.keySet();
            for (Object obj : set) {
                if (!(obj instanceof TradeInfoType)) {
                    continue;
                }

                TradeInfoType tradeInfoType = (TradeInfoType) obj;
                ViewStateItem viewItem = itemGroup.viewItemMap.get(obj);
                if (viewItem == null) {
                    continue;
                }

                // Only the cost entry is applied; other TradeInfoType keys are skipped. An empty
                // cost keeps the label's previous text.
                if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                    if (!DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                        mTvTradeInfoLabel.setText(viewItem.dispValue);
                    }

                    // For an offset order type, the cached cost is shown and the container is
                    // hidden with INVISIBLE, so it keeps its layout space.
                    if(mOT == AccountType.F_OFFSET) {
                        refreshTradeInfo();
                        mLLTradeInfoContainer.setVisibility(View.INVISIBLE);
                    } else {
                        mLLTradeInfoContainer.setVisibility(View.VISIBLE);
                    }

                    // A clear from ON_CLEAR refreshes the info again after the visibility change.
                    if(isClear) {
                        refreshTradeInfo();
                    }
                }
            }
        }
    }

    /**
     * Enables and selects the order-type tabs. An INIT order action or a null event rebuilds the
     * tabs. DISABLE, DEFAULT or a default view item marks a change, and any other event returns
     * without touching the tabs.
     */
    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
        if ((itemGroup == null) || (mOTTabBar == null)) {
            return;
        }

        boolean enable = true;
        boolean isChanged = false;
        boolean useDefault = false;
        boolean isInit = false;


        if (event instanceof Pair2) {
            Pair2 pair = (Pair2) event;
            EventType orderAction = (EventType) pair.first;
            ClearMode resetAction = (ClearMode) pair.second;

            // INIT disables the tab bar, and the reset mode is applied afterwards. For example,
            // INIT with DEFAULT still leaves enable false.
            switch (orderAction) {
                case INIT:
                    isInit = true;
                    isChanged = true;
                    enable = false;
                    break;
            }

            switch (resetAction) {
                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    break;
            }
        } else if (event == null) {
            isInit = true;
        }

        if (itemGroup.defaultViewItem != null) {
            useDefault = true;
            isChanged = true;
        }

        if (!isInit && !isChanged) {
            // no need tell view to reset
            // so do nothing
            return;
        }

        mOTTabBar.setEnabled(enable);
        // Rebuilding and default selection both read defaultViewItem.value as an AccountType, so
        // those paths rely on the group carrying a default view item. Otherwise the current mOT
        // tab is selected again.
        if (isInit) {
            updateOTTabs(itemGroup.viewItemMap, (AccountType) itemGroup.defaultViewItem.value);
        } else if (useDefault) {
            selectOTTab((AccountType) itemGroup.defaultViewItem.value);
        } else {
            selectOTTab(mOT);
        }
    }

    /**
     * Rejects only a market or market-range price with ROD. For example, MARKET with ROD gives
     * false, while a limit price with ROD gives true.
     */
    protected boolean isOrderAllowed(TimeInForce tif, PriceType pt) {
        if ((pt == PriceType.MARKET || pt == PriceType.MARKETRANGE) && tif == TimeInForce.ROD) {
            return false;
        }

        return true;
    }

    /**
     * Order-type item updates are ignored in this view.
     */
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
    }

}
