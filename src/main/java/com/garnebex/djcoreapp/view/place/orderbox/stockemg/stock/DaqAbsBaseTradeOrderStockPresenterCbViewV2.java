/*
 * Binds view-state groups from the presenter to the widgets of a stock order form: the symbol
 * picker, buy/sell radio group, quantity and price pickers, five-price keyboard, trade-type and
 * order-type tab bars, and the trade-info dock. Each update...Item method takes an event that is a
 * Pair2 of EventType and ClearMode, a ChangeType, or null, which is treated as a full reset. From
 * that event it derives local flags such as changed, reset, enable and autoSelect, and touches
 * widgets only when those flags allow it. Order-type and buy/sell changes both end in
 * updateDayTradeState. That method shows or enables the day-trade tab, may re-check the sell
 * button and may reselect an order-type tab. The protected widget fields are never assigned in
 * this class, so they must be bound before any update method runs.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.DaqAbsBaseTradeOrderStockEmgViewV2;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DaqSymbolDTStateControl;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.helper.StockMarginInfoDialog;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Abstract layer that holds the widget references and overrides the presenter callbacks. Each
 * callback receives one ViewStateItemGroup whose viewItemMap is keyed by OrderSide, ProductType,
 * AccountType or TradeInfoType, depending on the callback.
 */
public abstract class DaqAbsBaseTradeOrderStockPresenterCbViewV2 extends DaqAbsBaseTradeOrderStockEmgViewV2 {

    public DaqAbsBaseTradeOrderStockPresenterCbViewV2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Only enabled or disabled by updateSymbolItem; while it is null, symbol updates are skipped
     * entirely.
     */
    protected TradeOrderSelectSymbolControlV2 mSelectSymbolControl;
    /**
     * Driven by updateButtonItem through refreshPrices, startTrading, setTT, setLastPrice and
     * reset; while it is null, button updates are skipped.
     */
    protected FlashPlaceWidget mTradeFivePriceKeyboard;
    protected TextView mSelectSymbolName;
    protected TextView mRequestPriceBtn, mTTGroup;
    protected View mTTTabBar;
    /**
     * A null mQtySelectPicker or mPriceSelectPicker skips updateQtyItem or updatePriceItem. The
     * price picker's active mode also decides whether the request-price button is enabled.
     */
    protected XNumberPicker mQtySelectPicker, mPriceSelectPicker;
    protected ViewGroup mSelectSymbolDock, mTradeInfoDock;
    protected DaqSymbolDTStateControl mSymbolDTStateControl;
    /**
     * Tabs of mOTTabBar are named by String.valueOf(AccountType.getVersionCode()), and every
     * lookup and selection in this class uses that same string.
     */
    protected DJTitleTabBar mCondTabBar, mOTTabBar;
    /**
     * Read by the info and day-trade logic; while it is null, the margin-related info rows stay
     * hidden and the symbol cannot day trade.
     */
    protected StockMarginInfo mStockMarginInfo;
    protected StockMarginInfoDialog mStockMarginInfoDetailHandler;
    protected DJRadioGroup mBSGroup;
    protected ViewGroup mInfoTradeUnitGroup, mInfoCalcStockViewGroup;
    protected TextView mInfoTradeUnitStringView, mInfoTradeUnitView, mInfoCalcStockLabel, mInfoCalcStockValueView, mInfoTradeUnitLabel;
    protected XProgressBar mInfoCalcStockProgress;
    protected TextView mInfoMarkShortSellDesc, mInfoMarkWarnMsgDesc, mInfoQtyMargesDesc, mInfoMainControlDesc;
    /**
     * Read only in checkDayTradeSelection; while it is false, that method never changes the
     * buy/sell selection.
     */
    protected boolean mIsDayTradeSelect;

