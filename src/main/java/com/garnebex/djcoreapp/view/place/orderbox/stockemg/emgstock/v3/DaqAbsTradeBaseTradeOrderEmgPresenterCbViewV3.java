/*
 * Drives the controls of an emerging-stock order form from presenter state. Each update*Item
 * method takes an event and a ViewStateItemGroup. The event is a Pair2 of EventType and ClearMode,
 * a ChangeType, or null for a full recheck. The method turns them into enable flags, default
 * selections and values on one control: the symbol selector, buy/sell group, trade-type group,
 * quantity and price pickers, five-price keyboard or info rows. When the event is not a Pair2,
 * several methods ask mPresenter for a fresh state group and read only its default item.
 * updateTtItem rebuilds mSupportTTList and mTTDatas, and selectTT, selectDefaultTT and
 * isStkEmgSupported read those lists.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.emgstock.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.DaqAbsBaseTradeOrderStockEmgViewV3;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Widget fields are used as assigned to this view. Most update methods return early when their
 * widget is null, but helpers such as selectDefaultTT, selectTT and getCurrentPriceEnable
 * dereference theirs directly.
 */
public abstract class DaqAbsTradeBaseTradeOrderEmgPresenterCbViewV3 extends DaqAbsBaseTradeOrderStockEmgViewV3 {

    /**
     * The five-price keyboard is reset when disabled or cleared. On a product change it gets the
     * last price of mSymbolID.
     */
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    /**
     * Its enabled state always follows the price picker's active mode through
     * getCurrentPriceEnable.
     */
    protected TextView mRequestPriceBtn;

    /**
     * Holds one DJOrderRadioButton per OrderSide, looked up by the id that getBSTabId returns.
     */
    protected DJRadioGroup mBSGroup;
    /**
     * Holds the STK_EMG and STK_ODD buttons, found through getTTButtonId.
     */
    protected DJRadioGroup mTTGroup;

    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;
    /**
     * The info groups below are switched between VISIBLE and INVISIBLE, so they keep their layout
     * space when hidden.
     */
    protected ViewGroup mInfoTradeUnitGroup;
    protected ViewGroup mInfoCalcStockViewGroup;
    protected TextView mInfoTradeUnitStringView;
    protected TextView mInfoTradeUnitLabel;
    protected TextView mInfoTradeUnitView;
    protected TextView mInfoCalcStockValueView;
    protected TextView mInfoCalcStockLabel;
    protected XProgressBar mInfoCalcStockProgress;
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;
    /**
     * getTTButtonId returns these ids. Every other product type maps to -1, which is View.NO_ID,
     * so findViewById yields null for them.
     */
    protected int ID_TT_STK_EMG = AppResIds.TradeBarIds.id_tradebar_emgstock_btn_tt_stk_emg;
    protected int ID_TT_STK_ODD = AppResIds.TradeBarIds.id_tradebar_emgstock_btn_tt_stk_odd;

