/*
 * Futures order-box view that turns presenter view-state groups into widget state for the buy/sell
 * buttons, quantity, price, symbol bar, five-price keyboard, info label and account-type tabs, and
 * handles results of asynchronous trade data requests. Each update*Item method gets an event that
 * is null (initial fill), a Pair2 of EventType and ClearMode (a reset), or a ChangeType (a user or
 * visibility change). It works out enable and changed flags, then applies the group's
 * defaultViewItem unless a field flag marks that field as already set. onTradeRequestData
 * dispatches results by kind to the handle* methods, which update shared symbol, price,
 * quantity-limit and cost state. Cost is fetched through a delayed CostQueryTask posted on
 * mHandler, and onUpdateUI cancels any pending task so only the newest one runs.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.Collections;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract futures order view; subclasses supply onSetupComplete, which requestSymbolData calls
 * when symbol info has to be reloaded.
 */
public abstract class DaqBaseTradeOrderPresenterCbView extends DaqBaseTradeOrderFutureView {
    private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderPresenterCbView.class);

    /**
     * Pending delayed cost query, or null when none is pending; requestCostWithTimer sets it and
     * onUpdateUI cancels and clears it.
     */
    protected CostQueryTask mCostTsk;

    public DaqBaseTradeOrderPresenterCbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the buy/sell action buttons. Any ClearMode in a Pair2 event counts as a reset; DISABLE
     * also disables the buttons and DEFAULT keeps the default side. An ACCOUNT_CHANGE also resets
     * unless a holding-to-order side is present.
     */
    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup updatedItemGroup) {
        if (updatedItemGroup == null) return;
        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, updatedItemGroup);

        ViewStateItemGroup itemGroup = null;

        boolean isNeedUseDefaultCheck = false;
        boolean isEnable = true;
        boolean isReset = false;

        // Only a Pair2 event reuses the caller's group directly; for a ChangeType or null event
        // itemGroup stays null and is built from the presenter below.
        if (event instanceof Pair2) {
            itemGroup = updatedItemGroup;
            ClearMode resetAction = (ClearMode) ((Pair2) event).second;
            switch (resetAction) {
                case DISABLE:
                    isReset = true;
                    isNeedUseDefaultCheck = false;
                    isEnable = false;
                    break;
                case CLEAR:
                    isReset = true;
                    isNeedUseDefaultCheck = false;
                    isEnable = true;
                    break;
                case DEFAULT:
                    isReset = true;
                    isNeedUseDefaultCheck = true;
                    isEnable = true;
                    break;
                default:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType buSellType = (ChangeType) event;
            switch (buSellType) {
                case ACCOUNT_CHANGE:
                    // A side carried over from a holding is kept across account changes, so the
                    // method returns before any reset.
                    if (getHoldingToOrderBS() != null) return;
                    isReset = true;
                    break;
                default:
                    break;
            }
        }

        // A null event is the initial fill; it always reaches updateActionButtons, whatever the
        // SYMBOL_BS flag says.
        final boolean isNullChecking = (event == null);
        if (itemGroup == null) {
            Vector<Object> params = new Vector<Object>();
            params.add(updatedItemGroup.resetToDefault);
            // The presenter group is built with resetToDefault as its only parameter, and only its
            // defaultViewItem is read, to decide isUsePresenterDef.
            itemGroup = mPresenter.createOtItem(params);
        }
        boolean isUsePresenterDef = (itemGroup.defaultViewItem != null);

        if (isNullChecking || isReset) {
            final boolean isCheckDefaultItem = (isNeedUseDefaultCheck || isUsePresenterDef);

            // Unless DEFAULT was asked for or the presenter supplies a default, the caller's group
            // is passed on without a default item. For example, a CLEAR reset with no presenter
            // default strips it.
            if (!isCheckDefaultItem) {
                updatedItemGroup.defaultViewItem = null;
            }

            // On a reset, the buttons are left alone when the SYMBOL_BS flag is set. Example:
            // CLEAR gives isReset true and a non-null event, so with the flag set nothing is
            // updated.
            final boolean isHasCheckSource = hasFieldFlag(FieldFlag.SYMBOL_BS);
            if (isNullChecking || !isHasCheckSource) {
                mTradeBarSymbolSelectControl.updateActionButtons(isEnable, updatedItemGroup);
            }
        }

    }

    /**
     * Sets the quantity input's editability and value. A default quantity is written only when the
     * QTY field flag is clear, so KEEP preserves what the user typed, while CLEAR and DEFAULT let
     * the default replace it.
     */
    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup updatedItemGroup) {
        // Without a quantity picker there is nothing to update, so every event is ignored.
        if (updatedItemGroup == null || mQtySelectPicker == null) return;

        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - event={}, itemGroup={} ", event, updatedItemGroup);

        ViewStateItemGroup itemGroup = null;
        boolean isHasChanged = false;

        EventType orderAction = null;
        ClearMode resetAction = null;

        boolean isEnable = true;
        boolean isQtyAction = false;

        // The Pair2 first element is read as the EventType and the second as the ClearMode. Each
        // listed mode marks a change; an unlisted mode turns it back off.
        if (event instanceof Pair2) {
            isHasChanged = true;

            orderAction = (EventType) ((Pair2) event).first;
            resetAction = (ClearMode) ((Pair2) event).second;
            switch (resetAction) {
                case CLEAR:
                    clearFieldFlag(FieldFlag.QTY);
                    isEnable = true;
                    break;
                case DISABLE:
                    isEnable = false;
                    break;
                case DEFAULT:
                    clearFieldFlag(FieldFlag.QTY);
                    // When the product changes and a holding supplies the quantity, the holding
                    // value is kept. The input is re-enabled only for valid symbol data, and the
                    // default is never applied.
                    if (orderAction == EventType.CHANGE_PRODUCT && (getHoldingToOrderQty() != null)) {
                        if (isSymbolDataValid()) {
                            setQtyEditable(true);
                        }
                        return;
                    }

                    break;
                case KEEP:
                    // Setting the QTY flag makes the later hasFieldFlag check skip writing the
                    // default, so the typed quantity survives.
                    setFieldFlag(FieldFlag.QTY);
                    if (orderAction == EventType.CHANGE_PRODUCT && isSymbolDataValid() != true) {
                        isEnable = false;
                    }
                    break;
                default:
                    isHasChanged = false;
                    break;
            }
            // Invalid symbol data disables the input for every mode. For example, CLEAR with no
            // valid symbol still ends with isEnable false.
            if (!isSymbolDataValid()) isEnable = false;
            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - finish event checking event={}, enable={}, isChanged={}, orderAction={}, resetAction={} ",
                    event, isEnable, isHasChanged, orderAction, resetAction);
            itemGroup = updatedItemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType qtyType = (ChangeType) event;
            switch (qtyType) {
                case QTY_DECREASE:
                case QTY_INCREASE:
                    // Step buttons mark isQtyAction so the editable state is not touched. They
                    // change nothing else unless the presenter group carries a default.
                    isQtyAction = true;
                    break;
                case VISIBLE_CHANGE:
                    // On becoming visible, a holding quantity wins and returns early. Otherwise,
                    // with trade settings enabled and valid symbol data, the flag is cleared so
                    // the default is applied again.
                    if (mIsVisible) {
                        if (getHoldingToOrderQty() != null) {
                            if (isSymbolDataValid()) setQtyEditable(true);
                            return;
                        }
                        if (TradeUtil.isTradeSettingEnabled()) {
                            if (isSymbolDataValid()) {
                                clearFieldFlag(FieldFlag.QTY);
                                isHasChanged = true;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (event == null) {
            itemGroup = updatedItemGroup;
        }

        if (itemGroup == null) {
            // The replacement group is built from updatedItemGroup.params; only its
            // defaultViewItem is used afterwards.
            itemGroup = mPresenter.createBsItem(updatedItemGroup.params);
        }

        // Using the value has default?
        boolean isUsePresenterDef = false;
        // A presenter default forces the change path, so any event whose group has a default
        // reaches the apply block below.
        if (null != itemGroup.defaultViewItem) {
            isUsePresenterDef = true;
            isHasChanged = true;
        }

        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isHasChanged, isUsePresenterDef, updatedItemGroup.resetToDefault, isEnable);
        logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event, isHasChanged, isUsePresenterDef, updatedItemGroup.resetToDefault, isEnable);
        // Null events and changes both apply the state. Editability follows isEnable except for
        // step-button actions.
        if (event == null || isHasChanged) {
            // Enable state setting
            if (!isQtyAction) {
                if (isEnable) {
                    setQtyEditable(true);
                } else {
                    setQtyEditable(false);
                }
            }

            ViewStateItem viewItem = itemGroup.defaultViewItem;
            logger.debug("TRACE_DEFAULT_STATE: updateQtyWithOrderViewStateItemGroup - checking viewItem={}, ", viewItem);
            if (null != viewItem) {
                logger.debug("TRACE_TRADE_ORDER_STATE: updateQtyWithOrderViewStateItemGroup - check out viewItem.dispValue={}, viewItem.value={}", viewItem.dispValue, viewItem.value);
                // The default is written only while the QTY flag is clear. Existing input is
                // cleared first and then replaced by the display value; a null dispValue leaves
                // the input as it was.
                final boolean isHasCheckSource = hasFieldFlag(FieldFlag.QTY);
                if (!isHasCheckSource) {
                    logger.debug("TRACE_HOLDING_QTY, updateQtyWithOrderViewStateItemGroup, viewItem.dispValue={}", viewItem.dispValue);
                    if (null != viewItem.dispValue) {
                        clearQtyInput();
                        setQty(viewItem.dispValue);
                    }
                }
            }
        }
    }

    /**
     * Sets the price input, the request-price button and the displayed price. Depending on the
     * event, it either applies a default display value or asks for fresh trade prices through
     * requestPriceUpdate.
     */
    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup updatedItemGroup) {
        if (updatedItemGroup == null || mPriceSelectPicker == null) return;

        ViewStateItemGroup itemGroup = null;
        boolean isHasChanged = false;

        EventType orderAction = null;
        ClearMode resetAction = null;

        boolean isEnable = true;
        boolean isPriceAction = false;
        // These three flags feed requestPriceUpdate: whether to request at all, whether to force
        // the price data dirty, and whether to run in read-only mode (clearing the PRICE flag and
        // resetting the input).
        boolean isNeedRequestPrice = false;
        boolean isTradeRequestPrice = false;
        boolean isReadOnlyModel = true;

        if (event instanceof Pair2) {
            itemGroup = updatedItemGroup;

            orderAction = (EventType) ((Pair2) event).first;
            resetAction = (ClearMode) ((Pair2) event).second;

            switch (resetAction) {
                case CLEAR:
                    // CLEAR and DISABLE set isPriceAction, so resetPriceInput runs before any
                    // default is applied.
                    isPriceAction = true;
                    isHasChanged = true;
                    break;
                case DISABLE:
                    isPriceAction = true;
                    isHasChanged = true;
                    isEnable = false;
                    break;
                case DEFAULT:
                    isHasChanged = true;
                    // DEFAULT after a product change or a sent order requests a trade price, but
                    // only when a symbol id exists. The update-price flag follows whether symbol
                    // data is present.
                    if (orderAction == EventType.CHANGE_PRODUCT || orderAction == EventType.SEND_ORDER) {
                        isPriceAction = true;
                        final boolean isValidSymbol = !DjHelper.isNullOrEmpty(getSymbolID());
                        if (isValidSymbol) {
                            isTradeRequestPrice = true;
                            isNeedRequestPrice = true;
                        }

                        if (mSymbolData == null) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                    }
                    break;
                case KEEP:
                    // KEEP after a product change sets editability from symbol validity and
                    // refreshes the request button. The PRICE flag is set, and the UI price is
                    // protected for every KEEP. The change path is reached only if the presenter
                    // group has a default.
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (isSymbolDataValid()) {
                            setPriceEditable(true);
                        } else {
                            setPriceEditable(false);
                        }
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        setFieldFlag(FieldFlag.PRICE);
                    }
                    mForceNoUpdatePriceUI = true;
                default:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType priceType = (ChangeType) event;
            switch (priceType) {
                case PRICE_BUTTON_CLICK:
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    // Price button and step actions clear the PRICE flag. A request is made only
                    // when the default item exists, has no display value, and the symbol data is
                    // valid.
                    clearFieldFlag(FieldFlag.PRICE);

                    if (updatedItemGroup.defaultViewItem != null && updatedItemGroup.defaultViewItem.dispValue == null && isSymbolDataValid()) {
                        setIsUpdatePrice(true);

                        if (priceType == ChangeType.PRICE_DECREASE || priceType == ChangeType.PRICE_INCREASE) {
                            QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                            // With the Clear quote field and no valid current price, the selection
                            // is refreshed without applying trade settings.
                            if (quoteField != null && quoteField == QuoteField.Clear) {
                                if (!isValidPriceString(mCurrentPrice)) {
                                    isTradePriceUpdateWithSetting = false;
                                    mIsPriceSelectNeedUpdate = true;
                                }
                            }
                        }
                        isTradeRequestPrice = true;
                        isNeedRequestPrice = true;
                        isHasChanged = true;
                    }
                    itemGroup = updatedItemGroup;
                    break;
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        // A holding-supplied price is kept: the UI price is protected and no
                        // change is applied.
                        if (getHoldingToOrderPrice() != null) {
                            mForceNoUpdatePriceUI = true;
                            isHasChanged = false;
                            break;
                        }
                        // With trade settings on, a full read-only request is made. With them off,
                        // an invalid current price triggers the same request without settings. A
                        // valid price is requested with isReadOnlyModel false, so the PRICE flag
                        // and the typed price are left as they are.
                        if (TradeUtil.isTradeSettingEnabled()) {
                            isTradePriceUpdateWithSetting = true;
                            mIsTradePriceDataDirty = true;
                            setIsUpdatePrice(true);
                            clearFieldFlag(FieldFlag.PRICE);
                            isTradeRequestPrice = true;
                            isNeedRequestPrice = true;
                            isHasChanged = true;
                        } else {
                            if (!isValidPriceString(mCurrentPrice)) {
                                isTradePriceUpdateWithSetting = false;
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                                clearFieldFlag(FieldFlag.PRICE);
                                isTradeRequestPrice = true;
                                isNeedRequestPrice = true;
                                isHasChanged = true;
                            } else {
                                isNeedRequestPrice = true;
                                isHasChanged = true;
                                isReadOnlyModel = false;
                            }
                        }
                    } else {
                        // While hidden, only a quote is requested. The price data is marked dirty
                        // so the next visible request fetches it again.
                        if (mSymbolData != null) {
                            requestQuote();
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Without a symbol id, the price input is disabled for every event type.
        if (DjHelper.isNullOrEmpty(getSymbolID())) isEnable = false;

        if (event == null) {
            itemGroup = updatedItemGroup;
        }
        if (itemGroup == null) {
            // The replacement group comes from createPriceItem with the caller's params; only its
            // defaultViewItem is read.
            itemGroup = mPresenter.createPriceItem(updatedItemGroup.params);
        }

        // Using the value has default?
        boolean isUsePresenterDef = false;
        if (null != itemGroup.defaultViewItem) {
            isUsePresenterDef = true;
            isHasChanged = true;
        }

        logger.debug("TRACE_PRICE_EVENT, updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", event, isHasChanged, isUsePresenterDef, updatedItemGroup.resetToDefault, isNeedRequestPrice, isEnable);
        if (event == null || isHasChanged) {
            setPriceEditable(isEnable);
            // Daquote price request control
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
            ViewStateItem viewItem = itemGroup.defaultViewItem;
            if (isPriceAction)
                resetPriceInput();
            if (null != viewItem) {
                // With an event, a non-null display value is shown with its price type and the UI
                // price is protected; an empty one also turns off price updates. A null display
                // value falls back to a request. On the initial fill the default is copied
                // unconditionally. No request is made when the group has no default.
                if (event != null) {
                    if (viewItem.dispValue != null) {
                        mCurrentPrice = viewItem.dispValue;
                        setPrice(viewItem.dispValue);
                        onPriceTypeChanged((PriceType) viewItem.value);
                        mForceNoUpdatePriceUI = true;

                        if (DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else if (isNeedRequestPrice) {
                        requestPriceUpdate(isTradeRequestPrice, isReadOnlyModel);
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
     * Enables or disables the symbol selector, then reports groups that carry empty string values
     * through onDefaultApplied.
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup updatedItemGroup) {
        if (mTradeBarSymbolSelectControl == null) return;

        boolean isHasChanged = false;
        boolean isEnable = true;

        if (event instanceof Pair2) {
            ClearMode resetAction = (ClearMode) ((Pair2) event).second;
            switch (resetAction) {
                case CLEAR:
                    isHasChanged = true;
                    break;
                case DISABLE:
                    isHasChanged = true;
                    isEnable = false;
                    break;
                default:
                    break;
            }
        }

        boolean isUseDefault = (event == null);

        // With no group from the caller, the presenter's createQtyItem(null) supplies it, so the
        // method proceeds even on a null group.
        ViewStateItemGroup itemGroup = updatedItemGroup;
        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event, itemGroup, isHasChanged);
        if (isUseDefault || isHasChanged) {
            mTradeBarSymbolSelectControl.setEnabled(isEnable);
            if (null != itemGroup.viewItemMap) {
                for (final Object key : itemGroup.viewItemMap.keySet()) {
                    ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
                    // onDefaultApplied runs once for each map entry whose String value
                    // DjHelper.isNullOrEmpty reports empty, so it can run several times per call.
                    if (viewItem != null && viewItem.value instanceof String && DjHelper.isNullOrEmpty((String) viewItem.value)) {
                        onDefaultApplied(itemGroup);
                    }
                }
            }
        }
    }

    /**
     * Drives the five-price keyboard: it can reset it, rebind it to the current symbol, or start
     * and stop trading on visibility changes.
     */
    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup updatedItemGroup) {
        if (updatedItemGroup == null || mTradeFivePriceKeyboard == null)
            return;

        boolean isHasChanged = false;

        EventType orderAction = null;
        ClearMode resetAction = null;

        boolean isSymbolChanged = false;
        boolean isPanelExpand = true;
        boolean isClear = false;

        if (event instanceof Pair2) {
            orderAction = (EventType) ((Pair2) event).first;
            resetAction = (ClearMode) ((Pair2) event).second;

            switch (resetAction) {
                case CLEAR:
                    isHasChanged = true;
                    // CLEAR resets the keyboard only on an explicit ON_CLEAR or when the symbol
                    // data is invalid; otherwise its contents stay.
                    if (orderAction == EventType.ON_CLEAR || !isSymbolDataValid()) isClear = true;
                    break;
                case DISABLE:
                    isHasChanged = true;
                    // DISABLE collapses the panel, which below means a reset followed by an early
                    // return.
                    isPanelExpand = false;
                    break;
                case DEFAULT:
                    isHasChanged = true;
                    // DEFAULT after a product change rebinds the keyboard, but only when a symbol
                    // id exists. Since only DEFAULT sets isSymbolChanged and only CLEAR sets
                    // isClear, a rebind and a reset never happen in the same call.
                    if (orderAction == EventType.CHANGE_PRODUCT) {
                        if (!DjHelper.isNullOrEmpty(getSymbolID())) isSymbolChanged = true;
                    }
                    break;
                default:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType visibleCheckingResult = (ChangeType) event;
            switch (visibleCheckingResult) {
                // Visibility only starts or stops trading for valid symbol data. isHasChanged
                // stays false, so the apply block is skipped.
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        if (isSymbolDataValid()) mTradeFivePriceKeyboard.startTrading();
                    } else {
                        if (isSymbolDataValid()) mTradeFivePriceKeyboard.stopTrading();
                    }
                    break;
                default:
                    break;
            }
        }

        boolean isUseDefaultItems = (event == null);

        if (isUseDefaultItems || isHasChanged) {

            if (!isPanelExpand) {
                mTradeFivePriceKeyboard.reset();
                return;
            }

            if (isSymbolChanged) {
                logger.debug("TRACE_SYMBOL_ID: updateButtonGroupWithOrderViewStateItemGroup - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
                setFivePriceSymbol();
            }
            if (isClear) {
                mTradeFivePriceKeyboard.reset();
            }
        }
    }

    /**
     * Refreshes the cost info label and its container. The container is visible for accounts other
     * than F_OFFSET and hidden, with inputs cleared, for offset accounts.
     */
    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup updatedItemGroup) {
        if (updatedItemGroup == null) return;
        boolean isUseDefault;
        boolean isClear = false;
        boolean isReport = false;

        if (event instanceof Pair2) {
            ClearMode resetAction = (ClearMode) ((Pair2) event).second;
            switch (resetAction) {
                case CLEAR:
                    isClear = true;
                    isReport = true;
                    break;
                case DEFAULT:
                    isClear = true;
                    break;
                default:
                    break;
            }
        }

        // A group flagged resetToDefault is applied even for a ChangeType event. The map is
        // iterated without a null check, so viewItemMap must be non-null here.
        isUseDefault = (event == null) || updatedItemGroup.resetToDefault;
        if (isUseDefault || isClear) {
            for (final Object key : updatedItemGroup.viewItemMap.keySet()) {
                if (key instanceof TradeInfoType) {
                    TradeInfoType infoType = (TradeInfoType) key;
                    ViewStateItem viewItem = updatedItemGroup.viewItemMap.get(key);
                    if (viewItem != null) {
                        if (infoType == TradeInfoType.TRADE_INFO_COST) {
                            if (!DjHelper.isNullOrEmpty(viewItem.dispValue)) {
                                mTradeInfoLabel.setText(viewItem.dispValue);
                            }
                            // For an offset account, inputs are cleared and the container is
                            // hidden. On CLEAR, clearTradeInputs then runs again because of
                            // isReport.
                            if (!isNotOffset()) {
                                clearTradeInputs();
                                mTradeInfoContainer.setVisibility(INVISIBLE);
                            } else {
                                mTradeInfoContainer.setVisibility(VISIBLE);
                            }
                            if (isReport)
                                clearTradeInputs();
                        }
                    }
                }
            }
        }
    }

    /**
     * True for every account type except F_OFFSET, including a null mOT.
     */
    protected boolean isNotOffset() {
        if (mOT != AccountType.F_OFFSET)
            return true;
        return false;
    }

    /**
     * Ignores both arguments; the product type is always set to futures.
     */
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup updatedItemGroup) {
        mTT = ProductType.F_FUTURE;
    }

    /**
     * Sets the account-type tabs. INIT or a null event rebuilds the tabs from the group; DEFAULT,
     * DISABLE or a presenter default change the selected type unless the OT field flag is set.
     */
    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup updatedItemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", updatedItemGroup);
        if (updatedItemGroup == null || mOTTabBar == null) return;

        boolean isUseInit = false;
        boolean isUseDefault = false;
        boolean isEnable = true;

        if (event instanceof Pair2) {
            EventType initCheckingResult = (EventType) ((Pair2) event).first;
            ClearMode resetAction = (ClearMode) ((Pair2) event).second;
            // INIT implies both an initial build and a default; the reset mode is checked
            // separately, so DISABLE can be combined with INIT.
            switch (initCheckingResult) {
                case INIT:
                    isUseInit = true;
                    isUseDefault = true;
                    break;
                default:
                    break;
            }

            switch (resetAction) {
                case DEFAULT:
                    isUseDefault = true;
                    break;
                case DISABLE:
                    isUseDefault = true;
                    isEnable = false;
                    break;
                default:
                    break;
            }
        }

        if (event == null) {
            isUseInit = true;
        }

        // Using the value has default?
        boolean isUsePresenterDef = null != updatedItemGroup.defaultViewItem;

        if (isUseInit || isUsePresenterDef || isUseDefault) {
            // Enablement is applied before tabs change, so DISABLE leaves the rebuilt or
            // reselected tabs disabled.
            mOTTabBar.setEnabled(isEnable);
            if (isUseInit) {
                // The initial build reads defaultViewItem.value as the selected account type, so
                // the group must carry a default item on INIT or a null event.
                updateOTTabs(updatedItemGroup.viewItemMap, (AccountType) updatedItemGroup.defaultViewItem.value);
            } else {
                // Once the user has set the account type (OT flag), it is kept. Otherwise the
                // presenter default is preferred, and without one the current mOT is applied
                // again.
                final boolean isHasCheckSource = hasFieldFlag(FieldFlag.OT);
                if (!isHasCheckSource) {
                    if (isUsePresenterDef) {
                        changeOT((AccountType) updatedItemGroup.defaultViewItem.value);
                    } else {
                        changeOT(mOT);
                    }
                }
            }
        }
    }

    /**
     * Only a market-type price with ROD is rejected. Example: MARKET with ROD returns false, LIMIT
     * with ROD returns true, and MARKET with any other time-in-force returns true.
     */
    protected boolean isMarketRodAllowed(TimeInForce rod, PriceType priceType) {
        if (priceType == PriceType.MARKET || priceType == PriceType.MARKETRANGE) {
            if (rod == TimeInForce.ROD) {
                return false;
            }
        }
        return true;
    }

    // Daq update event listener handling
    @Override
    protected void onTradeRequestData(ViewResult result) {
        // Results that are null or carry no payload are ignored, including by the base class. The
        // base class sees each other result first, and an error stops the kind-specific handling
        // after logging.
        if (result != null && result.mTypeObj != null) {
            logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, data={} ", result.mKind, result);
            super.onTradeRequestData(result);
            if (result.mError != null) {
                logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", result.mKind, result.mError.getMessage() + "(" + result.mError.getCode() + ")");
                return;
            }

            Pair2 symbolInfoPair;
            Pair2 quoteFieldsPair;
            SymbolConversion makeSymbolIDResult;
            // Each kind checks its payload type before casting, except the cost kind, which hands
            // mTypeObj straight to handleCostUpdate.
            switch (result.mKind) {
                case TYPE_SYMBOL_INFO:
                    if (result.mTypeObj != null && result.mTypeObj instanceof Pair2) {
                        symbolInfoPair = (Pair2) result.mTypeObj;
                        handleSymbolInfoUpdate((String) symbolInfoPair.first, (TradeSymbolInfo) symbolInfoPair.second);
                    }
                    break;
                case TYPE_TRADE_ID:
                    if (result.mTypeObj != null && result.mTypeObj instanceof PairLotSizeResult) {
                        handleTradeIdUpdate((PairLotSizeResult) result.mTypeObj);
                    }
                    break;
                case TYPE_MAKE_FUTURE_SYMBOL:
                    if (result.mTypeObj != null) {
                        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, type-obj={}, typeof-type-obj={} ", result.mKind, result.mTypeObj, result.mTypeObj.getClass());
                        if (result.mTypeObj instanceof SymbolConversion) {
                            makeSymbolIDResult = (SymbolConversion) result.mTypeObj;
                            logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - kind={}, type={}, result.SourceSymbolID={}, result.ResultSymbolID={}, result.MakeSymbolID={}, result.isError={} ",
                                    result.mKind, makeSymbolIDResult.mType,
                                    makeSymbolIDResult.mSourceSymbolID,
                                    makeSymbolIDResult.mResultSymbolID,
                                    makeSymbolIDResult.getFirstSourceSymbol(),
                                    makeSymbolIDResult.hasError());
                            // When isResultSymbolChanged reports a difference, a quote is
                            // requested; then the new conversion is stored and its first result id
                            // becomes the symbol. mResultSymbolID must therefore have at least one
                            // entry.
                            if (isResultSymbolChanged(mCurrentFutureMakeSplitResult, makeSymbolIDResult)) {
                                requestQuote(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                            }
                            mCurrentFutureMakeSplitResult = makeSymbolIDResult;
                            setSymbolIds(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0), null);
                        }
                    } else {
                        logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - did not give result data and try again of kind={}, type-obj={},\n try by symbolID={}, symbolID2={} ",
                                result.mKind, result.mTypeObj, mSymbolID, mSymbolID2);
                        // A failed retry is only logged; no further attempt is scheduled here.
                        if (!requestMakeFutureSymbol(mSymbolID, mSymbolID2)) {
                            logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - failure to retry requestMakeFutureSymbol({}, {}) ",
                                    mSymbolID, mSymbolID2);
                        }
                    }
                    break;
                case TYPE_TRADE_PRICE:
                    if (result.mTypeObj != null && result.mTypeObj instanceof Pair2) {
                        quoteFieldsPair = (Pair2) result.mTypeObj;
                        handleTradePriceUpdate((String) quoteFieldsPair.first, (QuoteFields) quoteFieldsPair.second);
                    }
                    break;
                case TYPE_QTY_LIMIT:
                    logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - mTypeObj={} ", result.mTypeObj);
                    if (result.mTypeObj != null && result.mTypeObj instanceof QtyItem) {
                        handleQtyLimitUpdate((QtyItem) result.mTypeObj);
                    }
                    break;
                case TYPE_COST_FUTURE:
                    logger.debug("TRACE_TRADE_ORDER_STATE: onTradeRequestDataUpdate - mTypeObj={} ", result.mTypeObj);
                    // Cost is marked clean before the result is shown, so a later price update
                    // will not request cost again until something marks it dirty.
                    isCostDirty = false;
                    handleCostUpdate((StrResult) result.mTypeObj);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected final void requestSymbolData(boolean isForce) {
        logger.debug("querySymbolInfo = " + isForce);
        if (isForce)
            markSymbolInfoDirty();
        if ((mIsVisible || isForce) && isSymbolInfoDataDirty) {
            onSetupComplete();
        }
    }

    @Override
    protected boolean requestPriceUpdate(boolean bt, boolean readOnlyModel) {
        if (bt) {
            if (readOnlyModel) {
                clearFieldFlag(FieldFlag.PRICE);
            }
            mIsTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (mSymbolData != null && !isSymbolDataValid()) {
            resetPriceState();
            return false;
        }
        if (mIsVisible && mIsTradePriceDataDirty) {
            return requestOrderData(readOnlyModel);
        }
        return false;
    }

    @Override
    protected void onSymbolChanged() {
        mIsTradePriceDataDirty = true;
        setIsUpdatePrice(false);
        requestPriceUpdate(false, false);
    }

    @Override
    protected boolean requestOrderData(boolean readOnly) {
        return updatePriceData(readOnly, mSymbolID);
    }

    @Override
    protected final boolean updatePriceData(boolean readOnly, String... symbolIds) {
        final boolean isValidData = (symbolIds != null);
        if (isValidData) {
            Vector symbolList = new Vector();
            Collections.addAll(symbolList, symbolIds);

            boolean isValid = requestTradePrice(symbolList);
            if (readOnly) {
                resetPriceInput();
                if (isValid)
                    updatePriceInput(true);
            }
            return isValid;
        }
        return false;
    }

    @Override
    protected boolean requestQuote(String... symbolIds) {
        boolean isValidData = (symbolIds != null && symbolIds.length > 0);
        if (isValidData) {
            Vector symbolList = new Vector();
            Collections.addAll(symbolList, symbolIds);
            return requestTradePrice(symbolList);
        } else {
            return requestQuote(mSymbolID);
        }
    }

    @Override
    protected void clearTradeInputs() {
        TradeInfoType tradeInfoType = TradeInfoType.TRADE_INFO_COST;
        Vector<Object> params = new Vector<Object>();
        params.add(tradeInfoType);
        params.add(true);

        ViewStateItemGroup viewItemGroup =
                mPresenter.createViewItem(params);
        if (viewItemGroup != null) {
            if (viewItemGroup.viewItemMap.containsKey(tradeInfoType)) {
                ViewStateItem viewStateItem = viewItemGroup.viewItemMap.get(tradeInfoType);
                if (viewStateItem != null && viewStateItem.value instanceof String) {
                    setTradeInfoText((String) viewStateItem.value);
                }
            }
        }

    }

    @Override
    protected void requestCost(boolean isForce) {
        if (isForce) {
            isCostDirty = true;
        }
        logger.debug("costTrace, queryCost, isForce={}", isForce);
        if ((mIsVisible || isForce) && canRequestCost()) {
            cancelCost();
            requestCostWithTimer(isForce);
        }
    }

    @Override
    protected boolean cancelCost() {
        setTradeInfoProgressVisible(false);
        return super.cancelCost();
    }

    /**
     * onUpdateUI first cancels any earlier task, so at most one query is pending. Example: two
     * calls within 300 ms leave only the second task to run.
     */
    private void requestCostWithTimer(boolean isForce) {
        onUpdateUI();
        logger.debug("costTrace, requestWithTimmer, canRequestCost={}", canRequestCost());

        // Query the cost after a short delay
        mCostTsk = new CostQueryTask();
        mHandler.postDelayed(mCostTsk, 300l);
    }

    @Override
    protected final void onUpdateUI() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            logger.debug("TRACE_TRADE_ORDER_STATE: cancelCostTsk - ready to end of cost task ");
            updateCostRequesting(false);
        }
    }

    /**
     * Runnable posted by requestCostWithTimer; its cancel flag stops a run that was not removed
     * from the queue in time.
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
                runQuery();
            }
        }

        private void runQuery() {
            // Runs only for a non-null numeric quantity. The session is "0" unless a trade date is
            // required, in which case it is the trade date's session, or "" with no trade date.
            // Example: quantity "5" with no trade date required sends session "0".
            if (mCurrentQty != null && TradeUtil.isNumeric(mCurrentQty)) {
                final String tdate = mTDate != null ? mTDate.getSession() : "";
                String session = isTDateRequired() ? tdate : "0";
                boolean isRealRequest = requestCostFuture(mSelectAccount, getSymbolID(), mOT, session, mCurrentQty);
                logger.debug("TRACE_TRADE_ORDER_STATE: runQueryTask - isRealRequest={}, getSymbolID()={}, mOT={}, mCurrentQty={}, session={} ",
                        isRealRequest, getSymbolID(), mOT, mCurrentQty, session);
                // Inputs are cleared and progress shown only when the request was really sent; a
                // refused request reports not requesting.
                if (isRealRequest)
                    clearTradeInputs();

                logger.debug("costTrace, runQueryTask, isRealRequest={}", isRealRequest);
                updateCostRequesting(isRealRequest);
            }
        }


    }

    /**
     * Short-circuit evaluation means Double.parseDouble only sees a quantity that
     * TradeUtil.isNumeric has accepted, so a non-numeric quantity returns false rather than
     * throwing.
     */
    protected boolean canRequestCost() {
        if (isNotOffset()) {
            logger.debug("TRACE_TRADE_ORDER_STATE: canRequestCost - isCostDirty={}, isValidSymbol()={}, mCurrentPrice={}, TradeUtil.isNumeric(mCurrentPrice)={}, mCurrentQty={}, mSelectAccount={} ",
                    isCostDirty,
                    isSymbolDataValid(), mCurrentPrice,
                    TradeUtil.isNumeric(mCurrentPrice),
                    mCurrentQty,
                    mSelectAccount);
            // Cost is requested only when it is dirty, an account is selected, the symbol is valid
            // and the quantity is a non-zero number; for example "0" or "abc" both return
            // false. Offset accounts never request cost.
            if (isCostDirty
                    && mSelectAccount != null
                    && isSymbolDataValid()
                    && (TradeUtil.isNumeric(mCurrentQty) && Double.parseDouble(mCurrentQty) != 0)) {
                return true;
            }
        }
        logger.debug("costTrace, queryCost, canRequestCost, FALSE");
        return false;
    }

    /**
     * Applies arriving symbol info. A match on the pending quote id builds fresh symbol data;
     * otherwise matching primary or second-leg info is stored, and a positive lot size triggers a
     * quantity-limit request.
     */
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);
        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, mSymbolQuoteID);
        // The pending quote id is consumed, reset to "", so the same id builds symbol data only
        // once; the rest of the method is skipped.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolID)) {
            mSymbolQuoteID = "";
            setSymbolData(buildSymbolData(new SymbolInfo[]{symbolInfo}));
            return;
        } else {
            if (mSymbolData == null)
                return;
            // Primary-symbol info replaces the stored id and info and marks symbol info clean,
            // which stops requestSymbolData from reloading it.
            if (mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
                mSymbolInfo = symbolInfo;
                mSymbolID = symbolInfo.getSymbolId();
                mSymbolData.symbolBaseInfo = symbolInfo;
                isSymbolInfoDataDirty = false;
            }
            if (mSymbolData.symbolBaseInfo2 != null && mSymbolData.symbolBaseInfo2.getSymbolId().equals(symbolID)) {
                mSymbolInfo2 = symbolInfo;
                logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - trace who did change the mSymbolID2={} to {} ", mSymbolID2, symbolInfo.getSymbolId());
                mSymbolID2 = symbolInfo.getSymbolId();
                mSymbolData.symbolBaseInfo2 = symbolInfo;
            }
            // The lot size is computed from this info even when neither leg matched. Only a
            // positive value is stored and triggers the quantity-limit request; for example "0" or
            // an empty string is ignored.
            String lotSize = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
            if (TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
                requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            }
        }
    }

    protected void handleTradeIdUpdate(PairLotSizeResult tradeIdResult) {
        // A trade-id result is kept only when its first symbol equals the primary symbol, so
        // results for an older symbol are dropped.
        if (mSymbolData != null &&
                tradeIdResult != null &&
                mSymbolData.symbolBaseInfo.getSymbolId().equals(tradeIdResult.symbolID1)) {
            mTradeIDResult = tradeIdResult;
        }
    }

    protected void handleTradePriceUpdate(String symbolID, QuoteFields tradePriceItem) {
        logger.debug("TRACE_TRADE_ORDER_STATE: handleTradePriceUpdate - symbolID={}, tradePriceItem={}, isCostDirty={} ", symbolID, tradePriceItem, isCostDirty);

        // The symbol must match the current one ignoring case; for example "abc" matches "ABC". A
        // matching price is shown, and a pending cost query is then retried without forcing, so it
        // still needs visibility.
        if (!DjHelper.isNullOrEmpty(symbolID)
                && symbolID.equalsIgnoreCase(getSymbolID())
                && tradePriceItem != null) {

            mTradePriceItem = tradePriceItem;
            updateTradePriceItemView();
            if (isCostDirty)
                requestCost(false);
        }
    }

    protected void handleQtyLimitUpdate(QtyItem qtyLimitItem) {
        // Limits are handled only while visible. The item is stored only when its product code
        // maps to the current product type, and the presenter's destroy is called for every
        // non-null item received while visible.
        if (mIsVisible) {
            logger.debug("TRACE_TRADE_ORDER_STATE: handleQtyLimitUpdate - qtyLimitItem={} ", qtyLimitItem);
            if (qtyLimitItem != null) {
                if (mTT == ProductType.fromCode(qtyLimitItem.tt)) {
                    mQtyLimitItem = qtyLimitItem;
                }
                mPresenter.destroy();
            }
        }
    }

    protected void handleCostUpdate(StrResult costResult) {
        // A null result changes nothing. Otherwise the cost text is shown, the progress indicator
        // is hidden and cost is marked clean.
        if (costResult != null) {
            setTradeInfoText(costResult.strResult);
            setTradeInfoProgressVisible(false);
            isCostDirty = false;
        }

    }

    /**
     * Called by requestSymbolData when symbol info must be loaded.
     */
    @Override
    protected abstract void onSetupComplete();
}
