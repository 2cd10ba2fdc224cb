/*
 * Connects presenter view-state to the futures order-entry widgets: buy/sell buttons, quantity,
 * price, symbol selector, five-price keyboard, cost line, order type and time-in-force. Each
 * update*Item method gets an event, which is a Pair2 of EventType and ClearMode, a ChangeType, or
 * null on the first fill, together with a ViewStateItemGroup, and decides whether to enable, reset
 * or apply that group's default to one widget. Field flags (QTY, PRICE, OT, COND, SYMBOL_BS)
 * record values to keep, so defaults do not overwrite them. Data replies come in through
 * onTradeRequestData and go to handlers that update symbol info, lot size, quotes, quantity limits
 * and cost. Cost queries are debounced by a CostQueryTask posted on mHandler after 300 ms, and any
 * pending task is cancelled first. Price requests run setPriceSelectMode, then checkTradeEnabled,
 * then updatePriceInfo, then requestTradePrice.
 */
package com.garnebex.djmodetrade2.view.fo.future;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djmodetrade2.TradeInfoType;

import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTradeOrderPresenterCbView extends BaseTradeOrderFutureView implements ActionSheet.OnItemClickListener {
    private static final Logger logger = LoggerFactory.getLogger(BaseTradeOrderPresenterCbView.class);

    /**
     * Pending delayed cost query. It is set by requestWithTimmer and nulled by refreshOrderState,
     * which runs before each new post, so this class's own paths keep at most one task waiting on
     * mHandler.
     */
    protected CostQueryTask mCostTsk;

    public BaseTradeOrderPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Syncs the buy/sell action buttons. For a Pair2 event, DISABLE marks a change and disables
     * the buttons, DEFAULT marks a change and keeps the default item, and CLEAR changes nothing. A
     * null first-fill event always counts as a change. Example: Pair2(x, DISABLE) with no default
     * item in the group sets itemGroup.defaultViewItem to null and calls setActionButtons(false,
     * itemGroup), unless the SYMBOL_BS flag is set.
     */
    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }
        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);
        boolean isChangeChecked = false;
        boolean isClearChecked = false;
        boolean needResetDefault = false;
        boolean isEnabled = true;
        ViewStateItemGroup itemGroup1 = null;
        // The event is cast unchecked to Pair2<EventType, ClearMode>, and only its ClearMode half
        // is read here.
        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            itemGroup1 = itemGroup;
            ClearMode clearMode = dtEvent.second;
            switch (clearMode) {
                case DISABLE:
                    isChangeChecked = true;
                    isEnabled = false;
                    break;
                case DEFAULT:
                    isChangeChecked = true;
                    needResetDefault = true;
                    isEnabled = true;
                    break;
                case CLEAR:
                default:
                    break;
            }
        }

        if (event == null) {
            isClearChecked = true;
        }

        // ChangeType and other non-pair events have not picked a group yet, so the presenter
        // builds a fresh one with createOtItem, passing the resetToDefault flag as its only
        // parameter. That group's default item then decides needResetDefault.
        if (itemGroup1 == null) {
            Vector<Object> params1 = new Vector<>();
            params1.add(itemGroup.resetToDefault);
            itemGroup1 = mPresenter.createOtItem(params1);
        }
        if (itemGroup1.defaultViewItem != null) {
            needResetDefault = true;
        }

        // Only a change or a first fill touches the view. The existing default item is kept when
        // needResetDefault is set and is dropped otherwise.
        if (isClearChecked || isChangeChecked) {
            if (!needResetDefault) {
                itemGroup.defaultViewItem = null;
            }

            // A set SYMBOL_BS flag blocks the button refresh on change events, but a null
            // first-fill event refreshes the buttons anyway.
            if (isClearChecked || !isFieldFlagSet(FieldFlag.SYMBOL_BS)) {
                mTradeBarSymbolSelectControl.setActionButtons(isEnabled, itemGroup);
            }
        }
    }

    /**
     * Syncs the quantity picker. The Pair2 modes DISABLE, DEFAULT, CLEAR and KEEP all mark a
     * change. DEFAULT and CLEAR clear the QTY flag so a default quantity can be written, while
     * KEEP sets it so the current quantity stays. QTY_INCREASE and QTY_DECREASE set
     * needResetDefault, which leaves the enabled state unchanged. A null event is the first fill.
     */
    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null || mQtySelectPicker == null) {
            return;
        }
        boolean needResetDefault = false;
        boolean isEnabled = true;
        boolean isClearChecked = false;
        boolean isInit = false;
        ViewStateItemGroup itemGroup1 = null;
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - event={}, itemGroup={} ", event, itemGroup);
        // Pair2 events always reuse the incoming group rather than asking the presenter for a new
        // one.
        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            itemGroup1 = itemGroup;
            EventType orderAction = dtEvent.first;
            ClearMode clearMode = dtEvent.second;
            switch (clearMode) {
                case DISABLE:
                    isClearChecked = true;
                    isEnabled = false;
                    break;
                case DEFAULT:
                    clearFieldFlag(FieldFlag.QTY);
                    isClearChecked = true;
                    isEnabled = true;
                    break;
                case CLEAR:
                    clearFieldFlag(FieldFlag.QTY);
                    isClearChecked = true;
                    isEnabled = true;
                    break;
                case KEEP:
                    setFieldFlag(FieldFlag.QTY);
                    isClearChecked = true;
                    if (orderAction == EventType.CHANGE_PRODUCT && !isSymbolReady()) {
                        isEnabled = false;
                    } else {
                        isEnabled = true;
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch for every Pair2 mode, so a symbol that is not ready disables
            // the picker even where the switch enabled it.
            if (!isSymbolReady()) {
                isEnabled = false;
            }
            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - finish event checking event={}, enable={}, isChanged={}, orderAction={}, resetAction={} ", event, isEnabled, isClearChecked, orderAction, clearMode);

        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case QTY_INCREASE:
                case QTY_DECREASE:
                    needResetDefault = true;
                    break;
                // Becoming visible with trade settings enabled and a ready symbol clears the QTY
                // flag, which lets the presenter's default quantity replace the one shown.
                case VISIBLE_CHANGE: {
                    if (mIsVisible) {
                        if (TradeUtil.isTradeSettingEnabled()) {
                            if (isSymbolReady()) {
                                clearFieldFlag(FieldFlag.QTY);
                                isClearChecked = true;
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // A null event reuses the incoming group and forces the apply step below.
        if (event == null) {
            itemGroup1 = itemGroup;
            isInit = true;
        }

        // Non-pair events with no group chosen get a fresh group from createBsItem, built from the
        // incoming group's params. Any default item in that group forces the apply step.
        if (itemGroup1 == null) {
            itemGroup1 = mPresenter.createBsItem(itemGroup.params);
        }

        boolean needDefault = false;
        if (itemGroup1.defaultViewItem != null) {
            isClearChecked = true;
            needDefault = true;
        }
        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isClearChecked, needDefault, itemGroup.resetToDefault, isEnabled);
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isClearChecked, needDefault, itemGroup.resetToDefault, isEnabled);
        // needResetDefault is set only by the quantity step changes, and it skips the enable
        // toggle so a step leaves the picker's enabled state as it was.
        if (isInit || isClearChecked) {
            if (!needResetDefault) {
                if (isEnabled) {
                    setQtySelectEnabled(true);
                } else {
                    setQtySelectEnabled(false);
                }
            }

            ViewStateItem viewItem = itemGroup1.defaultViewItem;
            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - checking viewItem={}, ", viewItem);
            if (viewItem != null) {
                logger.debug("TRACE_TRADE_ORDER_STATE: updateQtyWithOrderViewStateItemGroup - check out viewItem.dispValue={}, viewItem.value={}", viewItem.dispValue, viewItem.value);
                // A set QTY flag keeps the current quantity, and a null dispValue also leaves the
                // field untouched. Example: CLEAR clears the flag, so a default with dispValue "2"
                // clears the input and then writes "2".
                if (!isFieldFlagSet(FieldFlag.QTY)) {
                    logger.debug("TRACE_HOLDING_QTY, updateQtyWithOrderViewStateItemGroup, viewItem.dispValue={}", viewItem.dispValue);
                    if (viewItem.dispValue != null) {
                        clearQtyInput();
                        setQty(viewItem.dispValue);
                    }
                }
            }
        }
    }

    /**
     * Decides from the event whether to reset, enable or disable the price picker and whether to
     * fetch a fresh quote, then applies the group's default price. A missing symbol ID disables
     * the picker for every event. A default with a non-null dispValue is written directly. A null
     * dispValue instead triggers a quote request through setPriceSelectMode when the event asked
     * for one.
     */
    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }
        if (mPriceSelectPicker == null) {
            return;
        }

        boolean needResetDefault = false;
        boolean isEnabled = true;
        boolean isClearChecked = false;
        boolean isInit = false;
        boolean neeCheckRequest = false;
        boolean isRequestPrice = false;
        ViewStateItemGroup itemGroup1 = null;
        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            itemGroup1 = itemGroup;
            EventType orderAction = dtEvent.first;
            ClearMode clearMode = dtEvent.second;
            switch (clearMode) {
                case DISABLE:
                    isClearChecked = true;
                    needResetDefault = true;
                    isEnabled = false;
                    break;
                case DEFAULT:
                    // After a product change or a sent order, a forced quote request is flagged
                    // only when a symbol ID exists, and price updating is allowed only once
                    // mSymbolData is loaded. Other actions under DEFAULT only mark a change.
                    if (orderAction == EventType.CHANGE_PRODUCT || orderAction == EventType.SEND_ORDER) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            neeCheckRequest = true;
                            isRequestPrice = true;
                        }
                        if (mSymbolData == null) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        isClearChecked = true;
                        needResetDefault = true;
                        isEnabled = true;
                    } else {
                        isClearChecked = true;
                    }
                    break;
                case CLEAR:
                    isClearChecked = true;
                    needResetDefault = true;
                    isEnabled = true;
                    break;
                // KEEP leaves isClearChecked false, so the apply step runs only if the group has a
                // default item. On a product change it still sets the picker's enabled state
                // directly and sets the PRICE flag. mForceNoUpdatePriceUI makes the next
                // handleSymbolInfoUpdate call updateSymbolInfo instead of setPriceSelectMode.
                case KEEP:
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (isSymbolReady()) {
                            setPriceSelectEnabled(true);
                        } else {
                            setPriceSelectEnabled(false);
                        }
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        setFieldFlag(FieldFlag.PRICE);
                    }
                    mForceNoUpdatePriceUI = true;
                    break;
                default:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE: {
                    // Becoming visible with symbol data marks quote data dirty, clears the PRICE
                    // flag and flags a forced quote request. Whether the price follows trade
                    // settings mirrors TradeUtil.isTradeSettingEnabled.
                    if (mIsVisible) {
                        if (mSymbolData != null) {
                            if (!TradeUtil.isTradeSettingEnabled()) {
                                isTradePriceUpdateWithSetting = false;
                            } else {
                                isTradePriceUpdateWithSetting = true;
                            }
                            mIsTradePriceDataDirty = true;
                            setIsUpdatePrice(true);
                            clearFieldFlag(FieldFlag.PRICE);
                            neeCheckRequest = true;
                            isClearChecked = true;
                            isRequestPrice = true;
                        }
                    } else {
                        // When hidden, hasValidQuotes with an empty array falls back to mSymbolID.
                        // Marking the data dirty makes the next visible pass fetch again.
                        if (mSymbolData != null) {
                            hasValidQuotes(new String[0]);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;
                }
                // A default item with a null dispValue and a ready symbol lead to a forced quote
                // request. The incoming group is used as is.
                case PRICE_BUTTON_CLICK: {
                    clearFieldFlag(FieldFlag.PRICE);
                    if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null) {
                        if (isSymbolReady()) {
                            setIsUpdatePrice(true);
                            neeCheckRequest = true;
                            isClearChecked = true;
                            isRequestPrice = true;
                        }
                    }
                    itemGroup1 = itemGroup;
                }
                break;
                case PRICE_INCREASE:
                case PRICE_DECREASE: {
                    clearFieldFlag(FieldFlag.PRICE);
                    if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null) {
                        if (isSymbolReady()) {
                            setIsUpdatePrice(true);
                            if (changeType == ChangeType.PRICE_INCREASE || changeType == ChangeType.PRICE_DECREASE) {
                                // If the quote field for the current buy/sell side is Clear and
                                // the current price is not a market price, a price step turns off
                                // setting-driven updates and marks the picker for update.
                                QuoteField uiBuyAsk = mPresenter.getQuoteField(mBSType);
                                if (uiBuyAsk != null && uiBuyAsk == QuoteField.Clear) {
                                    if (!isMarketPrice(mCurrentPrice)) {
                                        isTradePriceUpdateWithSetting = false;
                                        mIsPriceSelectNeedUpdate = true;
                                    }
                                }
                            }
                            neeCheckRequest = true;
                            isClearChecked = true;
                            isRequestPrice = true;
                        }
                    }
                    itemGroup1 = itemGroup;
                }
                break;
                default:
                    break;
            }
        }

        // This runs after the event handling, so a missing symbol ID disables the picker even for
        // events that enabled it.
        if (DjHelper.isNullOrEmpty(getSymbolID())) {
            isEnabled = false;
        }

        // A null event reuses the incoming group and forces the apply step.
        if (event == null) {
            itemGroup1 = itemGroup;
            isInit = true;
        }

        // Non-pair events that did not pick a group get a fresh one from createPriceItem with the
        // incoming params.
        if (itemGroup1 == null) {
            itemGroup1 = mPresenter.createPriceItem(itemGroup.params);
        }

        boolean needDefault = false;
        if (itemGroup1.defaultViewItem != null) {
            isClearChecked = true;
            needDefault = true;
        }

        logger.debug("TRACE_PRICE_EVENT, updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", event, isClearChecked, needDefault, itemGroup.resetToDefault, neeCheckRequest, isEnabled);
        // The apply step sets the enabled state and the request button first, then resets the
        // input if asked, then writes the default.
        if (isInit || isClearChecked) {
            setPriceSelectEnabled(isEnabled);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
            ViewStateItem viewItem = itemGroup1.defaultViewItem;
            if (needResetDefault) {
                resetPriceInput();
            }
            if (viewItem != null) {
                // For events, a default with a dispValue is stored in mCurrentPrice and written to
                // the field. Its value is cast to PriceType, so default items in this group must
                // carry a PriceType. An empty dispValue stops later price updates. A null
                // dispValue with a pending request calls setPriceSelectMode(isRequestPrice, true),
                // which clears the PRICE flag and fetches a quote.
                if (event != null) {
                    if (viewItem.dispValue != null) {
                        mCurrentPrice = viewItem.dispValue;
                        setPrice(viewItem.dispValue);
                        onPriceTypeChanged((PriceType) viewItem.value);
                        mForceNoUpdatePriceUI = true;
                        if (DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else {
                        if (neeCheckRequest) {
                            setPriceSelectMode(isRequestPrice, true);
                        }
                    }
                } else {
                    mCurrentPrice = viewItem.dispValue;
                    setPrice(viewItem.dispValue);
                    onPriceTypeChanged((PriceType) viewItem.value);
                }
            }
        }
    }

    /**
     * Syncs the symbol selector. Only DISABLE, CLEAR and the null first-fill event touch it, while
     * DEFAULT and KEEP leave it alone. A null group is replaced by createQtyItem(null). Each item
     * whose value is an empty String resets the selector, so the reset can run once for each such
     * item.
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {
        boolean isClearChecked = false;
        if (mTradeBarSymbolSelectControl == null) {
            return;
        }
        boolean isEnabled = true;
        boolean isInit = false;

        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            ClearMode clearMode = dtEvent.second;
            switch (clearMode) {
                case DISABLE:
                    isEnabled = false;
                    isClearChecked = true;
                    break;
                case CLEAR:
                    isEnabled = true;
                    isClearChecked = true;
                    break;
                case DEFAULT:
                case KEEP:
                default:
                    isEnabled = true;
                    isClearChecked = false;
                    break;
            }
        }

        if (event == null) {
            isInit = true;
        }

        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event, itemGroup, isClearChecked);
        if (isInit || isClearChecked) {
            mTradeBarSymbolSelectControl.setEnabled(isEnabled);
            if (itemGroup.viewItemMap != null) {
                Set<Object> keys = itemGroup.viewItemMap.keySet();
                for (Object key : keys) {
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    if (viewItem != null) {
                        if (viewItem.value instanceof String) {
                            String name = (String) viewItem.value;
                            if (DjHelper.isNullOrEmpty(name)) {
                                resetSymbolSelect();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Syncs the five-price keyboard. DISABLE resets it. DEFAULT after a product change with a
     * symbol ID points it at the new symbol through updateFivePriceSymbol. CLEAR after ON_CLEAR,
     * or with no ready symbol, calls onTradeOrderReady and then resets it. When the view turns
     * visible with a ready symbol, prices are refreshed; when it turns hidden, startTrading is
     * called. A null event counts as a change but does nothing further, because neither
     * needChangeProduct nor needResetView is set.
     */
    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        if (mTradeFivePriceKeyboard == null) {
            return;
        }
        boolean isEnabled = true;
        boolean isClearChecked = false;
        boolean needChangeProduct = false;
        boolean needResetView = false;
        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            EventType orderAction = dtEvent.first;
            ClearMode clearMode = dtEvent.second;
            switch (clearMode) {
                case DEFAULT:
                    isEnabled = true;
                    isClearChecked = true;
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
                            needChangeProduct = true;
                        }
                    }
                    break;
                case DISABLE:
                    isEnabled = false;
                    isClearChecked = true;
                    break;
                case CLEAR:
                    // 清除所有交易資料後，orderAction是ON_CLEAR，觸發產品條件不應該顯示報價
                    if ((orderAction != EventType.ON_CLEAR) && (isSymbolReady())) {
                        isEnabled = true;
                        isClearChecked = true;
                    } else {
                        isEnabled = true;
                        isClearChecked = true;
                        needResetView = true;
                    }
                    break;
                case KEEP:
                default:
                    break;
            }

        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case VISIBLE_CHANGE: {
                    if (mIsVisible) {
                        if (isSymbolReady()) {
                            mTradeFivePriceKeyboard.refreshPrices();
                        }
                    } else {
                        if (isSymbolReady()) {
                            mTradeFivePriceKeyboard.startTrading();
                        }
                    }
                }
                break;
                case ACCOUNT_CHANGE:
                default:
                    break;
            }
        }

        if (event == null) {
            isClearChecked = true;
        }
        if (isClearChecked) {
            if (!isEnabled) {
                mTradeFivePriceKeyboard.reset();
            } else {
                if (needChangeProduct) {
                    logger.debug("TRACE_SYMBOL_ID: updateButtonGroupWithOrderViewStateItemGroup - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
                    updateFivePriceSymbol();
                }
                if (needResetView) {
                    onTradeOrderReady();
                    mTradeFivePriceKeyboard.reset();
                }
            }
        }
    }

    /**
     * Updates the TRADE_INFO_COST entry. DEFAULT, CLEAR or a null event trigger it, and a group
     * with resetToDefault triggers it whatever the event; CLEAR also clears the cost view. For
     * F_OFFSET orders the cost is cleared and its container is hidden with INVISIBLE, which keeps
     * its layout space. Other order types show the container. A non-empty dispValue replaces the
     * label text, and an empty one keeps the old text.
     */
    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        boolean isClearChecked = false;
        boolean needResetQtyView = false;
        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            ClearMode clearMode = dtEvent.second;
            switch (clearMode) {
                case DEFAULT:
                    isClearChecked = true;
                    break;
                case CLEAR:
                    isClearChecked = true;
                    needResetQtyView = true;
                    break;
                case DISABLE:
                case KEEP:
                default:
                    break;
            }
        }

        if (event == null || itemGroup.resetToDefault) {
            isClearChecked = true;
        }

        if (isClearChecked) {
            // viewItemMap is read here without a null check, so callers must supply a map whenever
            // this path runs.
            Set<Object> keys = itemGroup.viewItemMap.keySet();
            for (Object key : keys) {
                if (key instanceof TradeInfoType) {
                    TradeInfoType uiInfoType = (TradeInfoType) key;
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    if (viewItem != null) {
                        switch (uiInfoType) {
                            case TRADE_INFO_COST:
                                if (!DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                                    mTradeInfoLabel.setText(viewItem.dispValue);
                                }
                                if (mOT == AccountType.F_OFFSET) {
                                    clearQtyView();
                                    mTradeInfoContainer.setVisibility(View.INVISIBLE);
                                } else {
                                    mTradeInfoContainer.setVisibility(View.VISIBLE);
                                }
                                if (needResetQtyView) {
                                    clearQtyView();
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

    /**
     * Ignores its arguments and fixes the product type to futures. handleQtyLimitUpdate then
     * accepts only limits for this type.
     */
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
        mTT = ProductType.F_FUTURE;
    }

    /**
     * Syncs the order-type radio group. An INIT action, an ACCOUNT_CHANGE event or a null event
     * counts as initialisation, which rebuilds the buttons through updateOTButtons around a
     * default order type: the group's default item, or the current mOT if there is none. Other
     * changes pick mOT only when the OT flag is unset, taking the default item or else the first
     * visible button's tag, which needs at least one visible button. releaseViews then keeps an
     * enabled button checked.
     */
    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
        if (itemGroup == null) {
            return;
        }

        if (mBtnGroupOT == null) {
            return;
        }

        boolean isEnabled = true;
        boolean isClearChecked = false;
        boolean isInit = false;
        if (event instanceof Pair2<?, ?>) {
            Pair2<EventType, ClearMode> dtEvent = (Pair2<EventType, ClearMode>) event;
            EventType orderAction = dtEvent.first;
            ClearMode clearMode = dtEvent.second;
            // The action is read before the clear mode, so an INIT action with DISABLE both
            // initialises the group and disables it.
            switch (orderAction) {
                case INIT:
                    isInit = true;
                    isClearChecked = true;
                    break;
                default:
                    break;
            }
            switch (clearMode) {
                case CLEAR:
                    break;
                case DEFAULT:
                    isEnabled = true;
                    isClearChecked = true;
                    break;
                case DISABLE:
                    isEnabled = false;
                    isClearChecked = true;
                    break;
                default:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType changeType = (ChangeType) event;
            switch (changeType) {
                case ACCOUNT_CHANGE:
                    isEnabled = true;
                    isInit = true;
                    break;
                default:
                    break;
            }
        }

        if (event == null) {
            isInit = true;
        }

        // A default item forces the update even for events that set no change.
        boolean needDefault = false;
        if (itemGroup.defaultViewItem != null) {
            isClearChecked = true;
            needDefault = true;
        }

        if (isInit || isClearChecked) {
            mBtnGroupOT.setEnabled(isEnabled);
            if (isInit) {
                AccountType defaultOT = mOT;
                if (itemGroup.defaultViewItem != null) {
                    defaultOT = (AccountType) itemGroup.defaultViewItem.value;
                }
                updateOTButtons(itemGroup.viewItemMap, defaultOT);
            } else {
                // A set OT flag keeps the order type already chosen.
                if (!isFieldFlagSet(FieldFlag.OT)) {
                    if (needDefault) {
                        mOT = (AccountType) itemGroup.defaultViewItem.value;
                    } else {
                        mOT = (AccountType) mVisibleOTButtonList.get(0).getTag();
                    }
                    // Checks the first visible button whose tag equals mOT. A null mOT clears the
                    // check from the whole group.
                    if (mOT != null) {
                        for (DJOrderRadioButton orderRadioButton : mVisibleOTButtonList) {
                            if (mOT.equals(orderRadioButton.getTag())) {
                                orderRadioButton.setChecked(true);
                                break;
                            }
                        }
                    } else {
                        mBtnGroupOT.clearCheck();
                    }
                }
            }
            releaseViews();
        }
    }

    /**
     * Makes sure an enabled button is checked. If the button tagged with mOT is missing or
     * disabled, the first enabled visible button is checked instead. It returns without change
     * when there is no visible-button list.
     */
    protected void releaseViews() {
        DJOrderRadioButton radioButton = (DJOrderRadioButton) mBtnGroupOT.findViewWithTag(mOT);
        boolean hasCheck = false;
        if (radioButton != null && radioButton.isEnabled()) {
            hasCheck = true;
        }
        if (!hasCheck) {
            if (mVisibleOTButtonList == null) {
                return;
            }
            for (DJOrderRadioButton button : mVisibleOTButtonList) {
                if (button != null && button.isEnabled()) {
                    button.setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * Refreshes the time-in-force choices. The default item sets mCond unless the COND flag is
     * set.
     */
    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
        if (itemGroup == null) {
            return;
        }

        if (mCondBlock == null) {
            return;
        }

        if (itemGroup.defaultViewItem != null) {
            if (!isFieldFlagSet(FieldFlag.COND)) {
                mCond = (TimeInForce) itemGroup.defaultViewItem.value;
            }
        }

        // mConds is rebuilt only from entries keyed by TimeInForce. An empty or null map keeps the
        // previous list.
        if (itemGroup.viewItemMap != null && itemGroup.viewItemMap.size() > 0) {
            mConds = new Vector<>();
            Set<Object> keys = itemGroup.viewItemMap.keySet();
            for (Object key : keys) {
                if (key instanceof TimeInForce) {
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    if (viewItem != null) {
                        mConds.add(viewItem);
                    }
                }
            }
        }
        updateCondIcon();
    }

    /**
     * Keeps mCond within mConds. When mCond is null or not listed, the first listed condition is
     * taken, which needs mConds to be non-empty. Example: with two choices listed and mCond not
     * among them, mCond becomes the first, and the icon is shown because there are at least two
     * choices. With a single choice the icon is hidden.
     */
    private void updateCondIcon() {
        boolean exist = false;
        if (mCond != null) {
            for (ViewStateItem viewItem : mConds) {
                if (mCond.equals(viewItem.value)) {
                    exist = true;
                }
            }
        }

        if (!exist) {
            mCond = (TimeInForce) mConds.get(0).value;
        }

        updateCondText();
        if (mConds != null && mConds.size() >= 2) {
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
     * Routes data replies. A reply with no payload is dropped before the superclass sees it. Every
     * other reply goes to super.onTradeRequestData first and then, if it has no error, to the
     * handler for its kind. Errors are only logged with their message and code.
     */
    @Override
    protected void onTradeRequestData(ViewResult viewResult) {
        if ((viewResult != null) && (viewResult.mTypeObj != null)) {
            logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, data={} ", viewResult.mKind, viewResult);
            super.onTradeRequestData(viewResult);
        } else {
            return;
        }

        if (viewResult.mError != null) {
            logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
        } else {
            switch (viewResult.mKind) {
                case TYPE_SYMBOL_INFO: {
                    if ((viewResult.mTypeObj != null) && (viewResult.mTypeObj instanceof Pair2<?, ?>)) {
                        Pair2<String, TradeSymbolInfo> pair = (Pair2<String, TradeSymbolInfo>) viewResult.mTypeObj;
                        handleSymbolInfoUpdate(pair.first, pair.second);
                    }
                }
                break;
                case TYPE_MAKE_FUTURE_SYMBOL:
                    if (viewResult.mTypeObj != null) {
                        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, type-obj={}, typeof-type-obj={} "
                                , viewResult.mKind, viewResult.mTypeObj, viewResult.mTypeObj.getClass());
                        if (viewResult.mTypeObj instanceof SymbolConversion) {
                            SymbolConversion result = (SymbolConversion) viewResult.mTypeObj;

                            logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, type={}, result.SourceSymbolID={}, result.ResultSymbolID={}, result.MakeSymbolID={}, result.isError={} "
                                    , viewResult.mKind, result.mType, result.mSourceSymbolID, result.mResultSymbolID, result.getFirstSourceSymbol(), result.hasError());

                            // When the conversion yields a different symbol, quotes are requested
                            // for the previous result's first symbol before the new result
                            // replaces it. The first result symbol then becomes the order symbol,
                            // with no second leg, so mResultSymbolID must hold at least one ID.
                            if (isSymbolChanged(mCurrentFutureMakeSplitResult, result)) {
                                hasValidQuotes(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                            }
                            mCurrentFutureMakeSplitResult = result;

                            setSymbolIds(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0), null);

                        }
                    } else {
                        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - did not give result data and try again of kind={}, type-obj={},\n try by symbolID={}, symbolID2={} ",
                                viewResult.mKind, viewResult.mTypeObj, mSymbolID, mSymbolID2);
                        if (!requestMakeFutureSymbol(mSymbolID, mSymbolID2)) {
                            logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - failure to retry requestMakeFutureSymbol({}, {}) ", mSymbolID, mSymbolID2);
                        }
                    }
                    break;
                case TYPE_TRADE_ID: {
                    if ((viewResult.mTypeObj != null) && (viewResult.mTypeObj instanceof PairLotSizeResult)) {
                        handleTradeIdUpdate((PairLotSizeResult) viewResult.mTypeObj);
                    }
                }
                break;
                case TYPE_TRADE_PRICE:
                    if ((viewResult.mTypeObj != null) && (viewResult.mTypeObj instanceof Pair2<?, ?>)) {
                        Pair2<String, QuoteFields> pair = (Pair2<String, QuoteFields>) viewResult.mTypeObj;
                        handleTradePriceUpdate(pair.first, pair.second);
                    }
                    break;
                case TYPE_QTY_LIMIT:
                    logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - mTypeObj={} ", viewResult.mTypeObj);
                    if ((viewResult.mTypeObj != null) && (viewResult.mTypeObj instanceof QtyItem)) {
                        handleQtyLimitUpdate((QtyItem) viewResult.mTypeObj);
                    }
                    break;
                // A cost reply clears the dirty flag and shows its string through onError, which
                // also hides the progress indicator.
                case TYPE_COST_FUTURE:
                    logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - mTypeObj={} ", viewResult.mTypeObj);
                    isCostDirty = false;
                    onError((StrResult) viewResult.mTypeObj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forcing marks symbol info dirty. Trade info is cleared only when the view is visible or the
     * call is forced, and the data is dirty.
     */
    @Override
    protected final void requestTradeInfo(boolean isForce) {
        logger.debug("querySymbolInfo = " + isForce);

        if (isForce) {
            markSymbolInfoDirty();
        }

        if ((mIsVisible || isForce)) {
            if (isSymbolInfoDataDirty) {
                clearTradeInfo();
            }
        }
    }

    /**
     * Returns true only when a quote request was actually made. That needs symbol info, valid base
     * info if symbol data is loaded, a visible view and dirty price data. isForce marks price data
     * dirty, and clears the PRICE flag when isClear is set, so the request can go ahead. Invalid
     * base info triggers refreshPriceInfo and returns false. Example: visible, info present, not
     * forced and mIsTradePriceDataDirty false gives false with no request.
     */
    @Override
    protected boolean setPriceSelectMode(boolean isForce, boolean isClear) {
        if (isForce) {
            if (isClear) {
                clearFieldFlag(FieldFlag.PRICE);
            }
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if (mSymbolData != null) {
            if (!isSymbolBaseValid()) {
                refreshPriceInfo();
                return false;
            }
        }

        if (mSymbolInfo == null) {
            return false;
        }
        if (mIsVisible) {
            if (mIsTradePriceDataDirty) {
                return checkTradeEnabled(isClear);
            }
        }
        return false;
    }

    /**
     * Marks price data dirty and turns off price updates, tries an unforced request, and then sets
     * the PRICE flag so later events treat the price as held.
     */
    @Override
    protected void updateSymbolInfo() {
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        setPriceSelectMode(false, false);
        setFieldFlag(FieldFlag.PRICE);
    }

    @Override
    protected boolean checkTradeEnabled(boolean foreFetch) {
        return updatePriceInfo(foreFetch, mSymbolID);
    }

    /**
     * Wraps the IDs in a Vector for requestTradePrice. With isNeedPrice the price input is reset
     * even when no request was made, and the hint appears only for a real request. A null array
     * returns false. A single null String still forms a one-element array.
     */
    @Override
    protected final boolean updatePriceInfo(boolean isNeedPrice, String... symbolID) {
        if (symbolID != null) {
            Vector<String> symbolIDs = new Vector<>();
            Collections.addAll(symbolIDs, symbolID);
            boolean canRequest = requestTradePrice(symbolIDs);
            if (isNeedPrice) {
                resetPriceInput();
                if (canRequest) {
                    updatePriceHint(true);
                }
            }
            return canRequest;
        }
        return false;
    }

    /**
     * Requests quotes for the given IDs. With none given it calls itself with mSymbolID, which
     * always arrives as a one-element array, so the recursion goes only one level deep.
     */
    @Override
    protected boolean hasValidQuotes(String... symbolID) {
        if (symbolID != null && symbolID.length > 0) {
            Vector<String> symbolIDs = new Vector<>();
            Collections.addAll(symbolIDs, symbolID);
            return requestSymbols(symbolIDs);
        }
        return hasValidQuotes(mSymbolID);
    }

    /**
     * Asks the presenter for a TRADE_INFO_COST group with the flag true and writes that item's
     * String value into the trade info display.
     */
    @Override
    protected void clearQtyView() {
        ViewStateItemGroup itemGroup = null;
        TradeInfoType uiInfoType = TradeInfoType.TRADE_INFO_COST;
        Vector<Object> params = new Vector<>();
        params.add(uiInfoType);
        params.add(true);
        itemGroup = mPresenter.createViewItem(params);
        if (itemGroup != null) {
            if (itemGroup.viewItemMap.containsKey(uiInfoType)) {
                ViewStateItem viewItem = itemGroup.viewItemMap.get(uiInfoType);
                if (viewItem != null) {
                    if (viewItem.value instanceof String) {
                        setTradeInfoValue((String) viewItem.value);
                    }
                }
            }
        }
    }

    /**
     * Forcing marks cost as dirty. A query is scheduled only when the view is visible or the call
     * is forced, and canRequestCost allows it. Any running request is cancelled first, then a new
     * delayed query is posted.
     */
    @Override
    protected void requestTradeCost(boolean isForce) {
        if (isForce) {
            isCostDirty = true;
        }

        logger.debug("costTrace, queryCost, isForce={}", isForce);
        if ((mIsVisible || isForce)) {
            if (canRequestCost()) {
                cancelCost();
                requestWithTimmer(isForce);
            }
        }
    }

    @Override
    protected boolean cancelCost() {
        setTradeInfoProgressVisible(false);
        return super.cancelCost();
    }

    /**
     * Drops any pending task before posting a new one 300 ms later, so quick repeated calls end in
     * a single query from the last call.
     */
    private void requestWithTimmer(boolean isForce) {
        refreshOrderState();
        logger.debug("costTrace, requestWithTimmer, canRequestCost={}", canRequestCost());
        mCostTsk = new CostQueryTask();
        mHandler.postDelayed(mCostTsk, 300);
    }

    /**
     * Cancels and unposts the pending cost task and turns off the requesting state. Does nothing
     * when no task is pending.
     */
    @Override
    protected final void refreshOrderState() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            logger.debug("TRACE_TRADE_ORDER_STATE: cancelCostTsk - ready to end of cost task ");
            updateViewWithCostRequesting(false);
        }
    }

    /**
     * Delayed runnable for one cost query. run checks its own cancel flag as well as relying on
     * handler removal, so a cancelled task that still runs does nothing.
     */
    private class CostQueryTask implements Runnable {

        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            logger.debug("costTrace, run, isCancel={}", isCancel);
            if (!isCancel) {
                runQueryTask();
            }
        }

        /**
         * Needs a numeric quantity. The session comes from mTDate, is empty when mTDate is absent,
         * and is replaced with "0" when no trade date is required. A real request clears the cost
         * view and shows the requesting state; otherwise the requesting state is turned off.
         */
        private void runQueryTask() {
            if (mCurrentQty != null) {
                if (TradeUtil.isNumeric(mCurrentQty)) {
                    String tdate = "";
                    if (mTDate != null) {
                        tdate = mTDate.getSession();
                    }
                    if (!isTDateRequired()) {
                        tdate = "0";
                    }

                    boolean isRealRequest = requestCostFuture(mSelectAccount, getSymbolID(),
                            mOT, tdate, mCurrentQty);
                    logger.debug("TRACE_TRADE_ORDER_STATE: runQueryTask - isRealRequest={}, getSymbolID()={}, mOT={}, mCurrentQty={}, session={} ", isRealRequest, getSymbolID(), mOT, mCurrentQty, tdate);
                    if (isRealRequest) {
                        clearQtyView();
                    }
                    logger.debug("costTrace, runQueryTask, isRealRequest={}", isRealRequest);

                    updateViewWithCostRequesting(isRealRequest);
                }
            }
        }
    }

    /**
     * Subclass-specific reset of trade info, called by requestTradeInfo when symbol info is dirty.
     */
    @Override
    protected abstract void clearTradeInfo();

    /**
     * True only when cost is dirty, an account is selected, the symbol is ready, the quantity is
     * numeric and non-zero, and the order type is not F_OFFSET. Example: quantity "3" on a
     * non-offset order gives true, while "0", a non-numeric value or an offset order gives false.
     */
    protected boolean canRequestCost() {
        logger.debug("TRACE_TRADE_ORDER_STATE: canRequestCost - isCostDirty={}, isSymbolReady()={}, mCurrentPrice={}, TradeUtil.isNumeric(mCurrentPrice)={}, mCurrentQty={}, mSelectAccount={} ", isCostDirty, isSymbolReady(), mCurrentPrice, TradeUtil.isNumeric(mCurrentPrice), mCurrentQty, mSelectAccount);
        if (isCostDirty && mSelectAccount != null && isSymbolReady()) {
            String qtyStr = mCurrentQty;
            if (TradeUtil.isNumeric(qtyStr)) {
                int qty = Integer.parseInt(qtyStr);
                if ((mOT != AccountType.F_OFFSET) && (qty != 0)) {
                    return true;
                }
            }
            return false;
        }
        logger.debug("costTrace, queryCost, canRequestCost, FALSE");
        return false;
    }

    /**
     * Applies a symbol-info reply. A reply matching a pending mSymbolQuoteID is used once: the ID
     * is blanked, new symbol data is built, and the method returns, even when no symbol data
     * existed before. Otherwise it updates whichever leg has the same ID, and clears the
     * symbol-info dirty flag only for the first leg. A positive lot size is stored and triggers a
     * quantity-limit request. Last, the price path runs: an unforced request with clearing, or
     * updateSymbolInfo when mForceNoUpdatePriceUI is set.
     */
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, mSymbolQuoteID);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            if (mSymbolQuoteID.equals(symbolID)) {
                mSymbolQuoteID = "";
                setSymbolData(createSymbolData(new SymbolInfo[]{symbolInfo}));
                return;
            }
        }

        if (mSymbolData == null) {
            return;
        }

        if (mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)) {
            mSymbolInfo = symbolInfo;
            mSymbolID = symbolInfo.getSymbolID();
            mSymbolData.symbolBaseInfo = symbolInfo;
            isSymbolInfoDataDirty = false;
        }

        if (mSymbolData.symbolBaseInfo2 != null) {
            if (mSymbolData.symbolBaseInfo2.getSymbolID().equals(symbolID)) {
                mSymbolInfo2 = symbolInfo;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - trace who did change the mSymbolID2={} to {} ", mSymbolID2, symbolInfo.getSymbolID());
                mSymbolID2 = symbolInfo.getSymbolID();
                mSymbolData.symbolBaseInfo2 = symbolInfo;
            }
        }

        String lotSizeStr = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
        if (TradeUtil.isPositiveNumber(lotSizeStr)) {
            mIsLotSizeUpdate = true;
            mLotSize = lotSizeStr;
            requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
        }

        if (!mForceNoUpdatePriceUI) {
            setPriceSelectMode(false, true);
        } else {
            updateSymbolInfo();
        }
    }

    /**
     * Keeps the lot-size result only when it belongs to the first leg's symbol. getLotSizeString
     * reads it later in handleSymbolInfoUpdate.
     */
    protected void handleTradeIdUpdate(PairLotSizeResult data) {
        if (mSymbolData == null) {
            return;
        }
        if (data == null) {
            return;
        }

        if (mSymbolData.symbolBaseInfo.getSymbolID().equals(data.symbolID1)) {
            mTradeIDResult = data;
        }
    }

    /**
     * Accepts quotes only for the current symbol, ignoring case. It stores them and refreshes the
     * price view. When cost is dirty it asks for cost without forcing, so the query runs only
     * while the view is visible.
     */
    protected void handleTradePriceUpdate(String dataID, QuoteFields data) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, isCostDirty={} ", dataID, data, isCostDirty);
        if (DjHelper.isNullOrEmpty(dataID)) {
            return;
        }
        if (dataID.equalsIgnoreCase(getSymbolID())) {
            if (data != null) {
                mTradePriceItem = data;
                updateTradePriceItemView();
                if (isCostDirty) {
                    requestTradeCost(false);
                }
            }
        }
    }

    /**
     * Keeps the quantity limit only when its product code maps to mTT.
     */
    protected void handleQtyLimitUpdate(QtyItem data) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleQtyLimitUpdate - qtyLimitItem={} ", data);
        if (data != null) {
            if (mTT == ProductType.fromCode(data.tt)) {
                mQtyLimitItem = data;
            }
        }
    }

    /**
     * Shows the returned string as the trade info value, hides the progress indicator and clears
     * the cost dirty flag. A null result changes nothing.
     */
    protected void onError(StrResult result) {
        if (result != null) {
            setTradeInfoValue(result.strResult);
            setTradeInfoProgressVisible(false);
            isCostDirty = false;
        }
    }
}
