/*
 * Applies presenter view-state groups and asynchronous trade results to a futures order box:
 * buy/sell buttons, quantity, price, symbol selector, five-price keyboard, cost info, order type
 * tabs and time-in-force. Most update*Item methods take a target that is a Pair2 of EventType and
 * ClearMode, a ChangeType UI event, or null for the initial none event, and derive from it whether
 * the field changed, whether it is enabled and whether the group's default item is written. Field
 * flags such as QTY, PRICE, OT and COND mark values to keep, so defaults skip them.
 * onTradeRequestData routes results by kind to the handle* methods, which fill shared symbol,
 * quote, lot size and limit fields and chain more requests. Cost estimates are debounced:
 * requestCost posts a CostQueryTask on mHandler after 300 ms, replacing any pending one.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MVPC-CB 三要素的實作類別
 */
public abstract class DaqBaseTradeOrderPresenterCbViewV3 extends DaqBaseTradeOrderFutureViewV3 implements ActionSheet.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderPresenterCbViewV3.class);

    public DaqBaseTradeOrderPresenterCbViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the buy/sell action buttons. For a Pair2 target only the ClearMode is read: DISABLE
     * marks a change and disables the buttons, CLEAR marks a change, DEFAULT marks a change and
     * keeps the default item, KEEP changes nothing. An ACCOUNT_CHANGE event returns at once when
     * getHoldingToOrderBS() is non-null, and otherwise marks a change.
     */
    @Override
    protected void updateBsItem(Object target, final ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", target, itemGroup);

        boolean isChanged = false;
        boolean enable = true;
        boolean useDefault = false;

        ViewStateItemGroup viewItemGroup = null;

        // The caller's group is reused for Pair2 targets, so the presenter is not asked for
        // another group.
        if(target instanceof Pair2) {

            ClearMode resetAction = (ClearMode)((Pair2)target).second;

            switch(resetAction) {

                case DISABLE:
                    // 鎖喊單區
                    isChanged = true;
                    enable = false;
                    break;
                case KEEP:
                    // do nothing
                    break;
                case CLEAR:
                    isChanged = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    useDefault = true;
                    break;
            }

            viewItemGroup = itemGroup;
        }
        else if(target instanceof ChangeType) {

            final ChangeType uiEventType = (ChangeType) target;

            switch(uiEventType) {

                case ACCOUNT_CHANGE:

                    if(getHoldingToOrderBS() != null) {
                        return;
                    }
                    // Leaving viewItemGroup null makes the step below build one through
                    // mPresenter.createOtItem; the same happens for a null target.
                    viewItemGroup = null;
                    isChanged = true;
                    break;
                default:
                    viewItemGroup = null;
                    break;
            }
        }

        // The none event applies the buttons even when the SYMBOL_BS flag is set, which change
        // events respect.
        final boolean isNoneEvent = target == null;

        // The presenter gets a one-element Vector holding the caller's resetToDefault flag.
        if(viewItemGroup == null) {
            final Vector args = new Vector();
            args.add(itemGroup.resetToDefault);

            viewItemGroup = mPresenter.createOtItem(args);
        }

        // A default item in the built group sets useDefault, so the caller's default item below is
        // kept.
        if(viewItemGroup.defaultViewItem != null) {
            useDefault = true;
        }

        if(isNoneEvent || isChanged) {

            // With no default in play, the caller's defaultViewItem is cleared before the group
            // reaches setActionButtons, so the buttons see no default.
            if(!useDefault) {
                itemGroup.defaultViewItem = null;
            }

            // Example: a CLEAR event while SYMBOL_BS is set makes isChanged true, yet the buttons
            // stay as they are; a null target updates them anyway.
            if(isNoneEvent || !hasFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.SYMBOL_BS)) {
                mTradeBarSymbolSelectControl.setActionButtons(enable, itemGroup);
            }
        }
    }

    /**
     * Sets the quantity picker's enabled state and value. The QTY flag means the current quantity
     * is kept: KEEP adds it, while CLEAR, DEFAULT and some visible changes remove it. The default
     * display value is written only while the flag is absent.
     */
    @Override
    protected void updateQtyItem(Object target, ViewStateItemGroup itemGroup) {

        if(itemGroup == null) {
            return;
        }

        // Without the picker there is nothing to update, so the event is dropped.
        if(mQtySelectPicker == null) {
            return;
        }

        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - event={}, itemGroup={} ", target, itemGroup);

        boolean enable = true;
        boolean isChanged = false;
        boolean useDefault = false;
        // 數量增減事件不變更數量欄位的啟用狀態
        boolean isQtyStepEvent = false;
        boolean isNoneEvent = false;

        ViewStateItemGroup viewItemGroup = null;

        if(target instanceof Pair2) {

            final EventType eventType = (EventType)((Pair2)target).first;
            final ClearMode resetAction = (ClearMode)((Pair2)target).second;

            switch(resetAction) {

                case DISABLE:
                    enable = false;
                    isChanged = true;
                    break;

                case CLEAR: {
                    // 重設 UI 的值
                    removeFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.QTY);
                    isChanged = true;
                    break;
                }

                case DEFAULT: {

                    removeFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.QTY);
                    isChanged = true;
                    break;
                }
                case KEEP: {

                    addFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.QTY);

                    if(eventType == EventType.CHANGE_PRODUCT && !isSymbolTypeSupported()) {
                        enable = false;
                    }
                    isChanged = true;
                    break;
                }
                }

            // An unsupported symbol type disables the picker for any Pair2 event, whatever the
            // ClearMode.
            if(!isSymbolTypeSupported()) {
                enable = false;
            }

            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - finish event checking event={}, enable={}, isChanged={}, orderAction={}, resetAction={} ", target, enable, isChanged, eventType, resetAction);

            viewItemGroup = itemGroup;
        }
        else if(target instanceof ChangeType) {

            final ChangeType uiEventType = (ChangeType) target;

            switch(uiEventType) {

                case VISIBLE_CHANGE:

                    // Becoming visible resets the quantity to its default only when the view is
                    // visible, trade settings are enabled and the symbol type is supported;
                    // otherwise nothing is marked changed.
                    if(mIsVisible && TradeUtil.isTradeSettingEnabled() && isSymbolTypeSupported()) {
                        removeFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.QTY);
                        isChanged = true;
                    }
                    break;

                case QTY_INCREASE:
                case QTY_DECREASE:
                    // Step events leave isChanged false, so they act only when the rebuilt group
                    // carries a default item, and even then the enabled state is left alone.
                    isQtyStepEvent = true;
                    break;

                default:
                    break;
            }
        }

        // The none event uses the caller's group directly and always enters the apply block below.
        if(target == null) {
            viewItemGroup = itemGroup;
            isNoneEvent = true;
        }

        // ChangeType and other non-Pair2 targets get a fresh group from mPresenter.createBsItem
        // with the caller's params.
        if(viewItemGroup == null) {
            // get view item
            viewItemGroup = mPresenter.createBsItem(itemGroup.params);
        }

        // A default item counts as a change, so any event whose group has one reaches the
        // value-writing step.
        if(viewItemGroup.defaultViewItem != null) {
            useDefault = true;
            isChanged = true;
        }

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                target, isChanged, useDefault, itemGroup.resetToDefault, enable);

        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                target, isChanged, useDefault, itemGroup.resetToDefault, enable);

        if(isNoneEvent || isChanged) {

            // Example: QTY_INCREASE whose rebuilt group has a default item gets here with
            // isQtyStepEvent true, so setQtySelectEnabled is skipped while the default value can
            // still be written.
            if(!isQtyStepEvent) {
                if(enable)
                    setQtySelectEnabled(true);
                else
                    setQtySelectEnabled(false);
            }

            final ViewStateItem viewItem = viewItemGroup.defaultViewItem;

            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - checking viewItem={}, ", viewItem);

            if(viewItem != null) {

                logger.debug("TRACE_TRADE_ORDER_STATE: updateQtyWithOrderViewStateItemGroup - check out viewItem.dispValue={}, viewItem.value={}", viewItem.dispValue, viewItem.value);

                // Example: DEFAULT removes QTY, so a default dispValue of "1" clears the field and
                // sets "1"; KEEP adds QTY, so the user's quantity stays.
                if(!hasFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.QTY)) {

                    logger.debug("TRACE_HOLDING_QTY, updateQtyWithOrderViewStateItemGroup, viewItem.dispValue={}", viewItem.dispValue);

                    // A null dispValue leaves the current quantity in place.
                    if(viewItem.dispValue != null) {
                        clearQty();
                        setQty(viewItem.dispValue);
                    }
                }
            }
        }
    }

    /**
     * Sets the price picker, the price-request button, the price and its type, and decides whether
     * fresh quotes are requested. Besides local flags it sets shared state read elsewhere:
     * mForceNoUpdatePriceUI (checked by handleSymbolInfoUpdate), mIsPriceSelectNeedUpdate,
     * isTradePriceUpdateWithSetting, mIsTradePriceDataDirty and the PRICE flag.
     */
    @Override
    protected void updatePriceItem(Object target, ViewStateItemGroup itemGroup) {

        if(itemGroup == null) {
            return;
        }

        if(mPriceSelectPicker == null) {
            return;
        }

        boolean enable = true;
        boolean isChanged =  false;
        boolean useDefault = false;

        boolean needCheckRequest = false;
        boolean needUpdate = false;
        boolean isLimitClicked = false;
        boolean isNoneEvent = false;

        // A value of 1 makes resetPriceUi run before the default item is applied; DISABLE, CLEAR
        // and DEFAULT after a product change or sent order set it.
        int clearFlag = 0;

        ViewStateItemGroup viewItemGroup = null;

        if(target instanceof Pair2) {

            final Pair2 pair2 = (Pair2)target;
            final EventType eventType = (EventType)pair2.first;
            final ClearMode mClearAction = (ClearMode)pair2.second;

            switch(mClearAction) {

                case DISABLE: {
                    enable = false;
                    isChanged = true;
                    clearFlag = 1;
                    break;
                }

                case KEEP: {

                    // KEEP leaves isChanged false, so the apply block below may not run; the
                    // picker and request button are set here directly, the picker only enabled for
                    // supported symbol types.
                    if(eventType == EventType.CHANGE_PRODUCT) {

                        if(isSymbolTypeSupported()) {
                            setPriceSelectEnabled(true);
                        }
                        else {

                            setPriceSelectEnabled(false);
                        }


                        // recover enable of price request button
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }

                    // After a product change the PRICE flag keeps the current price against later
                    // defaults.
                    if(eventType == EventType.CHANGE_PRODUCT) {
                        addFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.PRICE);
                    }

                    // With this set, the next handleSymbolInfoUpdate calls onSymbolChanged instead
                    // of requestRefresh(false, true).
                    mForceNoUpdatePriceUI = true;
                    break;
                }
                case CLEAR: {
                    isChanged = true;
                    clearFlag = 1;
                    break;
                }

                case DEFAULT:
                {
                    // After a product change or a sent order, a known symbol ID leads to a quote
                    // refresh below; other events only mark a change.
                    if(eventType == EventType.CHANGE_PRODUCT || eventType == EventType.SEND_ORDER) {

                        if(!DjHelper.isNullOrEmpty(getSymbolID())) {
                            needCheckRequest = true;
                            needUpdate = true;
                        }

                        // 初始狀態，標的資料為  null
                        if(mSymbolData == null) {
                            // Without symbol data price updating is turned off until symbol data
                            // exists.
                            setIsUpdatePrice(false);
                        }
                        else {
                            setIsUpdatePrice(true);
                        }

                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;

                        isChanged = true;
                        clearFlag = 1;
                    }
                    else {
                        isChanged = true;
                    }
                    break;
                }
            }

            viewItemGroup = itemGroup;
        }
        else if(target instanceof ChangeType) {

            final ChangeType uiEventType = (ChangeType) target;

            switch(uiEventType) {

                case VISIBLE_CHANGE:

                    // Becoming visible with symbol data marks price data dirty, drops the PRICE
                    // flag and requests a refresh; with no symbol data it does nothing.
                    if(mIsVisible) {
                        if(mSymbolData == null) {
                            break;
                        }

                        // isTradePriceUpdateWithSetting mirrors whether trade settings are
                        // enabled.
                        if(!TradeUtil.isTradeSettingEnabled()) {
                            isTradePriceUpdateWithSetting = false;
                        }
                        else {
                            isTradePriceUpdateWithSetting = true;
                        }

                        mIsTradePriceDataDirty = true;
                        setIsUpdatePrice(true);

                        // 將價格欄位重設為預設值
                        removeFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.PRICE);

                        needUpdate = true;
                        needCheckRequest = true;
                        isChanged = true;
                    }
                    else {
                        // When hidden, requestFieldsOnly() with no IDs falls back to mSymbolID,
                        // and the dirty flag makes the next visible change refresh again.
                        if(mSymbolData != null) {

                            requestFieldsOnly();
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;

                case PRICE_BUTTON_CLICK:
                case PRICE_INCREASE:
                case PRICE_DECREASE:

                    // 將價格欄位重設為預設值
                    removeFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.PRICE);

                    // A refresh is set up only when the caller's default item exists with a null
                    // dispValue and the symbol type is supported; otherwise the click only drops
                    // the PRICE flag.
                    if(itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null) {

                        if(isSymbolTypeSupported()) {

                            setIsUpdatePrice(true);

                            needUpdate = true;
                            needCheckRequest = true;
                            isChanged = true;
                            useDefault = false;

                            if(uiEventType == ChangeType.PRICE_INCREASE || uiEventType == ChangeType.PRICE_DECREASE) {

                                // For price steps, when the quote field for mBSType is
                                // QuoteField.Clear and mCurrentPrice is not a market price, the
                                // five-price picker is flagged for an update that ignores trade
                                // settings.
                                final QuoteField bsQuoteField = mPresenter.getQuoteField(mBSType);

                                if(bsQuoteField != null && bsQuoteField == QuoteField.Clear) {

                                    // 確認 mCurrentPrice 不在買進或賣出的五檔價格區間，嘗試刷新五檔 ui
                                    if(!isMarketPrice(mCurrentPrice)) {

                                        isTradePriceUpdateWithSetting = false;
                                        mIsPriceSelectNeedUpdate = true;
                                    }
                                }
                            }
                        }
                    }

                    viewItemGroup = itemGroup;
                    break;

                default:
                    break;
            }
        }

        // No symbol ID disables the picker whatever the event.
        if(DjHelper.isNullOrEmpty(getSymbolID())) {
            enable = false;
        }

        if(target == null) {
            viewItemGroup = itemGroup;
            isNoneEvent = true;
        }

        // Targets that did not set a group, such as VISIBLE_CHANGE, get one from
        // mPresenter.createPriceItem with the caller's params.
        if(viewItemGroup == null) {

            // get view item
            viewItemGroup = mPresenter.createPriceItem(itemGroup.params);
        }

        if(viewItemGroup.defaultViewItem != null) {
            useDefault = true;
            isChanged = true;
        }

        logger.debug("TRACE_PRICE_EVENT, updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}",
                target, isChanged, useDefault, itemGroup.resetToDefault, needCheckRequest, enable);

        if(isNoneEvent || isChanged) {

            setPriceSelectEnabled(enable);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());

            final ViewStateItem viewItem = viewItemGroup.defaultViewItem;

            // The price UI is reset before the default is written, so no earlier value lingers.
            if(clearFlag == 1) {
                resetPriceUi();
            }

            if(viewItem != null) {

                // For events a non-null dispValue is written and mForceNoUpdatePriceUI set; a null
                // dispValue triggers a quote request instead when needCheckRequest is set.
                if(target != null) {

                    if(viewItem.dispValue != null) {

                        mCurrentPrice = viewItem.dispValue;
                        setPrice(viewItem.dispValue);
                        setPriceType((PriceType) viewItem.value);
                        mForceNoUpdatePriceUI = true;

                        // An empty display value stops automatic price updates, so incoming quotes
                        // do not fill the field.
                        if(DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    }
                    else if(needCheckRequest) {

                        // Example: DEFAULT after CHANGE_PRODUCT with a symbol ID and a LIMIT
                        // default lacking dispValue sets mIsLimitButtonClicked and calls
                        // requestRefresh(true, false), so the PRICE flag is not removed.
                        if(viewItem.value != null && viewItem.value instanceof PriceType) {

                            if(PriceType.LIMIT == (PriceType)viewItem.value) {

                                mIsLimitButtonClicked = true;
                                isLimitClicked = true;
                            }
                        }

                        // 限價時不重設價格欄位
                        requestRefresh(needUpdate, !isLimitClicked);
                    }
                }
                else {
                    // The none event writes the default straight into the field, null dispValue
                    // included, and sends no request.
                    mCurrentPrice = viewItem.dispValue;
                    setPrice(viewItem.dispValue);
                    setPriceType((PriceType)viewItem.value);
                }
            }
        }
    }

    /**
     * Enables or disables the symbol selector. Only DISABLE, CLEAR and a null target apply it;
     * KEEP, DEFAULT and ChangeType targets leave it untouched.
     */
    @Override
    protected void updateSymbolItem(Object target, ViewStateItemGroup itemGroup) {

        if(mTradeBarSymbolSelectControl == null) {
            return;
        }

        boolean isChanged = false;
        boolean enable = true;
        boolean isNoneEvent = false;

        ViewStateItemGroup viewItemGroup = null;

        if(target instanceof Pair2) {

            ClearMode resetAction = (ClearMode)((Pair2)target).second;

            switch(resetAction) {

                case DISABLE:
                    // 鎖喊單區
                    isChanged = true;
                    enable = false;
                    break;
                case KEEP:
                    // do nothing
                    break;
                case CLEAR:
                    isChanged = true;
                    break;
                case DEFAULT:
                    // do nothing
                    break;
            }
        }

        if(target == null) {
            isNoneEvent = true;
        }

        // A null group is replaced by mPresenter.createQtyItem(null), so the loop below still has
        // a group to read.
        if(itemGroup == null) {
            // get view item
            viewItemGroup = mPresenter.createQtyItem(null);
        }
        else {
            viewItemGroup = itemGroup;
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", target, viewItemGroup, isChanged);

        if(isNoneEvent || isChanged) {

            mTradeBarSymbolSelectControl.setEnabled(enable);

            if (viewItemGroup.viewItemMap != null) {

                // onViewStateGroupChanged runs once per entry whose String value is empty, so two
                // empty entries give two calls with the same group.
                for(Object key : viewItemGroup.viewItemMap.keySet()) {

                    final ViewStateItem viewItem = viewItemGroup.viewItemMap.get(key);

                    if(viewItem != null && viewItem.value instanceof String) {

                        // 當 viewItem.value 是 empty 時，表示應顯示預設的 view
                        if(DjHelper.isNullOrEmpty((String)viewItem.value)) {
                            onViewStateGroupChanged(viewItemGroup);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drives the five-price keyboard. DISABLE resets it and returns; CLEAR after ON_CLEAR or for
     * an unsupported symbol type calls onTradeOrderReady and then resets it; DEFAULT after a
     * product change with a known symbol ID updates its symbol. VISIBLE_CHANGE works directly on
     * the keyboard without marking a change.
     */
    @Override
    protected void updateButtonItem(Object target, ViewStateItemGroup itemGroup) {

        if(itemGroup == null) {
            return;
        }

        if(mTradeFivePriceKeyboard == null) {
            return;
        }

        boolean isChanged = false;
        boolean isVisible = true;

        boolean hidePriceKeyboard = false;
        boolean updateHolding = false;

        if(target instanceof Pair2) {

            EventType eventType = (EventType)((Pair2)target).first;
            ClearMode resetAction = (ClearMode)((Pair2)target).second;

            switch(resetAction) {

                case DISABLE:
                    // 鎖喊單區
                    isChanged = true;
                    isVisible = false;
                    break;
                case KEEP:
                    // do nothing
                    break;
                case CLEAR:

                    // CLEAR for a supported symbol type outside ON_CLEAR marks a change but sets
                    // no action flag, so nothing follows.
                    if(eventType == EventType.ON_CLEAR) {
                        isChanged = true;
                        updateHolding = true;
                    }
                    else if(isSymbolTypeSupported()) {
                        isChanged = true;
                    }
                    else {
                        isChanged = true;
                        updateHolding = true;
                    }
                    break;
                case DEFAULT:

                    // Only a product change with a symbol ID updates the keyboard's symbol; other
                    // DEFAULT events set no action flag.
                    if(eventType == EventType.CHANGE_PRODUCT && !DjHelper.isNullOrEmpty(getSymbolID())) {
                        isChanged = true;
                        hidePriceKeyboard = true;
                    }
                    else {
                        isChanged = true;
                    }
                    break;
            }
        }
        else if(target instanceof ChangeType) {

            ChangeType uiEventType = (ChangeType)target;

            switch(uiEventType)
            {
                // Visible: refreshPrices; hidden: startTrading. Both run only for supported symbol
                // types.
                case VISIBLE_CHANGE:
                {
                    if(mIsVisible) {

                        // show buttonGroupView
                        if(isSymbolTypeSupported()) {
                            mTradeFivePriceKeyboard.refreshPrices();
                        }
                    }
                    else {

                        // hide buttonGroupView
                        if(isSymbolTypeSupported()) {
                            mTradeFivePriceKeyboard.startTrading();
                        }
                    }
                    break;
                }
            }
        }

        // The none event marks a change, but with no action flag set nothing follows.
        if(target == null) {
            isChanged = true;
        }

        if(isChanged) {

            // Resetting and returning here keeps a disabled keyboard from being given a symbol or
            // holding.
            if(!isVisible) {
                mTradeFivePriceKeyboard.reset();
                return;
            }

            if(hidePriceKeyboard) {

                logger.debug("TRACE_SYMBOL_ID: updateButtonGroupWithOrderViewStateItemGroup - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
                updateFivePriceSymbol();
            }

            if(updateHolding) {
                onTradeOrderReady();
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * Writes the cost entry of the info group. It runs for CLEAR, DEFAULT, the none event, or any
     * event when resetToDefault is set; DISABLE and KEEP alone do nothing.
     */
    @Override
    protected void updateInfoItem(Object target, ViewStateItemGroup itemGroup) {

        if(itemGroup == null) {
            return;
        }

        boolean isChanged = false;
        boolean updateInfoValue = false;

        if(target instanceof Pair2) {

            ClearMode resetAction = (ClearMode)((Pair2)target).second;

            switch(resetAction) {

                case DISABLE:
                    // do nothing
                    break;
                case KEEP:
                    // do nothing
                    break;
                case CLEAR:
                    isChanged = true;
                    updateInfoValue = true;
                    break;
                case DEFAULT:
                    isChanged = true;
                    break;
            }
        }

        if(target == null) {
            isChanged = true;
        }

        if(isChanged || itemGroup.resetToDefault) {

            Iterator iterator = itemGroup.viewItemMap.keySet().iterator();

            while(iterator.hasNext()) {

                Object key = iterator.next();

                if(key instanceof TradeInfoType) {

                    final TradeInfoType infoType = (TradeInfoType)key;
                    final ViewStateItem viewItem = itemGroup.viewItemMap.get(key);

                    if(viewItem != null) {

                        switch(infoType) {

                            // Only the TRADE_INFO_COST entry is handled; keys of other types or
                            // other TradeInfoType values are skipped.
                            case TRADE_INFO_COST:

                                if(!DjHelper.isNullOrEmpty(viewItem.dispValue))
                                    mTradeInfoLabel.setText(viewItem.dispValue);

                                // Under F_OFFSET the cost container is hidden and cleared.
                                // Example: CLEAR with mOT F_OFFSET calls clearCostInfo twice, here
                                // and through updateInfoValue.
                                if(mOT == AccountType.F_OFFSET) {

                                    clearCostInfo();
                                    mTradeInfoContainer.setVisibility(View.INVISIBLE);
                                }
                                else {
                                    mTradeInfoContainer.setVisibility(View.VISIBLE);
                                }

                                if(updateInfoValue) {
                                    clearCostInfo();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores both arguments and sets the product type to F_FUTURE, which handleQtyLimitUpdate
     * then matches against.
     */
    @Override
    protected void updateTtItem(Object target, ViewStateItemGroup itemGroup) {

        mTT = ProductType.F_FUTURE;
    }

    /**
     * Enables the order type tab bar and picks a tab. INIT or a null target rebuilds the bar from
     * viewItemMap with the default item's account type, so a default item is needed then; other
     * events reselect a tab unless the OT flag is set. Example: Pair2(INIT, DISABLE) rebuilds a
     * disabled bar.
     */
    @Override
    protected void updateOtItem(Object target, ViewStateItemGroup itemGroup) {

        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);

        if(itemGroup == null) {
            return;
        }

        if(mOTTabBar == null) {
            return;
        }

        boolean init = false;
        boolean enable = true;
        boolean useDefault = false;
        boolean hasDefault = false;

        if(target instanceof Pair2) {

            EventType eventType = (EventType) ((Pair2)target).first;
            ClearMode resetAction = (ClearMode)((Pair2)target).second;

            // Only INIT is special among event types; the ClearMode switch below adds DISABLE and
            // DEFAULT handling.
            switch(eventType) {

                case INIT:

                    init = true;
                    useDefault = true;
                    break;

                default:
                    break;
            }

            switch(resetAction) {

                case DISABLE:
                    enable = false;
                    useDefault = true;
                    break;

                case DEFAULT:
                    useDefault = true;
                    break;
            }
        }
        else if(target == null) {
            // None event
            init = true;
        }

        // A default item implies useDefault, so even KEEP or ChangeType targets reach the tab
        // selection.
        if(itemGroup.defaultViewItem != null) {
            hasDefault = true;
            useDefault = true;
        }

        if(init || useDefault) {

            mOTTabBar.setEnabled(enable);

            if(init) {
                updateOTTabBar(itemGroup.viewItemMap, (AccountType)itemGroup.defaultViewItem.value);
            }
            else {

                // The OT flag keeps the user's tab; without a default item the current mOT is
                // selected again.
                if(!hasFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.OT)) {

                    if(hasDefault) {
                        selectOTTab((AccountType)itemGroup.defaultViewItem.value);
                    }
                    else {
                        selectOTTab(mOT);
                    }
                }
            }
        }
    }

    /**
     * Sets the time-in-force choice. The default applies only while the COND flag is absent; the
     * choice list is rebuilt from TimeInForce keys only when the map is non-empty, otherwise the
     * previous list stays. launch then checks and shows the choice.
     */
    @Override
    protected void updateCondItem(Object target, ViewStateItemGroup itemGroup) {

        if(itemGroup == null) {
            return;
        }

        if(mCondBlock == null) {
            return;
        }

        // set default value
        if(itemGroup.defaultViewItem != null && !hasFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.COND)) {

            mCond = ((TimeInForce)itemGroup.defaultViewItem.value);
        }

        if (itemGroup.viewItemMap != null && itemGroup.viewItemMap.size() > 0){

            // A new Vector drops entries from the previous group before the matching items are
            // added.
            mConds = new Vector<>();

            for(Object key : itemGroup.viewItemMap.keySet()) {

                if(key instanceof TimeInForce) {

                    ViewStateItem item = itemGroup.viewItemMap.get(key);

                    if(item != null) {
                        mConds.add(item);
                    }
                }
            }
        }

        launch();
    }

    /**
     * Checks mCond against mConds: a match keeps it, otherwise the first entry's value is used.
     * Example: two entries and an mCond matching neither selects the first.
     */
    private void launch() {

        boolean isUseDefault = false;

        if(mCond != null) {
            for (ViewStateItem item : mConds) {
                if(mCond.equals(item.value))
                    isUseDefault = true;
            }
        }

        if(!isUseDefault) {
            mCond = (TimeInForce)mConds.get(0).value;
        }

        updateCondText();

        // The picker icon shows only when two or more choices exist; visibility is changed only
        // when it differs.
        if(mConds != null && mConds.size() >= 2) {

            if(mCondIcon.getVisibility() != View.VISIBLE) {
                mCondIcon.setVisibility(View.VISIBLE);
            }
        }
        else {

            if(mCondIcon.getVisibility() == View.VISIBLE) {
                mCondIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Drops null results and results without a type object, passes the rest to super, stops after
     * logging an error, then dispatches by kind to the handle* methods.
     */
    @Override
    protected void onTradeRequestData(ViewResult result) {

        if (result == null) {
            return;
        }

        if(result.mTypeObj == null)
            return;

        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, data={} ", result.mKind, result);

        // super sees the result before the error check, so it also gets failed results.
        super.onTradeRequestData(result);

        if (result.mError != null) {
            // handle error message
            logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", result.mKind, result.mError.getMessage() + "(" + result.mError.getErrorCode() + ")");
            return;
        }

        switch (result.mKind) {

            case TYPE_SYMBOL_INFO:
            {
                if(result.mTypeObj != null && result.mTypeObj instanceof Pair2) {

                    Pair2 pair2 = (Pair2)result.mTypeObj;

                    handleSymbolInfoUpdate((String)pair2.first, (TradeSymbolInfo)pair2.second);
                }
                break;
            }
            case TYPE_MAKE_FUTURE_SYMBOL: {

                if (result.mTypeObj != null) {

                    logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, type-obj={}, typeof-type-obj={} ", result.mKind, result.mTypeObj, result.mTypeObj.getClass());

                    if(result.mTypeObj instanceof  SymbolConversion) {

                        SymbolConversion symbolConversion = ((SymbolConversion)result.mTypeObj);

                        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, type={}, result.SourceSymbolID={}, result.ResultSymbolID={}, result.MakeSymbolID={}, result.isError={} ",
                                result.mKind,
                                symbolConversion.mType,
                                symbolConversion.mSourceSymbolID,
                                symbolConversion.mResultSymbolID,
                                symbolConversion.getFirstSourceSymbol(),
                                symbolConversion.hasError());

                        // 判斷 request field symbol 是否需要更新 via isResultSymbolChanged()
                        if(isResultSymbolChanged(mCurrentFutureMakeSplitResult, symbolConversion)) {
                            // isResultSymbolChanged compares the stored conversion with the new
                            // one; on a change, fields are requested for the stored conversion's
                            // first result ID, and only then is the new conversion stored.
                            requestFieldsOnly(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                        }

                        mCurrentFutureMakeSplitResult = symbolConversion;


                        // The first result ID becomes the only symbol ID, so mResultSymbolID needs
                        // at least one element.
                        setSymbolIds(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0), null);
                        // the spread's own info (its price and order follow it, handleSymbolInfoUpdate)
                        requestSymbolInfo(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));

                    }
                }
                else {

                    logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - did not give result data and try again of kind={}, type-obj={},\n try by symbolID={}, symbolID2={} ", result.mKind, result.mTypeObj, mSymbolID, mSymbolID2);

                    final boolean isSucceed = requestMakeFutureSymbol(mSymbolID, mSymbolID2);

                    if(!isSucceed) {
                        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - failure to retry requestMakeFutureSymbol({}, {}) ", mSymbolID, mSymbolID2);
                    }
                }
                break;

            }
            case TYPE_TRADE_ID: {
                if (result.mTypeObj != null && result.mTypeObj instanceof PairLotSizeResult) {

                    handleTradeIdResult((PairLotSizeResult)result.mTypeObj);
                }
                break;
            }
            case TYPE_TRADE_PRICE: {

                if (result.mTypeObj != null && result.mTypeObj instanceof Pair2) {

                    Pair2 pair2 = (Pair2)result.mTypeObj;

                    handleTradePriceUpdate((String)pair2.first, (QuoteFields)pair2.second);
                }
                break;
            }
            case TYPE_QTY_LIMIT:

                logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - mTypeObj={} ", result.mTypeObj);

                if (result.mTypeObj != null && result.mTypeObj instanceof QtyItem) {

                    handleQtyLimitUpdate((QtyItem)result.mTypeObj);
                }
                break;

            case TYPE_COST_FUTURE: {

                logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - mTypeObj={} ", result.mTypeObj);

                // The dirty flag is cleared before onError shows the returned string.
                isCostDirty = false;

                onError((StrResult)result.mTypeObj);
                break;
            }
            default:
                break;
        }
    }

    /**
     * isInit marks symbol info dirty first. The info view is updated when visible or initializing
     * and the info is still dirty. Example: hidden with isInit false does nothing even when dirty.
     */
    @Override
    protected final void requestSymbolData(boolean isInit) {

        logger.debug("querySymbolInfo = " + isInit);

        if(isInit) {
            markSymbolInfoDirty();
        }

        if((mIsVisible || isInit) && isSymbolInfoDataDirty) {
            updateTradeInfoView();
        }
    }

    /**
     * Returns whether a quote request was sent. isNeedRefresh marks price data dirty, and with
     * isInit also drops the PRICE flag. It then returns false after resetPriceState for invalid
     * symbol info, false with no symbol info, and otherwise requests quotes only while visible and
     * dirty.
     */
    @Override
    protected boolean requestRefresh(boolean isNeedRefresh, boolean isInit) {

        if(isNeedRefresh) {

            if(isInit) {
                // 將價格欄位重設為預設值
                removeFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.PRICE);
            }

            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        // 當 Symbol Info 改變時
        if(mSymbolData != null && !isSymbolInfoValid()) {

            // Resetting price state here keeps stale prices from an earlier symbol off the picker.
            resetPriceState();
            return false;
        }

        // Symbol Info 為 null 不刷新
        if(mSymbolInfo == null) {
            return false;
        }

        // Example: onSymbolChanged sets the dirty flag first, so requestRefresh(false, false)
        // still requests quotes when visible with valid info.
        if (mIsVisible && mIsTradePriceDataDirty) {
            return requestBuyingPower(isInit);
        }

        return false;
    }

    /**
     * Marks price data dirty, stops automatic price updates, refreshes without resetting the UI,
     * then sets PRICE so defaults do not overwrite the kept price.
     */
    @Override
    protected void onSymbolChanged() {

        mIsTradePriceDataDirty = true;

        setIsUpdatePrice(false);
        requestRefresh(false, false);

        addFlag(DaqBaseTradeOrderFutureViewV3.FieldFlag.PRICE);
    }

    /**
     * Requests quotes for mSymbolID through requestFieldsRefresh, passing isInit through.
     */
    @Override
    protected boolean requestBuyingPower(boolean isInit) {
        return requestFieldsRefresh(isInit, mSymbolID);
    }

    /**
     * Copies the IDs into a Vector and requests quotes. On init the price UI is reset, and the
     * picker is activated only when a request went out. A null array returns false.
     */
    @Override
    protected final boolean requestFieldsRefresh(boolean isInit, String... symbolIdItems) {

        if (symbolIdItems != null){

            Vector symbols = new Vector();
            Collections.addAll(symbols, symbolIdItems);

            boolean isRequest = requestTradePrice(symbols);

            if(isInit) {

                // 更新 UI
                resetPriceUi();

                if(isRequest) {
                    setPricePickerActive(true);
                }
            }

            return isRequest;
        }

        return false;
    }

    /**
     * Requests quotes without touching the UI. A null or empty array falls back to mSymbolID; that
     * call passes a one-element array, so the recursion stops after one step.
     */
    @Override
    protected boolean requestFieldsOnly(String... symbolID) {

        if (symbolID != null && symbolID.length > 0){

            Vector symbolIDs = new Vector();
            Collections.addAll(symbolIDs, symbolID);

            return requestTradePrice(symbolIDs);
        }

        return requestFieldsOnly(mSymbolID);
    }

    /**
     * 清除冲销讯息
     */
    @Override
    protected void clearCostInfo(){

        // Asks the presenter for a TRADE_INFO_COST group with the options [type, true] and shows
        // its String value; a missing group, missing entry or non-String value leaves the label
        // unchanged.
        TradeInfoType type = TradeInfoType.TRADE_INFO_COST;
        Vector option = new Vector();
        option.add(type);
        option.add(true);

        ViewStateItemGroup buyingPowerViewItem = mPresenter.createViewItem(option);

        if(buyingPowerViewItem != null && buyingPowerViewItem.viewItemMap.containsKey(type)) {

            ViewStateItem viewItem = buyingPowerViewItem.viewItemMap.get(type);

            if(viewItem != null) {

                if(viewItem.value instanceof String)
                    setTradeInfoValue((String)viewItem.value);
            }
        }
    }

    /**
     * The pending debounced cost task, or null when none waits; updateCostView cancels and clears
     * it.
     */
    protected CostQueryTask mCostTsk;


    /**
     * 估算手續費（or 冲銷）
     */
    @Override
    protected void requestCost(boolean forceRequest) {

        // A forced request marks cost dirty so releaseViews can pass, and it goes through even
        // while hidden.
        if(forceRequest) {
            isCostDirty = true;
        }

        logger.debug("costTrace, queryCost, isForce={}", forceRequest);

        // Example: visible, dirty, account selected, supported symbol and quantity "2" under a
        // non-offset order type lets the request go ahead.
        if((mIsVisible || forceRequest) && releaseViews()) {

            // 取消進行中的冲销估算
            cancelCost();

            requestCostWithTimer(forceRequest);
        }
    }

    /**
     * Hides the cost progress indicator before super cancels the request.
     */
    @Override
    protected boolean cancelCost() {
        // 隱藏冲销资讯的菊花图
        setTradeInfoProgressVisible(false);
        return super.cancelCost();
    }

    /**
     * Cancels any pending task, then posts a new one; calls within 300 ms replace each other, so
     * only the last runs.
     */
    private void requestCostWithTimer(boolean isForce) {
        this.updateCostView();

        logger.debug("costTrace, requestWithTimmer, canRequestCost={}", releaseViews());

        // 啟動 timer
        mCostTsk = new CostQueryTask();
        mHandler.postDelayed(mCostTsk, 300);
    }

    /**
     * 取消冲销，并且取消掉所有的回呼现象
     */
    @Override
    protected final void updateCostView() {
        // Setting the cancel flag and removing the callback both keep the task from querying;
        // setCostRequesting(false) runs only when a task was pending.
        if(mCostTsk != null) {

            this.mCostTsk.cancel();
            this.mHandler.removeCallbacks(mCostTsk);
            this.mCostTsk = null;

            logger.debug("TRACE_TRADE_ORDER_STATE: cancelCostTsk - ready to end of cost task ");

            setCostRequesting(false);
        }
    }

    /**
     * Returns whether a cost estimate may be requested: cost must be dirty, an account selected,
     * the symbol type supported, the quantity numeric and nonzero, and the order type not
     * F_OFFSET. Example: "3" gives true; "0", "0.0" or non-numeric text gives false.
     */
    protected boolean releaseViews(){

        logger.debug("TRACE_TRADE_ORDER_STATE: canRequestCost - isCostDirty={}, isValidSymbol()={}, mCurrentPrice={}, TradeUtil.isNumeric(mCurrentPrice)={}, mCurrentQty={}, mSelectAccount={} ",
                isCostDirty, isSymbolTypeSupported(), mCurrentPrice, TradeUtil.isNumeric(mCurrentPrice), mCurrentQty, mSelectAccount);

        if(!isCostDirty || mSelectAccount == null) {
            logger.debug("costTrace, queryCost, canRequestCost, FALSE");
            return false;
        }

        if(!isSymbolTypeSupported()) {
            logger.debug("costTrace, queryCost, canRequestCost, FALSE");
            return false;
        }

        String symbolNumber = mCurrentQty;
        boolean isNumbericCurrentQty = false;

        if(TradeUtil.isNumeric(symbolNumber)) {
            // Parsed as a double so large or decimal quantities accepted by isNumeric are handled.
            double qty = Double.parseDouble(symbolNumber);
            isNumbericCurrentQty = mOT != AccountType.F_OFFSET && qty != 0;
        }

        return isNumbericCurrentQty;
    }

    /**
     * Runnable posted on mHandler by requestCostWithTimer; the cancel flag makes a late run do
     * nothing.
     */
    private class CostQueryTask implements Runnable {

        private boolean isCancel = false;

        public CostQueryTask() { }

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {

            logger.debug("costTrace, run, isCancel={}", isCancel);

            if(!isCancel) {
                runQueryTask();
            }
        }

        /**
         * The quantity is checked again because it can change during the delay. The session comes
         * from mTDate, or "0" when no trading date is required, and stays "" when required but
         * unset.
         */
        private void runQueryTask() {

            if(mCurrentQty != null && TradeUtil.isNumeric(mCurrentQty)) {

                String tDate = "";

                if(mTDate != null) {
                    tDate = mTDate.getSession();
                }

                if(!isTDateRequired()) {
                    tDate = "0";
                }

                boolean isRealRequest = requestCostFuture(mSelectAccount, getSymbolID(), mOT, tDate, mCurrentQty);

                logger.debug("TRACE_TRADE_ORDER_STATE: runQueryTask - isRealRequest={}, getSymbolID()={}, mOT={}, mCurrentQty={}, session={} ", isRealRequest, getSymbolID(), mOT, mCurrentQty, tDate);

                // 請求送出時先重設冲销 UI
                if(isRealRequest) {
                    // Cost info is cleared only when a request went out; setCostRequesting below
                    // records whether it did.
                    clearCostInfo();
                }

                logger.debug("costTrace, runQueryTask, isRealRequest={}", isRealRequest);

                setCostRequesting(isRealRequest);
            }
        }
    }

    /**
     * 處理標的資料查詢結果
     */
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {

        // A first reply for mSymbolQuoteID builds symbol data and returns. Otherwise symbol data
        // is needed, the matching leg or legs take the new info, the quantity limit is requested,
        // and mForceNoUpdatePriceUI chooses between requestRefresh(false, true) and
        // onSymbolChanged.
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, mSymbolQuoteID);

        // 首次，快速刷新報價標的的處理
        if(!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {

            // Clearing the quote ID makes the shortcut one-shot; later replies for that ID take
            // the normal path.
            mSymbolQuoteID = "";

            // 先更新 Symbol Data view, 後驗證
            setSymbolData(buildSymbolData(new SymbolInfo[]{symbolInfo}));
            return;
        }

        if(mSymbolData == null)
            return;

        // first symbol
        if(mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
            // The first leg also sets mSymbolID and clears the symbol info dirty flag; the second
            // leg is checked on its own, so one reply can update both.
            mSymbolInfo = symbolInfo;
            mSymbolID = mSymbolInfo.getSymbolId();
            mSymbolData.symbolBaseInfo = mSymbolInfo;

            isSymbolInfoDataDirty = false;
        }

        // second symbol
        if(mSymbolData.symbolBaseInfo2 != null && mSymbolData.symbolBaseInfo2.getSymbolId().equals(symbolID)) {
            mSymbolInfo2 = symbolInfo;

            logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - trace who did change the mSymbolID2={} to {} ", mSymbolID2, mSymbolInfo2.getSymbolId());

            mSymbolID2 = mSymbolInfo2.getSymbolId();
            mSymbolData.symbolBaseInfo2 = mSymbolInfo2;
        }

        // The quantity limit is requested for every reply that gets here, even one matching
        // neither leg.
        requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);

        if(!mForceNoUpdatePriceUI) {
            requestRefresh(false, true);
        }
        else {
            onSymbolChanged();
        }
    }

    /**
     * 處理交易單位刷新
     */
    protected void handleTradeIdResult(PairLotSizeResult pairLotSizeResult) {

        // Only a result for the first leg's symbol is accepted; the lot size is stored only when
        // positive, and mIsLotSizeUpdate stays true after the first success and is passed back to
        // getLotSizeString.
        if (mSymbolData != null && pairLotSizeResult != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(pairLotSizeResult.symbolID1)) {
            mTradeIDResult = pairLotSizeResult;

            final String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, pairLotSizeResult);

            if(TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
            }
        }
    }

    /**
     * 處理交易報價刷新
     */
    protected void handleTradePriceUpdate(String symbolID, QuoteFields tradePriceItem) {

        // Ignores an empty ID, a null item or another symbol, compared case-insensitively;
        // otherwise stores the quote, redraws, and retries the cost when dirty.
        logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, isCostDirty={} ", symbolID, tradePriceItem, isCostDirty);

        if (!DjHelper.isNullOrEmpty(symbolID)) {

            if(symbolID.equalsIgnoreCase(getSymbolID()) && tradePriceItem != null) {
                mTradePriceItem = tradePriceItem;

                updateTradePriceItemView();

                // The retry is not forced, so it needs the view visible and releaseViews to pass.
                if(isCostDirty) {
                    // try to request cost
                    requestCost(false);
                }
            }
        }
    }

    /**
     * 處理數量上限刷新
     */
    protected void handleQtyLimitUpdate(QtyItem qtyLimitItem) {

        // A limit is stored only when its product code matches mTT, which updateTtItem sets to
        // F_FUTURE.
        logger.debug("TRACE_TRADE_ORDER_STATE: handleQtyLimitUpdate - qtyLimitItem={} ", qtyLimitItem);

        if (qtyLimitItem != null) {

            final ProductType TT = ProductType.fromCode(qtyLimitItem.tt);

            if(mTT == TT) {
                mQtyLimitItem = qtyLimitItem;
            }
        }
    }

    /**
     * Subclasses draw the symbol info; requestSymbolData calls this when info is dirty and the
     * view is visible or initializing.
     */
    @Override
    protected abstract void updateTradeInfoView();

    /**
     * 處理冲销估算結果
     */
    protected void onError(StrResult resultObj) {

        // Shows the estimate string, hides the progress indicator and clears the dirty flag; a
        // null result leaves the progress indicator as it was.
        if(resultObj != null) {

            setTradeInfoValue(resultObj.strResult);

            // hide progress view
            setTradeInfoProgressVisible(false);

            isCostDirty = false;
        }
    }
}