    public DaqAbsTradeBaseTradeOrderEmgPresenterCbViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAccountChanged(boolean success, TradeAccount account) {
        // Account changes are handled entirely by the superclass; no extra state is touched here.
        super.onAccountChanged(success, account);

    }

    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
    }

    /**
     * Updates symbol name and view items based on event and item group.
     *
     * @param event the event object
     * @param itemGroup the ViewStateItemGroup
     */
    @Override
    protected void updateSymbolItem(Object event, ViewStateItemGroup itemGroup) {
        if (null == mSelectSymbolControl || null == itemGroup) {
            return;
        }
        // This flag turns true only for DISABLE (selector disabled) or CLEAR (selector enabled);
        // DEFAULT and KEEP leave the selector alone unless the event is null.
        boolean checkEnableItemPrice = false;
        boolean enable = true;
        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;

            switch (mode) {
                case DISABLE:
                    checkEnableItemPrice = true;
                    enable = false;
                    break;
                case DEFAULT:
                    break;
                case CLEAR:
                    checkEnableItemPrice = true;
                    enable = true;
                    break;
                case KEEP:
                    break;
            }
        } else if (event instanceof ChangeType) {
            // No ChangeType value changes the flags here, so a ChangeType event never reaches the
            // enable block below.
            ChangeType type = (ChangeType) event;
            switch (type) {
            }
        }

        // A null event forces a full recheck, with enable still true, so the selector is
        // re-enabled.
        boolean reCheckViewItem = event == null;
        if (itemGroup == null) {
            itemGroup = mPresenter.createQtyItem(null);
        }

        logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", event,
                        itemGroup, checkEnableItemPrice);

        // Example: Pair2(x, DISABLE) disables the selector and then still scans the items for
        // empty values.
        if (reCheckViewItem || checkEnableItemPrice) {
            mSelectSymbolControl.setEnabled(enable);

            if (null != itemGroup.viewItemMap) {
                // collect view items
                Iterator iter = itemGroup.viewItemMap.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    ViewStateItem item = itemGroup.viewItemMap.get(key);
                    if (null != item) {
                        // Each item whose value is a null or empty String triggers onQtyReset, so
                        // several such items reset the quantity several times.
                        if (item.value instanceof String && DjHelper.isNullOrEmpty((String) item.value)) {
                            onQtyReset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates BSGroup based on event and item group.
     *
     * @param event  the event object
     * @param itemGroup the ViewStateItemGroup
     */
    @Override
    protected void updateBsItem(Object event, ViewStateItemGroup itemGroup) {
        if (null == mBSGroup || null == itemGroup) {
            return;
        }

        logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);

        boolean checkEnableItem = false;
        boolean enable = true;
        // The default side is checked only when this is true; DEFAULT sets it, and so does any
        // non-null default in stateGroup.
        boolean findDefaultItem = false;
        ViewStateItemGroup stateGroup = null;

        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;

            switch (mode) {
                case DISABLE:
                    checkEnableItem = true;
                    enable = false;
                    break;
                case DEFAULT:
                    checkEnableItem = true;
                    findDefaultItem = true;
                    break;
                case CLEAR:
                    checkEnableItem = true;
                    enable = true;
                    break;
                case KEEP:
                    break;
            }
            // For a Pair2 event the incoming group itself serves as the state group.
            stateGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                // An account change rechecks and re-enables the sides, unless a side taken from a
                // holding is present; in that case the method exits before touching anything.
                case ACCOUNT_CHANGE:
                    // keep the side taken from holding
                    if (getHoldingToOrderBS() != null) {
                        return;
                    }
                    checkEnableItem = true;
                    break;
            }
        }

        boolean reCheckViewItem = event == null;
        // For ChangeType or null events a state group is built through createOtItem, with
        // resetToDefault as its only parameter. Only its defaultViewItem is read; the buttons are
        // still filled from itemGroup.
        if (stateGroup == null) {
            Vector<Object> params = new Vector<>();
            params.add(itemGroup.resetToDefault);
            stateGroup = mPresenter.createOtItem(params);
        }
        if (stateGroup.defaultViewItem != null) {
            findDefaultItem = true;
        }
        if (reCheckViewItem || checkEnableItem) {
            mBSGroup.setEnabled(enable);

            // collect view items
            Iterator iter = itemGroup.viewItemMap.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (key instanceof OrderSide) {
                    ViewStateItem item = itemGroup.viewItemMap.get(key);
                    OrderSide side = (OrderSide) key;
                    // Each OrderSide key is mapped to its tab id; a side with no button gives a
                    // null radioButton and falls to the None branch.
                    int tabId = getBSTabId(side);
                    DJOrderRadioButton radioButton = (DJOrderRadioButton) mBSGroup.findViewById(tabId);
                    if (null != radioButton && null != item) {
                        // set enabled
                        radioButton.setEnabled(enable);
                        radioButton.setTimeText(item.dispValue);
                        radioButton.setTag(item.value);
                        // check when == default side
                        if (findDefaultItem && item == itemGroup.defaultViewItem) {
                            mBSGroup.check(radioButton.getId());
                        }
                    } else if (side == OrderSide.None) {
                        // defItem is None
                        if (findDefaultItem && item == itemGroup.defaultViewItem) {
                            mBSGroup.clearCheck();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateQtyItem(Object event, ViewStateItemGroup itemGroup) {
        if (null == itemGroup) {
            return;
        }
        if (mQtySelectPicker == null) {
            return;
        }

        // check event data
        boolean enable = true;
        boolean checkEnableItem = false;
        // true keeps the current quantity instead of applying the default item
        boolean dirtyData = false;
        ViewStateItemGroup stateGroup = null;

        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;
            // DEFAULT and CLEAR behave the same here; only DISABLE turns the picker off and only
            // KEEP preserves the entered quantity.
            switch (mode) {
                case DISABLE:
                    enable = false;
                    checkEnableItem = true;
                    break;
                case DEFAULT:
                    checkEnableItem = true;
                    break;
                case CLEAR:
                    checkEnableItem = true;
                    break;
                case KEEP:
                    // Example: KEEP on CHANGE_PRODUCT with no symbol data gives false. Any other
                    // event type gives true before the check below.
                    enable = (eventType != EventType.CHANGE_PRODUCT || hasSymbolData());
                    checkEnableItem = true;
                    dirtyData = true;
                    break;
            }
            // Without symbol data the picker is disabled for every ClearMode, overriding the
            // switch above.
            if (!hasSymbolData()) {
                enable = false;
            }
            stateGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case VISIBLE_CHANGE:
                    // On becoming visible the quantity is refreshed only if trade settings are
                    // enabled and the symbol event is valid. On becoming hidden, nothing is set
                    // unless a default item exists.
                    if (mIsVisible) {
                        // clear when != holding order
                        if (getHoldingToOrderQty() != null) {
                            return;
                        }
                        checkEnableItem = TradeUtil.isTradeSettingEnabled() && isValidSymbolEvent(mSymbolData);
                    }
                    break;
                case TT_CHANGE:
                    // keep the quantity taken from holding
                    if (getHoldingToOrderQty() != null) {
                        return;
                    }
                    // An odd-lot trade type, or an empty current quantity, refreshes the quantity
                    // state with true; a filled board-lot quantity uses false.
                    if (mTT == ProductType.STK_ODD || DjHelper.isNullOrEmpty(mCurrentQty)) {
                        refreshQtyState(true);
                    } else {
                        refreshQtyState(false);
                    }
                    break;
                case QTY_INCREASE:
                case QTY_DECREASE:
                    // Step buttons only update the lot state; the enable block below runs for them
                    // only if a default item exists.
                    updateLotState();
                    break;
            }
        }

        boolean reCheckViewItem = event == null;
        // For a null event the given group is used directly. Otherwise ChangeType events get a
        // group built by createBsItem from itemGroup.params.
        if (reCheckViewItem) {
            stateGroup = itemGroup;
        }
        if (stateGroup == null) {
            stateGroup = mPresenter.createBsItem(itemGroup.params);
        }
        boolean findDefaultItem = stateGroup.defaultViewItem != null;

        // Any default item forces the enable-and-apply block, even for ChangeType events that set
        // no flags.
        if (findDefaultItem) {
            checkEnableItem = true;
        }
        logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}", event,
                        checkEnableItem, findDefaultItem, itemGroup.resetToDefault, enable);

        if (reCheckViewItem || checkEnableItem) {
            // set enabled
            if (enable) {
                // The second argument is true only when a quantity is already entered. Example:
                // enabled with "1000" calls setQtyEnabled(true, true); enabled and empty calls
                // (true, false).
                if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                    setQtyEnabled(true, true);
                } else {
                    setQtyEnabled(true, false);
                }
            } else {
                setQtyEnabled(false, false);
            }

            // KEEP marks the data dirty, so the user's quantity survives and the default is not
            // applied.
            if (!dirtyData) {
                ViewStateItem defItem = stateGroup.defaultViewItem;
                if (defItem != null) {
                    if (defItem.dispValue != null) {
                        // The current quantity is cleared before the default display value is set.
                        clearCurrentQty();
                        setCurrentQty(defItem.dispValue);
                    } else if (!hasSymbolData()) {
                        clearCurrentQty();
                    }
                }
            }
        }
    }

    @Override
    protected void updateButtonItem(Object event, ViewStateItemGroup itemGroup) {
        if (null == itemGroup) {
            return;
        }
        if (null == mTradeFivePriceKeyboard) {
            return;
        }

        // check event data
        boolean enable = true;
        boolean checkEnableItem = false;
        boolean clearData = false;
        boolean updateLastPrice = false;
        // A null event runs the block below with enable true and no load or clear flags, which
        // leaves the keyboard as it is.
        boolean reCheckViewItem = event == null;
        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;
            switch (mode) {
                case DISABLE:
                    checkEnableItem = true;
                    enable = false;
                    clearData = false;
                    break;
                case DEFAULT:
                    checkEnableItem = true;
                    enable = true;
                    // DEFAULT loads the last price only for a product change with a symbol
                    // selected.
                    if (eventType == EventType.CHANGE_PRODUCT && !DjHelper.isNullOrEmpty(mSymbolID)) {
                        updateLastPrice = true;
                    } else {
                        updateLastPrice = false;
                    }
                    break;
                case CLEAR:
                    checkEnableItem = true;
                    enable = true;
                    // CLEAR wipes keyboard data on an explicit ON_CLEAR event, or when no symbol
                    // is selected.
                    clearData = eventType == EventType.ON_CLEAR || DjHelper.isNullOrEmpty(mSymbolID);
                    break;
                case KEEP:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case VISIBLE_CHANGE:
                    // Becoming visible refreshes prices and becoming hidden calls startTrading,
                    // both only with a symbol. checkEnableItem stays false, so nothing below runs.
                    if (mIsVisible) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID))
                            mTradeFivePriceKeyboard.refreshPrices();
                    } else {
                        if (!DjHelper.isNullOrEmpty(mSymbolID))
                            mTradeFivePriceKeyboard.startTrading();
                    }
                    break;
            }
        }

        if (reCheckViewItem || checkEnableItem) {
            // Disabling resets the keyboard and returns, so a pending last-price load is skipped.
            if (!enable) {
                // disable price
                mTradeFivePriceKeyboard.reset();
                return;
            }
            if (updateLastPrice) {
                mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
            if (clearData) {
                // onTradeOrderReady runs before the keyboard reset when data is cleared.
                onTradeOrderReady();
                mTradeFivePriceKeyboard.reset();
            }
        }

    }

    @Override
    protected void updatePriceItem(Object event, ViewStateItemGroup itemGroup) {
        if (null == itemGroup) {
            return;
        }
        if (mPriceSelectPicker == null) {
            return;
        }
        // check event data
        boolean enable = true;
        boolean checkEnableItem = false;
        // Unlike the other methods, this flag starts false and only decides whether onPriceReset
        // runs.
        boolean reCheckViewItem = false;
        // needCheckRequire lets a default with no display value trigger a price query;
        // needQueryprice is passed on to queryPrice.
        boolean needCheckRequire = false;
        boolean needQueryprice = false;
        ViewStateItemGroup stateGroup = null;

        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;

            switch (mode) {
                case DISABLE:
                    checkEnableItem = true;
                    reCheckViewItem = true;
                    enable = false;
                    needQueryprice = false;
                    break;
                case DEFAULT:
                    checkEnableItem = true;
                    // DEFAULT does extra work only for CHANGE_PRODUCT or SEND_ORDER; for other
                    // event types it only sets checkEnableItem.
                    if (eventType == EventType.CHANGE_PRODUCT || eventType == EventType.SEND_ORDER) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            needCheckRequire = true;
                            needQueryprice = true;
                        } else {
                            needCheckRequire = false;
                            needQueryprice = false;
                        }
                        // Price updates are allowed only when the current symbol event is valid.
                        if (!isValidSymbolEvent(mSymbolData)) {
                            setIsUpdatePrice(false);
                        } else {
                            setIsUpdatePrice(true);
                        }
                        // These flags make the price selector refresh using the trade setting on
                        // the next update.
                        mIsPriceSelectNeedUpdate = true;
                        isTradePriceUpdateWithSetting = true;
                        reCheckViewItem = true;
                        break;
                    }
                    break;
                case CLEAR:
                    checkEnableItem = true;
                    enable = true;
                    needQueryprice = false;
                    reCheckViewItem = true;
                    break;
                case KEEP:
                    // KEEP on a product change toggles the picker and request button right here.
                    // The block below still runs if the group has a default item.
                    if (eventType == EventType.CHANGE_PRODUCT) {
                        if (isValidSymbolEvent(mSymbolData))
                            setPriceEnabled(true);
                        else
                            setPriceEnabled(false);
                        mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
                    }
                    break;
            }
            stateGroup = itemGroup;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case VISIBLE_CHANGE:
                    if (mIsVisible) {
                        // Becoming visible is skipped when a price taken from a holding exists, or
                        // when no symbol is loaded.
                        if (getHoldingToOrderPrice() != null ||
                                        mSymbolData == null) {
                            break;
                        }
                        // isTradePriceUpdateWithSetting simply mirrors whether trade settings are
                        // enabled.
                        if (!TradeUtil.isTradeSettingEnabled()) {
                            isTradePriceUpdateWithSetting = false;
                        } else {
                            isTradePriceUpdateWithSetting = true;
                        }
                        mIsTradePriceDataDirty = true;
                        setIsUpdatePrice(true);
                        needCheckRequire = true;
                        needQueryprice = true;
                        checkEnableItem = true;
                    } else {
                        // Becoming hidden with a symbol loaded re-queries its price and marks the
                        // price data dirty; checkEnableItem stays false.
                        if (mSymbolData != null) {
                            queryPriceBySymbol(mSymbolID);
                            mIsTradePriceDataDirty = true;
                        }
                    }
                    break;
                case PRICE_BUTTON_CLICK:
                case PRICE_INCREASE:
                case PRICE_DECREASE:
                    // Price buttons and steps act only when the default item has no display value
                    // and a symbol is selected.
                    if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null) {
                        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                            setIsUpdatePrice(true);
                            if (type == ChangeType.PRICE_INCREASE || type == ChangeType.PRICE_DECREASE) {
                                QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                                // Example: stepping while the quote field is Clear and the current
                                // price is not numeric turns off setting-based updates and flags
                                // the selector.
                                if (quoteField != null && quoteField == QuoteField.Clear) {
                                    if (!TradeUtil.isNumeric(mCurrentPrice)) {
                                        isTradePriceUpdateWithSetting = false;
                                        mIsPriceSelectNeedUpdate = true;
                                    }
                                }
                            }
                            needCheckRequire = true;
                            needQueryprice = true;
                            checkEnableItem = true;
                        }
                    }
                    // These events use the incoming group directly; VISIBLE_CHANGE gets a fresh
                    // group from createPriceItem below.
                    stateGroup = itemGroup;
                    break;
            }
        }

        // With no symbol selected the price is always disabled, whatever the event said.
        if (DjHelper.isNullOrEmpty(mSymbolID)) {
            enable = false;
        }
        // A null event applies the default price as-is, without any query.
        boolean clearData = event == null;
        if (stateGroup == null) {
            stateGroup = mPresenter.createPriceItem(itemGroup.params);
        }
        boolean findDefaultItem = stateGroup.defaultViewItem != null;

        if (findDefaultItem) {
            checkEnableItem = true;
        }
        logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}", event,
                        checkEnableItem, findDefaultItem, itemGroup.resetToDefault, needCheckRequire, enable);
        // onProductTypeChanged(mTT) is re-run on every pass through this block.
        if (clearData || checkEnableItem) {
            // set enabled
            setPriceEnabled(enable);
            mRequestPriceBtn.setEnabled(getCurrentPriceEnable());
            onProductTypeChanged(mTT);

            ViewStateItem defItem = stateGroup.defaultViewItem;
            if (reCheckViewItem) {
                onPriceReset();
            }
            if (defItem != null) {
                if (!clearData) {
                    // A default with a display value becomes the current price, and defItem.value
                    // must be a PriceType. If the display is empty, automatic price updates are
                    // switched off.
                    if (defItem.dispValue != null) {
                        this.mCurrentPrice = defItem.dispValue;
                        setCurrentPrice(defItem.dispValue);
                        onPriceTypeSelected((PriceType) defItem.value);
                        if (DjHelper.isNullOrEmpty(defItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else if (needCheckRequire) {
                        boolean success = queryPrice(needQueryprice);
                        onPriceReset();
                        if (success) {
                            setPriceLoading(true);
                        }
                    }
                } else {
                    // For a null event the default is copied even when its display is null, and no
                    // query is made.
                    this.mCurrentPrice = defItem.dispValue;
                    setCurrentPrice(defItem.dispValue);
                    onPriceTypeSelected((PriceType) defItem.value);
                }
            }
        }
    }

    @Override
    protected void updateInfoItem(Object event, ViewStateItemGroup itemGroup) {
        if (null == itemGroup) {
            return;
        }

        // check event data
        boolean clearQtyUnit = false;
        boolean reUpdateInfo = false;

        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;

            switch (mode) {
                case DISABLE:
                    break;
                case DEFAULT:
                    reUpdateInfo = true;
                    break;
                case CLEAR:
                    clearQtyUnit = true;
                    reUpdateInfo = true;
                    break;
                case KEEP:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
        }

        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}", event, itemGroup.resetToDefault);
        // This block runs for a null event, a group flagged resetToDefault, or DEFAULT and CLEAR.
        // DISABLE and KEEP on a normal group leave the info rows unchanged.
        if (null == event || itemGroup.resetToDefault || reUpdateInfo) {
            // collect view items
            Iterator iter = itemGroup.viewItemMap.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (key instanceof TradeInfoType) {
                    TradeInfoType tradeInfoType = (TradeInfoType) key;
                    ViewStateItem item = itemGroup.viewItemMap.get(key);
                    if (null == item) {
                        continue;
                    }
                    if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                        // An empty display value keeps the previous label text.
                        if (!DjHelper.isNullOrEmpty(item.dispValue))
                            mInfoCalcStockLabel.setText(item.dispValue);
                        boolean forceToCheckOddLot = AppContextHolder.getAppBuildInfo().mForceShowStockQtyDescForAllOT;
                        // The cost row is shown for anything but a sell action, and made INVISIBLE
                        // for sells.
                        setInfoCalcStockVisible(!TradeViewHelper.isSellAction(mBSType));

                        if (clearQtyUnit) {
                            // estimated cost
                            showCostInfo();
                        }

                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_UNIT) {

                        // The trade-unit row is shown only when the order is not an odd lot.
                        setInfoTradeUnitVisible(isNotOddLot());

                        // label
                        if (!DjHelper.isNullOrEmpty(item.dispValue))
                            mInfoTradeUnitLabel.setText(item.dispValue);
                        // show trade unit
                        if (clearQtyUnit) {
                            // The unit hint is refreshed only when the quantity unit is being
                            // cleared.
                            showUnitHint();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {

        logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, itemGroup={}", event, itemGroup);

        if (null == itemGroup) {
            return;
        }
        if (mTTGroup == null) {
            return;
        }

        // check event data
        boolean checkEnable = true;
        boolean checkEnableItem = false;
        boolean reCheckViewItem = false;
        // When false, the STK_ODD button is disabled even while the group is enabled.
        boolean orderAllowed_EmergeOddLotHandle = true;
        if (event instanceof Pair2) {
            Pair2<EventType, ClearMode> pair = (Pair2<EventType, ClearMode>) event;
            EventType eventType = pair.first;
            ClearMode mode = pair.second;

            switch (mode) {
                case DISABLE:
                    checkEnableItem = true;
                    orderAllowed_EmergeOddLotHandle = false;
                    checkEnable = false;
                    break;
                case DEFAULT:
                    checkEnableItem = true;
                    // DEFAULT recomputes odd-lot permission from the current account, lot-size
                    // result and symbol.
                    orderAllowed_EmergeOddLotHandle = isOrderAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
                    break;
                case CLEAR:
                    checkEnableItem = true;
                    orderAllowed_EmergeOddLotHandle = true;
                    break;
                case KEEP:
                    break;
            }
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            // Every ChangeType recomputes the permission. Only ACCOUNT_CHANGE forces a rebuild;
            // others rebuild only if a default item exists.
            orderAllowed_EmergeOddLotHandle = isOrderAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
            switch (type) {
                case ACCOUNT_CHANGE: {
                    reCheckViewItem = true;
                    break;
                }
            }
        }

        // A null event recomputes permission and always rebuilds the buttons.
        if (null == event) {
            orderAllowed_EmergeOddLotHandle = isOrderAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
            reCheckViewItem = true;
        }

        boolean useDefaultViewItem = false;
        if (itemGroup == null) {
            itemGroup = mPresenter.createOrderBtnItem(null);
        }
        // A default item forces a rebuild and is selected after the buttons are filled.
        if (itemGroup.defaultViewItem != null) {
            useDefaultViewItem = true;
            checkEnableItem = true;
        }

        if (reCheckViewItem || checkEnableItem) {
            mTTGroup.setEnabled(checkEnable);

            // Both lists are replaced on each rebuild, so they hold only the types in this group.
            mTTDatas = new Vector<>();
            mSupportTTList = new ArrayList<>();

            // collect view items
            Iterator iter = itemGroup.viewItemMap.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                if (key instanceof ProductType) {
                    ProductType tt = (ProductType) key;
                    ViewStateItem item = itemGroup.viewItemMap.get(key);

                    // Every ProductType key counts as supported, even one without a button or
                    // item.
                    mSupportTTList.add(tt);

                    int tabId = getTTButtonId(tt);
                    DJOrderRadioButton radioButton = (DJOrderRadioButton) mTTGroup.findViewById(tabId);
                    if (radioButton != null && item != null) {
                        radioButton.setTimeText(item.dispValue);
                        radioButton.setVisibility(View.VISIBLE);

                        // Example: DISABLE leaves mTTDatas empty, because buttons are only enabled
                        // and collected while the group is enabled. An odd-lot button without
                        // permission is disabled and not collected.
                        if (checkEnable) {
                            boolean currentEnabled = checkEnable;
                            if (tt == ProductType.STK_ODD && !orderAllowed_EmergeOddLotHandle) {
                                currentEnabled = false;
                            }
                            radioButton.setEnabled(currentEnabled);

                            if (item != null && currentEnabled)
                                mTTDatas.add(item);
                        }

                        // set value
                        radioButton.setTag(item.value);
                    }
                }
            }
            if (useDefaultViewItem) {
                selectTT((ProductType) itemGroup.defaultViewItem.value);
            }
            // select default production type
            selectDefaultTT();
        }
    }

    /**
     * Odd-lot trading is disallowed only when a stock key can be formed and UIConfig reports
     * emerging-odd support for it. A null symbol, or no key, allows it.
     */
    protected boolean isOrderAllowed(TradeAccount account, PairLotSizeResult lotSizeResult, SymbolQuery symbolQuery) {
        if (null == symbolQuery) {
            return true;
        }

        Pair2 k = TradeHelper.getStockKey(lotSizeResult, symbolQuery.symbolBaseInfo);
        if (null != k) {
            // UIConfig is fetched from the object store on every call and cast directly.
            UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
            // Both parts of the key are passed as strings through String.valueOf.
            if (uiConfig.isSupportEmergeOdd(String.valueOf(k.first), String.valueOf(k.second))) {
                return false;
            }
        }

        return true;
    }

    protected void selectDefaultTT() {
        boolean isMatch = false;

        DJOrderRadioButton orderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(mTT));
        // The current trade type counts as a match only if its button exists and is enabled.
        if (orderRadioButton == null || !orderRadioButton.isEnabled()) {
            isMatch = false;
        } else {
            isMatch = true;
        }

        if (!isMatch) {
            // The first supported type is picked only when more than one is listed. Example:
            // [STK_EMG, STK_ODD] with STK_ODD disabled selects STK_EMG; a single-type list changes
            // nothing.
            if (mSupportTTList != null && mSupportTTList.size() > 1) {
                selectTT(mSupportTTList.get(0));
            }
        }
    }

    /**
     * The picker's active mode decides whether a price can be requested.
     */
    protected boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    protected void setInfoCalcStockVisible(boolean val) {
        if (val)
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        else
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
    }

    protected void setInfoTradeUnitVisible(boolean val) {
        if (val)
            mInfoTradeUnitGroup.setVisibility(View.VISIBLE);
        else
            mInfoTradeUnitGroup.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: STK_EMG gives ID_TT_STK_EMG, STK_ODD gives ID_TT_STK_ODD, and any other type gives
     * -1.
     */
    protected int getTTButtonId(ProductType tt) {
        if (tt == ProductType.STK_EMG) {
            return ID_TT_STK_EMG;
        }
        if (tt == ProductType.STK_ODD) {
            return ID_TT_STK_ODD;
        }
        return -1;
    }

    protected void selectTT(ProductType tt) {
        if (tt == null) {
            return;
        }
        // A disabled odd-lot button counts as put on, and odd-lot requests are then redirected.
        boolean hasPutOn = false;
        DJOrderRadioButton orderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(ProductType.STK_ODD));
        if (null != orderRadioButton)
            hasPutOn = !orderRadioButton.isEnabled();
        // Requesting STK_ODD while its button is disabled selects STK_EMG if it is supported;
        // otherwise the selection stays unchanged.
        if (hasPutOn && tt == ProductType.STK_ODD) {
            if (isStkEmgSupported()) {
                orderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(ProductType.STK_EMG));
                if (orderRadioButton != null && !orderRadioButton.isChecked()) {
                    mTTGroup.check(orderRadioButton.getId());
                }
            }
        } else {
            orderRadioButton = (DJOrderRadioButton) mTTGroup.findViewById(getTTButtonId(tt));
            // check is issued only when the target button is not already checked, and a type with
            // no button is ignored.
            if (orderRadioButton != null && !orderRadioButton.isChecked()) {
                mTTGroup.check(orderRadioButton.getId());
            }
        }
    }

    protected boolean isStkEmgSupported() {
        // The answer is false until updateTtItem has filled mSupportTTList.
        return mSupportTTList != null && mSupportTTList.contains(ProductType.STK_EMG);
    }
}