    @Override
    protected void updateSymbolItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        // Only the DISABLE and CLEAR modes, or a null event, cause any work here; DEFAULT, KEEP
        // and every ChangeType leave both flags false, so nothing changes.
        if (mSelectSymbolControl != null && itemGroup != null) {
            boolean enable = true;
            boolean isEventChanged = false;
            if (updateEvent instanceof Pair2) {
                Pair2 pair2 = (Pair2) updateEvent;
                EventType eventType = (EventType) pair2.first;
                ClearMode clearMode = (ClearMode) pair2.second;
                // CLEAR and DISABLE both mark the group changed; only DISABLE also turns the
                // symbol control off.
                switch (clearMode) {
                    case CLEAR:
                        isEventChanged = true;
                        break;
                    case DISABLE:
                        isEventChanged = true;
                        enable = false;
                        break;
                }
            } else if (updateEvent instanceof ChangeType) {
                ChangeType changeType = (ChangeType) updateEvent;
            }
            boolean isReset = false;
            if (updateEvent == null) {
                isReset = true;
            }
            if (itemGroup == null) {
                itemGroup = mPresenter.createQtyItem(null);
            }
            logger.debug("updateSymbolNameWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}",
                    updateEvent, itemGroup, isEventChanged);
            // The enable flag is applied first. Then every String item whose value is null or
            // empty restarts the form through onStart, so onStart can run once for each such
            // entry.
            if (isReset || isEventChanged) {
                mSelectSymbolControl.setEnabled(enable);
                if (itemGroup.viewItemMap != null) {
                    Set<Object> keys = itemGroup.viewItemMap.keySet();
                    for (Object key : keys) {
                        ViewStateItem viewStateItem = itemGroup.viewItemMap.get(key);
                        if (viewStateItem != null) {
                            if (viewStateItem.value instanceof String) {
                                String value = (String) viewStateItem.value;
                                if (DjHelper.isNullOrEmpty(value)) {
                                    // 設為 ''時, 代表要將商品內容弄空
                                    onStart();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateBsItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        // Maps the event onto the buy/sell radio group: it refreshes each side's tab text, tag and
        // enabled state, and it may select the default side.
        if (mBSGroup != null && itemGroup != null) {
            logger.debug("updateBSGroupWithOrderViewStateItemGroup, event={}, itemGroup={}",
                    updateEvent, itemGroup);
            ViewStateItemGroup defaultGroup = null;
            boolean isEventChanged = false;
            boolean isReset = false;
            boolean enable = true;
            boolean autoSelect = false;
            if (updateEvent instanceof Pair2) {
                Pair2 pair2 = (Pair2) updateEvent;
                EventType eventType = (EventType) pair2.first;
                ClearMode clearMode = (ClearMode) pair2.second;
                // DEFAULT turns on auto-selection; KEEP changes nothing; DISABLE and CLEAR both
                // reset, and only DISABLE also disables the group.
                switch (clearMode) {
                    case DEFAULT:
                        isEventChanged = true;
                        autoSelect = true;
                        break;
                    case KEEP:
                        break;
                    case DISABLE:
                        isEventChanged = true;
                        isReset = true;
                        enable = false;
                        break;
                    case CLEAR:
                        isEventChanged = true;
                        isReset = true;
                        break;
                }
                // For Pair2 events, the incoming group itself is the source of the default item.
                defaultGroup = itemGroup;
            } else if (updateEvent instanceof ChangeType) {
                ChangeType changeType = (ChangeType) updateEvent;
                switch (changeType) {
                    case OT_CHANGE:
                        isEventChanged = true;
                        break;
                    case ACCOUNT_CHANGE:
                        // On an account change, a side carried in from a holding order wins, so
                        // the method returns before touching any tab.
                        if (getHoldingToOrderBS() != null) {
                            return;
                        } else {
                            isEventChanged = true;
                        }
                        break;
                }
            }
            // A null event is a full reset with the group left enabled.
            if (updateEvent == null) {
                isEventChanged = true;
                isReset = true;
            }
            // ChangeType events take their defaults from createOtItem, which is passed the group's
            // resetToDefault flag as its only parameter.
            if (defaultGroup == null) {
                Vector<Object> params = new Vector<Object>();
                params.add(itemGroup.resetToDefault);
                defaultGroup = mPresenter.createOtItem(params);
            }
            // A default item in the default group switches on auto-selection. The tab actually
            // chosen below is still the one identity-equal to itemGroup.defaultViewItem.
            if (defaultGroup.defaultViewItem != null) {
                autoSelect = true;
            }
            if (isReset || isEventChanged) {
                mBSGroup.setEnabled(enable);
                // Here viewItemMap must be non-null, and only OrderSide keys are handled; any
                // other key is ignored.
                Set<Object> keys = itemGroup.viewItemMap.keySet();
                for (Object key : keys) {
                    if (key instanceof OrderSide) {
                        ViewStateItem viewStateItem = itemGroup.viewItemMap.get(key);
                        OrderSide orderSide = (OrderSide) key;
                        // Each side's tab is found by the id that getTabIdForType gives for that
                        // side.
                        DJOrderRadioButton djOrderRadioButton = mBSGroup.findViewById(getTabIdForType(orderSide));
                        if (djOrderRadioButton != null && viewStateItem != null) {
                            djOrderRadioButton.setEnabled(enable);
                            djOrderRadioButton.setTimeText(viewStateItem.dispValue);
                            // The tag keeps the item's value so it can be read back from the
                            // button later.
                            djOrderRadioButton.setTag(viewStateItem.value);
                            if (autoSelect) {
                                if (viewStateItem == itemGroup.defaultViewItem) {
                                    // Calls onTabChanged directly, so the default side goes
                                    // through the full buy/sell path: logging, notification and
                                    // the day-trade refresh.
                                    onTabChanged(djOrderRadioButton.getId());
                                }
                            }
                            // Tab availability is recomputed against the current order type mOT
                            // for every side that has a tab.
                            updateTabEnabled(mOT, orderSide, mBSGroup);
                        } else {
                            // None has no tab on screen, so its lookup returns null. If None is
                            // the default, the whole group is unchecked.
                            if (orderSide == OrderSide.None) {
                                // None選項已經從畫面上拿掉
                                if (autoSelect) {
                                    if (viewStateItem == itemGroup.defaultViewItem) {
                                        // 選擇None後,清除所有BS選項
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

    @Override
    protected void updateQtyItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        // Maps the event onto the quantity picker: it sets the picker's view state and may replace
        // the current quantity with the default one.
        if (itemGroup != null && mQtySelectPicker != null) {
            ViewStateItemGroup defaultGroup = null;
            boolean isEventChanged = false;
            boolean enable = true;
            boolean keep = false;
            if (updateEvent instanceof Pair2) {
                Pair2 pair2 = (Pair2) updateEvent;
                EventType eventType = (EventType) pair2.first;
                ClearMode clearMode = (ClearMode) pair2.second;
                // DEFAULT and CLEAR enable the picker; DISABLE disables it; KEEP marks a change
                // but keeps the user's quantity.
                switch (clearMode) {
                    case DEFAULT:
                    case CLEAR:
                        isEventChanged = true;
                        enable = true;
                        break;
                    case DISABLE:
                        isEventChanged = true;
                        enable = false;
                        break;
                    case KEEP:
                        isEventChanged = true;
                        keep = true;
                        if (eventType == EventType.CHANGE_PRODUCT) {
                            if (!isQtyEditable()) {
                                enable = false;
                            }
                        }
                        break;
                }
                // Whatever the ClearMode, a quantity that is not editable (odd-lot emerging stock)
                // forces the picker off.
                if (!isQtyEditable()) {
                    enable = false;
                }
                // For Pair2 events, the incoming group is also the default group.
                defaultGroup = itemGroup;
            } else if (updateEvent instanceof ChangeType) {
                ChangeType changeType = (ChangeType) updateEvent;
                switch (changeType) {
                    case VISIBLE_CHANGE:
                        // When the form becomes visible, a quantity carried in from a holding
                        // order ends the method at once. Otherwise the form counts as changed only
                        // when trade settings are on and the symbol is a stock.
                        if (mIsVisible) {
                            // 確認若帶單,則不用處理
                            if (getHoldingToOrderQty() != null) {
                                return;
                            }
                            if (TradeUtil.isTradeSettingEnabled() && isStockSymbol(mSymbolData)) {
                                isEventChanged = true;
                                break;
                            }
                        }
                        break;
                    case TT_CHANGE:
                        // A trade-type change only toggles price entry. For example, mTT
                        // STK_NORMAL with mCurrentQty "1" disables price entry, while STK_ODD
                        // enables it. It does not set the changed flag.
                        if (mTT != ProductType.STK_ODD && !DjHelper.isNullOrEmpty(mCurrentQty)) {
                            setPriceEnabled(false);
                            break;
                        } else {
                            setPriceEnabled(true);
                            break;
                        }
                    case QTY_INCREASE:
                    case QTY_DECREASE:
                        // 只要是數量變更, 就更新統計資料
                        updateStockHint();
                        break;
                }
            }
            boolean isReset = false;
            // A null event resets from the incoming group itself.
            if (updateEvent == null) {
                defaultGroup = itemGroup;
                isReset = true;
            }
            // Other ChangeType events take their defaults from createBsItem, using the group's
            // params.
            if (defaultGroup == null) {
                defaultGroup = mPresenter.createBsItem(itemGroup.params);
            }
            boolean autoSelect = false;
            // Any default item forces the update through, even for a ChangeType that set no flag
            // above.
            if (defaultGroup.defaultViewItem != null) {
                isEventChanged = true;
                autoSelect = true;
            }
            logger.debug("updateQtyWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, enable={}",
                    updateEvent, isEventChanged, autoSelect, itemGroup.resetToDefault, enable);
            if (isReset || isEventChanged) {
                // The view state pairs the enabled flag with whether a quantity is already
                // entered; for example, enabled with an empty mCurrentQty gives setViewState(true,
                // false).
                if (enable) {
                    if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                        setViewState(true, true);
                    } else {
                        setViewState(true, false);
                    }
                } else {
                    setViewState(false, false);
                }
                if (keep) {
                    // 如果使用者有修改過數量, 即使返回OrderTabHost, 也不覆蓋使用者修改過的資料
                } else {
                    // A default display value clears the picker and then writes that value. A null
                    // display value clears the picker only when the quantity cannot be edited.
                    ViewStateItem viewStateItem = defaultGroup.defaultViewItem;
                    if (viewStateItem != null) {
                        if (viewStateItem.dispValue != null) {
                            clearQty();
                            setCurrentQty(viewStateItem.dispValue);
                        } else {
                            if (!isQtyEditable()) {
                                clearQty();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void updateButtonItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        // Maps the event onto the five-price keyboard: it can seed the keyboard with the symbol's
        // last price, reset it, or refresh and start its price feed.
        if (itemGroup != null && mTradeFivePriceKeyboard != null) {
            boolean isEventChanged = false;
            boolean isReset = false;
            boolean setKeyboardContractData = false;
            boolean enable = true;
            if (updateEvent instanceof Pair2) {
                Pair2 pair2 = (Pair2) updateEvent;
                EventType eventType = (EventType) pair2.first;
                ClearMode clearMode = (ClearMode) pair2.second;
                // DEFAULT after a product change with a symbol set asks for the last price. CLEAR
                // resets only on ON_CLEAR or when there is no symbol. DISABLE resets and stops.
                switch (clearMode) {
                    case DEFAULT:
                        isEventChanged = true;
                        if (eventType == EventType.CHANGE_PRODUCT) {
                            // 只有變更商品時,會將第一檔的數字塞進第三層
                            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                                setKeyboardContractData = true;
                            }
                        }
                        break;
                    case DISABLE:
                        isEventChanged = true;
                        enable = false;
                        break;
                    case CLEAR:
                        isEventChanged = true;
                        if (eventType == EventType.ON_CLEAR || DjHelper.isNullOrEmpty(mSymbolID)) {
                            isReset = true;
                        }
                        break;
                }
            } else if (updateEvent instanceof ChangeType) {
                ChangeType changeType = (ChangeType) updateEvent;
                switch (changeType) {
                    // Visibility changes act only when there is a symbol: becoming visible calls
                    // refreshPrices, and becoming hidden calls startTrading.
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
                    // Trade-type changes go straight to the keyboard and set no flag.
                    case TT_CHANGE:
                        mTradeFivePriceKeyboard.setTT(mTT);
                        break;
                }
            }
            // A null event marks a change, but with enable true and neither the reset flag nor the
            // contract flag set, the block below makes no keyboard call.
            if (updateEvent == null) {
                isEventChanged = true;
            }
            if (isReset || isEventChanged) {
                // A disabled keyboard is reset and the method returns, which skips setLastPrice.
                if (!enable) {
                    mTradeFivePriceKeyboard.reset();
                    return;
                }
                if (setKeyboardContractData) {
                    mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
                }
                if (isReset) {
                    mTradeFivePriceKeyboard.reset();
                }
            }
        }
    }

    @Override
    protected void updatePriceItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        // Maps the event onto the price picker. needRequestForQuote triggers queryTradePrice,
        // needReloadPriceType is passed to it, isReset clears input before the default is applied,
        // and isPriceTTAfter keeps input after a quote.
        if (itemGroup != null && mPriceSelectPicker != null) {
            ViewStateItemGroup defaultGroup = null;
            boolean enable = true;
            boolean isEventChanged = false;
            boolean isReset = false;
            boolean needReloadPriceType = false;
            boolean isPriceTTAfter = false;
            boolean needRequestForQuote = false;
            if (updateEvent instanceof Pair2) {
                Pair2 pair2 = (Pair2) updateEvent;
                EventType eventType = (EventType) pair2.first;
                ClearMode clearMode = (ClearMode) pair2.second;
                // KEEP acts only on a product change: it refreshes the request-price state,
                // enabled for stock symbols, without marking the group changed.
                switch (clearMode) {
                    case KEEP:
                        if (eventType == EventType.CHANGE_PRODUCT) {
                            if (isStockSymbol(mSymbolData)) {
                                updateRequestPriceState(true, mTT);
                            } else {
                                updateRequestPriceState(false, mTT);
                            }
                        }
                        break;
                    case DEFAULT:
                        isEventChanged = true;
                        // A product change or a sent order under DEFAULT requests a quote when a
                        // symbol exists, turns price auto-update on only for stocks, and resets
                        // the input. Other event types under DEFAULT only mark a change.
                        if (eventType == EventType.CHANGE_PRODUCT || eventType == EventType.SEND_ORDER) {
                            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                                needRequestForQuote = true;
                                needReloadPriceType = true;
                            }
                            if (!isStockSymbol(mSymbolData)) {
                                setIsUpdatePrice(false);
                            } else {
                                setIsUpdatePrice(true);
                            }
                            mIsPriceSelectNeedUpdate = true;
                            isTradePriceUpdateWithSetting = true;
                            isReset = true;
                        }
                        break;
                    // CLEAR and DISABLE both reset the input; they differ only in the enable flag
                    // handed to updateRequestPriceState.
                    case CLEAR:
                        enable = true;
                        isEventChanged = true;
                        isReset = true;
                        break;
                    case DISABLE:
                        enable = false;
                        isEventChanged = true;
                        isReset = true;
                        break;
                }
                defaultGroup = itemGroup;
            } else if (updateEvent instanceof ChangeType) {
                ChangeType changeType = (ChangeType) updateEvent;
                switch (changeType) {
                    case VISIBLE_CHANGE:
                        // When the form becomes visible, a price carried in from a holding order
                        // only breaks out of the switch. Defaults further down can still apply.
                        if (mIsVisible) {
                            // 確認若帶單,則不用處理
                            if (getHoldingToOrderPrice() != null) {
                                break;
                            }
                            // With trade settings off, a non-numeric current price triggers a full
                            // reload that ignores settings. A numeric price only queries a quote
                            // and keeps the input through isPriceTTAfter.
                            if (!TradeUtil.isTradeSettingEnabled()) {
                                if (!TradeUtil.isNumeric(mCurrentPrice)) {
                                    isTradePriceUpdateWithSetting = false;
                                    mIsTradePriceDataDirty = true;
                                    setIsUpdatePrice(true);
                                    needRequestForQuote = true;
                                    needReloadPriceType = true;
                                    isEventChanged = true;
                                } else {
                                    // 已有價格時只查詢報價, 不重設價格輸入
                                    needRequestForQuote = true;
                                    isEventChanged = true;
                                    isPriceTTAfter = true;
                                }
                            } else {
                                // With trade settings on, becoming visible always reloads the
                                // price according to the settings.
                                isTradePriceUpdateWithSetting = true;
                                mIsTradePriceDataDirty = true;
                                setIsUpdatePrice(true);
                                needRequestForQuote = true;
                                needReloadPriceType = true;
                                isEventChanged = true;
                            }
                        } else {
                            // When the form is hidden, the price is requested again and marked
                            // dirty, but nothing is flagged as changed, so the picker is left
                            // alone.
                            if (mSymbolData != null) {
                                requestSymbolPrice(mSymbolID);
                                mIsTradePriceDataDirty = true;
                            }
                        }
                        break;
                    case TT_CHANGE:
                        // && binds tighter than ||. This reads as (MARKET price type and STK_ODD),
                        // or (STK_NORMAL or STK_ODD, with a current price that is neither a
                        // price-type word nor numeric). For example, STK_ODD with MARKET reloads
                        // whatever the price text is.
                        if (mPriceType == PriceType.MARKET && mTT == ProductType.STK_ODD
                                || (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_ODD)
                                && TradeViewHelper.parsePriceType(mCurrentPrice) == null
                                && !TradeUtil.isNumeric(mCurrentPrice)) {
                            isTradePriceUpdateWithSetting = false;
                            mIsPriceSelectNeedUpdate = true;
                            setIsUpdatePrice(true);
                            needRequestForQuote = true;
                            needReloadPriceType = true;
                            isEventChanged = true;
                        }
                        break;
                    case PRICE_BUTTON_CLICK:
                    case PRICE_INCREASE:
                    case PRICE_DECREASE:
                        // Price clicks and steps act only when the default item has no display
                        // value and a symbol is set.
                        if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.dispValue == null
                                && !DjHelper.isNullOrEmpty(mSymbolID)) {
                            setIsUpdatePrice(true);
                            if (changeType == ChangeType.PRICE_INCREASE
                                    || changeType == ChangeType.PRICE_DECREASE) {
                                // For steps, a quote field of Clear together with a non-numeric
                                // price turns off settings-based pricing and forces the picker to
                                // refresh.
                                QuoteField quoteField = mPresenter.getQuoteField(mBSType);
                                if (quoteField != null && quoteField == QuoteField.Clear
                                        && !TradeUtil.isNumeric(mCurrentPrice)) {
                                    isTradePriceUpdateWithSetting = false;
                                    mIsPriceSelectNeedUpdate = true;
                                }
                            }
                            needRequestForQuote = true;
                            needReloadPriceType = true;
                            isEventChanged = true;
                        }
                        // These three change types always use the incoming group as the default,
                        // whether or not the condition above held.
                        defaultGroup = itemGroup;
                        break;
                }
            }
            boolean isReset2 = false;
            if (updateEvent == null) {
                defaultGroup = itemGroup;
                isReset2 = true;
            }
            // Any remaining ChangeType takes its defaults from createPriceItem.
            if (defaultGroup == null) {
                defaultGroup = mPresenter.createPriceItem(itemGroup.params);
            }
            boolean autoSelect = false;
            if (defaultGroup.defaultViewItem != null) {
                isEventChanged = true;
                autoSelect = true;
            }
            // After-hours trading always keeps the price input after a quote, whatever the event
            // was.
            if (mTT == ProductType.STK_AFTER) {
                // 盤後交易查詢報價後不重設價格輸入
                isPriceTTAfter = true;
            }
            logger.debug("updatePriceWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}, needCheckRequest={}, enable={}",
                    updateEvent, isEventChanged, autoSelect, itemGroup.resetToDefault, needRequestForQuote, enable);
            if (isReset2 || isEventChanged) {
                // On every applied change, the request-price state and the trade-type selection
                // are refreshed before any price is written.
                updateRequestPriceState(enable, mTT);
                onTradeTypeSelected(mTT);
                ViewStateItem viewStateItem = defaultGroup.defaultViewItem;
                // isReset comes only from Pair2 events; a null event sets isReset2 and does not
                // clear the input here.
                if (isReset) {
                    resetPriceInput();
                }
                if (viewStateItem != null) {
                    // updateEvent為null時直接帶入預設價格
                    if (updateEvent == null) {
                        mCurrentPrice = viewStateItem.dispValue;
                        setCurrentPrice(viewStateItem.dispValue);
                        onPriceTypeChanged((PriceType) viewStateItem.value);
                    } else if (viewStateItem.dispValue != null) {
                        logger.debug("TRACE_PRICE_CHANGE, updatePriceWithOrderViewStateItemGroup, mCurrentPrice={}, mPT={}",
                                mCurrentPrice, mPriceType);
                        mCurrentPrice = viewStateItem.dispValue;
                        setCurrentPrice(viewStateItem.dispValue);
                        onPriceTypeChanged((PriceType) viewStateItem.value);
                        if (DjHelper.isNullOrEmpty(viewStateItem.dispValue)) {
                            setIsUpdatePrice(false);
                        }
                    } else {
                        // Quotes are queried only in this branch. So when the default group has no
                        // default item, queryTradePrice never runs, even if needRequestForQuote is
                        // set.
                        if (needRequestForQuote) {
                            boolean loadQuoteResult = queryTradePrice(needReloadPriceType);
                            if (!isPriceTTAfter) {
                                resetPriceInput();
                                // Unless the input must be kept, it is reset again after the
                                // quote, and the unit is shown only when queryTradePrice returned
                                // true.
                                if (loadQuoteResult) {
                                    setUnitVisible(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新交易資訊
     *
     * @param itemGroup viewItemMap(key:TradeInfoType,value:ViewStateItem)
     */
    @Override
    protected void updateInfoItem(Object eventObj, ViewStateItemGroup itemGroup) {
        // A null group is ignored; unlike the other update methods, this one is not gated on a
        // widget field.
        if (itemGroup == null) {
            return;
        }
        boolean isChanged = false;
        boolean isReset = false;
        boolean isUpdateUnitString = false;
        if (eventObj instanceof Pair2) {
            Pair2 pair2 = (Pair2) eventObj;
            EventType eventType = (EventType) pair2.first;
            ClearMode clearMode = (ClearMode) pair2.second;
            // DEFAULT marks a change, DISABLE does nothing, and CLEAR marks a change and also
            // rewrites the cost and lot-size texts. TT_CHANGE also rewrites the unit text.
            switch (clearMode) {
                case DEFAULT:
                    isChanged = true;
                    break;
                case DISABLE:
                    break;
                case CLEAR:
                    isChanged = true;
                    isReset = true;
                    break;
            }
        } else if (eventObj instanceof ChangeType) {
            ChangeType changeType = (ChangeType) eventObj;
            switch (changeType) {
                case TT_CHANGE:
                    isChanged = true;
                    isUpdateUnitString = true;
                    break;
            }
        }
        boolean isReset2 = false;
        if (eventObj == null) {
            isReset2 = true;
        }
        logger.debug("updateTradeInfoGroupWithOrderViewStateItemGroup, event={}, itemGroup.resetToDefault={}",
                eventObj, itemGroup.resetToDefault);
        // resetToDefault on the group forces a refresh for any event.
        if (isReset2 || itemGroup.resetToDefault) {
            isChanged = true;
        }
        if (isReset2 || isChanged) {
            // viewItemMap must be non-null; keys that are not TradeInfoType, and null items, are
            // skipped.
            Set<Object> keys = itemGroup.viewItemMap.keySet();
            for (Object key : keys) {
                if (!(key instanceof TradeInfoType)) continue;
                TradeInfoType tradeInfoType = (TradeInfoType) key;
                ViewStateItem viewStateItem = itemGroup.viewItemMap.get(key);
                if (viewStateItem == null) continue;
                // The cost row keeps its label when the new text is empty. Its visibility comes
                // from isInfoCalcStockVisible, and only a CLEAR rewrites its value text.
                if (tradeInfoType == TradeInfoType.TRADE_INFO_COST) {
                    if (!DjHelper.isNullOrEmpty(viewStateItem.dispValue)) {
                        mInfoCalcStockLabel.setText(viewStateItem.dispValue);
                    }
                    setInfoCalcStockVisible(isInfoCalcStockVisible());
                    if (isReset) {
                        updateCostText();
                    }
                } else if (tradeInfoType == TradeInfoType.TRADE_INFO_UNIT) {
                    if (!DjHelper.isNullOrEmpty(viewStateItem.dispValue)) {
                        mInfoTradeUnitLabel.setText(viewStateItem.dispValue);
                    }
                    // The unit row shows only for non-odd-lot orders.
                    setInfoTradeUnitVisible(isNonOddLot());
                    if (isUpdateUnitString) {
                        updateUnitText();
                    }
                    if (isReset) {
                        updateLotSizeText();
                    }
                } else if (tradeInfoType == TradeInfoType.TRADE_INFO_STOCK_MARGIN_INFO) {
                    // This entry writes one string value into all four description views; its
                    // value must be a String or null for the cast to succeed.
                    String displayObj = ((String) viewStateItem.value);
                    setInfoText(mInfoMarkShortSellDesc, displayObj);
                    setInfoText(mInfoMarkWarnMsgDesc, displayObj);
                    setInfoText(mInfoQtyMargesDesc, displayObj);
                    setInfoText(mInfoMainControlDesc, displayObj);
                } else {
                    // The remaining types share one visibility rule that starts at false and stays
                    // false while mStockMarginInfo is null.
                    boolean visible = false;
                    if (mStockMarginInfo != null) {
                        AppContextHolder.getInstance();
                        // With the forced-show setting, a row shows only when its value is a
                        // non-empty String.
                        if (AppConfig.mForceShowStockQtyDescForAllOT) {
                            if (viewStateItem.value instanceof String) {
                                String strValue = ((String) viewStateItem.value);
                                if (!DjHelper.isNullOrEmpty(strValue)) {
                                    visible = true;
                                }
                            }
                        } else {
                            // Without that setting, a row shows whenever a symbol is set, unless
                            // its value is an empty String; values that are not Strings keep the
                            // symbol-based result.
                            visible = TradeViewHelper.isNotEmpty(mSymbolID);
                            if (viewStateItem.value != null) {
                                if (viewStateItem.value instanceof String) {
                                    String strValue = ((String) viewStateItem.value);
                                    if (DjHelper.isNullOrEmpty(strValue)) {
                                        visible = false;
                                    }
                                }
                            }
                        }
                        // The main-control row ignores the rules above and follows
                        // mStockMarginInfo.mainControlDesc; for example, an empty mainControlDesc
                        // hides the row even when the item carries text.
                        if (tradeInfoType == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC) {
                            if (!DjHelper.isNullOrEmpty(mStockMarginInfo.mainControlDesc)) {
                                visible = true;
                            } else {
                                visible = false;
                            }
                        }
                    }
                    if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC) {
                        setMarkWarnMsgVisible(visible);
                        String displayObj = (String) viewStateItem.value;
                        setInfoText(mInfoMarkWarnMsgDesc, displayObj);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC) {
                        setMarkShortSellVisible(visible);
                        String displayObj = (String) viewStateItem.value;
                        setInfoText(mInfoMarkShortSellDesc, displayObj);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARK_DT) {
                        // The day-trade state is the Integer held in a Pair2 value; any other
                        // value gives -1.
                        int def = -1;
                        int displayObj;
                        if (viewStateItem.value instanceof Pair2) {
                            Pair2<String, Integer> pair2 = (Pair2<String, Integer>) viewStateItem.value;
                            displayObj = pair2.second;
                        } else {
                            displayObj = def;
                        }
                        setSymbolDTStateVisible(visible);
                        setSymbolDT(displayObj);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MARGES_DESC) {
                        setQtyMargesVisible(visible);
                        String displayObj = (String) viewStateItem.value;
                        setInfoText(mInfoQtyMargesDesc, displayObj);
                    } else if (tradeInfoType == TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC) {
                        setMainControlDescVisible(visible);
                        setInfoText(mInfoMainControlDesc, (String) viewStateItem.value);
                    }
                }
            }
        }
    }

    /**
     * Decides whether the cost row shows for the current order type and side. Selling short always
     * hides it, and a side that is neither buy nor sell falls through to true.
     */
    protected boolean isInfoCalcStockVisible() {
        // 融券賣出時不顯示
        if (mOT == AccountType.STK_SELL_SHORT) {
            return false;
        }
        AppContextHolder.getInstance();
        boolean forceShowStockQtyDescForAllOT = AppConfig.mForceShowStockQtyDescForAllOT;
        if (TradeViewHelper.isBuyAction(mBSType)) {
            if (forceShowStockQtyDescForAllOT) {
                if (mOT != AccountType.STK_CASH
                        && mOT != AccountType.F_DAYTRADE
                        && mOT != AccountType.STK_MARGIN_LONG
                        && mOT == AccountType.STK_MARGIN_SHORT) {
                    return false;
                }
            } else {
                if (mOT != AccountType.STK_CASH
                        && mOT != AccountType.F_DAYTRADE
                        && mOT != AccountType.STK_MARGIN_LONG
                        && mOT == AccountType.STK_MARGIN_SHORT) {
                    return false;
                }
            }
        } else if (TradeViewHelper.isSellAction(mBSType)) {
            // On the sell side, cash and margin-long orders hide the row; which day-trade order
            // type also hides it depends on the forced-show setting.
            if (forceShowStockQtyDescForAllOT) {
                if (mOT == AccountType.STK_CASH
                        || mOT == AccountType.F_DAYTRADE
                        || mOT == AccountType.STK_MARGIN_LONG) {
                    return false;
                }
            } else {
                if (mOT == AccountType.STK_CASH
                        || mOT == AccountType.STK_DAYTRADE
                        || mOT == AccountType.STK_MARGIN_LONG) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A null or empty string clears the view. Slash separators are then recomputed across the
     * whole dock, because one text change can alter which separators are needed.
     */
    private void setInfoText(TextView textView, String displayObj) {
        if (DjHelper.isNullOrEmpty(displayObj)) {
            textView.setText("");
        } else {
            textView.setText(displayObj);
        }
        TradeViewHelper.updateSlashSeparators(mTradeInfoDock);
        textView.requestLayout();
    }

    @Override
    protected void updateTtItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        // Rebuilds the trade-type list from the group and may apply the default trade type;
        // ChangeType events set no flag of their own.
        if (mTTTabBar != null && itemGroup != null) {
            boolean enable = true;
            boolean autoSelect = false;
            boolean isEventChanged = false;
            if (updateEvent instanceof Pair2) {
                Pair2 pair2 = (Pair2) updateEvent;
                EventType eventType = (EventType) pair2.first;
                ClearMode clearMode = (ClearMode) pair2.second;
                // DEFAULT marks a change and DISABLE also disables the tab bar; other modes change
                // nothing unless a default item exists.
                switch (clearMode) {
                    case DEFAULT:
                        isEventChanged = true;
                        break;
                    case DISABLE:
                        enable = false;
                        isEventChanged = true;
                        break;
                }
            } else if (updateEvent instanceof ChangeType) {
                ChangeType changeType = (ChangeType) updateEvent;
            }
            boolean isReset = false;
            if (updateEvent == null) {
                isReset = true;
            }
            // Any default item forces a rebuild and auto-selection.
            if (itemGroup.defaultViewItem != null) {
                autoSelect = true;
                isEventChanged = true;
            }
            logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}", updateEvent, isEventChanged, autoSelect, itemGroup.resetToDefault);
            if (isReset || isEventChanged) {
                mTTTabBar.setEnabled(enable);
                // Both lists are replaced on every rebuild. mSupportTTList gets every ProductType
                // key, but mTTDatas gets only non-null items, so the two can differ in length.
                mTTDatas = new Vector<>();
                mSupportTTList = new ArrayList<>();
                Set<Object> keys = itemGroup.viewItemMap.keySet();
                for (Object key : keys) {
                    if (key instanceof ProductType) {
                        ProductType productType = (ProductType) key;
                        mSupportTTList.add(productType);
                        ViewStateItem viewStateItem = itemGroup.viewItemMap.get(key);
                        if (viewStateItem != null) {
                            mTTDatas.add(viewStateItem);
                        }
                    }
                }
                if (autoSelect) {
                    if (itemGroup.defaultViewItem != null) {
                        updateTTItem(itemGroup.defaultViewItem);
                    }
                }
            }
        }
    }

    /**
     * Shows the item's display text and applies its value, which must be a ProductType, as the
     * trade type.
     */
    protected void updateTTItem(ViewStateItem viewStateItem) {
        if (viewStateItem != null) {
            mTTGroup.setText(viewStateItem.dispValue);
            setTradeType2((ProductType) viewStateItem.value);
        }
    }

    @Override
    protected void updateOtItem(Object updateEvent, ViewStateItemGroup itemGroup) {
        logger.debug("updateOTGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
        // Rebuilds the order-type tabs from the group, sets which tabs are enabled, refreshes
        // day-trade state and selects a tab.
        if (itemGroup == null) {
            return;
        }
        if (mOTTabBar == null) {
            return;
        }
        boolean hasHoldingOrder = false;
        boolean enable = true;
        boolean autoSelect = false;
        boolean isEventChanged = false;
        if (updateEvent instanceof Pair2) {
            Pair2 pair2 = (Pair2) updateEvent;
            EventType eventType = (EventType) pair2.first;
            ClearMode clearMode = (ClearMode) pair2.second;
            // DEFAULT marks a change; DISABLE also disables the tab bar.
            switch (clearMode) {
                case DEFAULT:
                    isEventChanged = true;
                    break;
                case DISABLE:
                    isEventChanged = true;
                    enable = false;
                    break;
            }
        } else if (updateEvent instanceof ChangeType) {
            // Every ChangeType marks a change. On VISIBLE_CHANGE, an order type carried in from a
            // holding order blocks the whole update.
            ChangeType changeType = (ChangeType) updateEvent;
            isEventChanged = true;
            switch (changeType) {
                case VISIBLE_CHANGE:
                    // 帶單時不更新OT
                    if (getHoldingToOrderOT() != null) {
                        hasHoldingOrder = true;
                    }
                    break;
            }
        }
        boolean isReset = false;
        if (updateEvent == null) {
            isReset = true;
        }
        if (itemGroup == null) {
            itemGroup = mPresenter.createTtItem((Vector) null);
        }
        if (itemGroup.defaultViewItem != null) {
            isEventChanged = true;
            autoSelect = true;
        }
        // A holding order wins even over a default item.
        if (hasHoldingOrder) {
            isReset = false;
            isEventChanged = false;
        }
        if (isReset || isEventChanged) {
            mOTTabBar.setEnabled(enable);
            Set<Object> keys = itemGroup.viewItemMap.keySet();
            mSupportOTList = new ArrayList<>();
            // Each AccountType key becomes a tab whose tag is its version code as a string and
            // whose text is the display value; an item with a null value is not skipped here.
            List<Pair2<String, String>> enabledTabList = new ArrayList<>(keys.size());
            for (Object key : keys) {
                if (key instanceof AccountType) {
                    mSupportOTList.add((AccountType) key);
                    ViewStateItem viewStateItem = itemGroup.viewItemMap.get(key);
                    if (viewStateItem.value instanceof AccountType) {
                        AccountType displayObj = (AccountType) viewStateItem.value;
                        // add tab
                        // pair2.first: designated tag holder for tab
                        // pair2.second: display text for tab
                        enabledTabList.add(new Pair2<>(String.valueOf(displayObj.getVersionCode()), viewStateItem.dispValue));
                    }
                }
            }
            // An empty tab list leaves the tab bar as it was.
            if (enabledTabList.size() > 0) {
                if (mOTTabBar != null) {
                    mOTTabBar.setTabItemList(enabledTabList);
                    // Tabs are enabled before day-trade state is checked and before a tab is
                    // selected, so ensureOTTabSelected sees which tabs are disabled and can fall
                    // back from them.
                    updateOTTabEnabled(enabledTabList);
                    updateDayTradeState(mTT, mSelectAccount, mStockMarginInfo, false);
                    if (autoSelect) {
                        if (itemGroup.defaultViewItem != null) {
                            if (itemGroup.defaultViewItem.value instanceof AccountType) {
                                ensureOTTabSelected((AccountType) itemGroup.defaultViewItem.value);
                            }
                        }
                    } else {
                        // Without a default, the current mOT stays selected, or falls back to the
                        // first enabled tab when its tab is missing or disabled.
                        ensureOTTabSelected(mOT);
                    }
                }
            }
        }
    }

    /**
     * When the tab bar is enabled, each tab is enabled per OrderPlaceText.isOrderAllowed, after
     * its tag is turned back into an AccountType under the STOCK version code. When the bar is
     * disabled, tab states are left as they were.
     */
    protected void updateOTTabEnabled(List<Pair2<String, String>> enabledTabList) {
        for (Pair2<String, String> pair : enabledTabList) {
            if (pair != null) {
                if (mOTTabBar.isEnabled()) {
                    AccountType accountType = AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), pair.first);
                    View tabItem = findTabViewByOrderType(mOTTabBar.getTab(), accountType);
                    if (tabItem != null) {
                        boolean orderAllowed = OrderPlaceText.isOrderAllowed(this.mTradeType, this.mTT, accountType, this.mSelectAccount);
                        tabItem.setEnabled(orderAllowed);
                    }
                }
            }
        }
    }

    /**
     * INVISIBLE hides the cost row but keeps its space in the layout.
     */
    protected void setInfoCalcStockVisible(boolean visible) {
        if (visible) {
            mInfoCalcStockViewGroup.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockViewGroup.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Selects the tab for the given order type. If that tab is missing or disabled, it selects the
     * first enabled tab instead; if no tab is enabled (negative index), the selection is
     * unchanged.
     */
    protected void ensureOTTabSelected(AccountType displayObj) {
        if (displayObj == null) {
            return;
        }

        if (this.mOTTabBar == null) {
            return;
        }

        View tabItem = findTabViewByOrderType(mOTTabBar.getTab(), displayObj);
        boolean isTabDisable = tabItem == null || !tabItem.isEnabled();
        if (isTabDisable) {
            int enableTabIndex = OrderBoxUtils.findFirstEnabledTab(mOTTabBar.getTab());
            if (enableTabIndex >= 0) {
                selectOTTabIndex(enableTabIndex);
            }
        } else {
            // An already selected tab is not selected again, so selectTab is not called twice for
            // the same tab.
            if (tabItem != null) {
                if (!tabItem.isSelected()) {
                    selectOTTab(displayObj);
                }
            }
        }
    }

    /**
     * Selects by the version-code string used as the tab name.
     */
    protected void selectOTTab(AccountType defaultOrderType) {
        if (defaultOrderType != null) {
            mOTTabBar.selectTab(String.valueOf(defaultOrderType.getVersionCode()));
        }
    }

    protected void selectOTTabIndex(int enableTabIndex) {
        if (enableTabIndex >= 0) {
            mOTTabBar.selectTabAt(enableTabIndex);
        }
    }

    /**
     * The unit view and the day-trade control use GONE and give up their space, while the
     * description views use INVISIBLE and keep theirs.
     */
    public void setInfoTradeUnitVisible(boolean visible) {
        if (visible) {
            mInfoTradeUnitView.setVisibility(View.VISIBLE);
        } else {
            mInfoTradeUnitView.setVisibility(View.GONE);
        }
    }

    public void setSymbolDTStateVisible(boolean visible) {
        if (visible) {
            mSymbolDTStateControl.setVisibility(View.VISIBLE);
        } else {
            mSymbolDTStateControl.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the day-trade state, -1 when absent, straight to the control.
     */
    public void setSymbolDT(int dt) {
        mSymbolDTStateControl.setDT(dt);
    }

    public void setMarkShortSellVisible(boolean visible) {
        if (visible) {
            mInfoMarkShortSellDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkShortSellDesc.setVisibility(View.INVISIBLE);
        }
    }

    public void setMarkWarnMsgVisible(boolean visible) {
        if (visible) {
            mInfoMarkWarnMsgDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoMarkWarnMsgDesc.setVisibility(View.INVISIBLE);
        }
    }

    public void setQtyMargesVisible(boolean visible) {
        if (visible) {
            mInfoQtyMargesDesc.setVisibility(View.VISIBLE);
        } else {
            mInfoQtyMargesDesc.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visibility is changed only when it actually differs.
     */
    public void setMainControlDescVisible(boolean visible) {
        if (visible) {
            if (mInfoMainControlDesc.getVisibility() != View.VISIBLE) {
                mInfoMainControlDesc.setVisibility(View.VISIBLE);
            }
        } else {
            if (mInfoMainControlDesc.getVisibility() == View.VISIBLE) {
                mInfoMainControlDesc.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Checks the tab for the side; a side with no tab, such as None, changes nothing.
     */
    @Override
    public void updateBSTypeView(OrderSide orderSide) {
        View tabView = findTabView(mBSGroup, orderSide);
        if (tabView != null) {
            mBSGroup.check(tabView.getId());
        }
    }

    @Override
    public void onTabChanged(int tabId) {
        // Maps the tab id back to a side; an unknown id is treated as None.
        OrderSide orderSide = getTypeForTabId(tabId);
        if (orderSide == null) {
            // orderSide防呆
            orderSide = OrderSide.None;
        }
        // 買賣別改變且目前為當沖或融券賣出時, 改為買進則切回現股
        if (mBSType != orderSide) {
            // Switching to buy while the order type is day trade or short sell moves the order
            // type to cash, or to the first enabled tab if cash is disabled.
            if (mOT == AccountType.STK_DAYTRADE
                    || mOT == AccountType.STK_SELL_SHORT) {
                if (TradeViewHelper.isBuyAction(orderSide)) {
                    ensureOTTabSelected(AccountType.STK_CASH);
                }
            }
        }
        // The click is logged only when the side actually changes.
        if (mBSType != orderSide) {
            if (TradeViewHelper.isBuyAction(orderSide)) {
                // 購買按鈕紀錄
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), null);
            } else if (TradeViewHelper.isSellAction(orderSide)) {
                // 出售按鈕紀錄
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), null);
            }
        }
        // 變換購買動作
        setBSType(orderSide);
        logger.debug("onTabChanged, mBSType={}", mBSType);
        // The new side is stored before the click handler and the notification run, so both see it
        // in mBSType.
        handleBuySellClicked(orderSide);
        notifyOrderSide(orderSide);
        // Day-trade state is refreshed with order-type auto-selection on, so a now-disabled
        // order-type tab is replaced.
        updateDayTradeState(mTT, mSelectAccount, mStockMarginInfo, true);
    }

    /**
     * 檢查當沖按鈕是否顯示及可用
     */
    protected void updateDayTradeState(ProductType productType, TradeAccount account, StockMarginInfo stockMarginInfo, boolean checkNeedAutoSelectOT) {
        // Two checks run. The account check, with STK_NORMAL and the symbol flag forced true,
        // decides whether the day-trade tab is visible. The symbol check, with the real product
        // type and the symbol's canDayTrade, then enables or disables it.
        boolean canSymbolDayTrade = false;
        if (stockMarginInfo != null) {
            canSymbolDayTrade = stockMarginInfo.canDayTrade;
        }
        // 有開通權限(且交易設定可以顯示)
        OrderSide dayTradeSide = OrderSide.S;
        boolean showDayTradeForAccount = TradeDefaults.isShowSellDayTrade(dayTradeSide, ProductType.STK_NORMAL, account, true);
        logger.debug("TRACE_DAY_TRADE, checkDayTradeBtnState, stockMarginInfo={}, canSymbolDayTrade={}, showDayTrade={}",
                stockMarginInfo, canSymbolDayTrade, showDayTradeForAccount);
        // 當沖按鈕
        onTradingChanged(showDayTradeForAccount);
        // 商品可以當沖
        if (showDayTradeForAccount) {
            // For example, if the account check passes but this call returns false, the tab is
            // shown but disabled. If the account check fails, the tab's enabled state is not
            // changed.
            boolean showDayTradeForSymbol = TradeDefaults.isShowSellDayTrade(dayTradeSide, productType, account, canSymbolDayTrade);
            if (showDayTradeForSymbol) {
                setDayTradeTabEnabled(true);
            } else {
                setDayTradeTabEnabled(false);
            }
        }
        // 若沒有當沖OT, 就不check選項
        checkDayTradeSelection();
        // Callers pass false while tabs are being rebuilt, because updateOtItem selects the tab
        // itself right afterwards.
        if (checkNeedAutoSelectOT) {
            ensureOTTabSelected(mOT);
        }
    }

    /******************************** 當沖交易頁面異動 ********************************/
    private void onTradingChanged(boolean showDayTradeForAccount) {
        // Backgrounds are recomputed only when the day-trade tab actually changes visibility.
        boolean isHeaderTitleChanged = false;
        View dayTradeTab = getDayTradeTab();
        if (dayTradeTab != null) {
            if (showDayTradeForAccount) {
                if (dayTradeTab.getVisibility() != View.VISIBLE) {
                    dayTradeTab.setVisibility(View.VISIBLE);
                    isHeaderTitleChanged = true;
                }
            } else {
                if (dayTradeTab.getVisibility() == View.VISIBLE) {
                    dayTradeTab.setVisibility(View.GONE);
                    isHeaderTitleChanged = true;
                }
            }
        }
        if (isHeaderTitleChanged) {
            updateBSGroupBackgrounds();
        }
    }

    /**
     * Gives the visible buy/sell tabs end-aware backgrounds. For example, with three visible tabs:
     * index 0 gets buy_left, 1 gets sell_center and 2 gets sell_right; a single visible tab gets
     * sell_center.
     */
    private void updateBSGroupBackgrounds() {
        if (mBSGroup == null) {
            return;
        }
        List<View> visibleTabs = new ArrayList<>();
        int childCount = mBSGroup.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = mBSGroup.getChildAt(i);
                if (child != null && child.getVisibility() == View.VISIBLE) {
                    visibleTabs.add(child);
                }
            }
            for (int i = 0; i < visibleTabs.size(); i++) {
                View child = visibleTabs.get(i);
                if (i == 0) {
                    if (visibleTabs.size() == 1) {
                        child.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_0dp_sell_center);
                    } else {
                        child.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_buy_left);
                    }
                } else if (i == visibleTabs.size() - 1) {
                    child.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_sell_right);
                } else {
                    child.setBackgroundResource(AppResources.DrawableRes.drawable_trade_order_bg_corner_0dp_sell_center);
                }
            }
        }
    }

    protected void checkDayTradeSelection() {
        // When day trade was selected but its tab is hidden or disabled, or the order type is
        // margin long or margin short, the sell button is checked. For example, mOT
        // STK_MARGIN_LONG checks S.
        boolean needCheckDayTradeButton = false;
        if (mIsDayTradeSelect) {
            View dayTradeTab = getDayTradeTab();
            if (dayTradeTab != null) {
                boolean isShow = dayTradeTab.getVisibility() == View.VISIBLE && dayTradeTab.isEnabled();
                // 融資、融券不適用當沖
                boolean isOmitOT = (mOT == AccountType.STK_MARGIN_LONG || mOT == AccountType.STK_MARGIN_SHORT);
                if (isShow && !isOmitOT) {
                    needCheckDayTradeButton = false;
                } else {
                    needCheckDayTradeButton = true;
                }
            } else {
                needCheckDayTradeButton = false;
            }
        }
        if (needCheckDayTradeButton) {
            checkDayTradeBSButton();
        }
    }

    /**
     * Checks the sell tab by its id; mBSGroup must be non-null.
     */
    protected void checkDayTradeBSButton() {
        mBSGroup.check(getTabIdForType(OrderSide.S));
    }

    /**
     * Only true selects the day-trade tab; false leaves the selection as it was.
     */
    protected void setDayTradeTabChecked(boolean isDayTradeSelect) {
        if (mOTTabBar == null) {
            return;
        }
        if (isDayTradeSelect) {
            if (getDayTradeTab() != null) {
                selectOTTab(AccountType.STK_DAYTRADE);
            }
        }
    }

    protected void setDayTradeTabEnabled(boolean enable) {
        View dayTradeTab = getDayTradeTab();
        if (dayTradeTab != null) {
            dayTradeTab.setEnabled(enable);
        }
    }

    /**
     * Looks the tab up by the day-trade version-code string and returns null when the tab bar is
     * missing or has no such tab.
     */
    protected View getDayTradeTab() {
        View dayTradeTab = null;
        if (mOTTabBar != null) {
            dayTradeTab = mOTTabBar.getTab().getTabViewByName(String.valueOf(AccountType.STK_DAYTRADE.getVersionCode()));
        }
        return dayTradeTab;
    }

    /******************************** 第一層階段 ********************************/
    protected void initRequestPriceButton() {
        // With no button bound, no listener is attached; a click asks refreshPrice(false).
        if (mRequestPriceBtn != null) {
            mRequestPriceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPrice(false);
                }
            });
        }
    }

    protected boolean getCurrentPriceEnable() {
        // mPriceSelectPicker must be non-null; its active mode decides whether the request-price
        // button is enabled.
        return mPriceSelectPicker.getActiveMode();
    }

    protected void updateRequestPriceState(boolean priceEnable, ProductType productType) {
        // Loading follows priceEnable, except that after-hours or a missing symbol forces it off.
        // For example, true with STK_NORMAL and a symbol set gives loading true; true with
        // STK_AFTER gives false.
        boolean loading = priceEnable;
        if (priceEnable) {
            if (productType == ProductType.STK_AFTER || DjHelper.isNullOrEmpty(mSymbolID)) {
                loading = false;
            } else {
                if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                    loading = true;
                }
            }
        }
        setLoading(loading);
        // The button follows the picker's active mode, not priceEnable.
        setRequestPriceBtnEnabled(getCurrentPriceEnable());
    }

    protected void setRequestPriceBtnEnabled(boolean enable) {
        if (mRequestPriceBtn != null) {
            mRequestPriceBtn.setEnabled(enable);
        }
    }

    /**
     * Condition-order events are ignored here.
     */
    @Override
    protected void updateCondItem(Object updateEvent, ViewStateItemGroup itemGroup) {

    }

    // Quantity stays editable except for odd-lot emerging-stock orders (the presenter's qty rule).
    protected boolean isQtyEditable() {
        // Two different ProductType classes are compared here: mTradeType against the djcore
        // EmgStock, and mTT against the imported STK_ODD. For example, EmgStock with STK_ODD gives
        // false, and EmgStock with STK_NORMAL gives true.
        return !(mTradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock && mTT == ProductType.STK_ODD);
    }
}
